/*
 * Drives the payment screens end to end under Robolectric, against the gateway server from the
 * BoldGateway rule and, for the store tests, a local app API server as well. A test starts the
 * payment screen with a request and submits a number and an operator. It then builds the child
 * screen started for result from the captured intent, and hands that screen's result back with
 * receiveResult, since nothing routes results between these activities here. Checks cover
 * on-screen text, toasts, dialogs, result codes and extras, and the server's call log, and every
 * wait goes through await.
 */
package com.lorvarel.bold.activities;

import static com.lorvarel.bold.activities.BoldGateway.await;
import static com.lorvarel.bold.activities.BoldGateway.info;
import static com.lorvarel.bold.activities.BoldGateway.start;
import static com.lorvarel.bold.activities.BoldGateway.submit;
import static com.lorvarel.bold.activities.BoldGateway.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvarel.bold.ResourceIds.StringIds;
import com.lorvarel.bold.ResourceIds.ViewIds;
import com.android.vending.billing.InAppBillingService;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvarel.internal.gateway.SslHelper;
import com.renvotra.boboiboy.activities.ActivityRingtones;
import com.renvotra.boboiboy.activities.ActivityWallpapers;
import com.renvotra.boboiboy.data.Content;
import com.renvotra.boboiboy.subs.SubApplication;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.appapi.AppApiServer;

/** The Bold.Pay payment flow, from the store screens through the SDK's screens, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoldPayFlowTest {

    /**
     * A new rule instance per test, so each test gets its own server and call log.
     */
    @Rule
    public BoldGateway gateway = new BoldGateway();

    /** Submits a number for an operator and returns the next screen the payment screen opened. */
    private <T extends Activity> T next(StartBoldActivity payment, Class<T> type) {
        // A permission request starts an intent with no component. That intent is removed and the
        // wait goes on, so the activity returned is the screen's own next one.
        await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(payment).peekNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() == null) {
                shadowOf(payment).getNextStartedActivityForResult(); // the system's permission screen
                return false;
            }
            return started != null;
        });
        Intent next = shadowOf(payment).getNextStartedActivityForResult().intent;
        // Checking the class name first means a wrong branch fails showing both class names.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private SendShortCodeActivity toShortCode(StartBoldActivity payment) {
        // Operator position 1 with this number leads to the short-code screen.
        submit(payment, "0121234567", 1);
        return next(payment, SendShortCodeActivity.class);
    }

    /** The latest dialog on screen that is not the progress dialog. */
    private static AlertDialog dialog() {
        Dialog d = ShadowAlertDialog.getLatestDialog();
        // Progress dialogs, no dialog and dismissed dialogs all count as none, so a wait on
        // dialog() != null ends only on a real prompt.
        return d instanceof ProgressDialog || d == null || !d.isShowing() ? null : (AlertDialog) d;
    }

    /** The picture an image view shows, once Volley's ImageLoader has handed it over (100 ms late). */
    private static Bitmap shown(ImageView view) {
        await(() -> {
            // idleFor advances the paused looper's clock each round so delayed posts come due. The
            // check then waits for a BitmapDrawable holding an actual bitmap, not just any
            // drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
        });
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Chooses Bold.Pay for the store screen's first paid item; returns the payment screen's intent. */
    private static Intent boldPay(Activity screen, Supplier<List<? extends Content>> list) throws Exception {
        SubApplication app = (SubApplication) RuntimeEnvironment.getApplication();
        // The helper treats an item with a ContentCode as paid. The wait ends once the list has
        // loaded and holds at least one such item.
        await(() -> list.get() != null && list.get().stream().anyMatch(c -> c.ContentCode != null));
        List<? extends Content> items = list.get();
        // Grants the SMS and phone-state permissions and gives the line a number before buying, so
        // code that checks them finds them in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("60121234567");
        // The index is the item's position in the full list, because onBuyClicked takes a list
        // position. For example, if the first two items have no ContentCode and the third does,
        // item is 2.
        int item = items.indexOf(items.stream().filter(c -> c.ContentCode != null).findFirst().get());
        // Called by reflection because the helper accepts any store screen as a plain Activity.
        screen.getClass().getMethod("onBuyClicked", int.class).invoke(screen, item);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the chooser's first option and confirms it. The store then starts the payment
        // screen for result, and that intent is what this helper returns for start to use.
        shadowOf(chooser).clickOnItem(0);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Starts a store screen with the billing stand-in bound (it owns nothing). */
    private static <T extends Activity> T store(Class<T> type) {
        SubApplication app = (SubApplication) RuntimeEnvironment.getApplication();
        InAppBillingService billing = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Registers the billing service's binder for this action and package, so when the store
        // binds with that intent it connects to billing in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing.onBind(bind));
        return Robolectric.buildActivity(type).setup().get();
    }

    private static AppApiServer appApi() throws Exception {
        AppApiServer api = AppApiServer.start(0);
        api.pointSettings();
        // A featured item pulses without end, and the main looper would never go idle.
        api.data.getAsJsonArray("content").forEach(c -> c.getAsJsonObject().addProperty("FeaturedContentFlag", false));
        return api;
    }

    @Test
    public void storeScreensOpenThePaymentScreenWithMerchantItemPriceAndOperators() throws Exception {
        AppApiServer api = appApi();
        SubApplication app = (SubApplication) RuntimeEnvironment.getApplication();
        try {
            // country is set before the store screen opens and decides what the request carries:
            // the item price shows as MYR 2 here and as IDR 2000 for ID below.
            app.country = "MY";
            StartBoldActivity my = start(boldPay(store(ActivityWallpapers.class), () -> app.wallpapers));
            assertEquals("Renvotra Media", text(my, ViewIds.merchantName));
            assertEquals("BoBoiBoy Wallpaper", text(my, ViewIds.itemName));
            assertEquals("MYR 2", text(my, ViewIds.itemPrice));
            assertEquals(4, ((Spinner) my.findViewById(ViewIds.operator)).getAdapter().getCount());

            app.country = "ID";
            StartBoldActivity id = start(boldPay(store(ActivityRingtones.class), () -> app.ringtones));
            assertEquals("Nada Dering BoBoiBoy", text(id, ViewIds.itemName));
            assertEquals("IDR 2000", text(id, ViewIds.itemPrice));
            assertEquals("Telco ID Two", ((Spinner) id.findViewById(ViewIds.operator)).getAdapter().getItem(2));
        } finally {
            api.stop();
        }
    }

    @Test
    public void emptyWrongAndMissingInputsEachGetTheirMessage() {
        StartBoldActivity payment = start(info(1, "2.00"));
        // expected and numbers run in step. The rounds are: an empty number, a number containing a
        // letter, a valid number with operator position 0, and finally an empty redeem code.
        int[] expected = {StringIds.dialog_mobile_empty, StringIds.dialog_mobile_false, StringIds.dialog_operator_empty, StringIds.dialog_code_empty};
        String[] numbers = {"", "01a2", "0121234567", "0121234567"};
        for (int i = 0; i < expected.length; i++) {
            // Before the last round, the have-code button must open the redeem field without any
            // dialog, so the submit that follows tests the empty code.
            if (i == 3) {
                payment.findViewById(ViewIds.btnHaveCode).performClick();
                assertEquals(View.VISIBLE, payment.findViewById(ViewIds.lyRedeemField).getVisibility());
                assertEquals(null, dialog());
            }
            // Position 0 is used only in the third round, where the missing-operator message is
            // expected; the other rounds pick position 1.
            submit(payment, numbers[i], i == 2 ? 0 : 1);
            assertEquals(payment.getString(expected[i]), ShadowToast.getTextOfLatestToast());
        }
        // None of these inputs may reach the gateway's Pay call.
        assertFalse(gateway.server.calls.contains("Pay"));
    }

    @Test
    public void pinIsResentAndAnUnpaidTransactionEndsInTheFailureDialogAndCanceled() {
        StartBoldActivity payment = start(info(1, "2.00"));
        SendShortCodeActivity shortCode = toShortCode(payment);
        // Pins the whole call sequence up to Pay, so any call that is added, dropped or reordered
        // fails here.
        assertEquals(List.of("GetSDKVersion", "GetClientInfo", "GetTelcoListByCountry", "GetApiInfo", "Pay"), gateway.server.calls);
        // The server keys its PIN and paid state by this transaction id.
        String tid = payment.transactionId;

        shortCode.findViewById(ViewIds.btn_resend_pin).performClick();
        await(() -> dialog() != null);
        assertEquals(shortCode.getString(StringIds.dialog_code_resend_success), message(dialog()));

        ((EditText) shortCode.findViewById(ViewIds.et_pin)).setText(gateway.server.pin(tid));
        // The PIN entered is the one the server issued for this transaction. The failure that
        // follows therefore comes from the server never marking the transaction paid.
        shortCode.findViewById(ViewIds.btn_positive).performClick();
        await(shortCode::isFinishing);
        // Hands the short-code screen's result to the payment screen, which then checks the
        // transaction. Because it is unpaid, the screen shows the failure dialog.
        shadowOf(payment).receiveResult(shortCode.getIntent(), shadowOf(shortCode).getResultCode(), shadowOf(shortCode).getResultIntent());
        await(() -> payment.dialog != null);
        assertEquals(payment.getString(StringIds.dialog_payment_fail), ((TextView) payment.dialog.findViewById(ViewIds.message)).getText().toString());

        payment.dialog.findViewById(ViewIds.btn_positive).performClick();
        // Confirming the failure dialog ends the payment screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void aTransactionTheTestMarkedPaidEndsOkAndTheStoreMarksTheItemAcquired() throws Exception {
        AppApiServer api = appApi();
        SubApplication app = (SubApplication) RuntimeEnvironment.getApplication();
        try {
            app.country = "MY";
            ActivityWallpapers store = store(ActivityWallpapers.class);
            Intent request = boldPay(store, () -> app.wallpapers);
            StartBoldActivity payment = start(request);
            SendShortCodeActivity shortCode = toShortCode(payment);
            String tid = payment.transactionId;
            ((EditText) shortCode.findViewById(ViewIds.et_pin)).setText(gateway.server.pin(tid));
            shortCode.findViewById(ViewIds.btn_positive).performClick();
            await(shortCode::isFinishing);

            // Marking the transaction paid after the PIN step, but before the result is handed
            // back, makes the following check succeed.
            gateway.server.markPaid(tid);
            shadowOf(payment).receiveResult(shortCode.getIntent(), shadowOf(shortCode).getResultCode(), shadowOf(shortCode).getResultIntent());
            await(() -> payment.dialog != null);
            assertEquals(payment.getString(StringIds.dialog_payment_success), ((TextView) payment.dialog.findViewById(ViewIds.message)).getText().toString());
            // On success the server must also hold the transaction as committed.
            assertTrue(gateway.server.isCommitted(tid));
            payment.dialog.findViewById(ViewIds.btn_positive).performClick();

            Intent result = shadowOf(payment).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
            // order_id carries the bought item's ContentCode, which is matched against the store's
            // list below.
            String item = result.getStringExtra("order_id");
            assertEquals(tid, result.getStringExtra("transaction_id"));
            assertEquals(1, result.getIntExtra("telco_acc_type", 0));
            // Feeding the same request intent and the OK result back to the store marks the item
            // acquired and records how it was paid.
            shadowOf(store).receiveResult(request, Activity.RESULT_OK, result);
            Content bought = app.wallpapers.stream().filter(c -> item.equals(c.ContentCode)).findFirst().get();
            assertTrue(bought.isAquired);
            assertEquals("Bold.Pay", bought.paidWith);
        } finally {
            api.stop();
        }
    }

    @Test
    public void psmsStepSendsTheKeywordAndAnOptInReplyFallsBackToManualSms() throws Exception {
        StartBoldActivity payment = start(info(1, "2.00"));
        // Operator position 2 with this number takes the psms branch, which shows the second
        // button row instead of starting a screen.
        submit(payment, "0131234567", 2);
        await(() -> payment.findViewById(ViewIds.container_button_2).getVisibility() == View.VISIBLE);
        payment.findViewById(ViewIds.btn_positive_2).performClick();
        // Robolectric records the permission request without answering it. The test therefore
        // delivers the grant through onRequestPermissionsResult itself, with the screen's request
        // code.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(payment).getLastRequestedPermission().requestedPermissions[0]);
        payment.onRequestPermissionsResult(601, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(payment.getString(StringIds.dialog_psms_confirmation), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming sends the keyword SMS and starts the short-code screen. The destination and
        // text are read back from the shadow SmsManager.
        SendShortCodeActivity shortCode = next(payment, SendShortCodeActivity.class);
        SmsManager sms = SmsManager.getDefault();
        assertEquals("32123", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("BOLD BUY " + payment.transactionId, shadowOf(sms).getLastSentTextMessageParams().getText());

        // The operator asks to confirm by SMS: the screen looks the order up and opens manual SMS.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("32123", "Reply YES to confirm")}));
        // The pdus extra carries the raw PDU built by deliverPdu, sent from the same short code,
        // in the form an SMS_RECEIVED broadcast uses.
        await(() -> shadowOf(shortCode).peekNextStartedActivityForResult() != null);
        assertTrue(gateway.server.calls.contains("QueryOrder:" + payment.transactionId));
        Intent manualIntent = shadowOf(shortCode).getNextStartedActivityForResult().intent;
        ManualSMSActivity manual = Robolectric.buildActivity(ManualSMSActivity.class, manualIntent).setup().get();
        EditText input = manual.findViewById(ViewIds.et_input);
        View ok = manual.findViewById(ViewIds.btn_positive);
        // The send button follows every text change: it is disabled while the input is empty, as
        // the final check after clearing shows too.
        assertFalse(ok.isEnabled());
        input.setText("BOLD BUY " + payment.transactionId);
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The send from the manual screen goes to the same short code, and is read back after its
        // result is handed to the short-code screen.
        shadowOf(shortCode).receiveResult(manualIntent, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        assertEquals("32123", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        input.setText("");
        assertFalse(ok.isEnabled());
    }

    @Test
    public void captchaIsRefreshedAndTheNewOneIsAccepted() throws Exception {
        // A request for country 3 makes the payment screen call requestmsisdn while it starts.
        StartBoldActivity payment = start(info(3, "10"));
        assertTrue(gateway.server.calls.contains("requestmsisdn"));
        submit(payment, "0812345678", 1);
        SendShortCodeActivity shortCode = next(payment, SendShortCodeActivity.class);
        assertEquals(View.VISIBLE, shortCode.findViewById(ViewIds.lyCaptcha).getVisibility());
        String tid = payment.transactionId;
        // The captcha picture loads through Volley. Its first bitmap and URL are kept for
        // comparison with the refreshed ones.
        NetworkImageView picture = shortCode.findViewById(ViewIds.ivCaptcha);
        Bitmap first = shown(picture);
        String firstUrl = picture.getImageURL();

        shortCode.findViewById(ViewIds.btnCaptchaNext).performClick();
        // Next with an empty answer shows a toast instead of going on.
        assertEquals(shortCode.getString(StringIds.dialog_captcha_empty), ShadowToast.getTextOfLatestToast());
        shortCode.findViewById(ViewIds.btnCaptchaRefresh).performClick();
        // Refresh counts as done when the server has seen RefreshCaptcha for this transaction and
        // the screen has cleared its progress dialog.
        await(() -> gateway.server.calls.contains("RefreshCaptcha:" + tid) && shortCode.progressDialog == null);
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Invalid captcha URL"));
        // A different Bitmap instance shows the picture was reloaded rather than reused.
        assertNotSame(first, shown(picture));
        // The old captcha URL must now answer 404. The connection needs SslHelper's socket factory
        // to reach the server over HTTPS.
        HttpsURLConnection stale = (HttpsURLConnection) new URL(firstUrl).openConnection();
        stale.setSSLSocketFactory(SslHelper.createSslSocketFactory(shortCode));
        assertEquals(404, stale.getResponseCode());
        ((EditText) shortCode.findViewById(ViewIds.edtCaptcha)).setText(gateway.server.captcha(tid));
        // The answer entered is the server's current captcha for this transaction, so the screen
        // must return RESULT_OK with data_tid.
        shortCode.findViewById(ViewIds.btnCaptchaNext).performClick();
        await(shortCode::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(shortCode).getResultCode());
        assertEquals(tid, shadowOf(shortCode).getResultIntent().getStringExtra("data_tid"));
    }

    @Test
    public void redirectWebViewReturnsOnItsReturnUrl() throws Exception {
        StartBoldActivity payment = start(info(1, "2.00"));
        // Operator position 3 with this number takes the redirect branch to WebViewActivity.
        submit(payment, "0161234567", 3);
        WebViewActivity web = next(payment, WebViewActivity.class);
        WebView view = web.findViewById(ViewIds.webview);
        String page = shadowOf(view).getLastLoadedUrl();
        assertTrue(page, page.startsWith(gateway.server.address()));

        // The operator's page sends the browser on to the return URL.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(page).openConnection();
        connection.setSSLSocketFactory(SslHelper.createSslSocketFactory(web));
        // Without following redirects, the first response is kept, so its Location header is the
        // return URL.
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        // The WebView loads nothing here, so the test calls the client's onPageStarted with that
        // URL, as the browser would on arriving there.
        shadowOf(view).getWebViewClient().onPageStarted(view, location, null);
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals(payment.transactionId, shadowOf(web).getResultIntent().getStringExtra("data_tid"));
    }

    @Test
    public void backAsksBeforeItCancelsTheTransaction() {
        StartBoldActivity payment = start(info(1, "2.00"));
        toShortCode(payment);
        // Back must ask first: the screen stays open until the cancel prompt is confirmed.
        payment.onBackPressed();
        assertEquals(payment.getString(StringIds.dialog_cancel), message(dialog()));
        assertFalse(payment.isFinishing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming makes the screen call CancelOrder for its transaction, after which the server
        // holds that transaction as cancelled.
        await(() -> gateway.server.calls.contains("CancelOrder:" + payment.transactionId));
        assertTrue(gateway.server.isCancelled(payment.transactionId));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }

    @Test
    public void aFailedNumberLookupOrCheckTakesTheProgressDialogDown() {
        // Set before the screen starts, so the number lookup made at startup for country 3 gets
        // this answer. Its -1 shows up in the toast.
        gateway.server.msisdnAnswer = "-1|0";
        Robolectric.buildActivity(StartBoldActivity.class,
                com.lorvarel.bold.BoldIntents.createIntent(RuntimeEnvironment.getApplication(), info(3, "10"))).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong, please try again later (-1)", ShadowToast.getTextOfLatestToast());
        // The last dialog shown, the progress dialog included, must be down after the error.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

        StartBoldActivity payment = start(info(1, "2.00"));
        SendShortCodeActivity shortCode = toShortCode(payment);
        // Stopping the server before handing back an OK result makes the payment check fail on the
        // connection.
        gateway.server.stop();
        // The result intent is built by hand with data_tid, the extra the child screens return.
        shadowOf(payment).receiveResult(shortCode.getIntent(), Activity.RESULT_OK, new Intent().putExtra("data_tid", payment.transactionId));
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Error When Perform Check Payment"));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyOperatorListFallsBackToTheNumberLookup() {
        // Built directly instead of through start. The wait is for the first toast this request's
        // startup shows.
        StartBoldActivity payment = Robolectric.buildActivity(StartBoldActivity.class,
                com.lorvarel.bold.BoldIntents.createIntent(RuntimeEnvironment.getApplication(), info(2, "2.00"))).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // With no operator list, position 0 sends the number to GetTelcoIdByMsisdn, and the answer
        // here ends in the not-supported dialog.
        submit(payment, "91234567", 0);
        await(() -> dialog() != null);
        assertTrue(gateway.server.calls.contains("GetTelcoIdByMsisdn"));
        assertEquals(payment.getString(StringIds.dialog_networkQuery_NotSupported), message(dialog()));
    }

    /** An SMS-DELIVER PDU (GSM 7-bit) from the given number. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A leading zero means there is no service-centre address, so the deliver message starts
        // at the next byte.
        pdu.write(0);
        pdu.write(0x04);
        // The address length counts digits, not bytes: 5 for 32123.
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd-length number is padded with F so the digits fill whole bytes.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // Each byte holds two digits, with the second digit in the high nibble: 32123F gives
            // 0x23, 0x21, 0xF3.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        // The protocol identifier and data coding scheme are both zero, and a zero coding scheme
        // means the GSM 7-bit default alphabet.
        pdu.write(0);
        pdu.write(0);
        pdu.writeBytes(new byte[]{0x52, 0x11, 0x51, 0x21, 0x43, 0x65, 0x00});
        // The user data length counts characters (septets), not the bytes written below.
        pdu.write(text.length());
        // Packs each character's 7 bits end to end, least significant first. For example, R (0x52)
        // fills bits 0 to 6, then e (0x65) is shifted left by 7, so the first byte written is 0xD2
        // and 6 bits carry over. Characters go in by their code value, which matches the GSM
        // alphabet for letters, digits and space.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        // The leftover bits, fewer than 8, go out as one final byte.
        if (bits > 0) {
            pdu.write(acc);
        }
        return pdu.toByteArray();
    }
}
