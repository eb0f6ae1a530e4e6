package com.lorvarel.bold.activities;

import android.view.View;

class CaptchaCancelListener implements View.OnClickListener {

  final SendShortCodeActivity activity;

  CaptchaCancelListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Goes through onBackPressed so cancel gets the same confirmation dialog.
    activity.onBackPressed();
  }
}
