package com.lorvarel.bold.activities;

import android.view.View;

class StartBoldRefreshClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldRefreshClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
    	activity.proceedStep();
    }
}
