/*
 * Does the same dial action for SendShortCodeActivity, reading the number from its merchantInfo at
 * click time, so a number set after construction is still used.
 */
package com.lorvarel.bold.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SupportCallClickListener implements View.OnClickListener {

  final SendShortCodeActivity activity;

  SupportCallClickListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse("tel:" + activity.merchantInfo.getSupportNo()));
    activity.startActivity(intent);
  }
}
