package com.lorvarel.bold.activities;

import android.content.DialogInterface;

class FailFinishListener implements DialogInterface.OnClickListener {

  final SendShortCodeActivity activity;

  FailFinishListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // No result is set here, so the caller gets RESULT_CANCELED unless one was set earlier.
    dialog.dismiss();
    activity.finish();
  }
}
