/*
 * Stops the countdown, closes the activity's dialog if one is set, and finishes with RESULT_OK,
 * the same outcome StartBoldCountdownLabelTimer reaches on its own when time runs out.
 */
package com.lorvarel.bold.activities;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

class StartBoldCancelTimerClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	final CountDownTimer timer;
	
	StartBoldCancelTimerClickListener(StartBoldActivity activity, CountDownTimer timer) {
		this.activity = activity;
		this.timer = timer;
	}
	
	public void onClick(View v) {
		timer.cancel();
		if (activity.dialog != null) {
			activity.dialog.dismiss();
		}
		activity.finishWithResult(Activity.RESULT_OK);
	}
}
