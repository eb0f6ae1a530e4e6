package com.lorvarel.bold.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorvarel.bold.ResourceIds.LayoutIds;
import com.lorvarel.bold.ResourceIds.ViewIds;

public class WebViewActivity extends Activity {

	private String responseUrl;

	private boolean resultSent;

	String returnUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		responseUrl = intent.getStringExtra("Response");
		returnUrl = intent.getStringExtra("ReturnUrl");

		setContentView(LayoutIds.activity_webview);
		setUpWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		WebView webView = (WebView) findViewById(ViewIds.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(responseUrl);
		webView.setWebViewClient(new WebViewPageStartedClient(this));
		webView.setWebChromeClient(new WebViewDefaultChromeClient(this));
	}

  /**
   * resultSent makes only the first call set the result and finish. Later calls are ignored. The
   * account type is always 0 here.
   */
  final void finishWithTid(String tId) {
    if (!resultSent) {
      resultSent = true;
      Intent intent = new Intent();
      intent.putExtra("data_telco_acc_type", 0);
      intent.putExtra("data_tid", tId);
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
  }
}
