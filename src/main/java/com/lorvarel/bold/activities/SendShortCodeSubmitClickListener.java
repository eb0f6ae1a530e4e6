/*
 * Submit handler for the short-code screen: an empty PIN shows a toast, otherwise the typed PIN is
 * submitted.
 */
package com.lorvarel.bold.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvarel.bold.ResourceIds.StringIds;

class SendShortCodeSubmitClickListener implements View.OnClickListener {
	final SendShortCodeActivity activity;
	
	SendShortCodeSubmitClickListener(SendShortCodeActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
	    if (TextUtils.isEmpty(activity.pinInput.getText().toString())) {
	    	Toast.makeText(activity, StringIds.dialog_code_empty, Toast.LENGTH_LONG).show();
	    } else if (activity.progressDialog == null) {
	    	activity.submitPin(activity.pinInput.getText().toString(), true);
	    }
	}
}
