/*
 * Dialog button handler for OK that only closes the dialog and leaves the start screen's state
 * unchanged.
 */
package com.lorvarel.bold.activities;

import android.content.DialogInterface;

class StartBoldOkDismissListener implements DialogInterface.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldOkDismissListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
