/*
 * Drives the first landing screen through Robolectric against a local AppApiServer, which each
 * test starts with port argument 0 and wires up before building any activity. Most tests launch
 * the screen and then poll with AppApiAwait until the server has logged a request or some screen
 * state appears, so background loading is done before they assert. All tests share the Robolectric
 * SubApplication, its stored preferences and public fields such as country, banners and
 * adsEnabled. setUp empties NativeAdRequest.inventory so no ad is answered, and tearDown stops the
 * server and sets the inventory back to null.
 */
package com.renvotra.boboiboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.renvotra.boboiboy.AppApiAwait;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.adapters.BannerPagerAdapter;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;
import com.renvotra.boboiboy.subs.SubViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import mobi.pocketmedia.nativeadslib.NativeAdRequest;

import stubs.appapi.AppApiServer;

/** The landing screen against the app-API stand-in: country choice, banners, version check. */
@RunWith(RobolectricTestRunner.class)
public class LandingApiTest {

    /**
     * Made fresh for every test; tests read its requests list to see what the screen asked for,
     * and edit its data object to shape the next answer.
     */
    private AppApiServer server;
    private SubApplication app;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, because launch only returns once this server has
        // logged a request.
        server = AppApiServer.start(0);
        server.pointSettings();
        app = (SubApplication) RuntimeEnvironment.getApplication();
        // No ads here: the ad frame, which flips for as long as it is shown, has its own test.
        NativeAdRequest.inventory = new ArrayList<>();
    }

    @After
    public void tearDown() {
        server.stop();
        NativeAdRequest.inventory = null;
    }

    /**
     * Builds the landing screen through its full lifecycle, then blocks until the server's request
     * list is non-empty. It waits only for a request, not for its answer, so callers wait again
     * for the effect they need. On a second launch within one test the list is already non-empty,
     * so the wait returns at once.
     */
    private ActivityFirstLanding launch() throws Exception {
        ActivityFirstLanding activity = Robolectric.buildActivity(ActivityFirstLanding.class).setup().get();
        AppApiAwait.until(() -> false == server.requests.isEmpty());
        return activity;
    }

    @Test
    public void firstLaunchAsksForTheCountryAndKeepsOnlyMyOrId() throws Exception {
        // Each row holds the list label, the expected stored country code and the expected ads
        // flag. Indonesia is stored as ID with ads off and no override flag; the Singapore entry
        // is stored as MY with ads on and the override flag true.
        String[][] picks = {{"Indonesia", "ID", "false"}, {"Singapore", "MY", "true"}};
        for (String[] pick : picks) {
            // Clearing the preferences and the ads flag makes each pass a first launch, and only a
            // first launch brings up the country picker.
            app.getSharedPreferences(AppSettings.PREFS_FILE_NAME, 0).edit().clear().commit();
            app.adsEnabled = false;
            launch();
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            ListView list = picker.getListView();
            // Clicks the row whose label matches the pick; if no label matched, nothing would be
            // clicked and the stored country would stay unset.
            for (int i = 0; i < list.getCount(); i++) {
                if (pick[0].equals(list.getItemAtPosition(i))) {
                    shadowOf(picker).clickOnItem(i);
                }
            }
            // The choice may be stored after the click returns, so the test waits for the
            // preference before asserting.
            AppApiAwait.until(() -> pick[1].equals(new AppHelper().loadObject(app, AppSettings.PREF_COUNTRY, false)));

            assertEquals(pick[1], new AppHelper().loadObject(app, AppSettings.PREF_COUNTRY, false));
            assertEquals(pick[1], app.country);
            assertEquals(Boolean.valueOf(pick[2]), app.adsEnabled);
            // The override preference is set only for the remapped pick: true for Singapore stored
            // as MY, and null for Indonesia.
            assertEquals(pick[2].equals("true") ? Boolean.TRUE : null, new AppHelper().loadObject(app, AppSettings.PREF_COUNTRY_CODE_OVERRIDE, false));
        }
        // Clearing the shadow dialog records lets the last launch show that no picker appears once
        // a country is stored.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannersOfTheCountryShowTurnAndOpenTheirLink() throws Exception {
        // A stored country skips the picker and makes the screen load that country's banners.
        new AppHelper().saveObject(app, AppSettings.PREF_COUNTRY, "ID", false, false, false);
        ActivityFirstLanding activity = launch();
        // The adapter is set only after the banner list has arrived.
        AppApiAwait.until(() -> activity.bannerPager.getAdapter() != null);

        assertEquals(2, activity.bannerPager.getAdapter().getCount());
        // The first banner's image address is built from the server's base URL, so the screen must
        // use the address that the server gave it.
        assertEquals(server.baseUrl() + "/files/banner_id_1_mini.png", app.banners.get(0).MiniBanner1);
        // Nothing here moves the pager, so reaching item 1 shows that it turns on its own.
        AppApiAwait.until(() -> activity.bannerPager.getCurrentItem() == 1);
        assertEquals(1, activity.bannerPager.getCurrentItem());

        // Tapping the first child page's image opens the large dialog, and its follow button
        // starts a chooser that wraps the link's intent.
        activity.bannerPager.getChildAt(0).findViewById(R.id.iv).performClick();
        Dialog large = ShadowDialog.getLatestDialog();
        assertTrue(large.isShowing());
        large.findViewById(R.id.bFollowLink).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
        // The test accepts either banner's promo link.
        assertTrue(link, link.equals(server.baseUrl() + "/files/promo_id_1.html") || link.equals(server.baseUrl() + "/files/promo_id_2.html"));
    }

    @Test
    public void anEmptyBannerListGivesThePagerNoPages() {
        // Uses an empty list, not null; ActivityMaklumat serves only as the context for a pager
        // and adapter that must build no child pages.
        app.banners = new ArrayList<>();
        ActivityMaklumat screen = Robolectric.buildActivity(ActivityMaklumat.class).setup().get();
        ViewPager pager = new ViewPager(screen);
        pager.setAdapter(new BannerPagerAdapter(screen));
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void devicesInfoEventAndLogCarryNoDeviceIds() throws Exception {
        // Gives the device a known device id and ANDROID_ID, so that the log scan below has fixed
        // values to look for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        new AppHelper().saveObject(app, AppSettings.PREF_COUNTRY, "MY", false, false, false);
        launch();

        // Takes the event label of the last hit the tracker recorded during launch. It must be
        // exactly the UID from AppsFlyerLib, with no device id added.
        String hit = SubApplication.tracker.hits.get(SubApplication.tracker.hits.size() - 1).get("&el");
        assertEquals("AppsFlyerID: " + com.appsflyer.AppsFlyerLib.getInstance().getAppsFlyerUID(app), hit);
        // No log line written during the whole test may contain either id.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("356938035643809") || item.msg.contains("9774d56d682e549c"));
        }
    }

    @Test
    public void bannerPagerSkipsTicksWithoutPagesAndStopsWithItsScreen() throws Exception {
        // Checks two things: a banner pager with no pages stays at page 0 while its auto-scroll
        // ticks pass, and both pagers set autoScrollFinished once their screen is destroyed.
        new AppHelper().saveObject(app, AppSettings.PREF_COUNTRY, "MY", false, false, false);
        ActivityController<ActivityFirstLanding> controller = Robolectric.buildActivity(ActivityFirstLanding.class).setup();
        SubViewPager banners = controller.get().bannerPager;
        AppApiAwait.until(() -> banners.getAdapter() != null);
        // Clearing app.banners before the second adapter is built gives that adapter nothing to
        // page.
        app.banners = null;
        SubViewPager empty = new SubViewPager(controller.get(), Robolectric.buildAttributeSet().build());
        ((ViewGroup) banners.getParent()).addView(empty);
        empty.setAdapter(new BannerPagerAdapter(controller.get()));
        // The sleep lets ticks come due. The until call that follows has a condition already met,
        // so the check after it sees whatever those ticks did.
        Thread.sleep(200);
        AppApiAwait.until(() -> true);
        assertEquals(0, empty.getCurrentItem());

        // Tearing the screen down must stop the scrolling of both the screen's own pager and the
        // added one.
        controller.pause().stop().destroy();
        AppApiAwait.until(() -> banners.autoScrollFinished && empty.autoScrollFinished);
        // Waiting again after a pause checks that the flags stay set and that no late tick clears
        // them.
        Thread.sleep(600);
        AppApiAwait.until(() -> banners.autoScrollFinished && empty.autoScrollFinished);
        assertTrue(banners.autoScrollFinished && empty.autoScrollFinished);
    }

    @Test
    public void versionCheckShowsTheDialogTheServerDataCallsFor() throws Exception {
        new AppHelper().saveObject(app, AppSettings.PREF_COUNTRY, "MY", false, false, false);
        // With the app at version 2.7.0 (see the feedback mail test), a minimum of 9.0 forces an
        // update: the dialog shows only KEMASKINI, and its negative button is gone.
        server.data.addProperty("minimumVersion", "9.0");
        ActivityController<ActivityFirstLanding> controller = Robolectric.buildActivity(ActivityFirstLanding.class).setup();
        AppApiAwait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("KEMASKINI", forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // A minimum of 2.0 with a current of 9.0 makes the update optional, so the dialog also
        // offers a KEMUDIAN negative button.
        server.data.addProperty("minimumVersion", "2.0");
        server.data.addProperty("currentVersion", "9.0");
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        // Pausing and resuming runs the version check again against the edited data.
        controller.pause().resume();
        AppApiAwait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("KEMUDIAN", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // A current version of 2.7 matches the app, so no dialog may appear once the check has
        // run.
        server.data.addProperty("currentVersion", "2.7");
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        // The request count is taken first, so the wait below knows the check triggered by the
        // resume has reached the server.
        int asked = server.requests.size();
        controller.pause().resume();
        AppApiAwait.until(() -> server.requests.size() > asked);
        Thread.sleep(200);
        AppApiAwait.until(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
