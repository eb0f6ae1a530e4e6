/*
 * Dialog button handler that only closes the dialog; the start screen and its state are left as
 * they are.
 */
package com.lorvarel.bold.activities;

import android.content.DialogInterface;

class StartBoldDismissDialogListener implements DialogInterface.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldDismissDialogListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
