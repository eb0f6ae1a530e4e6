package com.lorvarel.bold.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvarel.bold.ResourceIds.StringIds;
import com.lorvarel.bold.ResourceIds.ViewIds;

class CaptchaSubmitListener implements View.OnClickListener {

  final SendShortCodeActivity activity;

  CaptchaSubmitListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    EditText etCaptcha = (EditText) activity.findViewById(ViewIds.edtCaptcha);
    // Input is trimmed, so whitespace-only counts as empty and sends nothing. Request 205 is
    // handled by handleCaptchaResult.
    String input = etCaptcha.getText().toString().trim();
    if (TextUtils.isEmpty(input)) {
      Toast.makeText(activity, StringIds.dialog_captcha_empty, Toast.LENGTH_LONG).show();
    } else {
      activity.showProgress(true);
      activity.apiClient.validatePurchase(activity.tId, input, 205);
    }
  }
}
