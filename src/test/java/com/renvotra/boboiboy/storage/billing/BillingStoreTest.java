package com.renvotra.boboiboy.storage.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.renvotra.boboiboy.AppApiAwait;
import com.renvotra.boboiboy.activities.ActivityRingtones;
import com.renvotra.boboiboy.activities.ActivityWallpapers;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Content;
import com.renvotra.boboiboy.subs.SubApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.appapi.AppApiServer;

/** The store screens' Google Play billing against the billing stand-in: setup, inventory, purchase, key check, result routing. */
@RunWith(RobolectricTestRunner.class)
public class BillingStoreTest {

    private AppApiServer server;
    private SubApplication app;
    private InAppBillingService store;

    @Before
    public void setUp() throws Exception {
        server = AppApiServer.start(0);
        server.pointSettings();
        app = (SubApplication) RuntimeEnvironment.getApplication();
        app.country = "MY";
        store = Robolectric.setupService(InAppBillingService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void registerStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
    }

    private List<? extends Content> items(Activity screen) {
        return screen instanceof ActivityRingtones ? app.ringtones : app.wallpapers;
    }

    /** Starts the screen and waits until the store's prices are on its list; returns the first paid item's index. */
    private int open(Activity screen) throws Exception {
        AppApiAwait.until(() -> items(screen) != null && paid(screen) >= 0 && InAppBillingService.PRICE.equals(items(screen).get(paid(screen)).Price));
        return paid(screen);
    }

    private int paid(Activity screen) {
        for (int i = 0; i < items(screen).size(); i++) {
            if (items(screen).get(i).ContentCode != null) return i;
        }
        return -1;
    }

    /** Buys the item through the payment chooser's "Google" choice; returns what the store's purchase screen answered. */
    private Intent chooseGoogle(Activity screen, int item) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("60123456789");
        screen.getClass().getMethod("onBuyClicked", int.class).invoke(screen, item);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppApiAwait.until(() -> true);
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        assertEquals(3100, request.requestCode);
        Activity buy = Robolectric.buildActivity(BuyActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        shadowOf(screen).callOnActivityResult(3100, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        return shadowOf(buy).getResultIntent().putExtra("resultCode", shadowOf(buy).getResultCode());
    }

    @Test
    public void eachStoreScreenShowsTheStorePricesOwnsNothingAndGooglePurchaseEndsUnpaid() throws Exception {
        registerStore();
        for (Class<? extends Activity> type : List.of(ActivityRingtones.class, ActivityWallpapers.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            int item = open(screen);
            for (Content c : items(screen)) {
                assertFalse(c.isAquired);
                if (c.ContentCode != null) assertEquals(InAppBillingService.PRICE, c.Price);
            }

            Intent answer = chooseGoogle(screen, item);
            assertEquals(Activity.RESULT_CANCELED, answer.getIntExtra("resultCode", 0));
            assertFalse(items(screen).get(item).isAquired);
            assertFalse(items(screen).get(item).triggerAutoDownload);
            assertNull(ShadowToast.getTextOfLatestToast().startsWith("Thank you") ? "bought" : null);
        }
    }

    @Test
    public void aGrantedPurchaseIsRefusedByTheKeyCheck() throws Exception {
        registerStore();
        ActivityRingtones screen = Robolectric.buildActivity(ActivityRingtones.class).setup().get();
        int item = open(screen);
        String sku = app.ringtones.get(item).ContentCode;
        store.grant(sku);

        int requests = server.requests.size();
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        AppApiAwait.until(() -> screen.inventory != null);
        Thread.sleep(300);
        AppApiAwait.until(() -> true);
        assertNull(screen.inventory.getPurchase(sku));
        assertFalse(app.ringtones.get(item).isAquired);

        Intent answer = chooseGoogle(screen, item);
        assertEquals(Activity.RESULT_OK, answer.getIntExtra("resultCode", 0));
        assertTrue(answer.hasExtra("INAPP_PURCHASE_DATA"));
        assertFalse(app.ringtones.get(item).isAquired);
        assertFalse(app.ringtones.get(item).triggerAutoDownload);

        // The refusal is the key check's: the helper reports a failed verification, not a cancel.
        IabHelper helper = new IabHelper(screen, AppSettings.PUBLIC_KEY);
        IabResult[] result = new IabResult[1];
        helper.startSetup(r -> result[0] = r);
        AppApiAwait.until(() -> result[0] != null);
        Object[] bought = new Object[2];
        helper.launchPurchaseFlow(screen, sku, 3100, (r, p) -> { bought[0] = r; bought[1] = p; }, "");
        Activity buy = Robolectric.buildActivity(BuyActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        assertTrue(helper.handleActivityResult(3100, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent()));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) bought[0]).getResponse());
        assertNull(bought[1]);
    }

    @Test
    public void theBoldPayResultStillReachesTheScreenWhileAGooglePurchaseIsPending() throws Exception {
        registerStore();
        for (Class<? extends Activity> type : List.of(ActivityRingtones.class, ActivityWallpapers.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            int item = open(screen);
            String sku = items(screen).get(item).ContentCode;
            screen.getClass().getMethod("onBuyClicked", int.class).invoke(screen, item);
            ShadowDialog.reset();
            // A Google purchase flow is waiting for its request code 3100 ...
            IabHelper helper = new IabHelper(screen, AppSettings.PUBLIC_KEY);
            IabResult[] setup = new IabResult[1];
            helper.startSetup(r -> setup[0] = r);
            AppApiAwait.until(() -> setup[0] != null);
            helper.launchPurchaseFlow(screen, sku, 3100, (r, p) -> { }, "");
            assertFalse(helper.handleActivityResult(1001, Activity.RESULT_OK, new Intent()));

            // ... and the screen's own Bold.Pay request 1001 still reaches it.
            Intent boldPay = new Intent().putExtra("order_id", sku).putExtra("transaction_id", "T1");
            shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, boldPay);
            assertTrue(items(screen).get(item).isAquired);
            assertEquals("Bold.Pay", items(screen).get(item).paidWith);
        }
    }

    @Test
    public void withoutABillingServiceSetupFailsAndTheScreenSaysSo() throws Exception {
        ActivityRingtones screen = Robolectric.buildActivity(ActivityRingtones.class).setup().get();
        AppApiAwait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Problem setting up in-app billing"));
        assertNull(screen.inventory);
    }
}
