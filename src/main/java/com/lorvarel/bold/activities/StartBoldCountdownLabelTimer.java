/*
 * Countdown that shows the remaining seconds in a text label with a singular or plural unit and,
 * when it expires, dismisses the activity's dialog and finishes with RESULT_OK.
 */
package com.lorvarel.bold.activities;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lorvarel.bold.ResourceIds.StringIds;

class StartBoldCountdownLabelTimer extends CountDownTimer {
	final StartBoldActivity activity;
	final TextView countdownLabel;
	
	StartBoldCountdownLabelTimer(StartBoldActivity activity, long totalTime, long intervalRate, TextView countdownLabel) {
		super(totalTime, intervalRate);
		this.activity = activity;
		this.countdownLabel = countdownLabel;
	}

	@Override
	public void onTick(long millisUntilFinished) {
    	// The singular unit covers both 1 and 0 seconds: 1999 ms gives 1 and 900 ms gives 0, both
    	// singular, while 2000 ms gives 2 with the plural unit.
    	if (millisUntilFinished / 1000 <= 1) {
    		countdownLabel.setText("(" + (millisUntilFinished / 1000) + " " + activity.getString(StringIds.dialog_payment_countdown_unit_singular) + ")");
    	} else {
    		countdownLabel.setText("(" + (millisUntilFinished / 1000) + " " + activity.getString(StringIds.dialog_payment_countdown_unit_plural) + ")");
    	}
    }
	
	@Override
	public void onFinish() {
		// The activity finishes only while a dialog is set.
		if (activity.dialog != null) {
			activity.dialog.dismiss();
	    	activity.finishWithResult(Activity.RESULT_OK);
		}
    }

}
