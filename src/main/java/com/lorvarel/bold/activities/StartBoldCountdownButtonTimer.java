/*
 * Countdown that rewrites a button label on each tick and, when time runs out, dismisses the
 * activity's dialog and finishes with RESULT_CANCELED.
 */
package com.lorvarel.bold.activities;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.lorvarel.bold.ResourceIds.StringIds;

class StartBoldCountdownButtonTimer extends CountDownTimer {
	final StartBoldActivity activity;
	final Button countdownButton;
	
	StartBoldCountdownButtonTimer(StartBoldActivity activity, long totalTime, long intervalRate, Button countdownButton) {
		super(totalTime, intervalRate);
		this.activity = activity;
		this.countdownButton = countdownButton;
	}

	@Override
	public void onTick(long millisUntilFinished) {
    	// Remaining time is shown in whole seconds, truncated: 4999 ms left shows the OK label
    	// followed by (4).
    	countdownButton.setText(activity.getString(StringIds.dialog_button_ok) + " (" + (millisUntilFinished / 1000) + ")");
    }
	
	@Override
	public void onFinish() {
		// With no dialog set, the finish step is skipped entirely and the activity stays open.
		if (activity.dialog != null) {
			activity.dialog.dismiss();
	    	activity.finishWithResult(Activity.RESULT_CANCELED);
		}
    }

}
