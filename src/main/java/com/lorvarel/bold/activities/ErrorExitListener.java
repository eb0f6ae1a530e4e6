package com.lorvarel.bold.activities;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Used for terminal errors. Closing it ends the flow and reports RESULT_CANCELED to the caller.
 */
class ErrorExitListener implements DialogInterface.OnClickListener {

  final SendShortCodeActivity activity;

  ErrorExitListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
