/*
 * Resend handler: shows the progress indicator, then asks the API client to send the PIN again for
 * the current uId and tId, tagged 201.
 */
package com.lorvarel.bold.activities;

import android.view.View;

class SendShortCodeResendClickListener implements View.OnClickListener {
	final SendShortCodeActivity activity;
	
	SendShortCodeResendClickListener(SendShortCodeActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
	    activity.showProgress(true);
	    activity.apiClient.sendPin(activity.uId, activity.tId, 201);
	}
}
