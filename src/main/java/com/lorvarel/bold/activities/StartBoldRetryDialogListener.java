/*
 * Retry dialog handler that closes the dialog and hides the progress indicator, leaving the start
 * screen idle.
 */
package com.lorvarel.bold.activities;

import android.content.DialogInterface;

class StartBoldRetryDialogListener implements DialogInterface.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldRetryDialogListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	activity.showProgress(false);
    }
}
