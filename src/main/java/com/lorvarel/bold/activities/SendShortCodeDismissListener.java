/*
 * Dialog button handler that only closes the dialog; the short-code screen and its state are left
 * as they are.
 */
package com.lorvarel.bold.activities;

import android.content.DialogInterface;

class SendShortCodeDismissListener implements DialogInterface.OnClickListener {
	final SendShortCodeActivity activity;
	
	SendShortCodeDismissListener(SendShortCodeActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
