package com.lorvarel.bold.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvarel.bold.BoldInfo;
import com.lorvarel.bold.ResourceIds.LayoutIds;
import com.lorvarel.bold.ResourceIds.StringIds;
import com.lorvarel.bold.ResourceIds.ViewIds;
import com.lorvarel.internal.model.PaymentInfo;
import com.lorvarel.internal.model.StringPair;
import com.lorvarel.internal.gateway.ApiCallback;
import com.lorvarel.internal.gateway.ApiClient;
import com.lorvarel.internal.gateway.NetworkSingleton;
import com.lorvarel.internal.util.FailedSmsStore;
import com.lorvarel.internal.util.PaymentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the PIN, captcha and SMS steps. API responses come back through onSuccess keyed by
 * request code (201–206). Request code 1002 is the manual SMS screen.
 */
public class SendShortCodeActivity extends Activity implements ApiCallback {

  private boolean isAis;

	private String keyword;
  private String captchaUrl;

	String shortCode;

	ApiClient apiClient;

	String uId;

	String tId;

	PaymentInfo merchantInfo;

	EditText pinInput;

	ProgressDialog progressDialog;

	BroadcastReceiver smsSentReceiver;

	BoldInfo boldInfo;

	private TextView stepCounter;

	private SendShortCodeSmsReceiver smsReceiver;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_send_shortcode);

		merchantInfo = (PaymentInfo) getIntent().getSerializableExtra("Client");
		// boldInfo must be present, because the next line and every later branch call it
		// directly.
		boldInfo = (BoldInfo) getIntent().getSerializableExtra("BoldInfo");
		apiClient = new ApiClient(this, boldInfo.getTitle());
		uId = getIntent().getStringExtra("UId");
		tId = getIntent().getStringExtra("TId");
		shortCode = getIntent().getStringExtra("ShortCode");
		keyword = getIntent().getStringExtra("Keyword");
		isAis = getIntent().getBooleanExtra("is_ais", false);
		captchaUrl = getIntent().getStringExtra("fast_forward");
    stepCounter = (TextView) findViewById(ViewIds.tv_step_counter);

		// With PIN length 1 the keyword is sent automatically when a short code was passed, and
		// the background is hidden. Otherwise the screen starts at step 2. Step count 6 selects a
		// different instruction text.
		if (boldInfo.getPinLength() == 1) {
			// if can send short code
			if (shortCode != null) {
				sendSms(shortCode, keyword);
				findViewById(ViewIds.background).setVisibility(View.GONE);
			} else {
        stepCounter.setText("2");
        if (boldInfo.getStepCount() == 6) {
          TextView instruction = (TextView) findViewById(ViewIds.tv_step_instruction);
          instruction.setText(getString(StringIds.content_instruction_step2_hk));
        }
			}
		}
		setUpViews();
	}

	/**
	 * Sends the keyword and listens only for the sent broadcast. The delivery intent has no
	 * receiver here.
	 */
	private void sendSms(String shortCode, String keyword) {
		showProgress(true);

		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// Request code 0 with FLAG_UPDATE_CURRENT means a later send reuses this PendingIntent and
		// replaces its extras rather than creating a second one.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), PendingIntent.FLAG_UPDATE_CURRENT);

		// ---when the SMS has been sent---
		if (smsSentReceiver != null)
			unregisterReceiver(smsSentReceiver);
		smsSentReceiver = new SendShortCodeResultReceiver(
				this);

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(shortCode, null, keyword, sentPI, deliveredPI);

		registerReceiver(smsSentReceiver, new IntentFilter(SENT));
	}

	/**
	 * The pair is (this activity's tId, the telco status of the failed send).
	 */
	void reportSmsFailure(String telcoStatus) {
		StringPair ids = new StringPair(tId, telcoStatus);
		FailedSmsStore failedSmsStore = FailedSmsStore.getInstance(this);
		// Saved before the request, so the failure survives until request 204 succeeds and clears
		// it.
		failedSmsStore.saveFailedSms(ids);
		// Kept stored until the status update (request 204) succeeds
		apiClient.updateOrderStatus(ids, 204);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(StringIds.dialog_sms_fail));
		builder.setPositiveButton(getString(StringIds.dialog_button_ok),
				new FailFinishListener(this));
		builder.show();
	}

	private void setUpViews() {
		NetworkImageView ivLogo = (NetworkImageView) findViewById(ViewIds.merchantLogo);
		ivLogo.setImageUrl(
      merchantInfo.getLogoUrl(),
      NetworkSingleton.getInstance(this).getImageLoader()
    );

		TextView tvMerchantUrl = (TextView) findViewById(ViewIds.tv_website);
		TextView tvSupportNumber = (TextView) findViewById(ViewIds.tv_supportNumber);
		TextView tvTerms = (TextView) findViewById(ViewIds.tv_terms);

		tvMerchantUrl.setText(Html.fromHtml(getString(StringIds.title_supportWebsite) + " <u>"
				+ merchantInfo.getWebsite() + "</u>"));
		tvMerchantUrl.setOnClickListener(new SupportWebsiteClickListener(this));

		tvSupportNumber.setText(getString(StringIds.title_supportNumber) + " "
				+ merchantInfo.getSupportNo());
		tvSupportNumber.setOnClickListener(new SupportCallClickListener(this));

		tvTerms.setText(Html.fromHtml("<u>"+getString(StringIds.title_supportTerm) + "</u>"));
		tvTerms.setOnClickListener(new SendShortCodeLinkClickListener(this));

		TextView tvRefNo = (TextView) findViewById(ViewIds.refNo);
		tvRefNo.setText(tId);
		TextView tvItemName = (TextView) findViewById(ViewIds.itemName);
		tvItemName.setText(boldInfo.getMerchantId());
		TextView tvMerchantName = (TextView) findViewById(ViewIds.merchantName);
		tvMerchantName.setText(merchantInfo.getCompany());
		TextView tvItemPrice = (TextView) findViewById(ViewIds.itemPrice);
		tvItemPrice.setText(String.format("%s %s", PaymentUtils.currencyCode(boldInfo.getStepCount()), boldInfo.getOperatorName()));
		TextView tvAdditionalMessage = (TextView) findViewById(ViewIds.additionalMessage);
		tvAdditionalMessage.setText(boldInfo.getMobileNumber());

		// AIS with a captcha URL jumps straight to the captcha step. The early return skips PIN
		// input and submit/cancel wiring, so pinInput stays null on that path.
		if (isAis) {
      if (!TextUtils.isEmpty(captchaUrl)) {
        stepCounter.setText("1");
        showCaptchaStep();
        return;
      } else {
        stepCounter.setText("2");
      }
		} else {
      // Only non-AIS PIN length 3 offers a resend button.
      if (boldInfo.getPinLength() == 3) {
        findViewById(ViewIds.tv_resendInfo).setVisibility(View.VISIBLE);
        stepCounter.setText("2");

        Button btnResendPin = (Button) findViewById(ViewIds.btn_resend_pin);
        btnResendPin.setVisibility(View.VISIBLE);
        btnResendPin.setOnClickListener(new SendShortCodeResendClickListener(this));
      }
    }

		pinInput = (EditText) findViewById(ViewIds.et_pin);

		Button submitButton = (Button) findViewById(ViewIds.btn_positive);
		Button cancelButton = (Button) findViewById(ViewIds.btn_negative);

		submitButton.setOnClickListener(new SendShortCodeSubmitClickListener(this));
		cancelButton.setOnClickListener(new SendShortCodeBackClickListener(this));
	}

	/**
	 * withProgress only decides whether a progress dialog is shown. The request is always sent
	 * with code 202.
	 */
	void submitPin(String pin, boolean withProgress) {
		showProgress(withProgress);
		apiClient.makePayByPin(uId, tId, pin, 202);
	}

	@Override
	public void onSuccess(JSONObject response, int requestCode) {
		// Unknown request codes are ignored.
		switch (requestCode) {
		case 201:
			handleResendPinResponse(response);
			break;
		case 202:
			handlePinResponse(response);
			break;
		case 203:
			openManualSms(response);
			break;
		case 204:
			// Update order status successful
			FailedSmsStore failedSmsStore = FailedSmsStore.getInstance(this);
			// Saving null clears the stored failure once the status update succeeds.
			failedSmsStore.saveFailedSms(null);
			break;
		case 205:
			handleCaptchaResult(response);
			break;
		case 206:
			handleCaptchaUrl(response);
			break;
		}
	}

	private void handleCaptchaResult(JSONObject response) {
		showProgress(false);
		try {
			int p1 = response.getInt("P1");
			String tId = response.getString("P2");
			// Success returns account type 0. -3009 means expired, and -4000 or -1007 means a
			// wrong captcha; both dialogs end the flow. Any other code only toasts and leaves the
			// screen open.
			if (p1 == 1) {
				Intent intent = new Intent();
				intent.putExtra("data_telco_acc_type", 0);
				intent.putExtra("data_tid", tId);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				if (p1 == -3009) {
					Log.e("OneNet", "Error on Submit Captcha: error code ="+p1);
					showErrorDialog(getString(StringIds.dialog_captcha_expired));
				} else if (p1 == -4000 || p1 == -1007) {
					Log.e("OneNet", "Error on Submit Captcha: error code ="+p1);
					showErrorDialog(getString(StringIds.dialog_captcha_false));
				} else {
          Log.e("OneNet", "Error on Submit Captcha: error code ="+p1);
					Toast.makeText(
					  this, "Something went wrong, please try again later"
              + " (" + p1 + ")", Toast.LENGTH_LONG
          ).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleCaptchaUrl(JSONObject response) {
		showProgress(false);
		try {
			int resultCode = response.getInt("P1");
			response.getString("P2");
			String imageUrl = response.getString("P3");
			// The image is replaced only when P3 is a valid web URL. Otherwise isValidUrl toasts
			// and the old captcha remains.
			if (resultCode == 1) {
				if (isValidUrl(imageUrl)) {
					captchaUrl = imageUrl;
					NetworkImageView ivCaptcha = (NetworkImageView) findViewById(ViewIds.ivCaptcha);
					ivCaptcha.setImageUrl(captchaUrl, NetworkSingleton.getInstance(this)
							.getImageLoader());
				}
			} else {
        Log.e("OneNet", "Error on Submit Captcha: error code ="+resultCode);
				Toast.makeText(
          this, "Something went wrong, please try again later" +
            " (" + resultCode + ")", Toast.LENGTH_LONG
        ).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a toast as a side effect whenever it returns false. Null and empty strings are
	 * rejected.
	 */
	private boolean isValidUrl(String url) {
		boolean validUrl = true;
		if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
			Toast.makeText(
        this, "Something went wrong, please try again later" +
          " (Invalid captcha URL)", Toast.LENGTH_LONG
      ).show();
			validUrl = false;
		}
		return validUrl;
	}

	/**
	 * All three keys are required. If any is missing, a JSONException is thrown and no screen
	 * opens.
	 */
	private void openManualSms(JSONObject response) {
		try {
			String keyword = response.getString("Keyword2");
			
			String secKeyword = response.getString("SecKeyword2");
			
			String shortCode = response.getString("Shortcode2");
			Intent intent = new Intent(this, ManualSMSActivity.class);
			intent.putExtra("Keyword", keyword);
			intent.putExtra("SecKeyword", secKeyword);
			intent.putExtra("ShortCode", shortCode);
			startActivityForResult(intent, 1002);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(VolleyError error, int requestCode) {
		showProgress(false);
    Toast.makeText(
      this, "Something went wrong, please try again later", Toast.LENGTH_LONG
    ).show();
	}

	private void handleResendPinResponse(JSONObject response) {
		showProgress(false);
		try {
			int resultCode = response.getInt("P1");
			String resendInfo = response.getString("P2");
			if (resultCode == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(StringIds.dialog_code_resend_success));
				builder.setPositiveButton(getString(StringIds.dialog_button_ok),
						new SendShortCodeDismissListener(this));
				builder.show();
			} else if (resultCode == -3007) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String[] splitMsg = resendInfo.split("-");

				builder.setMessage(getString(StringIds.dialog_code_resend_fail_line1)
						+ " " + splitMsg[0] + " "
						+ getString(StringIds.dialog_code_resend_fail_line2));
				builder.setPositiveButton(getString(StringIds.dialog_button_ok),
						new ResendFailDismissListener(this));
				builder.show();
			} else {
				Log.e("OneNet", "Error on Request New Pin: error code ="+resultCode);
				showErrorDialog("Fail to request new pin");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handlePinResponse(JSONObject response) {
    int contractType = 0;
		showProgress(false);
		try {
			int p1 = response.getInt("P1");
			String tId = response.getString("P2");
      // P3 and P5 are optional. contractType stays 0 when P5 is null.
      String redeemInfo = null;
      if (!response.isNull("P3")) {
        redeemInfo = response.getString("P3");
      }
      if (!response.isNull("P5")) {
        contractType = response.getInt("P5");
      }

			if (p1 == 1) {
        // On AIS, success moves to captcha step 3 using P3 as the image URL. If the URL is
        // invalid, the user stays here after a toast.
        if (isAis) {
          if (isValidUrl(redeemInfo)) {
            stepCounter.setText("3");
            captchaUrl = redeemInfo;
            showCaptchaStep();
          }
        } else {
          Intent intent = new Intent();
          intent.putExtra("data_telco_acc_type", contractType);
          intent.putExtra("data_tid", tId);
          setResult(Activity.RESULT_OK, intent);
          finish();
        }
			} else if (p1 == -3006 || p1 == -1010) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each "-" in P3 is replaced with the separator string. For example, "2-3" becomes
        // "2<separator>3", shown in parentheses.
        String message = getString(StringIds.dialog_code_false_retry)
            + (TextUtils.isEmpty(redeemInfo) ? ""
            : " (" + redeemInfo.replace(
            "-", getString(StringIds.dialogcode_false_retry_counter_separator)
            ) + ")");
				builder.setMessage(message);
				builder.setPositiveButton(getString(StringIds.dialog_button_ok),
						new PinRetryDismissListener(this));
				builder.show();
			} else if (p1 == -3009) {
        Log.e("OneNet", "Error on Submit Pin: error code ="+p1);
				showErrorDialog(getString(StringIds.dialog_code_expired));
			} else if (p1 == -4000 || p1 == -1007) {
        Log.e("OneNet", "Error on Submit Pin: error code ="+p1);
				showErrorDialog(getString(StringIds.dialog_code_false_noretry));
			} else {
        Log.e("OneNet", "Error on Submit Pin: error code ="+p1);
        Toast.makeText(
          this, "Something went wrong, please try again later" +
            " (" + p1 + ")", Toast.LENGTH_LONG
        ).show();
      }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

  private void showCaptchaStep() {
    NetworkImageView ivCaptcha = (NetworkImageView) findViewById(ViewIds.ivCaptcha);
    ivCaptcha.setImageUrl(captchaUrl, NetworkSingleton.getInstance(this).getImageLoader());
    TextView tvStepInstruction = (TextView) findViewById(ViewIds.tv_step_instruction);
    tvStepInstruction.setText(getString(StringIds.content_instruction_step2_captcha));
    findViewById(ViewIds.lyRedeemField).setVisibility(View.GONE);
    findViewById(ViewIds.lyCaptcha).setVisibility(View.VISIBLE);
    findViewById(ViewIds.btnCaptchaNext).setOnClickListener(new CaptchaSubmitListener(this));
    findViewById(ViewIds.btnCaptchaCancel).setOnClickListener(new CaptchaCancelListener(this));
    findViewById(ViewIds.btnCaptchaRefresh).setOnClickListener(new CaptchaRefreshListener(this));
  }

	/**
	 * Non-digits become spaces, runs of spaces collapse, and the first token of exactly codeLength
	 * digits is returned. For example, "PIN 1234 ref 98765" returns "1234" for length 4 and
	 * "98765" for length 5. If nothing matches, the result is "".
	 */
	String extractCode(String msg, int codeLength) {
	  String code = "";
    msg = msg.replaceAll("[^0-9]", " ").trim().replaceAll("\\s+", " ");
    String[] split = msg.split(" ");
    for (String token:split) {
      if (token.length() == codeLength && TextUtils.isDigitsOnly(token)) {
        code = token;
        break;
      }
    }

		return code;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 1001:
			setUpViews();
			break;
		// On OK, the short code and keyword come back from ManualSMSActivity and are sent. Any
		// other result cancels this flow too.
		case 1002:
			if (resultCode == RESULT_OK) {
				
								
				String keyword = data.getStringExtra("Keyword");
				String shortCode = data.getStringExtra("ShortCode");
				sendSms(shortCode, keyword);
				boldInfo.setRememberNumber(false);

			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Passing false unregisters only a receiver created earlier, so destroying before any
	 * registration does nothing.
	 */
	private void registerSmsReceiver(boolean register) {
		if (register){
		    if (smsReceiver == null) {
		      smsReceiver = new SendShortCodeSmsReceiver(this);
		    }
			IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			
			registerReceiver(smsReceiver, smsFilter);
			
			Log.e("SMSReceiver", "Registered");
		}else {
			if (smsReceiver != null){
				this.unregisterReceiver(this.smsReceiver);
				Log.e("SMSReceiver", "Unregistered");
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Incoming SMS are only listened for with PIN length 1 or 3.
		if (boldInfo.getPinLength() == 1 || boldInfo.getPinLength() == 3) {
			registerSmsReceiver(true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		registerSmsReceiver(false);
		if (smsSentReceiver != null)
			unregisterReceiver(smsSentReceiver);
	}

	/**
	 * The dialog is not cancelable, so the user cannot dismiss it while a request is pending.
	 * Hiding when none is shown does nothing.
	 */
	void showProgress(boolean show) {
		if (show) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(StringIds.dialog_loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Acknowledging the error ends the flow with RESULT_CANCELED.
	 */
	void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(StringIds.dialog_button_ok),
				new ErrorExitListener(this));
		builder.show();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(StringIds.dialog_cancel));
		builder.setNegativeButton(
				getString(StringIds.dialog_button_negative),
				new CancelDismissListener(this));
		builder.setPositiveButton(
				getString(StringIds.dialog_button_positive),
				new ExitConfirmListener(this));
		builder.show();
	}

}
