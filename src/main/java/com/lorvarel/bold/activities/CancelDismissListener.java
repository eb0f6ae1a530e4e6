package com.lorvarel.bold.activities;

import android.content.DialogInterface;

/**
 * The "stay" answer on the exit prompt just closes the dialog.
 */
class CancelDismissListener implements DialogInterface.OnClickListener {

  final SendShortCodeActivity activity;

  CancelDismissListener(SendShortCodeActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
