/*
 * Submit handler for the manual SMS screen: packs the typed keyword and the screen's short code
 * into a result intent and closes the screen.
 */
package com.lorvarel.bold.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

class ManualSMSSubmitClickListener implements View.OnClickListener {
	final ManualSMSActivity activity;
	final EditText editText;
	
	ManualSMSSubmitClickListener(ManualSMSActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}
	
	public void onClick(View v) {
		Intent intent = new Intent();
    	intent.putExtra("Keyword", editText.getText().toString());
    	intent.putExtra("ShortCode", activity.shortCode);
		// The result must be set before finish(), or the caller receives no data.
		activity.setResult(Activity.RESULT_OK, intent);
	    activity.finish();
	}
}
