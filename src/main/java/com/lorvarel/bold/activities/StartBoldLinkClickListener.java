/*
 * Opens the merchant's website from the start screen in whatever app handles ACTION_VIEW.
 */
package com.lorvarel.bold.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class StartBoldLinkClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldLinkClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    String url = activity.merchant.getWebsite();
	    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
	    	url = "http://" + url;
	    }
	    intent.setData(Uri.parse(url));
	    activity.startActivity(intent);
	}
}
