/*
 * Runs the ringtones and wallpapers screens against a local AppApiServer and an
 * InAppBillingService bound to answer the store's billing intent. It reuses VideosScreenTest's
 * helpers for waiting, reaching the list, pulling to refresh and checking download rows. setUp
 * pauses Robolectric's choreographer, fixes the country to MY and grants storage write permission
 * before any screen is built. Results are read back from SubApplication's ringtones and wallpapers
 * fields and from the preferences stored through AppHelper.
 */
package com.renvotra.boboiboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Content;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.function.BiConsumer;

import stubs.appapi.AppApiServer;

/** The ringtones and wallpapers screens against the app-API, billing and download stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesWallpapersScreenTest {

    private AppApiServer server;
    private SubApplication app;

    @Before
    public void setUp() throws Exception {
        // A paused choreographer runs no frame callbacks, so animations do not advance while tests
        // wait.
        ShadowChoreographer.setPaused(true);
        server = AppApiServer.start(0);
        server.pointSettings();
        app = (SubApplication) RuntimeEnvironment.getApplication();
        app.country = "MY";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric hands back this service's binder whenever the app binds with the store's
        // billing intent, so the screens talk to InAppBillingService without the store app being
        // installed.
        InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFailedOrRemovedDownloadGivesTheRowBackAndARecycledRowShowsItsOwnItem() throws Exception {
        for (Class<? extends Activity> type : List.of(ActivityRingtones.class, ActivityWallpapers.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // Waits until the list has loaded and at least one item carries the billing service's
            // price, which shows that the billing answer reached the items.
            VideosScreenTest.await(() -> items(type) != null && items(type).stream().anyMatch(c -> InAppBillingService.PRICE.equals(c.Price)));
            // Checks the first item's download against the server's /files/missing path.
            VideosScreenTest.failedAndRemovedDownloadsGiveTheRowBack(screen, items(type).get(0), server.baseUrl() + "/files/missing");
        }
    }

    /**
     * Both screens keep their items on the application; any type other than ActivityRingtones maps
     * to wallpapers.
     */
    private List<? extends Content> items(Class<?> type) {
        return type == ActivityRingtones.class ? app.ringtones : app.wallpapers;
    }

    /** Buys the screen's second item, then refreshes against content that does not parse. */
    private <T extends Activity> void keepsTheListWhenTheAnswerFailsToParse(Class<T> kind, String type, String pref, BiConsumer<T, Integer> buy) throws Exception {
        // Loads three items, marks item 1 as bought and breaks every item of this content type on
        // the server. After a refresh, both the shown list and the stored preference must still
        // hold three items, with item 1 still acquired.
        T screen = Robolectric.buildActivity(kind).setup().get();
        VideosScreenTest.await(() -> VideosScreenTest.list(screen).getAdapter() != null && VideosScreenTest.list(screen).getAdapter().getCount() == 3);
        buy.accept(screen, 1);
        for (JsonElement item : server.data.getAsJsonArray("content")) {
            if (type.equals(item.getAsJsonObject().get("ContentType").getAsString())) {
                // A JSON object where the title string is expected makes the refreshed answer fail
                // to parse.
                item.getAsJsonObject().add("Title", new JsonObject());
            }
        }
        // Counts the earlier GetContent calls so the wait below knows the refresh really asked
        // again.
        long asked = server.requests.stream().filter("/GetContent"::equals).count();
        VideosScreenTest.pullToRefresh(screen);
        VideosScreenTest.await(() -> server.requests.stream().filter("/GetContent"::equals).count() > asked);
        // After the new request is seen, the sleep and the already-met wait give the failed parse
        // time to reach the screen before the checks run.
        Thread.sleep(300);
        VideosScreenTest.await(() -> true);
        assertEquals(3, VideosScreenTest.list(screen).getAdapter().getCount());
        assertTrue(((Content) VideosScreenTest.list(screen).getAdapter().getItem(1)).isAquired);
        // The copy stored under pref must also be unchanged: three items, with the second still
        // acquired.
        List<?> stored = (List<?>) new AppHelper().loadObject(app, pref, false);
        assertEquals(3, stored.size());
        assertTrue(((Content) stored.get(1)).isAquired);
    }

    @Test
    public void wallpapersAndRingtonesKeepTheirListAndPurchasesWhenTheAnswerFailsToParse() throws Exception {
        // Each screen marks item index 1 as bought through its own markAcquired.
        keepsTheListWhenTheAnswerFailsToParse(ActivityWallpapers.class, "Wallpaper", AppSettings.PREF_WALLPAPERS,
                (screen, item) -> screen.markAcquired(item, false, "Google"));
        keepsTheListWhenTheAnswerFailsToParse(ActivityRingtones.class, "Ringtone", AppSettings.PREF_RINGTONES,
                (screen, item) -> screen.markAcquired(item, false, "Google"));
    }
}
