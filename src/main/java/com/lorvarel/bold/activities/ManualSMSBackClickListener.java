/*
 * Makes an on-screen back control on the manual SMS screen behave exactly like the system back
 * key.
 */
package com.lorvarel.bold.activities;

import android.view.View;

class ManualSMSBackClickListener implements View.OnClickListener {
	final ManualSMSActivity activity;
	
	ManualSMSBackClickListener(ManualSMSActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
