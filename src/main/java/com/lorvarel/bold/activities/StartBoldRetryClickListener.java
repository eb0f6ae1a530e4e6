package com.lorvarel.bold.activities;

import android.view.View;

class StartBoldRetryClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldRetryClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
    	activity.proceedStep();
    }
}
