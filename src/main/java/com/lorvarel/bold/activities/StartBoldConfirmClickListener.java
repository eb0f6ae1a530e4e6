/*
 * Sends any click on its view to StartBoldActivity.proceedStep; which view was clicked is ignored.
 */
package com.lorvarel.bold.activities;

import android.view.View;

class StartBoldConfirmClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldConfirmClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
    	activity.proceedStep();
    }
}
