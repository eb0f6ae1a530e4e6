/*
 * Opens the phone dialer with the merchant's support number filled in; ACTION_DIAL only fills in
 * the number, so the user still places the call.
 */
package com.lorvarel.bold.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class StartBoldSupportNumberClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldSupportNumberClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
	    Intent intent = new Intent(Intent.ACTION_DIAL);
	    intent.setData(Uri.parse("tel:" + activity.merchant.getSupportNo()));
	    activity.startActivity(intent);
	}
}
