/*
 * Makes the on-screen exit control on the start screen behave exactly like the system back key.
 */
package com.lorvarel.bold.activities;

import android.view.View;

class StartBoldExitClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldExitClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
    	activity.onBackPressed();
    }
}
