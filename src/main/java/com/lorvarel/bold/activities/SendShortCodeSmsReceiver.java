/*
 * Reads incoming SMS while the short-code screen is active and either fills its PIN field from the
 * text or triggers an order query instead. Which branch runs depends on boldInfo: getPinLength()
 * decides whether the sender is filtered and how the code is extracted.
 */
package com.lorvarel.bold.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.lorvarel.bold.ResourceIds.StringIds;

class SendShortCodeSmsReceiver extends BroadcastReceiver {
	final SendShortCodeActivity activity;
	
	SendShortCodeSmsReceiver(SendShortCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	if (!TextUtils.isEmpty(intent.getAction())) {
    		if (intent.getAction().equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
    			Bundle bundle = intent.getExtras();
    			if (bundle != null) {
    				try {
    					Object pdusObj[] = (Object[]) bundle.get("pdus");
						if (pdusObj != null) {
							// Only the digits of the first PDU's sender are kept, so a sender
							// displayed as +12 345 becomes 12345 before it is compared with
							// shortCode.
							String smsSender = SmsMessage.createFromPdu((byte[]) pdusObj[0]).getDisplayOriginatingAddress().replaceAll("[^0-9]", "");
							// The sender must match shortCode only when getPinLength() is 1; any
							// other value accepts messages from any sender.
							if (activity.boldInfo.getPinLength() != 1 || smsSender.equalsIgnoreCase(activity.shortCode)) {
								StringBuilder smsText = new StringBuilder();
								// A multi-part message arrives as several PDUs, so their bodies
								// are joined in order before the text is searched.
								for (Object pdu : pdusObj) {
									smsText.append(SmsMessage.createFromPdu((byte[]) pdu).getDisplayMessageBody());
								}
								String smsString = smsText.toString();
								// With getPinLength() 3, BOLD.PAY texts use a 6-length extraction,
								// and PIN texts use a 4-length one only when getStepCount() is 3.
								if (activity.boldInfo.getPinLength() == 3) {
									if (smsString.contains("BOLD.PAY")) {
										activity.pinInput.setText(activity.extractCode(smsString, 6));
									} else if ((activity.boldInfo.getStepCount() == 3) && smsString.contains("PIN")) {
										activity.pinInput.setText(activity.extractCode(smsString, 4));
									}
								} else {
									if (activity.boldInfo.isRememberNumber()) {
										activity.apiClient.queryOrder(activity.uId, activity.boldInfo.getSupportNumber(), activity.tId, 203);
									} else {
										String pin = activity.extractCode(smsString, 6);
		    							if (TextUtils.isEmpty(pin)) {
		    								Log.e("OneNet", "Error on Reading Pin: no valid pin found in sms");
		    								activity.showErrorDialog(activity.getString(StringIds.dialog_payment_fail));
		    							} else {
		    								activity.pinInput.setText(pin);
		    							}
									}
								}
							}
						}
    				} catch (Exception exc) {
    					exc.printStackTrace();
    				}
    			}
    		}
    	}
    }
}
