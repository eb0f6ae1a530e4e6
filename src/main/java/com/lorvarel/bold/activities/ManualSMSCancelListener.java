/*
 * Dialog button handler that closes the manual SMS screen and reports RESULT_CANCELED to whichever
 * caller started it for a result.
 */
package com.lorvarel.bold.activities;

import android.app.Activity;
import android.content.DialogInterface;

class ManualSMSCancelListener implements DialogInterface.OnClickListener {
	final ManualSMSActivity activity;
	
	ManualSMSCancelListener(ManualSMSActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
    }
}
