/*
 * Cancel handler for a countdown. It stops the timer first so that its onFinish cannot fire later,
 * then finishes the activity with RESULT_CANCELED.
 */
package com.lorvarel.bold.activities;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

class StartBoldCancelCountdownClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	final CountDownTimer timer;
	
	StartBoldCancelCountdownClickListener(StartBoldActivity activity, CountDownTimer timer) {
		this.activity = activity;
		this.timer = timer;
	}
	
	public void onClick(View v) {
		timer.cancel();
		activity.finishWithResult(Activity.RESULT_CANCELED);
	}
}
