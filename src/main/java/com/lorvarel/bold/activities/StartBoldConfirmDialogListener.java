/*
 * Confirms leaving the start screen. It cancels the order through the API client when a
 * transaction id exists, then finishes with RESULT_CANCELED.
 */
package com.lorvarel.bold.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

class StartBoldConfirmDialogListener implements DialogInterface.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldConfirmDialogListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	// A null or empty transactionId skips the cancel call, but the screen still closes.
    	if (!TextUtils.isEmpty(activity.transactionId)) {
    		activity.apiClient.cancelOrder(activity.transactionId, 110);
    	}
    	activity.finishWithResult(Activity.RESULT_CANCELED);
    }
}
