package com.lorvarel.bold.activities;

import android.content.DialogInterface;

/**
 * Only closes the dialog, leaving the user on the PIN screen.
 */
class ResendFailDismissListener implements DialogInterface.OnClickListener {

  final SendShortCodeActivity activity;

  ResendFailDismissListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
