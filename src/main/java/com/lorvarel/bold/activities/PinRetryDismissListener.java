package com.lorvarel.bold.activities;

import android.content.DialogInterface;

/**
 * Only dismisses, so the PIN field stays for another attempt.
 */
class PinRetryDismissListener implements DialogInterface.OnClickListener {

  final SendShortCodeActivity activity;

  PinRetryDismissListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
