/*
 * Does the same as the confirm listener: any click calls StartBoldActivity.proceedStep, whatever
 * view was clicked.
 */
package com.lorvarel.bold.activities;

import android.view.View;

class StartBoldSubmitClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldSubmitClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
    	activity.proceedStep();
    }
}
