/*
 * On click, puts StartBoldActivity into redeem mode through setRedeemMode(true); this listener
 * never switches it back.
 */
package com.lorvarel.bold.activities;

import android.view.View;

class StartBoldHaveCodeClickListener implements View.OnClickListener {
	final StartBoldActivity activity;
	
	StartBoldHaveCodeClickListener(StartBoldActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
    	activity.setRedeemMode(true);
    }
}
