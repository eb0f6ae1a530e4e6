/*
 * Drives the videos screen under Robolectric against a local app-API server and an in-app billing
 * service that is bound in place of the store's. setUp pauses the choreographer and points the app
 * settings at the server. It also sets the country, grants permissions and routes the billing bind
 * intent to the service; tearDown stops the server. Every test opens the screen through open(),
 * which waits until the list has an adapter and at least one price from the billing service. Time
 * moves only through await, which steps the main looper's clock and sleeps for real so that
 * background downloads and HTTP calls can progress between steps.
 */
package com.renvotra.boboiboy.activities;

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
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvarel.bold.activities.StartBoldActivity;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Content;
import com.renvotra.boboiboy.data.Video;
import com.renvotra.boboiboy.storage.AppHelper;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.appapi.AppApiServer;
import stubs.downloads.DownloadProvider;

/** The videos screen against the app-API and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideosScreenTest {

    /**
     * Started fresh in setUp on port 0, so the system picks a free port, and stopped in tearDown;
     * tests edit its data and build expected URLs from its baseUrl.
     */
    private AppApiServer server;
    /**
     * The Robolectric application cast to SubApplication; its videos and videoPaths are where the
     * tests see what the screen did.
     */
    private SubApplication app;

    @Before
    public void setUp() throws Exception {
        // Frames wait for the clock, which await() moves by small steps: the featured row's endless
        // animation would otherwise keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        server = AppApiServer.start(0);
        // The tests that follow compare URLs with server.baseUrl(), which only works once the
        // app's settings lead to this server.
        server.pointSettings();
        app = (SubApplication) RuntimeEnvironment.getApplication();
        // The server's file names carry the country, as video_my_2.mp4 in the listing test shows,
        // so this value decides which list the screen receives.
        app.country = "MY";
        // Granted before any screen opens, so code that checks these permissions finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric creates the billing service, and its binder is registered for the store's
        // bind intent. When the screen binds with that action and package, it gets this service,
        // whose PRICE the wait in open() looks for.
        InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper, 20 ms of its clock at a time, until the condition holds (at most 10 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 steps of 20 ms cap the wait at about 10 s of clock. The real 20 ms sleep lets other
        // threads finish work between steps. If the condition never holds the loop simply ends,
        // and the caller's next assertion reports it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // One more step after the condition holds lets callbacks posted in reaction to it run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    static Button action(Activity screen, int position) {
        ListView list = list(screen);
        // Asks the adapter for a new row view with nothing to recycle, so each call reads the
        // button as it is now for that position's item.
        return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.bAction);
    }

    static void pullToRefresh(Activity screen) {
        View pull = screen.findViewById(R.id.swiperefresh);
        // A down, a 390-pixel drag straight down (from y 10 to 400) and an up at the same x, which
        // together make a pull for the swipe-refresh layout.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** The file that the download service wrote for the URI that the screen keeps. */
    static File downloadedFile(Activity screen, String contentUri) {
        // The URI stored in videoPaths is a content URI; the _data column of the provider's row
        // holds the file path.
        try (Cursor cursor = screen.getContentResolver().query(Uri.parse(contentUri), new String[]{"_data"}, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    /**
     * Row 0's item (free) downloads a missing file, which fails, then a file whose server never
     * answers, which the user removes: each time the row gets its button back. While the second one
     * waits, its row view is recycled for row 1 and keeps showing row 1.
     */
    static void failedAndRemovedDownloadsGiveTheRowBack(Activity screen, Content item, String missing) throws Exception {
        // The first download points at a path the server doesn't have, so it ends without a file.
        item.URL = missing;
        action(screen, 0).performClick();
        // Waiting for the flag to rise and then fall proves the failure was handled, not just that
        // the download hadn't started yet.
        await(() -> item.isDownloading);
        await(() -> !item.isDownloading);
        assertEquals(AppSettings.DOWNLOAD_TEXT, action(screen, 0).getText().toString());

        // A listening socket with a backlog of 1 that never calls accept: the connection is
        // queued, but nothing is ever sent back. The download therefore stays pending until the
        // provider is swapped below.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            item.URL = "http://127.0.0.1:" + silent.getLocalPort() + "/files/slow.bin";
            Button button = action(screen, 0);
            button.performClick();
            await(() -> item.isDownloading);
            // Hands row 0's view back as the convertView for position 1, as a ListView recycles
            // rows. The button's root view is the row that action() built.
            View row = list(screen).getAdapter().getView(1, button.getRootView(), list(screen));
            // About 1.5 s of real and clock time lets periodic work for row 0's pending download
            // run. None of it may write row 0's state into the recycled view, which the checks
            // below confirm.
            long polled = System.currentTimeMillis() + 1500;
            await(() -> System.currentTimeMillis() > polled);
            Button shown = row.findViewById(R.id.bAction);
            assertEquals(action(screen, 1).getText().toString(), shown.getText().toString());
            assertEquals(View.VISIBLE, shown.getVisibility());
            View featured = row.findViewById(R.id.tvFeatured);
            // Row 1 either has no featured label or hides it.
            assertTrue(featured == null || featured.getVisibility() == View.GONE);

            // Removed: the download service no longer knows it.
            DownloadProvider emptied = new DownloadProvider();
            emptied.attachInfo(screen.getApplicationContext(), null);
            ShadowContentResolver.registerProviderInternal("downloads", emptied);
            await(() -> !item.isDownloading);
        }
        // Checked after the socket is closed; the row offers downloading again.
        assertEquals(AppSettings.DOWNLOAD_TEXT, action(screen, 0).getText().toString());
    }

    @Test
    public void aFailedOrRemovedDownloadGivesTheRowBackAndARecycledRowShowsItsOwnVideo() throws Exception {
        ActivityVideos screen = open();
        failedAndRemovedDownloadsGiveTheRowBack(screen, app.videos.get(0), server.baseUrl() + "/files/missing");
    }

    private ActivityVideos open() throws Exception {
        ActivityVideos screen = Robolectric.buildActivity(ActivityVideos.class).setup().get();
        // The screen is ready once the adapter exists and a video carries the billing service's
        // PRICE, which shows the price lookup has come back.
        await(() -> list(screen).getAdapter() != null && app.videos.stream().anyMatch(v -> InAppBillingService.PRICE.equals(v.Price)));
        return screen;
    }

    @Test
    public void listsRefreshesFiltersBuysUnpaidDownloadsAndPlays() throws Exception {
        ActivityVideos screen = open();
        // The server's initial list for MY holds three videos.
        assertEquals(3, list(screen).getAdapter().getCount());
        assertEquals("Video 2", ((Video) list(screen).getAdapter().getItem(1)).Title);
        assertEquals(server.baseUrl() + "/files/video_my_2.mp4", app.videos.get(1).URL);

        // Pull to refresh shows what the server lists now.
        JsonObject added = server.data.getAsJsonArray("content").get(0).getAsJsonObject().deepCopy();
        added.addProperty("ContentType", "Video");
        added.addProperty("Title", "Video 4");
        added.addProperty("URL", "/files/video_my_4.mp4");
        server.data.getAsJsonArray("content").add(added);
        pullToRefresh(screen);
        await(() -> list(screen).getAdapter().getCount() == 4);
        assertEquals("Video 4", ((Video) list(screen).getAdapter().getItem(3)).Title);

        // The filter keeps only what was bought: nothing yet.
        shadowOf(screen).clickMenuItem(R.id.filter);
        assertEquals(0, list(screen).getAdapter().getCount());
        shadowOf(screen).clickMenuItem(R.id.filter);
        assertEquals(4, list(screen).getAdapter().getCount());

        // "Beli" goes to Google's purchase screen, which takes no payment.
        Button buy = action(screen, 1);
        assertEquals("Beli", buy.getText().toString());
        buy.performClick();
        // The click launches an intent sender for result with request code 3100. BuyActivity is
        // then run by hand, and its result is fed back under that same code.
        assertEquals(3100, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        Activity store = Robolectric.buildActivity(BuyActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        shadowOf(screen).callOnActivityResult(3100, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // The store screen's result doesn't mark the video bought, so its button keeps the buy
        // label.
        assertFalse(app.videos.get(1).isAquired);
        assertEquals("Beli", action(screen, 1).getText().toString());

        // A free video downloads, is remembered, and plays through the viewer.
        Button download = action(screen, 0);
        assertEquals(AppSettings.DOWNLOAD_TEXT, download.getText().toString());
        download.performClick();
        await(() -> app.videos.get(0).isDownloaded);
        // videoPaths maps the video's URL to the content URI of the download, and the file behind
        // it must exist.
        assertTrue(downloadedFile(screen, app.videoPaths.get(app.videos.get(0).URL)).exists());
        Button watch = action(screen, 0);
        // Once the download is done, the same row's button turns into the play action.
        assertEquals("Tonton", watch.getText().toString());
        watch.performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/mp4", viewer.getType());
        // The viewer gets the video's PreviewURL as its data, with type video/mp4.
        assertEquals(app.videos.get(0).PreviewURL, viewer.getDataString());
    }

    @Test
    public void theServerListIsMergedWithTheStoredOne() throws Exception {
        // The stored list holds the server's third video already bought and an entry the server no
        // longer lists, at index 1.
        Video bought = new Gson().fromJson("{\"URL\":\"" + server.baseUrl() + "/files/video_my_3.mp4\",\"index\":2}", Video.class);
        bought.isAquired = true;
        Video gone = new Gson().fromJson("{\"Title\":\"Old\",\"URL\":\"http://127.0.0.1/old.mp4\",\"index\":1}", Video.class);
        ArrayList<Video> stored = new ArrayList<>(List.of(bought, gone));
        // The stored file map holds one URL backed by a real temporary file and one whose file
        // doesn't exist.
        HashMap<String, String> files = new HashMap<>();
        files.put(server.baseUrl() + "/files/video_my_1.mp4", File.createTempFile("video", ".mp4").toURI().toString());
        files.put(server.baseUrl() + "/files/video_my_2.mp4", "file:///no/such/file.mp4");
        new AppHelper().saveObject(app, AppSettings.PREF_VIDEOS, stored, false, false, false);
        new AppHelper().saveObject(app, AppSettings.PREF_VIDEOS_FILES, files, false, false, false);

        open();
        // The merge keeps the stored entry "Old" at its index and places the server's videos
        // around it. The indexes then run 0 to 3 in list order.
        await(() -> app.videos.size() == 4);
        assertEquals(List.of("Video 1", "Old", "Video 2", "Video 3"), titles(app.videos));
        for (int i = 0; i < 4; i++) {
            assertEquals(i, app.videos.get(i).index);
        }
        // Bought status carries over from the stored entry with the same URL, and nothing else
        // becomes bought.
        assertTrue(app.videos.get(3).isAquired);
        assertFalse(app.videos.get(2).isAquired);
        // The entry whose file is missing is dropped from videoPaths, while the one with a real
        // file stays and marks Video 1 as downloaded.
        assertEquals(List.of(server.baseUrl() + "/files/video_my_1.mp4"), new ArrayList<>(app.videoPaths.keySet()));
        assertTrue(app.videos.get(0).isDownloaded);
        // The merged list of four is saved back under PREF_VIDEOS.
        assertEquals(4, ((List<?>) new AppHelper().loadObject(app, AppSettings.PREF_VIDEOS, false)).size());
    }

    static List<String> titles(List<? extends Content> items) {
        List<String> titles = new ArrayList<>();
        for (Content item : items) {
            titles.add(item.Title);
        }
        return titles;
    }

    @Test
    public void boldPayResultMarksOnlyAPaidMatchingOrder() throws Exception {
        ActivityVideos screen = open();
        shadowOf((TelephonyManager) app.getSystemService(Activity.TELEPHONY_SERVICE)).setLine1Number("60123456789");
        // purchaseVideo(2) shows a chooser dialog. Its positive button takes the path that starts
        // StartBoldActivity for result with request code 1001.
        screen.purchaseVideo(2);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(StartBoldActivity.class.getName(), started.intent.getComponent().getClassName());

        String code = app.videos.get(2).ContentCode;
        // Neither a cancelled result carrying the right order id nor an OK result carrying another
        // id marks the video bought. The result must be OK and the order id must equal
        // ContentCode.
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("order_id", code));
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("order_id", "other"));
        assertFalse(app.videos.get(2).isAquired);

        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("order_id", code));
        assertTrue(app.videos.get(2).isAquired);
        // The payment method is recorded on the video along with the bought flag.
        assertEquals("Bold.Pay", app.videos.get(2).paidWith);
        // The bought video starts downloading by itself.
        await(() -> app.videos.get(2).isDownloaded);
        assertTrue(app.videos.get(2).isDownloaded);
    }
}
