/*
 * Opens the merchant's terms link from the start screen in whatever app handles ACTION_VIEW.
 */
package com.lorvarel.bold.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class StartBoldMoreLinkClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldMoreLinkClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    String url = activity.merchant.getTermLink();
	    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
	    	url = "http://" + url;
	    }
	    intent.setData(Uri.parse(url));
	    activity.startActivity(intent);
	}
}
