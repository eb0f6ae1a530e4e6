/*
 * Runs a mobile-operator payment screen: it validates the incoming BoldInfo, checks the SDK
 * version, loads merchant details, then lets the user pick an operator and enter a mobile number
 * or a redeem code before paying. Each ApiClient call carries a numeric request tag, and onSuccess
 * and onError dispatch on that tag, so the flow is a chain of callbacks: 101, 105, optionally 199,
 * then 103; on submit 102, 109 or 111/112; then 106; and finally 107 and 108 once a web view or
 * short-code activity returns. Fields such as telcoId, fullMobileNumber, currentStep,
 * telcoListEmpty and the pin length stored on boldInfo carry state between these callbacks.
 * showItemInfo must run before any step that reads mobileNumberField or countryCodeView.
 * finishWithResult packs the transaction id, order id and telco account type into the result
 * intent.
 */
package com.lorvarel.bold.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvarel.bold.BoldInfo;
import com.lorvarel.bold.BoldIntents;
import com.lorvarel.bold.ResourceIds.LayoutIds;
import com.lorvarel.bold.ResourceIds.StringIds;
import com.lorvarel.bold.ResourceIds.ViewIds;
import com.lorvarel.bold.services.SMSRemarkUpdateIntentService;
import com.lorvarel.internal.gateway.ApiCallback;
import com.lorvarel.internal.gateway.ApiClient;
import com.lorvarel.internal.gateway.NetworkSingleton;
import com.lorvarel.internal.model.PaymentInfo;
import com.lorvarel.internal.model.TransactionResult;
import com.lorvarel.internal.util.PaymentUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartBoldActivity extends Activity implements ApiCallback {

    /**
     * Restored by loadSavedMobile from the remembered "number||telcoId" preference; -1 means
     * nothing was remembered, and the spinner then keeps its placeholder.
     */
    private int savedTelcoId = -1;
    private String savedMobileNumber;

    /**
     * Replaced on every showProgress(true) and cleared on dismissal, so only the most recent
     * dialog is tracked.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the payment result dialog built by showResultDialog; it is package-visible rather than
     * private.
     */
    AlertDialog dialog;

    EditText mobileNumberField;
    private EditText redeemCodeInput;
    private TextView countryCodeView;
    private Button haveCodeButton;
    private CheckBox rememberCheckBox;

    /**
     * Index into telcoList, where entry 0 is the placeholder, so 0 means no operator has been
     * chosen yet.
     */
    int selectedOperator;
    /**
     * When true, step 1 redeems a code through request 109 instead of running a price check, and
     * the mobile number is not remembered.
     */
    private boolean redeemMode;

    private int countryCode;
    private String defaultMethod;
    /**
     * referenceCode is kept across repeated redeem attempts and is reset only by setRedeemMode.
     */
    private String currency, merchantId, orderId, referenceCode;
    /**
     * psmsMessage starts empty so that the TextUtils.isEmpty checks in the step-2 logic treat "no
     * message yet" the same as an empty server value.
     */
    String userId, transactionId, psmsMessage = "";
    /**
     * The full key adds the step count, e.g. "mobilenum_4", so each value of the step count
     * remembers its own number.
     */
    private final String mobileNumPrefix = "mobilenum_";
    private final String rememberKey = "cb_remember";

    private SharedPreferences preferences;
    /**
     * Starts false, so the first load always asks for the operator list; it becomes true only when
     * that list comes back with no operators, which switches step 1 to the network lookup by
     * number (102).
     */
    private boolean telcoListEmpty = false;

    String instructions;
    private ImageLoader imageLoader;

    /**
     * Index 0 is a name-only placeholder added by handleTelcoList; real operators start at index
     * 1.
     */
    private List<TransactionResult> telcoList;

    /**
     * The country code prefixed to the typed number, or the number detected from the MSISDN
     * response; this is what is sent to pay and to pin redemption.
     */
    private String fullMobileNumber;

    /**
     * 1 while the number form is shown, 2 after a successful payment response; proceedStep
     * branches on it.
     */
    private int currentStep = 1;
    /**
     * P3 from a direct-proceed payment response; it is only forwarded to SendShortCodeActivity
     * when PaymentUtils.isAis holds.
     */
    private String fastForward;
    /**
     * P3 of a successful MSISDN response, later passed to pay as thdcbid.
     */
    private String extraData;

    /**
     * Stays -1 until set from the spinner choice, the network query or the MSISDN response.
     */
    private int telcoId = -1;
    /**
     * Returned to the caller by finishWithResult; it is filled from the web view or short-code
     * result, or from P5 of a pin redemption, and stays 0 otherwise.
     */
    private int telcoAccType = 0;

    ApiClient apiClient;
    BoldInfo boldInfo;
    PaymentInfo merchant;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Any validation error ends the activity at once with RESULT_CANCELED, before any other
        // field is set, so the result extras are still null.
        super.onCreate(savedInstanceState);
        boldInfo = BoldIntents.getBoldInfo(getIntent());


        String error = PaymentUtils.validateRequest(boldInfo);

        if (error != null) {

            /*
                INVALID PARAMETER DETECTED, EXIT IMMEDIATELY
             */
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            finishWithResult(Activity.RESULT_CANCELED);
            return;
        }

        // Retries a status report that an earlier payment failed to deliver.
        startService(new Intent(this, SMSRemarkUpdateIntentService.class));
        // applyLocale runs before setContentView so that the layout inflated below picks up the
        // chosen language strings.
        imageLoader = NetworkSingleton.getInstance(this).getImageLoader();
        applyLocale();

        // The step count value from BoldInfo selects the currency and the dialing code here, the
        // locale in applyLocale, and the remembered-number key.
        merchantId = boldInfo.getSupportNumber();
        userId = boldInfo.getRefNumber();
        orderId = boldInfo.getSupportWebsite();
        currency = PaymentUtils.currencyCode(boldInfo.getStepCount());
        countryCode = PaymentUtils.dialingCode(boldInfo.getStepCount());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        apiClient = new ApiClient(this, boldInfo.getTitle());
        setContentView(LayoutIds.activity_start_bold);
        rememberCheckBox = (CheckBox) findViewById(ViewIds.cbRemember);
        rememberCheckBox.setChecked(preferences.getBoolean(rememberKey, false));
        haveCodeButton = (Button) findViewById(ViewIds.btnHaveCode);
        redeemCodeInput = (EditText) findViewById(ViewIds.edtRdmCode);

        loadSavedMobile();
        // The progress dialog stays up through the start-up chain of callbacks until a handler or
        // onError dismisses it.
        showProgress(true);
        // Tag 101 routes the answer to handleVersionCheck, which starts the rest of the loading
        // chain.
        apiClient.getSdkVersion(userId, merchantId, 101);
    }

    /**
     * Switches the step-1 form between normal payment and code redemption. It clears referenceCode
     * so the next redemption generates a fresh one, empties the code field, scrolls to the top and
     * hides the keyboard.
     */
    void setRedeemMode(boolean value) {

        redeemMode = value;
        referenceCode = null;

        haveCodeButton.setVisibility(value ? View.GONE : View.VISIBLE);
        rememberCheckBox.setVisibility(value ? View.GONE : View.VISIBLE);

        findViewById(ViewIds.lyRedeemField).setVisibility(value ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.lyStepHeader).setVisibility(value ? View.GONE : View.VISIBLE);
        findViewById(ViewIds.lyItemInfo).setVisibility(value ? View.GONE : View.VISIBLE);

        ((TextView) findViewById(ViewIds.tvHeaderTitle)).
                setText(value ? StringIds.rdm_title : StringIds.title_main);

        ((TextView) findViewById(ViewIds.tv_step_instruction)).
                setText(value ? StringIds.rdm_desc : StringIds.content_instruction_step1_manual);

        ((ScrollView) findViewById(ViewIds.scrollView)).fullScroll(ScrollView.FOCUS_UP);

        redeemCodeInput.setText("");
        hideKeyboard();
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to close the
     * keyboard for.
     */
    private void hideKeyboard() {

        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the "number||telcoId" value written by saveMobileNumber; for example "812345678||5"
     * gives savedMobileNumber "812345678" and savedTelcoId 5. An empty value leaves both fields at
     * their defaults.
     */
    private void loadSavedMobile() {

        String mobileNumKey = mobileNumPrefix + boldInfo.getStepCount();
        String savedMobile = preferences.getString(mobileNumKey, "");

        if (!TextUtils.isEmpty(savedMobile)) {

            String[] parts = savedMobile.split("\\|\\|");
            savedMobileNumber = parts[0];
            savedTelcoId = Integer.parseInt(parts[1]);
        }
    }

    /**
     * Maps the step count to a locale, with any unlisted value (5, for example) falling back to
     * English, and applies it both as the JVM default and to the base context resources.
     */
    private void applyLocale() {

        Configuration config = new Configuration();

        switch (boldInfo.getStepCount()) {
            case 1:
                config.locale = Locale.ENGLISH;
                break;
            case 2:
                config.locale = Locale.ENGLISH;
                break;
            case 3:
                config.locale = new Locale("th", "TH");
                break;
            case 4:
                config.locale = new Locale("in");
                break;
            case 6:
                config.locale = Locale.ENGLISH;
                break;
            case 7:
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 8:
                config.locale = new Locale("vi", "VN");
                break;
            case 18:
                config.locale = new Locale("my");
                break;
            default:
                config.locale = Locale.ENGLISH;
                break;
        }

        Locale.setDefault(config.locale);
        getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Needs merchant to be set by handleMerchantInfo. It fills the item and merchant views, wires
     * every button listener, and assigns countryCodeView and mobileNumberField, which later steps
     * read.
     */
    private void showItemInfo() {

        findViewById(ViewIds.background).setVisibility(View.VISIBLE);

        NetworkImageView networkImageView = (NetworkImageView) findViewById(ViewIds.merchantLogo);
        networkImageView.setImageUrl(merchant.getLogoUrl(), imageLoader);
        ((TextView) findViewById(ViewIds.itemName)).setText(boldInfo.getMerchantId());
        ((TextView) findViewById(ViewIds.merchantName)).setText(merchant.getCompany());
        ((TextView) findViewById(ViewIds.itemPrice)).
                setText(String.format(Locale.ENGLISH, "%s %s", currency, boldInfo.getOperatorName()));
        ((TextView) findViewById(ViewIds.additionalMessage)).setText(boldInfo.getMobileNumber());

        TextView supportWebsiteTextView = (TextView) findViewById(ViewIds.tv_website);
        TextView supportNumberTextView = (TextView) findViewById(ViewIds.tv_supportNumber);
        TextView supportTermTextView = (TextView) findViewById(ViewIds.tv_terms);
        supportWebsiteTextView.setText(Html.fromHtml(getString(StringIds.title_supportWebsite) + " <u>" + merchant.getWebsite() + "</u>"));
        supportWebsiteTextView.setOnClickListener(new StartBoldLinkClickListener(this));
        supportNumberTextView.setText(getString(StringIds.title_supportNumber) + " " + merchant.getSupportNo());
        supportNumberTextView.setOnClickListener(new StartBoldSupportNumberClickListener(this));
        supportTermTextView.setText(Html.fromHtml("<u>" + getString(StringIds.title_supportTerm) + "</u>"));
        supportTermTextView.setOnClickListener(new StartBoldMoreLinkClickListener(this));
        countryCodeView = (TextView) findViewById(ViewIds.tv_countryCode);
        // Starts with the dialing code derived from the step count; showOperatorSpinner later
        // overwrites it with the first operator's country.
        countryCodeView.setText("+" + countryCode);

        mobileNumberField = (EditText) findViewById(ViewIds.mobileNumber);

        // Pre-fills the number remembered by loadSavedMobile, if any.
        if (!TextUtils.isEmpty(savedMobileNumber))
            mobileNumberField.setText(savedMobileNumber);

        findViewById(ViewIds.btn_positive).setOnClickListener(new StartBoldSubmitClickListener(this));
        findViewById(ViewIds.btn_negative).setOnClickListener(new StartBoldBackClickListener(this));
        findViewById(ViewIds.btn_positive_2).setOnClickListener(new StartBoldConfirmClickListener(this));
        findViewById(ViewIds.btn_negative_2).setOnClickListener(new StartBoldExitClickListener(this));
        haveCodeButton.setOnClickListener(new StartBoldHaveCodeClickListener(this));
    }

    /**
     * Builds the spinner from telcoList and preselects the remembered operator. It is only called
     * when the list holds the placeholder plus at least one operator, so index 1 exists below.
     */
    private void showOperatorSpinner() {

        findViewById(ViewIds.container_operator).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ViewIds.tv_step_instruction)).setText(getString(StringIds.content_instruction_step1_manual));
        Spinner operatorSpinner = (Spinner) findViewById(ViewIds.operator);

        List<String> telcoNames = new ArrayList<>();
        int selectedIndex = 0;

        // If the saved telco is not found, the placeholder at 0 stays selected.
        for (int a = 0; a < telcoList.size(); a++) {

            TransactionResult telco = telcoList.get(a);

            if (savedTelcoId != -1 && telco.getTelcoId() == savedTelcoId)
                selectedIndex = a;

            telcoNames.add(telco.getTelcoName());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, telcoNames);
        operatorSpinner.setAdapter(dataAdapter);
        operatorSpinner.setOnItemSelectedListener(new StartBoldSpinnerItemSelectedListener(this));
        // Setting the selection after the listener is attached lets the listener see the
        // preselected index.
        operatorSpinner.setSelection(selectedIndex);

        /*
            SHOW THE COUNTRY CODE OF THE FIRST LISTED OPERATOR
         */

        countryCodeView.setText("+" + telcoList.get(1).getCountry());
    }

    /**
     * Advances the two-step flow. Step 1 validates the form and starts the matching server
     * request; step 2 either sends the premium SMS after confirmation or opens
     * SendShortCodeActivity.
     */
    final void proceedStep() {

        switch (currentStep) {

            case 1:


                String mobileNumber = mobileNumberField.getText().toString();
                String redeemCode = redeemCodeInput.getText().toString();

                // The checks run in order and only the first failing one shows a toast; the
                // operator check is skipped when no operator list is in use.
                if (TextUtils.isEmpty(mobileNumber))
                    Toast.makeText(this, StringIds.dialog_mobile_empty, Toast.LENGTH_LONG).show();

                else if (!TextUtils.isDigitsOnly(mobileNumber))
                    Toast.makeText(this, StringIds.dialog_mobile_false, Toast.LENGTH_LONG).show();

                else if (!telcoListEmpty && selectedOperator == 0)
                    Toast.makeText(this, StringIds.dialog_operator_empty, Toast.LENGTH_LONG).show();

                else if (redeemMode && TextUtils.isEmpty(redeemCode))
                    Toast.makeText(this, StringIds.dialog_code_empty, Toast.LENGTH_LONG).show();

                else {

                    showProgress(true);

                    /*
                        REMOVE THE LEADING 0 OF THE MOBILE NUMBER
                     */

                    if (boldInfo.getStepCount() == 1 && mobileNumber.startsWith("01"))
                        mobileNumber = mobileNumber.substring(1);

                    // With no operator list, the operator is looked up from the dialing code plus
                    // the typed number, and handleNetworkQuery continues the flow.
                    if (telcoListEmpty)
                        apiClient.getTelcoIdByMsisdn(userId, merchantId, countryCode + mobileNumber, 102);

                    else {

                        TransactionResult telco = telcoList.get(selectedOperator);
                        defaultMethod = telco.getDefaultMethod();
                        boldInfo.setRememberNumber(telco.isDoubleOptIn());

                        telcoId = telco.getTelcoId();

                        // This path prefixes the operator's own Country value, whereas the
                        // network-lookup path uses countryCode from the step count.
                        fullMobileNumber = telco.getCountry() + mobileNumber;
                        saveMobileNumber(mobileNumber, telco.getTelcoId());

                        if (redeemMode) {

                            // The code is made once and reused on retries: 15 timestamp digits
                            // plus two random digits 00–99, e.g. "24010112000012307".
                            if (TextUtils.isEmpty(referenceCode)) {

                                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US);
                                Random random = new Random();
                                referenceCode = String.format(sdf.format(new Date()) + "%02d", random.nextInt(100));
                            }

                            apiClient.getTidForPinRedemption(userId, merchantId, referenceCode, telcoId,
                                    fullMobileNumber, redeemCode, 109);
                        } else {

                            // Tag 111 sends the result to handlePriceCheck with fromMsisdn false,
                            // which always goes on to pay.
                            apiClient.getApiInfo(boldInfo.getStepCount(), telcoId,
                                    boldInfo.getOperatorName(), 111);
                        }
                    }
                }

                break;

            case 2:
                // Same condition as the PSMS branch in handlePaymentResult: pin length 1, a
                // non-empty PSMS message and a step count other than 6.
                if (boldInfo.getPinLength() == 1 && !TextUtils.isEmpty(psmsMessage) && boldInfo.getStepCount() != 6) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On Android M and later both SMS permissions are requested first, and the
                        // confirmation only appears from onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS},
                                601);
                    } else {
                        showPsmsConfirmation();
                    }
                } else {
                    Intent intent = new Intent(this, SendShortCodeActivity.class);
                    intent.putExtra("Client", merchant);
                    intent.putExtra("BoldInfo", boldInfo);
                    intent.putExtra("UId", userId);
                    intent.putExtra("TId", transactionId);

                    // The extra flags are only added when the resolved telco is AIS.
                    if (PaymentUtils.isAis(boldInfo, telcoId)) {
                        intent.putExtra("is_ais", true);
                        intent.putExtra("fast_forward", fastForward);
                    }

                    // Request 1003 comes back through onActivityResult, which expects the
                    // "data_tid" and "data_telco_acc_type" extras.
                    startActivityForResult(intent, 1003);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 601:
                // Only the first result is checked, which belongs to SEND_SMS; if it is denied no
                // dialog appears and the step-2 screen stays as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    showPsmsConfirmation();
                break;
        }
    }

    private void showPsmsConfirmation() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(getString(StringIds.dialog_psms_confirmation));
        alertBuilder.setPositiveButton(getString(StringIds.dialog_button_positive), new StartBoldProceedListener(this));
        alertBuilder.setNegativeButton(getString(StringIds.dialog_button_negative), new StartBoldDismissListener(this));
        alertBuilder.show();
    }

    /**
     * The web view gets the payment URL and the same "emptyReturnUrl" that was sent to pay; it
     * answers on request 1002.
     */
    private void openWebView(String url) {

        Intent webViewActivity = new Intent(StartBoldActivity.this, com.lorvarel.bold.activities.WebViewActivity.class);
        webViewActivity.putExtra("Response", url);
        webViewActivity.putExtra("ReturnUrl", "emptyReturnUrl");
        startActivityForResult(webViewActivity, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Both the web view and the short-code screen finish the same way: on RESULT_OK the
        // returned transaction id is checked (107), and any other result cancels the whole
        // activity.
        if (requestCode == 1002 || requestCode == 1003) {

            if (resultCode == RESULT_OK) {

                showProgress(true);
                String method = data.getStringExtra("data_tid");
                telcoAccType = data.getIntExtra("data_telco_acc_type", 0);
                apiClient.checkTransaction(userId, method, 107);

            } else
                finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestType) {

        // Tags 103 and 106 dismiss the progress dialog before handling; the other handlers decide
        // for themselves because they may chain another request. Unlisted tags are ignored.
        switch (requestType) {
            case 101:
                handleVersionCheck(response);
                break;
            case 102:
                handleNetworkQuery(response);
                break;
            case 103:
                showProgress(false);
                handleTelcoList(response);
                break;
            case 105:
                handleMerchantInfo(response);
                break;
            case 106:
                showProgress(false);
                handlePaymentResult(response);
                break;
            case 107:
                handleCheckTransaction(response);
                break;
            case 108:
                handleCommitTransaction(response);
                break;
            case 109:
                handleSubmitPin(response);
                break;
            case 111:
                handlePriceCheck(response, false);
                break;
            case 112:
                handlePriceCheck(response, true);
                break;
            case 199:
                handleMsisdnResponse(response);
                break;
        }
    }

    /**
     * Handles the automatic number detection asked for when the step count is 3. P1 is the result
     * and P2 the detected number, with "0" meaning none was found.
     */
    private void handleMsisdnResponse(JSONObject response) {

        /*
            1: SUCCESS
         */

        int resultCode = response.optInt("P1");
        String mobileNo = response.isNull("P2") ? "0" : response.optString("P2", "0");

        if (resultCode == 1) {

            extraData = response.optString("P3");

            // A detected number skips manual entry: it fixes telcoId and defaultMethod and runs
            // the price check under tag 112.
            if (!TextUtils.isEmpty(mobileNo) && !mobileNo.equals("0")) {

                fullMobileNumber = mobileNo;
                telcoId = 3;
                defaultMethod = "711";

                apiClient.getApiInfo(boldInfo.getStepCount(), telcoId,
                        boldInfo.getOperatorName(), 112);
            } else {

                // With no number detected, the normal manual form and operator list are shown
                // instead.
                showItemInfo();

                if (!telcoListEmpty)
                    apiClient.getTelcoListByCountry(userId, merchantId, boldInfo.getStepCount(), 103);
            }
        } else {
            showProgress(false);
            Log.e("OneNet", "Error on Submit Pin: error code =" + resultCode);
            Toast.makeText(this, "Something went wrong, please try again later (" + resultCode + ")", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores pinLength on boldInfo, and later handlers read it: 2 allows the redirect, 1 the PSMS
     * step and 3 proceeds directly. extraData (P3 of the MSISDN response) is only sent when
     * pinLength is 3 and the telco is AIS.
     */
    private void requestPaymentWithTechnology(int pinLength) {

        boldInfo.setPinLength(pinLength);

        boolean faPricePoint = pinLength == 3;
        boolean isAISPrice = faPricePoint && PaymentUtils.isAis(boldInfo, telcoId);
        String thdcbid = isAISPrice ? extraData : null;

        // Tag 106 routes the answer to handlePaymentResult, which reads the pin length stored just
        // above.
        apiClient.pay(userId, merchantId, orderId, "emptyReturnUrl", boldInfo.getOperatorName(),
                String.valueOf(boldInfo.getStepCount()), boldInfo.getMerchantId(), boldInfo.getMobileNumber(),
                3, 0, telcoId, fullMobileNumber, thdcbid, 2, 1, 106);
    }

    /**
     * fromMsisdn is true for 112, the MSISDN-response path. In that path, pin length 1 means manual
     * entry and the operator list instead of paying. A missing "Technology" throws and lands in
     * the catch.
     */
    private void handlePriceCheck(JSONObject response, boolean fromMsisdn) {

        try {

            int pinLength = response.getInt("Technology");

            if (fromMsisdn && pinLength == 1) {
                showItemInfo();
                apiClient.getTelcoListByCountry(userId, merchantId, boldInfo.getStepCount(), 103);
            } else {
                // Reached for every 111 response and for 112 with a pin length other than 1, e.g.
                // Technology 2 pays with redirect allowed.
                requestPaymentWithTechnology(pinLength);
            }

        } catch (JSONException e) {
            showProgress(false);
            Log.e("OneNet", "Error on Price Point Check", e);
            Toast.makeText(this, "This price is not supported.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Missing merchant fields become empty strings through optString. Only step count 3 tries
     * number detection first; the item screen is then shown later by handleMsisdnResponse or
     * handlePriceCheck.
     */
    private void handleMerchantInfo(JSONObject response) {

        merchant = new PaymentInfo();
        merchant.setCompany(response.optString("Company"));
        merchant.setWebsite(response.optString("WebSite"));
        merchant.setBackgroundColor(response.optString("BackgroundColor"));
        merchant.setTermLink(response.optString("TermLink"));
        merchant.setSupportNo(response.optString("SupportNo"));
        merchant.setLogoUrl(response.optString("LogoURL"));

        if (boldInfo.getStepCount() == 3)
            apiClient.requestMsisdn(199);

        else {

            showItemInfo();

            // While the operator list is still expected, the progress dialog stays up until
            // response 103 arrives.
            if (!telcoListEmpty)
                apiClient.getTelcoListByCountry(userId, merchantId, boldInfo.getStepCount(), 103);
            else
                showProgress(false);
        }
    }

    /**
     * Rebuilds telcoList from "TelcoList", with a placeholder first so that spinner index 0 means
     * no choice.
     */
    private void handleTelcoList(JSONObject response) {

        JSONArray resultSetArray = response.optJSONArray("TelcoList");
        int arrayLength = resultSetArray.length();
        telcoList = new ArrayList<>();

        TransactionResult entry = new TransactionResult();
        entry.setTelcoName(getString(StringIds.spinner_selection_0));
        telcoList.add(entry);

        for (int a = 0; a < arrayLength; a++) {

            JSONObject telco = resultSetArray.optJSONObject(a);
            entry = new TransactionResult();
            entry.setTelcoName(telco.optString("TelcoName"));
            entry.setTelcoId(telco.optInt("TelcoID"));
            entry.setCountry(telco.optInt("Country"));
            entry.setDefaultMethod(telco.optString("DefaultMethodWithAID"));
            entry.setTechnology(telco.optInt("Technology"));
            entry.setDoubleOptIn(telco.optInt("DoubleOptIn", 0) == 1);

            telcoList.add(entry);
        }

        // A size above 1 means at least one real operator; otherwise the generic error toast is
        // shown and step 1 switches to number lookup.
        if (telcoList.size() > 1)
            showOperatorSpinner();

        else {

            onError(null, 0);
            telcoListEmpty = true;
        }
    }

    /**
     * Answers the operator lookup by full number (102). Result 1 continues with the returned
     * operator, -5000 falls back to the operator list, and -5001 or 0 show a not-supported dialog.
     */
    private void handleNetworkQuery(JSONObject response) {

        int resultCode = response.optInt("Result", 0);

        if (resultCode == 1) {

            JSONObject telco = response.optJSONObject("Telco");
            defaultMethod = telco.optString("DefaultMethodWithAID");

            int countryId = telco.optInt("Country");
            int telcoTelcoId = telco.optInt("TelcoID");

            /*
                FOR COUNTRY 66 WITH TELCO ID 2 OR 4,
                RETRIEVE THE TELCO LIST BEFORE PROCEEDING
             */

            if (countryId == 66 && (telcoTelcoId == 2 || telcoTelcoId == 4)) {

                telcoListEmpty = false;
                apiClient.getTelcoListByCountry(userId, merchantId, boldInfo.getStepCount(), 103);
            } else {

                boldInfo.setRememberNumber(telco.optInt("DoubleOptIn", 0) == 1);

                // The number is read again from the form because the lookup request only carried
                // the combined string.
                String mobileNumber = mobileNumberField.getText().toString();


                /*
                    REMOVE THE LEADING 0 OF THE MOBILE NUMBER
                 */

                if (boldInfo.getStepCount() == 1 && mobileNumber.startsWith("01"))
                    mobileNumber = mobileNumber.substring(1);

                saveMobileNumber(mobileNumber, telcoTelcoId);

                // Here the prefix is countryCode from the step count, not the operator's Country
                // field.
                fullMobileNumber = countryCode + mobileNumber;
                telcoId = telcoTelcoId;

                // AIS goes through a price check (111) first; otherwise payment
                // starts with the operator's Technology value.
                if (PaymentUtils.isAis(boldInfo, telcoId)) {

                    apiClient.getApiInfo(boldInfo.getStepCount(), telcoId,
                            boldInfo.getOperatorName(), 111);

                } else {

                    int countryPinLength = telco.optInt("Technology");
                    requestPaymentWithTechnology(countryPinLength);
                }

            }
        } else if (resultCode == -5000) {

            telcoListEmpty = false;
            apiClient.getTelcoListByCountry(userId, merchantId, boldInfo.getStepCount(), 103);
        } else if (resultCode == -5001 || resultCode == 0) {

            showProgress(false);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(getString(StringIds.dialog_networkQuery_NotSupported));
            alertBuilder.setPositiveButton(getString(StringIds.dialog_button_ok), new StartBoldClearTextListener(this));
            alertBuilder.show();
        }
    }

    /**
     * Skipped in redeem mode. Otherwise the checkbox state is always stored, and the number is
     * saved as "number||telcoId" or removed; e.g. "812345678" with telco 5 becomes "812345678||5".
     * commit writes synchronously.
     */
    private void saveMobileNumber(String mobileNumber, int telcoTelcoId) {

        if (!redeemMode) {

            SharedPreferences.Editor editor = preferences.edit();
            boolean isRemember = rememberCheckBox.isChecked();
            editor.putBoolean(rememberKey, isRemember);

            if (isRemember) {

                String mobileNumKey = mobileNumPrefix + boldInfo.getStepCount();
                String valueToSave = mobileNumber + "||" + telcoTelcoId;

                editor.putString(mobileNumKey, valueToSave);

            } else {
                String mobileNumKey = mobileNumPrefix + boldInfo.getStepCount();
                editor.remove(mobileNumKey);
            }

            editor.commit();
        }
    }

    private void handleVersionCheck(JSONObject response) {

        /*
            CHECK IS CURRENT VERSION IS THE LATEST VERSION
         */

        try {

            if (response.getInt("P1") == 1) {

                String availableVersion = response.getString("P2");
                String[] availableStr = availableVersion.split("\\.");
                String[] currentStr = "1.4.2.0".split("\\.");

                int[] availableArr = new int[]{Integer.parseInt(availableStr[0]), Integer.parseInt(availableStr[1])};
                int[] currentArr = new int[]{Integer.parseInt(currentStr[0]), Integer.parseInt(currentStr[1])};

                if (currentArr[0] < availableArr[0] || (currentArr[0] == availableArr[0] && currentArr[1] < availableArr[1]))
                    showUpdateRequired(response.getString("P2"));

                else
                    apiClient.getClientInfo(userId, merchantId, 3, boldInfo.getStepCount(), 105);
            } else
                showUpdateRequired("");

        } catch (JSONException e) {
            // A malformed response only prints the stack trace, so the progress dialog from
            // onCreate stays shown.
            e.printStackTrace();
        }
    }

    /**
     * Both variants end the activity with RESULT_CANCELED after the toast.
     */
    private void showUpdateRequired(String nextVersion) {

        showProgress(false);

        if (TextUtils.isEmpty(nextVersion))
            Toast.makeText(this, "Please update the latest version to continue using.", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, "Please update the latest version: " + nextVersion + " to continue using.", Toast.LENGTH_LONG).show();

        finishWithResult(Activity.RESULT_CANCELED);
    }

    /**
     * Response to pay (106). P1 is "Redirect", honoured only with pin length 2, or an integer
     * string. A redirect opens P6 + "?" + P7 in the web view; with another pin length it gets the
     * generic failure.
     */
    private void handlePaymentResult(JSONObject response) {

        try {

            String responseCode = response.getString("P1");

            if (boldInfo.getPinLength() == 2 && responseCode.equalsIgnoreCase("Redirect")) {

                transactionId = response.getString("P2");

                String url = response.getString("P6") + "?" + response.getString("P7");

                openWebView(url);

            } else {

                // A pin length of 2 without a redirect is downgraded to 1, so the step-2 checks
                // below and in proceedStep treat it as the PSMS path.
                if (boldInfo.getPinLength() == 2)
                    boldInfo.setPinLength(1);

                // A "Redirect" reaching this branch counts as 0 and so gets the generic failure
                // dialog.
                int resultCode = responseCode.equalsIgnoreCase("Redirect") ? 0 : Integer.parseInt(responseCode);

                if (resultCode == 1) {

                    transactionId = response.getString("P2");

                    // instructions and psmsMessage come from P6–P8 and are read later by the
                    // step-2 logic and other code in the class.
                    instructions = response.getString("P6") + " " + response.getString("P7");
                    psmsMessage = response.getString("P8");

                    /*
                        MOVE TO THE NEXT STEP
                     */

                    haveCodeButton.setVisibility(View.GONE);

                    hideKeyboard();
                    findViewById(ViewIds.container_refNo).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(ViewIds.refNo)).setText(transactionId);
                    findViewById(ViewIds.container_step1).setVisibility(View.GONE);
                    // From now on proceedStep runs its step-2 branch.
                    currentStep = 2;

                    /*
                        CHECK TECHNOLOGY FOR NEXT STEP
                        COUNTRY 6 IS TAKEN AS AN EXCEPTION
                     */

                    if (boldInfo.getPinLength() == 1 && !TextUtils.isEmpty(psmsMessage) && boldInfo.getStepCount() != 6) {

                    /*
                        SHOW THE PSMS STEP
                     */

                        ((TextView) findViewById(ViewIds.tv_step_counter)).setText("2");
                        ((TextView) findViewById(ViewIds.tv_step_instruction)).setText(getString(StringIds.content_instruction_step2_psms));
                        findViewById(ViewIds.container_button_2).setVisibility(View.VISIBLE);
                    } else if (boldInfo.getPinLength() == 3 || TextUtils.isEmpty(psmsMessage) || boldInfo.getStepCount() == 6) {

                    /*
                        OTHERWISE PROCEED DIRECTLY
                     */

                        fastForward = response.isNull("P3") ? null : response.getString("P3");
                        proceedStep();
                    }
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // The three limit codes get their own messages; any other result code gets the
                    // generic payment-failure text.
                    if (resultCode == -1110)
                        builder.setMessage(StringIds.dialog_daily_limit_exceeded);
                    else if (resultCode == -1111)
                        builder.setMessage(StringIds.dialog_monthly_limit_exceeded);
                    else if (resultCode == -1112)
                        builder.setMessage(StringIds.dialog_service_limit_exceeded);
                    else
                        builder.setMessage(StringIds.dialog_payment_fail);

                    builder.setPositiveButton(StringIds.dialog_button_ok, new StartBoldCancelDialogListener(this));
                    builder.create().show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The transaction id to commit is taken from P2 of this response, in a local variable, not
     * from the field.
     */
    private void handleCheckTransaction(JSONObject response) {

        try {

            int resultCode = response.getInt("P1");
            String transactionId = response.getString("P2");
            // P3 is read only so that a response without a numeric P3 is rejected in the catch.
            response.getDouble("P3");

            if (resultCode == 1) {

                /*
                   PERFORM COMMIT TRANSACTION
                 */

                apiClient.commitTransaction(userId, transactionId, 108);

            } else {

                showProgress(false);
                Log.e("Bold", "Error on Check Transaction: error code =" + resultCode);
                showResultDialog(false);
            }

        } catch (JSONException e) {
            showProgress(false);
            e.printStackTrace();
        }
    }

    private void handleCommitTransaction(JSONObject response) {

        try {
            int resultCode = response.getInt("P1");
            // P2 and P3 are read only for validation; if either is missing, the catch dismisses
            // progress and no result dialog is shown.
            response.getString("P2");
            response.getDouble("P3");

            if (resultCode == 1) {

                showProgress(false);
                showResultDialog(true);

            } else {

                showProgress(false);
                Log.e("Bold", "Error on Commit Transaction: error code =" + resultCode);
                showResultDialog(false);
            }

        } catch (JSONException e) {
            showProgress(false);
            e.printStackTrace();
        }
    }

    /**
     * Answers pin redemption (109). On success the transaction is checked (107) as if a web view
     * had returned it; P4 replaces orderId and P5 sets telcoAccType, and both go back to the
     * caller.
     */
    private void handleSubmitPin(JSONObject response) {

        showProgress(false);

        try {

            int resultCode = response.getInt("P1");
            String event = response.getString("P2");

            if (resultCode == 1) {

                transactionId = event;
                orderId = response.isNull("P4") ? null : response.getString("P4");
                telcoAccType = response.isNull("P5") ? 0 : response.getInt("P5");
                apiClient.checkTransaction(userId, transactionId, 107);

            } else if (resultCode == -3006) {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                // P2 carries the retry counter; each "-" is replaced by the localized separator,
                // e.g. "1-3" becomes "1" + separator + "3".
                String retryCount = event.replace("-", getString(StringIds.dialogcode_false_retry_counter_separator));
                alertBuilder.setMessage(getString(StringIds.dialog_code_false_retry) + " (" + retryCount + ")");
                alertBuilder.setPositiveButton(getString(StringIds.dialog_button_ok), new StartBoldDismissDialogListener(this));
                alertBuilder.show();

            } else if (resultCode == -3009) {

                Log.e("OneNet", "Error on Submit Pin: error code =" + resultCode);
                showErrorDialog(getString(StringIds.dialog_code_expired));

            } else if (resultCode == -4000 || resultCode == -1007) {

                Log.e("OneNet", "Error on Submit Pin: error code =" + resultCode);
                showErrorDialog(getString(StringIds.dialog_code_false_noretry));

            } else {

                Log.e("OneNet", "Error on Submit Pin: error code =" + resultCode);
                Toast.makeText(this, "Something went wrong, please try again later (" + resultCode + ")", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showErrorDialog(String message) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(getString(StringIds.dialog_button_ok), new StartBoldRetryDialogListener(this));
        alertBuilder.show();
    }

    /**
     * Also called directly by handleTelcoList with a null error and tag 0, which falls to the
     * default branch. Tags 107 and 108 read error.toString(), so they need a real VolleyError, and
     * tag 110 is ignored.
     */
    @Override
    public void onError(VolleyError error, int requestType) {

        switch (requestType) {
            case 107:
                showProgress(false);
                Toast.makeText(this, "Error When Perform Check Payment, " + error.toString(), Toast.LENGTH_LONG).show();
                break;
            case 108:
                showProgress(false);
                Toast.makeText(this, "Error When Perform Commit Payment, " + error.toString(), Toast.LENGTH_LONG).show();
                break;
            case 110:
                break;
            case 111:
            case 112:
                showProgress(false);
                Toast.makeText(this, "Price point error" + " (" + requestType + ")", Toast.LENGTH_LONG).show();
                break;
            default:
                showProgress(false);
                Toast.makeText(this, "Something went wrong, please try again later" + " (" + requestType + ")", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * The dialog is not cancelable, so the user cannot dismiss it while a request is running;
     * hiding only acts if a dialog is currently showing.
     */
    void showProgress(boolean show) {

        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(StringIds.dialog_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Success shows a 5-second countdown in the timer label, and failure a 10-second countdown on
     * the button; each click listener receives its timer.
     */
    private void showResultDialog(boolean successful) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(LayoutIds.dialog_payment_result, null);
        TextView text = (TextView) dialogView.findViewById(ViewIds.message);
        Button button = (Button) dialogView.findViewById(ViewIds.btn_positive);
        TextView textView = (TextView) dialogView.findViewById(ViewIds.tv_timer);
        CountDownTimer timer;

        if (successful) {

            text.setText(getString(StringIds.dialog_payment_success));

            timer = new StartBoldCountdownLabelTimer(this, 5 * 1000, 1000, textView);
            timer.start();
            button.setOnClickListener(new StartBoldCancelTimerClickListener(this, timer));
        } else {

            ((TextView) dialogView.findViewById(ViewIds.message)).setText(getString(StringIds.dialog_payment_fail));

            timer = new StartBoldCountdownButtonTimer(this, 10 * 1000, 1000, button);
            timer.start();
            button.setOnClickListener(new StartBoldCancelCountdownClickListener(this, timer));
        }

        dialogBuilder.setView(dialogView);
        // Not cancelable, so the dialog can only be closed through its button or timer.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * super.onBackPressed is not called, so Back asks for confirmation instead of leaving at once.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(getString(StringIds.dialog_cancel));
        alertBuilder.setNegativeButton(getString(StringIds.dialog_button_negative), new StartBoldOkDismissListener(this));
        alertBuilder.setPositiveButton(getString(StringIds.dialog_button_positive), new StartBoldConfirmDialogListener(this));
        alertBuilder.show();
    }

    /*
        CENTRALIZED OUTPUT BACK TO THE CALLER,
        USED FOR BOTH SUCCESS AND FAILURE
     */

    void finishWithResult(int result) {

        // Extras may be null or 0 when the flow stopped early, for example when validation fails
        // in onCreate before any payment.
        Intent data = new Intent();
        data.putExtra("transaction_id", transactionId);
        data.putExtra("order_id", orderId);
        data.putExtra("telco_acc_type", telcoAccType);

        setResult(result, data);
        finish();
    }
}
