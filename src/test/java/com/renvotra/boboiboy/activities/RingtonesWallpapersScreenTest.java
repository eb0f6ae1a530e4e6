package com.renvotra.boboiboy.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.renvotra.boboiboy.data.Content;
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

import stubs.appapi.AppApiServer;

/** The ringtones and wallpapers screens' rows against the app-API and download stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesWallpapersScreenTest {

    private AppApiServer server;
    private SubApplication app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        server = AppApiServer.start(0);
        server.pointSettings();
        app = (SubApplication) RuntimeEnvironment.getApplication();
        app.country = "MY";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
            VideosScreenTest.await(() -> items(type) != null && items(type).stream().anyMatch(c -> InAppBillingService.PRICE.equals(c.Price)));
            VideosScreenTest.failedAndRemovedDownloadsGiveTheRowBack(screen, items(type).get(0), server.baseUrl() + "/files/missing");
        }
    }

    private List<? extends Content> items(Class<?> type) {
        return type == ActivityRingtones.class ? app.ringtones : app.wallpapers;
    }
}
