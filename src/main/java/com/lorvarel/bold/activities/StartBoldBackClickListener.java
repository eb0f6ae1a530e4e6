/*
 * Makes an on-screen back control on the start screen behave exactly like the system back key.
 */
package com.lorvarel.bold.activities;

import android.view.View;

class StartBoldBackClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldBackClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
    	activity.onBackPressed();
    }
}
