package com.lorvarel.bold.activities;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Confirms leaving the flow. The caller receives RESULT_CANCELED.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

  final SendShortCodeActivity activity;

  ExitConfirmListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
