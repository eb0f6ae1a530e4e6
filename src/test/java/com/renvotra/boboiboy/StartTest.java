/*
 * Boots the app in Robolectric against a local AppApiServer and walks the first launch end to end:
 * the country picker, the banner pager filling from the server, a text dump and screenshot of the
 * landing screen, then the navigation drawer. Looper time moves only through step(), in 20 ms
 * frames. Real sleeps between frames let server answers arrive from other threads.
 */
package com.renvotra.boboiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;
import com.renvotra.boboiboy.activities.ActivityFirstLanding;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import stubs.appapi.AppApiServer;

/**
 * The start: SubApplication, then the launcher activity, as Android would, with the app-API stand-in
 * running and the settings pointed at it. On the first launch the country picker is answered with the
 * country named by -Dcountry (Malaysia by default). It prints what the landing screen shows and writes
 * target/landing.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    private AppApiServer api;

    @Before
    public void startApi() throws Exception {
        // The server must be running and the settings pointed at it before the activity is built,
        // since the landing screen loads its banners from it.
        api = AppApiServer.start(0);
        api.pointSettings();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void startsToTheLandingScreen() throws Exception {
        // The banners and the ad frame animate for ever: frames are stepped by the clock, not drawn.
        ShadowChoreographer.setPaused(true);
        ActivityFirstLanding landing = Robolectric.buildActivity(ActivityFirstLanding.class).setup().get();
        step(10);

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("first launch asks: " + shadowOf(picker).getTitle());
        ListView countries = picker.getListView();
        String wanted = System.getProperty("country", "Malaysia");
        // Clicks every entry equal to the wanted name; if none matches, nothing is clicked and the
        // picker stays unanswered.
        for (int i = 0; i < countries.getCount(); i++) {
            if (wanted.equals(countries.getItemAtPosition(i))) {
                shadowOf(countries).performItemClick(i);
            }
        }

        ViewPager banners = landing.findViewById(R.id.vpBannersRow);
        // Waits up to 100 frames, each followed by a 50 ms real pause, so at least 5 s of wall
        // time, for the pager's adapter to hold a banner.
        for (int i = 0; i < 100 && (banners.getAdapter() == null || banners.getAdapter().getCount() == 0); i++) {
            step(1);
            Thread.sleep(50);
        }
        assertTrue("banners arrive", banners.getAdapter().getCount() > 0);
        System.out.println("banners: " + banners.getAdapter().getCount());
        // Forty more frames, 800 ms of looper time, let images and layout settle before the screen
        // is read.
        for (int i = 0; i < 40; i++) {
            step(1);
            Thread.sleep(50);
        }

        View root = landing.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        // The drawer's views are skipped so the list holds only landing content; the drawer is
        // described on its own after it opens.
        describe(root, shown, landing.findViewById(R.id.navigation_drawer));
        System.out.println("landing screen shows: " + shown);
        assertTrue(shown.contains("PENGHIAS SKRIN"));

        // The qualifiers set the screen to 360 by 640 dp at xhdpi, so the decor view and the
        // bitmap come out at about 720 by 1280 pixels on every run.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        DrawerLayout drawer = landing.findViewById(R.id.drawer_layout);
        navigationButton(landing.<Toolbar>findViewById(R.id.toolbar)).performClick();
        // Fifty frames give the drawer's slide one second of looper time to finish.
        step(50);
        assertTrue("the drawer opens", drawer.isDrawerOpen(Gravity.START));
        List<String> menu = new ArrayList<>();
        describe(landing.findViewById(R.id.navigation_drawer), menu, null);
        System.out.println("the drawer opens with: " + menu);
        assertEquals(7, menu.size());
    }

    /**
     * Takes the first ImageButton child of the toolbar as its navigation button, and fails the
     * test if there is none.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Depth-first walk that stops at null, skipped or non-visible views, so a hidden parent hides
     * its whole subtree. A TextView, Buttons included, adds its trimmed text, and an ImageButton
     * with an id adds its resource entry name in brackets.
     */
    private static void describe(View view, List<String> out, View skip) {
        if (view == null || view == skip || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ImageButton && view.getId() != View.NO_ID) {
            out.add("[" + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, skip);
            }
        }
    }
}
