/*
 * Checks navigation across the app's screens without reaching any API. setUp points the banner,
 * version and connectivity addresses at a closed local port and stores MY as the country, so the
 * landing screen skips its country picker. Tests click views and check the next started intent
 * through assertOpens, and they share application state such as selectedMenuId, exitRequested,
 * openingExclusive and targetActivity. tearDown restores the saved addresses and dismisses the
 * last dialog. The biodata test also checks, through assertRinged, where the ring image sits over
 * the thumbnail strip.
 */
package com.renvotra.boboiboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;
import com.renvotra.boboiboy.subs.ToolbarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import mobi.pocketmedia.nativeadslib.NativeAdRequest;
import java.time.Duration;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowToast;

/** Landing buttons, the drawer, back handling, the info screens and the character biodata. */
@RunWith(RobolectricTestRunner.class)
public class ScreensNavigationTest {

    /**
     * A loopback address, so requests from these screens never leave the machine.
     */
    private static final String CLOSED = "http://127.0.0.1:1";
    /**
     * Field initializers run before setUp overwrites these statics, so this array keeps the
     * configured values for tearDown to restore for later test classes.
     */
    private final String[] saved = {AppSettings.AD_BANNER_URL, AppSettings.VERSION_NUMBER_URL, AppSettings.CONNECTIVITY_CHECK_URL};
    private SubApplication app;

    @Before
    public void setUp() {
        // Nothing here needs the app's API: its addresses point at a closed local port.
        AppSettings.AD_BANNER_URL = AppSettings.VERSION_NUMBER_URL = AppSettings.CONNECTIVITY_CHECK_URL = CLOSED;
        app = (SubApplication) RuntimeEnvironment.getApplication();
        // No ads are answered, so the landing screen's ad frame stays hidden and still.
        NativeAdRequest.inventory = new ArrayList<>();
        // With a country already stored, the landing screen does not show its country picker.
        new AppHelper().saveObject(app, AppSettings.PREF_COUNTRY, "MY", false, false, false);
    }

    @After
    public void tearDown() {
        AppSettings.AD_BANNER_URL = saved[0];
        AppSettings.VERSION_NUMBER_URL = saved[1];
        AppSettings.CONNECTIVITY_CHECK_URL = saved[2];
        NativeAdRequest.inventory = null;
        // Dismissing a dialog left open keeps it from carrying over into the next test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Clicks the view, then checks that the next intent the activity started names the expected
     * class. getNextStartedActivity consumes that intent, so repeated calls check each click in
     * turn.
     */
    private static void assertOpens(Activity from, int buttonId, Class<?> screen) {
        from.findViewById(buttonId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /**
     * A view counts as highlighted when its background was created from the
     * menutab_highlightedframe drawable.
     */
    private static boolean highlighted(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.menutab_highlightedframe;
    }

    private static String title(ToolbarActivity activity) {
        return ((TextView) activity.toolbar.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    @Test
    public void landingButtonsOpenTheirScreens() {
        ActivityFirstLanding landing = Robolectric.buildActivity(ActivityFirstLanding.class).setup().get();
        assertOpens(landing, R.id.bWallpapers, ActivityWallpapers.class);
        assertOpens(landing, R.id.bRingtones, ActivityRingtones.class);
        assertOpens(landing, R.id.bVideos, ActivityVideos.class);
        assertOpens(landing, R.id.bSoalanLazim, ActivityFAQ.class);
        assertOpens(landing, R.id.bComics, ActivityComics.class);
        assertOpens(landing, R.id.bFree, ActivityFree.class);
    }

    @Test
    public void drawerEntriesOpenTheirScreensHighlightTheChoiceAndBackClosesTheDrawer() {
        ActivityFirstLanding landing = Robolectric.buildActivity(ActivityFirstLanding.class).setup().get();
        int[] entries = {R.id.tvHomeScreen, R.id.tvComicCollection, R.id.tvCharactersBiodata, R.id.tvStoryline,
                R.id.tvInfo, R.id.tvDownload, R.id.tvFree};
        Class<?>[] screens = {ActivityFirstLanding.class, ActivityComics.class, ActivityCharacterBiodata.class,
                ActivityJalanCerita.class, ActivityMaklumat.class, ActivityMuatTurunEksklusif.class, ActivityFree.class};
        // Before any click, the home entry is the highlighted one.
        assertTrue(highlighted(landing.findViewById(R.id.tvHomeScreen)));
        for (int i = 0; i < entries.length; i++) {
            assertOpens(landing, entries[i], screens[i]);
            // Each click stores the entry's id in selectedMenuId and leaves only that entry
            // highlighted, including when the home entry is chosen again.
            assertEquals(entries[i], app.selectedMenuId.get());
            for (int id : entries) {
                assertEquals(id == entries[i], highlighted(landing.findViewById(id)));
            }
        }

        // The next drawer screen highlights the chosen entry; back first closes an open drawer.
        app.selectedMenuId.set(R.id.tvStoryline);
        ActivityJalanCerita story = Robolectric.buildActivity(ActivityJalanCerita.class).setup().get();
        assertTrue(highlighted(story.findViewById(R.id.tvStoryline)));
        assertFalse(highlighted(story.findViewById(R.id.tvHomeScreen)));
        DrawerLayout drawer = story.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        // The first back only closes the open drawer; the second finishes the screen and resets
        // selectedMenuId to 0.
        story.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(story.isFinishing());
        story.onBackPressed();
        assertTrue(story.isFinishing());
        assertEquals(0, app.selectedMenuId.get());
    }

    @Test
    public void backOnTheLandingScreenSaysGoodbyeAndTheScreensBeneathFinish() {
        // A screen left stopped beneath the landing one. After back on the landing screen sets
        // exitRequested, bringing this screen back must make it finish.
        ActivityController<ActivityMaklumat> beneath = Robolectric.buildActivity(ActivityMaklumat.class).setup().pause().stop();
        ActivityFirstLanding landing = Robolectric.buildActivity(ActivityFirstLanding.class).setup().get();
        landing.onBackPressed();
        assertEquals("Jumpa Lagi", ShadowToast.getTextOfLatestToast());
        assertTrue(app.exitRequested);
        beneath.restart().start().resume();
        assertTrue(beneath.get().isFinishing());

        // Back elsewhere only leaves that screen.
        app.exitRequested = false;
        ShadowToast.reset();
        ActivityMaklumat info = Robolectric.buildActivity(ActivityMaklumat.class).setup().get();
        info.onBackPressed();
        assertTrue(info.isFinishing());
        assertFalse(app.exitRequested);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void infoScreensShowTheirTitleAndOpenTheirPages() throws Exception {
        // Each info screen's toolbar title must be the upper-case text paired with it here.
        Object[][] titles = {{ActivityMaklumat.class, "MAKLUMAT"}, {ActivityBantuan.class, "BANTUAN"},
                {ActivityTermaSyarat.class, "TERMA DAN SYARAT"}, {ActivityFAQ.class, "SOALAN LAZIM"},
                {ActivityJalanCerita.class, "JALAN CERITA"}, {ActivityMengenaiKita.class, "MENGENAI KITA"},
                {ActivityMuatTurunEksklusif.class, "MUAT TURUN EKSKLUSIF"}, {ActivityCharacterBiodata.class, "BIODATA WATAK"}};
        for (Object[] t : titles) {
            @SuppressWarnings("unchecked")
            ToolbarActivity screen = Robolectric.buildActivity((Class<ToolbarActivity>) t[0]).setup().get();
            assertEquals(t[1], title(screen));
        }

        ActivityMaklumat info = Robolectric.buildActivity(ActivityMaklumat.class).setup().get();
        assertOpens(info, R.id.bBantuan, ActivityBantuan.class);
        assertOpens(info, R.id.bTermaSyarat, ActivityTermaSyarat.class);
        assertOpens(info, R.id.bFAQ, ActivityFAQ.class);
        // The bubble's sound is an uncompressed asset that the player is prepared from.
        assertTrue(app.getAssets().openFd("bird.mp3").getLength() > 0);
        // Every source reports a 1000 ms length, so the shadow player can prepare the sound
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        info.findViewById(R.id.bMengenaiKita).performClick();
        Dialog bubble = ShadowDialog.getLatestDialog();
        assertTrue(bubble.isShowing());
        // The close image must dismiss the bubble dialog.
        bubble.findViewById(R.id.ivClose).performClick();
        assertFalse(bubble.isShowing());
    }

    @Test
    public void feedbackMailCarriesTheSubjectAndDeviceDetails() {
        ActivityBantuan help = Robolectric.buildActivity(ActivityBantuan.class).setup().get();
        help.findViewById(R.id.bFeedback).performClick();
        Intent chooser = shadowOf(help).getNextStartedActivity();
        // The mail is wrapped in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback on: " + help.getString(R.string.app_name) + " - VERSION_NAME:2.7.0 - VERSION_CODE:16",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with three blank lines for the user's text, then device info that
        // includes the API level, the device name and a display size given as a number followed by
        // a double quote.
        assertTrue(body, body.startsWith("\n\n\nDevice info:\n\t OS Version: "));
        assertTrue(body, body.contains("\n\t OS API Level: " + Build.VERSION.SDK_INT + "\n\t Device: " + Build.DEVICE));
        assertTrue(body, body.matches("(?s).*DISPLAY SIZE: [0-9.]+\".*"));
    }

    @Test
    public void exclusiveDownloadsOpenTheirSectionsAndReplayAPendingOne() {
        ActivityController<ActivityMuatTurunEksklusif> menu = Robolectric.buildActivity(ActivityMuatTurunEksklusif.class).setup();
        assertOpens(menu.get(), R.id.ibWallpapers, ActivityWallpapers.class);
        assertOpens(menu.get(), R.id.ibRingtones, ActivityRingtones.class);
        assertOpens(menu.get(), R.id.ibVideos, ActivityVideos.class);
        // At half alpha, the videos button counts as disabled: clicking it starts no screen.
        menu.get().findViewById(R.id.ibVideos).setAlpha(0.5F);
        menu.get().findViewById(R.id.ibVideos).performClick();
        assertNull(shadowOf(menu.get()).getNextStartedActivity());

        Class<?>[] sections = {ActivityWallpapers.class, ActivityRingtones.class};
        // With openingExclusive set and targetActivity named, the next resume starts that section
        // and clears the flag. A resume without the flag starts nothing.
        for (Class<?> section : sections) {
            app.openingExclusive = true;
            app.targetActivity = section;
            menu.pause().resume();
            assertEquals(section.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
            assertFalse(app.openingExclusive);
        }
        menu.pause().resume();
        assertNull(shadowOf(menu.get()).getNextStartedActivity());
    }

    @Test
    public void biodataPagesFollowArrowsAndThumbnails() {
        ActivityCharacterBiodata bio = Robolectric.buildActivity(ActivityCharacterBiodata.class).setup().get();
        ViewPager pager = bio.findViewById(R.id.vp);
        assertEquals(app.characterBios.size(), pager.getAdapter().getCount());
        // There are 15 character pages, and the first page shown has the bio_title_bbb title.
        assertEquals(15, app.characterBios.size());
        assertTrue(shows(pager, bio.getString(R.string.bio_title_bbb)));

        // Left on page 0 stays at 0; right and left then move one page at a time.
        bio.findViewById(R.id.flArrowLeft).performClick();
        assertEquals(0, pager.getCurrentItem());
        bio.findViewById(R.id.flArrowRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        bio.findViewById(R.id.flArrowLeft).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Thumbnails jump straight to their page: Gopal's to page 2 and Yoyoo's to the last page,
        // 14, where right then does nothing.
        bio.findViewById(R.id.ivThumbGopal).performClick();
        assertEquals(2, pager.getCurrentItem());
        bio.findViewById(R.id.ivThumbYoyoo).performClick();
        assertEquals(14, pager.getCurrentItem());
        bio.findViewById(R.id.flArrowRight).performClick();
        assertEquals(14, pager.getCurrentItem());
        // Idling the main looper lets the pager lay out the new page, so its title can be found
        // among the children.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shows(pager, bio.getString(R.string.bio_title_yoyoo)));

        // The ring sits on the page's thumbnail, drawn whole: by arrows both ways, then by thumbnails.
        ViewGroup strip = bio.findViewById(R.id.llThumbs);
        // Steps left from 14 down to 0, then right back up to 14, then jumps by thumbnail. After
        // each move, the ring must be centred on that page's thumbnail, and the thumbnail must be
        // fully visible.
        for (int page = 13; page >= 0; page--) {
            bio.findViewById(R.id.flArrowLeft).performClick();
            assertRinged(bio, strip.getChildAt(page));
        }
        for (int page = 1; page < 15; page++) {
            bio.findViewById(R.id.flArrowRight).performClick();
            assertRinged(bio, strip.getChildAt(page));
        }
        for (int page : new int[] {7, 0, 14, 1}) {
            strip.getChildAt(page).performClick();
            assertRinged(bio, strip.getChildAt(page));
        }

        // A strip and ring that start off their parent's edge move from where they start.
        ActivityController<ActivityCharacterBiodata> shifted = Robolectric.buildActivity(ActivityCharacterBiodata.class).create();
        strip = shifted.get().findViewById(R.id.llThumbs);
        strip.setTranslationX(12);
        shifted.get().findViewById(R.id.ivRing).setTranslationX(12);
        shifted.start().postCreate(null).resume().visible();
        for (int page : new int[] {1, 2, 0}) {
            strip.getChildAt(page).performClick();
            assertRinged(shifted.get(), strip.getChildAt(page));
        }
    }

    /**
     * Idles the main looper for one second so the ring's movement finishes, then compares
     * horizontal centres on screen within 2 px. For example, a 40 px thumbnail at x 100 has its
     * centre at 120, so the ring's centre must fall between 118 and 122. The thumbnail's visible
     * rect must be at least its full width, so the strip must have brought it wholly into view.
     */
    private static void assertRinged(Activity bio, View thumb) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View ring = bio.findViewById(R.id.ivRing);
        int[] r = new int[2], t = new int[2];
        ring.getLocationOnScreen(r);
        thumb.getLocationOnScreen(t);
        assertEquals(t[0] + thumb.getWidth() / 2, r[0] + ring.getWidth() / 2, 2);
        Rect shown = new Rect();
        assertTrue(thumb.getGlobalVisibleRect(shown) && shown.width() >= thumb.getWidth());
    }

    /**
     * Searches every child page the pager has built, not only the current one, for a tvTitle
     * holding the given text; pages without that view are skipped.
     */
    private static boolean shows(ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView tv = pager.getChildAt(i).findViewById(R.id.tvTitle);
            if (tv != null && title.contentEquals(tv.getText())) return true;
        }
        return false;
    }
}
