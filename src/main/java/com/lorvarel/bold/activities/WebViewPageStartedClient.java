/*
 * Watches page loads in the web view screen. When a load starts on the return URL and carries a
 * tid parameter, it hands the tid to the activity to finish.
 */
package com.lorvarel.bold.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewPageStartedClient extends WebViewClient {
	final WebViewActivity activity;
	
	WebViewPageStartedClient(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // identify return url
        if (url.contains(activity.returnUrl) && url.contains("&tid=")) {
        	// Split on &tid= and cut at the next &: a URL ending in &tid=ab12&x=1 gives ab12, and
        	// one ending in &tid=ab12 gives ab12 unchanged.
        	String[] temp = url.split("&tid=");
        	// tid may be the last query parameter
        	int end = temp[1].indexOf("&");
        	String tid = end < 0 ? temp[1] : temp[1].substring(0, end);
        	activity.finishWithTid(tid);
        }
    }
}
