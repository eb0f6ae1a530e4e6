/*
 * Dialog button handler that empties the mobile number field and leaves the rest of the start
 * screen's state as is.
 */
package com.lorvarel.bold.activities;

import android.content.DialogInterface;

class StartBoldClearTextListener implements DialogInterface.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldClearTextListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	activity.mobileNumberField.setText("");
    }
}
