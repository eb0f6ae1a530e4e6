package com.renvotra.boboiboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;
import com.lorvarel.bold.activities.StartBoldActivity;
import com.renvotra.boboiboy.AppApiAwait;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

import stubs.appapi.AppApiServer;

/** The videos screen against the app-API and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideosScreenTest.UnknownSizeDownloads.class)
public class VideosScreenTest {

    /** As on a device, a download's size reads -1 until it is known (Robolectric's manager says 0). */
    @Implements(DownloadManager.class)
    public static class UnknownSizeDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            shadowOf(request).setTotalSize(-1);
            return id;
        }
    }

    private AppApiServer server;
    private SubApplication app;

    @Before
    public void setUp() throws Exception {
        server = AppApiServer.start(0);
        server.pointSettings();
        app = (SubApplication) RuntimeEnvironment.getApplication();
        app.country = "MY";
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    static Button action(Activity screen, int position) {
        ListView list = list(screen);
        return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.bAction);
    }

    static void pullToRefresh(Activity screen) {
        View pull = screen.findViewById(R.id.swiperefresh);
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Lets the download the screen started finish in the download manager; returns its request. */
    static DownloadManager.Request finishDownload(Activity screen) throws Exception {
        DownloadManager manager = (DownloadManager) screen.getSystemService(Activity.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        AppApiAwait.until(() -> shadow.getRequestCount() == 1);
        DownloadManager.Request request = shadow.getRequest(1);
        shadowOf(request).setTotalSize(100);
        shadowOf(request).setBytesSoFar(100);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return request;
    }

    private ActivityVideos open() throws Exception {
        ActivityVideos screen = Robolectric.buildActivity(ActivityVideos.class).setup().get();
        AppApiAwait.until(() -> list(screen).getAdapter() != null && app.videos.stream().anyMatch(v -> InAppBillingService.PRICE.equals(v.Price)));
        return screen;
    }

    @Test
    public void listsRefreshesFiltersBuysUnpaidDownloadsAndPlays() throws Exception {
        ActivityVideos screen = open();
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
        AppApiAwait.until(() -> list(screen).getAdapter().getCount() == 4);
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
        assertEquals(3100, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        Activity store = Robolectric.buildActivity(BuyActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        shadowOf(screen).callOnActivityResult(3100, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertFalse(app.videos.get(1).isAquired);
        assertEquals("Beli", action(screen, 1).getText().toString());

        // A free video downloads, is remembered, and plays through the viewer.
        Button download = action(screen, 0);
        assertEquals(AppSettings.DOWNLOAD_TEXT, download.getText().toString());
        download.performClick();
        assertEquals(app.videos.get(0).URL, shadowOf(finishDownload(screen)).getUri().toString());
        AppApiAwait.until(() -> app.videos.get(0).isDownloaded);
        assertTrue(app.videoPaths.containsKey(app.videos.get(0).URL));
        Button watch = action(screen, 0);
        assertEquals("Tonton", watch.getText().toString());
        watch.performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/mp4", viewer.getType());
        assertEquals(app.videos.get(0).PreviewURL, viewer.getDataString());
    }

    @Test
    public void theServerListIsMergedWithTheStoredOne() throws Exception {
        Video bought = new com.google.gson.Gson().fromJson("{\"URL\":\"" + server.baseUrl() + "/files/video_my_3.mp4\"}", Video.class);
        bought.isAquired = true;
        bought.index = 2;
        Video gone = new com.google.gson.Gson().fromJson("{\"Title\":\"Old\",\"URL\":\"http://127.0.0.1/old.mp4\"}", Video.class);
        gone.index = 1;
        ArrayList<Video> stored = new ArrayList<>(List.of(bought, gone));
        java.io.File file = java.io.File.createTempFile("video", ".mp4");
        java.util.HashMap<String, String> files = new java.util.HashMap<>();
        files.put(server.baseUrl() + "/files/video_my_1.mp4", file.toURI().toString());
        files.put(server.baseUrl() + "/files/video_my_2.mp4", "file:///no/such/file.mp4");
        new AppHelper().saveObject(app, AppSettings.PREF_VIDEOS, stored, false, false, false);
        new AppHelper().saveObject(app, AppSettings.PREF_VIDEOS_FILES, files, false, false, false);

        open();
        AppApiAwait.until(() -> app.videos.size() == 4);
        assertEquals(List.of("Video 1", "Old", "Video 2", "Video 3"), titles(app.videos));
        for (int i = 0; i < 4; i++) {
            assertEquals(i, app.videos.get(i).index);
        }
        assertTrue(app.videos.get(3).isAquired);
        assertFalse(app.videos.get(2).isAquired);
        assertEquals(List.of(server.baseUrl() + "/files/video_my_1.mp4"), new ArrayList<>(app.videoPaths.keySet()));
        assertTrue(app.videos.get(0).isDownloaded);
        assertEquals(4, ((List<?>) new AppHelper().loadObject(app, AppSettings.PREF_VIDEOS, false)).size());
    }

    static List<String> titles(List<? extends com.renvotra.boboiboy.data.Content> items) {
        List<String> titles = new ArrayList<>();
        for (com.renvotra.boboiboy.data.Content item : items) {
            titles.add(item.Title);
        }
        return titles;
    }

    @Test
    public void boldPayResultMarksOnlyAPaidMatchingOrder() throws Exception {
        ActivityVideos screen = open();
        shadowOf((TelephonyManager) app.getSystemService(Activity.TELEPHONY_SERVICE)).setLine1Number("60123456789");
        screen.purchaseVideo(2);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(StartBoldActivity.class.getName(), started.intent.getComponent().getClassName());

        String code = app.videos.get(2).ContentCode;
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("order_id", code));
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("order_id", "other"));
        assertFalse(app.videos.get(2).isAquired);

        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("order_id", code));
        assertTrue(app.videos.get(2).isAquired);
        assertEquals("Bold.Pay", app.videos.get(2).paidWith);
        // The bought video starts downloading by itself.
        finishDownload(screen);
        AppApiAwait.until(() -> app.videos.get(2).isDownloaded);
        assertTrue(app.videos.get(2).isDownloaded);
    }
}
