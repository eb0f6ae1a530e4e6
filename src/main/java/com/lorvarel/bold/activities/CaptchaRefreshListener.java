package com.lorvarel.bold.activities;

import android.view.View;

class CaptchaRefreshListener implements View.OnClickListener {

  final SendShortCodeActivity activity;

  CaptchaRefreshListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showProgress(true);
    // Request 206 asks for a new captcha image, which handleCaptchaUrl applies.
    activity.apiClient.refreshCaptcha(activity.tId, 206);
  }
}
