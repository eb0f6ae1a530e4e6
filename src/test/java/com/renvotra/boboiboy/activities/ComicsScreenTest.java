/*
 * Exercises ActivityComics against a local AppApiServer and a bound InAppBillingService. It covers
 * listing and refreshing issues, the store purchase path, payment through StartBoldActivity,
 * downloads and the PDF reader, merging the server list with the stored one, and subscriptions.
 * The screen and the tests share state on SubApplication (issues, issuePaths, isSubscribed), which
 * the assertions read directly. Store answers are replayed by building BuyActivity from the intent
 * the app started, then passing its result code and data to onActivityResult under request code
 * 3100.
 */
package com.renvotra.boboiboy.activities;

import static com.renvotra.boboiboy.activities.VideosScreenTest.action;
import static com.renvotra.boboiboy.activities.VideosScreenTest.await;
import static com.renvotra.boboiboy.activities.VideosScreenTest.list;
import static com.renvotra.boboiboy.activities.VideosScreenTest.pullToRefresh;
import static com.renvotra.boboiboy.activities.VideosScreenTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvarel.bold.activities.StartBoldActivity;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Issue;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import stubs.appapi.AppApiServer;

/** The comics screen against the app-API and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ComicsScreenTest {

    private AppApiServer server;
    private SubApplication app;
    private InAppBillingService store;

    @Before
    public void setUp() throws Exception {
        // Frame callbacks are paused so that idling the main looper does not step animations frame
        // after frame.
        ShadowChoreographer.setPaused(true);
        server = AppApiServer.start(0);
        server.pointSettings();
        app = (SubApplication) RuntimeEnvironment.getApplication();
        // The country is set on the application itself, so the screen requests the MY comics that
        // the server's files are named for.
        app.country = "MY";
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store = Robolectric.setupService(InAppBillingService.class);
        // Binding with this action and package now returns the in-process service's binder, so the
        // screen's store calls reach it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityComics open() throws Exception {
        ActivityComics screen = Robolectric.buildActivity(ActivityComics.class).setup().get();
        // Ready once the adapter is set and at least one issue carries InAppBillingService.PRICE,
        // which shows the store's prices have been merged into the list.
        await(() -> list(screen).getAdapter() != null && app.issues.stream().anyMatch(c -> InAppBillingService.PRICE.equals(c.Price)));
        return screen;
    }

    @Test
    public void listsRefreshesBuysUnpaidDownloadsAndOpensInTheReader() throws Exception {
        ActivityComics screen = open();
        assertEquals(List.of("Komik 1", "Komik 2", "Komik 3"), titles(app.issues));
        assertEquals(3, list(screen).getAdapter().getCount());
        assertFalse(app.isSubscribed);

        // Copies an existing server entry so the new one has every field, then overrides type,
        // title and URL to make a distinct fourth comic.
        JsonObject added = server.data.getAsJsonArray("content").get(0).getAsJsonObject().deepCopy();
        added.addProperty("ContentType", "Comic");
        added.addProperty("Title", "Komik 4");
        added.addProperty("URL", "/files/comic_my_4.pdf");
        server.data.getAsJsonArray("content").add(added);
        pullToRefresh(screen);
        await(() -> list(screen).getAdapter().getCount() == 4);
        assertEquals("Komik 4", app.issues.get(3).Title);

        Button buy = action(screen, 1);
        assertEquals("Beli", buy.getText().toString());
        buy.performClick();
        // The buy starts an intent sender for a result under request code 3100, the same code the
        // store answer is replayed under below.
        assertEquals(3100, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        Activity store = Robolectric.buildActivity(BuyActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        shadowOf(screen).callOnActivityResult(3100, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // The replayed store answer does not mark the issue bought, and its row keeps the buy
        // label.
        assertFalse(app.issues.get(1).isAquired);
        assertEquals("Beli", action(screen, 1).getText().toString());

        Button download = action(screen, 0);
        assertEquals(AppSettings.DOWNLOAD_TEXT, download.getText().toString());
        download.performClick();
        // The download finishes off the main thread; once issue 0 is flagged downloaded, its
        // button switches from the download text to Baca.
        await(() -> app.issues.get(0).isDownloaded);
        Button read = action(screen, 0);
        assertEquals("Baca", read.getText().toString());
        read.performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPdfReader.class.getName(), reader.getComponent().getClassName());
        // The reader is given the local file that issuePaths records under the issue's URL.
        assertEquals(app.issuePaths.get(app.issues.get(0).URL), reader.getStringExtra(AppSettings.EXTRA_PDF_FILE_URI));
    }

    @Test
    public void aFailedOrRemovedDownloadGivesTheRowBackAndARecycledRowShowsItsOwnIssue() throws Exception {
        ActivityComics screen = open();
        VideosScreenTest.failedAndRemovedDownloadsGiveTheRowBack(screen, app.issues.get(0), server.baseUrl() + "/files/missing");
    }

    @Test
    public void theServerListIsMergedWithTheStoredOne() throws Exception {
        // The stored issues carry only a URL and index, plus a title for the second. "bought"
        // matches the second server comic by URL, while "gone" matches none.
        Issue bought = new Gson().fromJson("{\"URL\":\"" + server.baseUrl() + "/files/comic_my_2.pdf\",\"index\":1}", Issue.class);
        bought.isAquired = true;
        Issue gone = new Gson().fromJson("{\"Title\":\"Old\",\"URL\":\"http://127.0.0.1/old.pdf\",\"index\":9}", Issue.class);
        HashMap<String, String> files = new HashMap<>();
        // One file entry points at a real temp file and the other at a path that does not exist.
        files.put(server.baseUrl() + "/files/comic_my_1.pdf", File.createTempFile("comic", ".pdf").toURI().toString());
        files.put(server.baseUrl() + "/files/comic_my_3.pdf", "file:///no/such/file.pdf");
        new AppHelper().saveObject(app, AppSettings.PREF_ISSUES, new ArrayList<>(List.of(bought, gone)), false, false, false);
        new AppHelper().saveObject(app, AppSettings.PREF_ISSUES_FILES, files, false, false, false);

        open();
        // Server issues come first and an unmatched stored issue is appended after them, so its
        // index goes from 9 to 3, the position after the three server issues.
        assertEquals(List.of("Komik 1", "Komik 2", "Komik 3", "Old"), titles(app.issues));
        assertEquals(3, app.issues.get(3).index);
        // The purchase flag carries over through the URL match, and the third comic has no stored
        // match, so it stays unbought.
        assertTrue(app.issues.get(1).isAquired);
        assertFalse(app.issues.get(2).isAquired);
        // Only the entry whose file exists survives in issuePaths, and that issue shows as
        // downloaded.
        assertEquals(List.of(server.baseUrl() + "/files/comic_my_1.pdf"), new ArrayList<>(app.issuePaths.keySet()));
        assertTrue(app.issues.get(0).isDownloaded);
    }

    @Test
    public void boldPayResultMarksOnlyAPaidMatchingOrder() throws Exception {
        ActivityComics screen = open();
        // Gives the device a phone number before buying; the chooser's positive button then starts
        // StartBoldActivity for a result under request code 1001.
        shadowOf((TelephonyManager) app.getSystemService(Activity.TELEPHONY_SERVICE)).setLine1Number("60123456789");
        screen.purchaseIssue(2);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(StartBoldActivity.class.getName(), started.intent.getComponent().getClassName());

        String code = app.issues.get(2).ContentCode;
        // Neither a cancelled result for the right order nor a paid result for another order marks
        // the issue: the result must be OK and its order_id must equal the issue's ContentCode.
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("order_id", code));
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("order_id", "other"));
        assertFalse(app.issues.get(2).isAquired);

        // A paid, matching result marks the issue bought, records how it was paid and starts its
        // download.
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("order_id", code));
        assertTrue(app.issues.get(2).isAquired);
        assertEquals("Bold.Pay", app.issues.get(2).paidWith);
        await(() -> app.issues.get(2).isDownloaded);
        assertTrue(app.issues.get(2).isDownloaded);
    }

    @Test
    public void theKomikButtonsSubscriptionEndsUnpaidAGrantIsRefusedAndASubscriberSeesCoverage() throws Exception {
        new AppHelper().saveObject(app, AppSettings.PREF_COUNTRY, "MY", false, false, false);
        ActivityFirstLanding landing = Robolectric.buildActivity(ActivityFirstLanding.class).setup().get();
        landing.findViewById(R.id.bComics).performClick();
        ActivityController<ActivityComics> controller = Robolectric.buildActivity(ActivityComics.class, shadowOf(landing).getNextStartedActivity()).setup();
        ActivityComics screen = controller.get();
        await(() -> list(screen).getAdapter() != null && app.issues.stream().anyMatch(c -> InAppBillingService.PRICE.equals(c.Price)));
        Button subscribe = screen.findViewById(R.id.bSubscribe);

        // Monthly, then yearly: the store cancels; then a yearly one that the test grants: the key check refuses it.
        int[] plans = {0, 1, 1};
        // Each round picks list position plans[i] in the plan chooser and replays the store's
        // answer. Only the third round, after the grant, comes back OK, yet every round must leave
        // the app unsubscribed and rows 1 and 2 unbought.
        for (int i = 0; i < plans.length; i++) {
            // Granting the yearly product makes the buy screen answer RESULT_OK in this round, as
            // the assertion on its result code checks.
            if (i == 2) store.grant(AppSettings.YEARLY_SUB_PRODUCT_ID);
            assertEquals(AppSettings.SUBSCRIBE_TEXT, subscribe.getText().toString());
            subscribe.performClick();
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            // Selects the plan's row by position and id before the positive button confirms the
            // choice.
            chooser.getListView().performItemClick(null, plans[i], plans[i]);
            chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The buy screen is started through the application, so its intent is read from the
            // application's shadow, not the activity's.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Activity buy = Robolectric.buildActivity(BuyActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
            assertEquals(i < 2 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(buy).getResultCode());
            shadowOf(screen).callOnActivityResult(3100, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
            assertFalse(app.isSubscribed);
            assertEquals(List.of("Beli", "Beli"), List.of(action(screen, 1).getText().toString(), action(screen, 2).getText().toString()));
        }

        // Behind the check, the test's own state: the May 2016 issue is covered, the April one is not.
        controller.pause();
        // Subscription state is changed while the screen is paused, so the resume that follows
        // refreshes the button label and rows from it.
        app.isSubscribed = true;
        app.subscriptionDate = new GregorianCalendar(2016, Calendar.MAY, 1);
        controller.resume();
        assertEquals(AppSettings.MANAGE_SUBSCRIPTION_TEXT, subscribe.getText().toString());
        assertEquals("Beli", action(screen, 1).getText().toString());
        // getView with no recycled row builds row 2 afresh, so its price text reflects the new
        // subscription state whatever the list currently shows.
        assertEquals("TELAH DILANGGAN", ((TextView) list(screen).getAdapter().getView(2, null, list(screen)).findViewById(R.id.tvPrice)).getText().toString());
        subscribe.performClick();
        // Managing the subscription opens a chooser whose wrapped intent carries the store page
        // URL constant as its data.
        Intent page = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppSettings.PLAY_STORE_URL, page.getDataString());
    }
}
