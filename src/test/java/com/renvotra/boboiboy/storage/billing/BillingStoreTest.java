/*
 * Runs the ringtone and wallpaper screens under Robolectric with InAppBillingService answering the
 * billing bind, and checks what they do with its prices and purchase results. Each test gets a
 * fresh AppApiServer, service and permissions from setUp. registerStore must be called before a
 * screen is built, and the third test leaves it out to see setup fail. The helpers go in order:
 * firstPaid, then chooseGoogle, then answer, all under request code 3100.
 */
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
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.appapi.AppApiServer;

/** Google Play billing on the store screens against the billing stand-in: setup, inventory, purchase, key check, result routing. */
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
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("60123456789");
        // One service instance per test. registerStore binds this same object, so what grant()
        // does to it is what the screens' queries see.
        store = Robolectric.setupService(InAppBillingService.class);
        // Featured items pulse forever: frames wait for the clock instead of running it on.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void registerStore() {
        // Robolectric gives the service's binder only to a bindService call whose intent matches
        // this action and package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
    }

    /** Runs the main looper, its clock going on in small steps, until the condition holds (at most 5 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 500 rounds of 10 ms, about 5 s, so a condition that never holds
        // shows up only in the caller's next assertion. The sleep lets work on other threads go
        // on, since idleFor runs only what is queued on the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private List<? extends Content> items(Activity screen) {
        return screen instanceof ActivityRingtones ? app.ringtones : app.wallpapers;
    }

    /** Waits until the store's price is on the screen's list; returns the first paid item. */
    private int firstPaid(Activity screen) throws Exception {
        // An item priced at PRICE shows that the store's inventory has reached the list. The index
        // then returned is that of the first item with a ContentCode, or -1 if none has one.
        await(() -> items(screen) != null && items(screen).stream().anyMatch(c -> InAppBillingService.PRICE.equals(c.Price)));
        for (int i = 0; i < items(screen).size(); i++) {
            if (items(screen).get(i).ContentCode != null) return i;
        }
        return -1;
    }

    /** Buys the item through the payment chooser's "Google" entry; returns the store's purchase screen, not yet answered. */
    private Activity chooseGoogle(Activity screen, int item) throws Exception {
        // Compared by reference below, so a second purchase of the same item still counts as a new
        // request.
        Object before = shadowOf(screen).getLastIntentSenderRequest();
        screen.getClass().getMethod("onBuyClicked", int.class).invoke(screen, item);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the chooser's entry at position 1 and confirms it with the positive button. The
        // screen then starts the purchase through an intent sender, which Robolectric records.
        chooser.getListView().performItemClick(null, 1, 1);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(screen).getLastIntentSenderRequest() != before);
        // 3100 is the request code the Google purchase must use; answer and the key-check test
        // send results back under the same number.
        assertEquals(3100, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        // Once created, BuyActivity has already set its result, which the tests read without
        // finishing it.
        return Robolectric.buildActivity(BuyActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
    }

    private static void answer(Activity screen, Activity buy) {
        shadowOf(screen).callOnActivityResult(3100, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
    }

    @Test
    public void storeScreensShowStorePricesOwnNothingBuyUnpaidAndStillGetTheBoldPayResult() throws Exception {
        registerStore();
        for (Class<? extends Activity> type : List.of(ActivityRingtones.class, ActivityWallpapers.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity screen = controller.get();
            int item = firstPaid(screen);
            for (Content c : items(screen)) {
                assertFalse(c.isAquired);
                // Exactly the items that have a ContentCode carry the store's price.
                assertEquals(c.ContentCode != null, InAppBillingService.PRICE.equals(c.Price));
            }

            Activity buy = chooseGoogle(screen, item);
            // Nothing has been granted, so the purchase screen cancels, and the item stays unowned
            // with no auto-download.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
            answer(screen, buy);
            assertFalse(items(screen).get(item).isAquired);
            assertFalse(items(screen).get(item).triggerAutoDownload);

            // While a Google purchase waits for its request 3100, the Bold.Pay result (1001) still reaches the screen.
            chooseGoogle(screen, item);
            String sku = items(screen).get(item).ContentCode;
            // The order_id extra carries the item's ContentCode, which is how the screen picks the
            // item it marks bought.
            shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("order_id", sku));
            assertTrue(items(screen).get(item).isAquired);
            assertEquals("Bold.Pay", items(screen).get(item).paidWith);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aPurchaseTheStoreGrantsIsRefusedByTheKeyCheck() throws Exception {
        registerStore();
        ActivityRingtones screen = Robolectric.buildActivity(ActivityRingtones.class).setup().get();
        int item = firstPaid(screen);
        String sku = app.ringtones.get(item).ContentCode;
        store.grant(sku);

        // The store's broadcast makes the screen query again: the granted item is not owned.
        Inventory before = screen.inventory;
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        await(() -> screen.inventory != before);
        // The granted purchase is left out of the new inventory, while the SKU's details and price
        // are kept.
        assertNull(screen.inventory.getPurchase(sku));
        assertEquals(InAppBillingService.PRICE, screen.inventory.getSkuDetails(sku).getPrice());
        assertFalse(app.ringtones.get(item).isAquired);

        // The purchase screen answers with the granted purchase; the screen doesn't count it as bought.
        Activity buy = chooseGoogle(screen, item);
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        answer(screen, buy);
        assertFalse(app.ringtones.get(item).isAquired);
        assertFalse(app.ringtones.get(item).triggerAutoDownload);
        // String.valueOf turns a missing toast into "null", so this check also passes when no
        // toast was shown.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thank you"));

        // It is the key check that refuses it; the helper claims only its own request code.
        IabHelper helper = new IabHelper(screen, AppSettings.PUBLIC_KEY);
        IabResult[] setup = new IabResult[1];
        helper.startSetup(r -> setup[0] = r);
        await(() -> setup[0] != null);
        assertTrue(setup[0].isSuccess());
        Object[] bought = new Object[2];
        // Starts the purchase under request code 3100; the BuyActivity it starts is then created
        // to read its answer.
        helper.launchPurchaseFlow(screen, sku, 3100, (r, p) -> { bought[0] = r; bought[1] = p; }, "");
        buy = Robolectric.buildActivity(BuyActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        // A result under another request code is not the helper's, so it returns false and keeps
        // the purchase pending.
        assertFalse(helper.handleActivityResult(1001, Activity.RESULT_OK, new Intent()));
        assertTrue(helper.handleActivityResult(3100, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent()));
        // The callback gets IABHELPER_VERIFICATION_FAILED and no purchase, though the purchase
        // screen answered RESULT_OK.
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) bought[0]).getResponse());
        assertNull(bought[1]);
        // Once handled, the purchase is no longer pending, so the same result a second time is
        // declined.
        assertFalse(helper.handleActivityResult(3100, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent()));
    }

    @Test
    public void withoutABillingServiceSetupFailsAndTheScreenSaysSo() throws Exception {
        // No registerStore here, so the screen's bind finds no billing service.
        ActivityRingtones screen = Robolectric.buildActivity(ActivityRingtones.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Problem setting up in-app billing"));
        // Setup failed, so the screen never queried the store and its inventory stays null.
        assertNull(screen.inventory);
    }
}
