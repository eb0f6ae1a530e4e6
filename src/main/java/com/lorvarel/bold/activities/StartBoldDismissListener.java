/*
 * Dialog button handler that only closes the dialog; the start screen and its state are left as
 * they are.
 */
package com.lorvarel.bold.activities;

import android.content.DialogInterface;

class StartBoldDismissListener implements DialogInterface.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldDismissListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
