/*
 * Enables the given button only while the watched text is non-empty, checked after every edit; the
 * other two TextWatcher callbacks do nothing.
 */
package com.lorvarel.bold.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

class ButtonToggleWatcher implements TextWatcher {
	final ManualSMSActivity activity;
	final Button button;
	
	ButtonToggleWatcher(ManualSMSActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	public void afterTextChanged(Editable s) {
		button.setEnabled(s.length() > 0);
	}
}
