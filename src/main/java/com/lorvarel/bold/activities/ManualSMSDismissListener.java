/*
 * Dialog button handler that only closes the dialog; the manual SMS screen stays open and its
 * result is untouched.
 */
package com.lorvarel.bold.activities;

import android.content.DialogInterface;

class ManualSMSDismissListener implements DialogInterface.OnClickListener {
	final ManualSMSActivity activity;
	
	ManualSMSDismissListener(ManualSMSActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
