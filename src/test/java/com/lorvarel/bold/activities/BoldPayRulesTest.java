/*
 * Tests the rules the payment flow depends on, each apart from the full flow. These are the order
 * in which validateRequest reports missing values and how it rewrites the price, and the MD5
 * helper's output. They also cover how a wrong secret, an unoffered price or a redirect with an
 * unexpected PIN length stop the flow, and what a canceled child screen returns. Tests that need
 * the screen use the BoldGateway rule's server and helpers.
 */
package com.lorvarel.bold.activities;

import static com.lorvarel.bold.activities.BoldGateway.await;
import static com.lorvarel.bold.activities.BoldGateway.info;
import static com.lorvarel.bold.activities.BoldGateway.start;
import static com.lorvarel.bold.activities.BoldGateway.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorvarel.bold.BoldInfo;
import com.lorvarel.bold.BoldIntents;
import com.lorvarel.bold.ResourceIds.StringIds;
import com.lorvarel.internal.util.Md5Hasher;
import com.lorvarel.internal.util.PaymentUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the payment flow rests on: request validation, MACs, price points and result routing. */
@RunWith(RobolectricTestRunner.class)
public class BoldPayRulesTest {

    @Rule
    public BoldGateway gateway = new BoldGateway();

    @Test
    public void validateRequestNamesTheFirstMissingValueThenChecksCountryAndPrice() {
        BoldInfo info = new BoldInfo();
        String[] messages = {"ItemName", "Price", "UserId", "ServiceId", "OrderId", "CountryCode", "ValidationKey"};
        Runnable[] setters = {() -> info.setTitle("Item"), () -> info.setPrice("1.5"), () -> info.setSettingsPrefix("uid"),
                () -> info.setAppIdKey("sid"), () -> info.setOrderId("O1"), () -> info.setUserType(18), () -> info.setSecret("key")};
        // Each round first expects the message for the value still missing, then sets it. The
        // messages must therefore come in this order: title, price, settings prefix, app id key,
        // order id, user type, secret.
        for (int i = 0; i < messages.length; i++) {
            assertEquals(messages[i] + " is required", PaymentUtils.validateRequest(info));
            setters[i].run();
        }
        // With every value set, user type 18 is refused as a country.
        assertEquals("Country is not supported", PaymentUtils.validateRequest(info));
        info.setUserType(4);
        assertNull(PaymentUtils.validateRequest(info));
        // A valid request also writes the price into operatorName, 1.5 becoming 1.50 and 2.00
        // becoming 2, and leaves the mobile number as an empty string.
        assertEquals("1.50", info.getOperatorName());
        assertEquals("", info.getMobileNumber());
        info.setPrice("2.00");
        assertNull(PaymentUtils.validateRequest(info));
        assertEquals("2", info.getOperatorName());
        info.setPrice("  Urus Langganan  ");
        // Text that is not a number fails the format check, surrounding spaces or not.
        assertEquals("Price format error", PaymentUtils.validateRequest(info));
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefusedAndTheChainStops() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Hasher.md5(""));
        // The digest is expected at the full 32 hex digits, with leading zeros kept.
        assertEquals("0000000018e6137ac2caab16074784a6", Md5Hasher.md5("jk8ssl"));
        BoldInfo info = info(1, "2.00");
        info.setSecret("not the merchant's key");
        // Startup stops with a toast carrying 101 before GetClientInfo, which in the normal flow
        // follows GetSDKVersion.
        Robolectric.buildActivity(StartBoldActivity.class, BoldIntents.createIntent(RuntimeEnvironment.getApplication(), info)).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong, please try again later (101)", ShadowToast.getTextOfLatestToast());
        assertFalse(gateway.server.calls.contains("GetClientInfo"));
    }

    @Test
    public void aPriceTheOperatorDoesNotOfferIsNotPaid() {
        // The operator at position 3 does not offer 4.00, so step 1 ends in a toast and Pay is
        // never called.
        StartBoldActivity payment = start(info(1, "4.00"));
        submit(payment, "0161234567", 3);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This price is not supported.", ShadowToast.getTextOfLatestToast());
        assertFalse(gateway.server.calls.contains("Pay"));
    }

    @Test
    public void aRedirectForAnotherPinLengthGetsTheGenericFailure() throws Exception {
        StartBoldActivity payment = start(info(1, "2.00"));
        // Sets a PIN length, then hands onSuccess a redirect answer directly, without the server.
        // A PIN length that does not fit the redirect must lead to the generic failure dialog.
        payment.boldInfo.setPinLength(3);
        payment.onSuccess(new JSONObject().put("P1", "Redirect").put("P2", "BT1").put("P6", "https://op.example/pay").put("P7", "tid=BT1"), 106);
        assertEquals(payment.getString(StringIds.dialog_payment_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aChildScreenThatIsNotOkEndsThePaymentCanceledWithItsIds() {
        StartBoldActivity payment = start(info(1, "2.00"));
        submit(payment, "0121234567", 1);
        await(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        Intent shortCode = shadowOf(payment).getNextStartedActivityForResult().intent;
        // A canceled child result with no data still makes the payment screen return the
        // transaction id and order id, with telco_acc_type set to 0 rather than left missing.
        shadowOf(payment).receiveResult(shortCode, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        Intent result = shadowOf(payment).getResultIntent();
        assertEquals(payment.transactionId, result.getStringExtra("transaction_id"));
        assertEquals("WP01", result.getStringExtra("order_id"));
        assertEquals(0, result.getIntExtra("telco_acc_type", -1));
    }
}
