package com.lorvarel.bold.activities;

import android.view.View;

class StartBoldResendClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldResendClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
    	activity.setRedeemMode(true);
    }
}
