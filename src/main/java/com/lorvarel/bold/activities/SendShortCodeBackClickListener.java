/*
 * Makes an on-screen back control on the short-code screen behave exactly like the system back
 * key.
 */
package com.lorvarel.bold.activities;

import android.view.View;

class SendShortCodeBackClickListener implements View.OnClickListener {
	final SendShortCodeActivity activity;
	
	SendShortCodeBackClickListener(SendShortCodeActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
