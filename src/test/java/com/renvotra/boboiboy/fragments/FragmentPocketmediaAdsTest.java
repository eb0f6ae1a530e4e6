/*
 * Opens the landing screen under Robolectric and watches the fragment tagged "ads": its frame
 * scales in, shows one ad, flips to the other, opens the ad link through a chooser and closes.
 * Because the choreographer is paused, the clock moves only through run and until. until also
 * sleeps so that background work such as the ad request can finish. tearDown resets the static
 * NativeAdRequest.inventory, which the second test sets to an empty list, so that it can't carry
 * into other tests.
 */
package com.renvotra.boboiboy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityFirstLanding;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import mobi.pocketmedia.nativeadslib.NativeAdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.appapi.AppApiServer;

/** The landing screen's ad frame, served by the PocketMedia stand-in's shipped list. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPocketmediaAdsTest {

    private AppApiServer server;
    private SubApplication app;

    @Before
    public void setUp() throws Exception {
        // The ads flip for as long as they are shown: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        server = AppApiServer.start(0);
        server.pointSettings();
        app = (SubApplication) RuntimeEnvironment.getApplication();
        // Stored under PREF_COUNTRY through the same helper the app loads its saved objects with.
        new AppHelper().saveObject(app, AppSettings.PREF_COUNTRY, "MY", false, false, false);
    }

    @After
    public void tearDown() {
        server.stop();
        NativeAdRequest.inventory = null;
    }

    /** Moves the clock frame by frame. */
    private static void run(long millis) {
        // Steps of 20 ms, so run(5000) is 250 steps; a remainder rounds up, so run(50) makes 3
        // steps, or 60 ms.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of run(50), which is 60 ms of clock, each followed by 10 ms of real
        // sleep. When the condition never holds, the loop ends quietly and the next assertion
        // fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            run(50);
            Thread.sleep(10);
        }
    }

    @Test
    public void adFrameGrowsInFlipsOpensItsLinkAndCloses() throws Exception {
        ActivityFirstLanding activity = Robolectric.buildActivity(ActivityFirstLanding.class).setup().get();
        View frame = activity.getFragmentManager().findFragmentByTag("ads").getView();
        TextView title = activity.findViewById(R.id.tvAdTitle);
        TextView description = activity.findViewById(R.id.tvAdDescription);
        // A scale of 1 means the grow-in animation has finished.
        until(() -> frame.getScaleX() == 1f);

        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(activity.nativeAds.get(0).campaignName, title.getText().toString());
        assertEquals(activity.nativeAds.get(0).campaignDescription, description.getText().toString());
        // selectedIndex already points at the next ad to show: it is 1 while ad 0 is on screen.
        assertEquals(1, activity.selectedIndex);

        // After 5 s of clock the flip has started. The wait is for it to end with the frame flat
        // again (rotation 0) and the index wrapped back to 0, with ad 1 shown.
        run(5000);
        until(() -> activity.selectedIndex == 0 && frame.getRotationX() == 0f);
        assertEquals(activity.nativeAds.get(1).campaignName, title.getText().toString());
        // The real sleep lets background work started by the flip finish before another second of
        // clock runs.
        Thread.sleep(300);
        run(1000);

        activity.findViewById(R.id.llClickable).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a view intent whose data is the click URL of the ad on screen.
        assertEquals(activity.nativeAds.get(1).getClickURL(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        activity.findViewById(R.id.ibClose).performClick();
        run(1000);
        // Closing shrinks the frame to scale 0 and then hides it.
        assertEquals(0f, frame.getScaleX(), 0f);
        assertEquals(View.GONE, frame.getVisibility());

        // A screen opened with the ads already held flips once after the delay, and whole.
        ActivityFirstLanding second = Robolectric.buildActivity(ActivityFirstLanding.class).setup().get();
        View secondFrame = second.getFragmentManager().findFragmentByTag("ads").getView();
        assertEquals(1, second.selectedIndex);
        run(6000);
        assertEquals(0, second.selectedIndex);
        assertEquals(0f, secondFrame.getRotationX(), 0f);
    }

    @Test
    public void noAdsAnsweredKeepsTheFrameHidden() throws Exception {
        // An empty inventory makes the ad request answer with no ads.
        NativeAdRequest.inventory = new ArrayList<>();
        ActivityController<ActivityFirstLanding> controller = Robolectric.buildActivity(ActivityFirstLanding.class).setup();
        View frame = controller.get().getFragmentManager().findFragmentByTag("ads").getView();
        Thread.sleep(300);
        run(1000);

        // An empty answer is not stored: app.nativeAds stays null, and the frame never grows.
        assertNull(app.nativeAds);
        assertEquals(0f, frame.getScaleX(), 0f);
        // A pause and resume must not bring back a frame that has no ads to show.
        controller.pause().resume();
        assertEquals(View.GONE, frame.getVisibility());
    }
}
