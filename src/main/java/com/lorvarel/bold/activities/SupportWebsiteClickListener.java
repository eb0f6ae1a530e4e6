package com.lorvarel.bold.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SupportWebsiteClickListener implements View.OnClickListener {

  final SendShortCodeActivity activity;

  SupportWebsiteClickListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    String url = activity.merchantInfo.getWebsite();
    if (!url.startsWith("http://") && !url.startsWith("https://"))
      url = "http://" + url;
    intent.setData(Uri.parse(url));
    activity.startActivity(intent);
  }
}
