/*
 * Proceed handler that moves the flow from the start screen to the short-code screen, passing
 * along the merchant, boldInfo, the short code, the keyword, and the user and transaction ids.
 */
package com.lorvarel.bold.activities;

import android.content.DialogInterface;
import android.content.Intent;

class StartBoldProceedListener implements DialogInterface.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldProceedListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, SendShortCodeActivity.class);
        intent.putExtra("Client", activity.merchant);
        intent.putExtra("BoldInfo", activity.boldInfo);
        // The extra keys differ from the field names: psmsMessage goes under ShortCode and
        // instructions goes under Keyword.
        intent.putExtra("ShortCode", activity.psmsMessage);
        intent.putExtra("Keyword", activity.instructions);
        intent.putExtra("UId", activity.userId);
        intent.putExtra("TId", activity.transactionId);
        // Started for a result with request code 1003, so the outcome comes back to the start
        // screen's onActivityResult.
        activity.startActivityForResult(intent, 1003);
	}
}
