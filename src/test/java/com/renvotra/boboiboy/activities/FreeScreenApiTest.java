/*
 * Tests ActivityFree against a local AppApiServer whose data the tests edit between requests. An
 * empty or unparsable answer must leave both the shown and the stored list as they were. An
 * offline refresh or download must say so, and items must download and open according to their
 * type. Progress is judged by the request paths the server logged, with short real sleeps for
 * answers still in flight, and by the application's contents and imageCache.
 */
package com.renvotra.boboiboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Content;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.appapi.AppApiServer;

/** The free screen against the app-API stand-in: what it keeps, what it says offline, and items that download and open. */
@RunWith(RobolectricTestRunner.class)
public class FreeScreenApiTest {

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
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the screen and waits until its adapter holds exactly the given number of items.
     */
    private ActivityController<ActivityFree> open(int items) throws Exception {
        ActivityController<ActivityFree> controller = Robolectric.buildActivity(ActivityFree.class).setup();
        VideosScreenTest.await(() -> VideosScreenTest.list(controller.get()).getAdapter() != null
                && VideosScreenTest.list(controller.get()).getAdapter().getCount() == items);
        return controller;
    }

    private static String title(ListView list, int position) {
        return ((Content) list.getAdapter().getItem(position)).Title;
    }

    @Test
    public void keepsTheShownListWhenTheServerAnswersNothingAndSaysWhenOffline() throws Exception {
        Content stored = new Content();
        stored.Title = "Lama";
        stored.URL = server.baseUrl() + "/files/free_old_my_1.jpg";
        stored.ContentType = "Wallpaper";
        // The stored list is written under PREF_FREE before the screen is built, and the server is
        // given an empty content array to answer with.
        new AppHelper().saveObject(app, AppSettings.PREF_FREE, new ArrayList<>(List.of(stored)), false, false, false);
        server.data.add("freeContent", new JsonArray());

        ActivityFree screen = open(1).get();
        // A logged request is not enough on its own: the 200 ms real sleep lets the answer arrive,
        // and the always-true await then runs what it posted to the main looper.
        VideosScreenTest.await(() -> server.requests.contains("/GetFreeContent"));
        Thread.sleep(200);
        VideosScreenTest.await(() -> true);
        // The empty answer leaves the single stored item on screen.
        assertEquals("Lama", title(VideosScreenTest.list(screen), 0));

        // Pointing the connectivity check at an unreachable local port makes the screen treat the
        // device as offline.
        AppSettings.CONNECTIVITY_CHECK_URL = "http://127.0.0.1:1/";
        VideosScreenTest.pullToRefresh(screen);
        VideosScreenTest.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Maaf. Anda sedang menghadapi masalah rangkaian pada waktu ini.", ShadowToast.getTextOfLatestToast());
        // The offline refresh shows the network-error toast and keeps the one row.
        assertEquals(1, VideosScreenTest.list(screen).getAdapter().getCount());
    }

    @Test
    public void aFailedOrRemovedDownloadGivesTheRowBackAndARecycledRowShowsItsOwnItem() throws Exception {
        ActivityFree screen = open(4).get();
        VideosScreenTest.failedAndRemovedDownloadsGiveTheRowBack(screen, app.contents.get(0), server.baseUrl() + "/files/missing");
    }

    @Test
    public void anAnswerThatFailsToParseKeepsTheStoredListAndAnItemSharingOnlyAUrlPrefixStays() throws Exception {
        // On a first start, content that does not parse leaves nothing shown or saved.
        JsonObject first = server.data.getAsJsonArray("freeContent").get(0).getAsJsonObject();
        JsonElement name = first.get("Title");
        // A JSON object where the title string belongs makes the whole answer fail to parse.
        first.add("Title", new JsonObject());
        ActivityController<ActivityFree> controller = Robolectric.buildActivity(ActivityFree.class).setup();
        VideosScreenTest.await(() -> server.requests.contains("/GetFreeContent"));
        Thread.sleep(200);
        VideosScreenTest.await(() -> true);
        // Nothing parsed, so nothing was saved under PREF_FREE.
        assertNull(new AppHelper().loadObject(app, AppSettings.PREF_FREE, false));

        // A stored item whose URL only begins with a listed one is another item, and stays.
        first.add("Title", name);
        // The server URL becomes /files/free_1 and the stored one ends in /files/free_12, a prefix
        // but not equal, so the stored item is kept: 4 server items plus 1 stored gives 5 rows.
        first.addProperty("URL", "/files/free_1");
        Content stored = new Content();
        stored.Title = "Lama";
        stored.URL = server.baseUrl() + "/files/free_12";
        new AppHelper().saveObject(app, AppSettings.PREF_FREE, new ArrayList<>(List.of(stored)), false, false, false);
        // Pausing and resuming makes the screen fetch again, which is the second /GetFreeContent
        // request counted below.
        controller.pause().resume();
        ListView list = VideosScreenTest.list(controller.get());
        VideosScreenTest.await(() -> server.requests.stream().filter("/GetFreeContent"::equals).count() == 2 && list.getAdapter().getCount() == 5);
        assertEquals("Lama", title(list, 0));

        // Content that does not parse on a refresh keeps the shown and the stored list.
        first.add("Title", new JsonObject());
        VideosScreenTest.pullToRefresh(controller.get());
        VideosScreenTest.await(() -> server.requests.stream().filter("/GetFreeContent"::equals).count() == 3);
        Thread.sleep(200);
        VideosScreenTest.await(() -> true);
        // After the failed third fetch, the five rows remain both on screen and in storage.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(5, ((List<?>) new AppHelper().loadObject(app, AppSettings.PREF_FREE, false)).size());
    }

    /**
     * Downloads the item at the position through the download service, checks the file it wrote,
     * and presses the item's button again, which opens it.
     */
    private Intent downloadAndOpen(ActivityFree screen, int position, String label, String placeholder) throws Exception {
        VideosScreenTest.action(screen, position).performClick();
        VideosScreenTest.await(() -> app.contents.get(position).isDownloaded);
        // The item's cached URI from imageCache must resolve to a file inside the downloads
        // folder.
        File file = VideosScreenTest.downloadedFile(screen, app.imageCache.get(app.contents.get(position).URL));
        assertTrue(file.getPath(), file.getPath().contains("/" + AppSettings.DOWNLOADS_FOLDER));
        // A byte length equal to the named media file in the repository is taken as a complete
        // download.
        assertEquals(new File("stubs/stubs/appapi/media/" + placeholder).length(), file.length());
        Button open = VideosScreenTest.action(screen, position);
        assertEquals(label, open.getText().toString());
        open.performClick();
        // Null when opening shows a dialog instead of starting an activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void freeItemsDownloadAndOpen() throws Exception {
        ActivityFree screen = open(4).get();
        ListView list = VideosScreenTest.list(screen);
        assertEquals(List.of("Penghias Skrin Percuma 1", "Nada Dering Percuma 1", "Video Percuma 1", "Komik Percuma 1"),
                List.of(title(list, 0), title(list, 1), title(list, 2), title(list, 3)));

        // The wallpaper opens a preview dialog, so no activity starts; its follow-link button then
        // starts a chooser wrapping ACTION_ATTACH_DATA on the cached file.
        assertEquals(null, downloadAndOpen(screen, 0, "Lihat", "placeholder.jpg"));
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.bFollowLink).performClick();
        Intent setAs = (Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(app.imageCache.get(app.contents.get(0).URL), setAs.getDataString());

        Intent ringtone = downloadAndOpen(screen, 1, "Dengar", "placeholder.mp3");
        // The ringtone opens as audio/mp3 with the cached file as its data.
        assertEquals("audio/mp3", ringtone.getType());
        assertEquals(app.imageCache.get(app.contents.get(1).URL), ringtone.getDataString());

        Intent comic = downloadAndOpen(screen, 3, "Baca", "placeholder.pdf");
        assertEquals(ActivityPdfReader.class.getName(), comic.getComponent().getClassName());
        assertEquals(app.imageCache.get(app.contents.get(3).URL), comic.getStringExtra(AppSettings.EXTRA_PDF_FILE_URI));
        // Both sides of the equality above could be null, so this confirms that a path was
        // actually passed.
        assertTrue(comic.getStringExtra(AppSettings.EXTRA_PDF_FILE_URI) != null);

        // After a refresh the downloaded items are still found through the download service.
        VideosScreenTest.pullToRefresh(screen);
        // The refresh counts as done once the server has logged a second request, and the labels
        // must still read as downloaded.
        VideosScreenTest.await(() -> server.requests.stream().filter("/GetFreeContent"::equals).count() == 2);
        VideosScreenTest.await(() -> true);
        assertEquals("Lihat", VideosScreenTest.action(screen, 0).getText().toString());
        assertEquals("Baca", VideosScreenTest.action(screen, 3).getText().toString());

        // With no network the download says so and offers to try again.
        AppSettings.CONNECTIVITY_CHECK_URL = "http://127.0.0.1:1/";
        // The video at position 2 was never downloaded, so pressing it starts a download while
        // offline, which must end in the Oops! dialog offering RETRY_TEXT.
        VideosScreenTest.action(screen, 2).performClick();
        VideosScreenTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops!", shadowOf(oops).getTitle().toString());
        assertEquals(AppSettings.RETRY_TEXT, oops.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
