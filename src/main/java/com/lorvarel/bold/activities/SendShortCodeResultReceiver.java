/*
 * Handles the one-time sent-status broadcast for an outgoing SMS on the short-code screen: hides
 * progress, reports any failure, then unregisters itself and clears smsSentReceiver.
 */
package com.lorvarel.bold.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;

import com.lorvarel.bold.ResourceIds.ViewIds;

class SendShortCodeResultReceiver extends BroadcastReceiver {
	final SendShortCodeActivity activity;
	
	SendShortCodeResultReceiver(SendShortCodeActivity activity) {
		this.activity = activity;
	}
	
	public void onReceive(Context ctx, Intent in) {
		activity.showProgress(false);
		String smsResult = null;
    	// RESULT_OK reveals the background view; radio-off and no-service share one failure label;
    	// any other code gets the generic failure label.
    	switch (getResultCode()) {
    	case Activity.RESULT_OK:
    		activity.findViewById(ViewIds.background).setVisibility(View.VISIBLE);
    		break;
    	case SmsManager.RESULT_ERROR_RADIO_OFF:
    	case SmsManager.RESULT_ERROR_NO_SERVICE:
    		smsResult = "USER_NO_NETWORK";
    		break;
    	default:
    		smsResult = "Pending 1st MO\n-SMS_Failed";
    		break;
    	}
    	
    	if (!TextUtils.isEmpty(smsResult)) {
    		activity.reportSmsFailure(smsResult);
    	}
    	
    	// Clearing the field after unregistering keeps it from ever pointing at a receiver that is
    	// no longer registered.
    	activity.unregisterReceiver(activity.smsSentReceiver);
    	activity.smsSentReceiver = null;
	}
}
