package com.lorvarel.bold.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvarel.bold.ResourceIds.LayoutIds;
import com.lorvarel.bold.ResourceIds.StringIds;
import com.lorvarel.bold.ResourceIds.ViewIds;

/**
 * Lets the user text the keyword pair to the short code by hand. The number field drives the OK
 * button through ButtonToggleWatcher.
 */
public class ManualSMSActivity extends Activity {

	private String keyword;
	private String secKeyword;
	String shortCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Any missing extra stays null, and Java string concatenation then prints it as "null" in
		// the instruction line.
		keyword = intent.getStringExtra("Keyword");
		secKeyword = intent.getStringExtra("SecKeyword");
		shortCode = intent.getStringExtra("ShortCode");
		setContentView(LayoutIds.activity_manual_sms);
		setUpViews();
	}

	private void setUpViews() {
		TextView smsInstruction = (TextView) findViewById(ViewIds.tv_label1);
		EditText numberInput = (EditText) findViewById(ViewIds.et_input);
		Button cancelButton = (Button) findViewById(ViewIds.btn_negative);
		Button okButton = (Button) findViewById(ViewIds.btn_positive);
		smsInstruction.setText(getString(StringIds.dialog_manual_sms_content)+" "+keyword+" "+secKeyword);
		numberInput.addTextChangedListener(new ButtonToggleWatcher(this,
				okButton));

		cancelButton.setOnClickListener(new ManualSMSBackClickListener(this));
		okButton.setOnClickListener(new ManualSMSSubmitClickListener(this,
				numberInput));
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(StringIds.dialog_cancel));
		builder.setNegativeButton(
				getString(StringIds.dialog_button_negative),
				new ManualSMSDismissListener(this));
		builder.setPositiveButton(
				getString(StringIds.dialog_button_positive),
				new ManualSMSCancelListener(this));
		builder.show();
	}

}
