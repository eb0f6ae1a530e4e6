// Stands in for Android's download service: the platform's download provider (authority
// "downloads") that DownloadManager hands each request to and asks about it. It keeps the requests
// in a table, fetches each request's URI into its destination on a thread of its own, reports status,
// bytes so far and total size through DownloadManager's query, sends ACTION_DOWNLOAD_COMPLETE when a
// download ends, and answers content://downloads/all_downloads/<id> with the file's path (_data).
// Under Robolectric, src/test/java/stubs/DeviceServices.java puts it in place for every run.
package stubs.downloads;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadProvider extends ContentProvider {

    // The platform's own status codes, which DownloadManager translates into its STATUS_* values.
    private static final int STATUS_RUNNING = 192;
    private static final int STATUS_SUCCESS = 200;
    private static final int STATUS_HTTP_DATA_ERROR = 495;

    private static final String[] REQUEST_COLUMNS = {"uri", "hint", "title", "description", "mimetype", "destination", "is_visible_in_downloads_ui"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, hint TEXT, _data TEXT,"
                + " title TEXT, description TEXT, mimetype TEXT, destination INTEGER, is_visible_in_downloads_ui INTEGER DEFAULT 1,"
                + " status INTEGER DEFAULT 190, total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0,"
                + " lastmod INTEGER, deleted INTEGER DEFAULT 0)");
        // The column names DownloadManager's query asks for.
        db.execSQL("CREATE VIEW download_columns AS SELECT *, _data AS local_filename, mimetype AS media_type,"
                + " total_bytes AS total_size, lastmod AS last_modified_timestamp, current_bytes AS bytes_so_far,"
                + " NULL AS mediaprovider_uri, 0 AS allow_write, NULL AS local_uri, NULL AS reason FROM downloads");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        for (String column : REQUEST_COLUMNS) {
            if (values.containsKey(column)) row.put(column, values.getAsString(column));
        }
        // The destination comes as a file:// URI in the hint.
        row.put("_data", Uri.parse(values.getAsString("hint")).getPath());
        row.put("lastmod", System.currentTimeMillis());
        long id = db.insert("downloads", null, row);
        new Thread(() -> fetch(id, row.getAsString("uri"), row.getAsString("_data"), values.getAsString("notificationpackage"))).start();
        return ContentUris.withAppendedId(uri, id);
    }

    private void fetch(long id, String from, String to, String notifyPackage) {
        int status;
        long done = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
            status = connection.getResponseCode();
            if (status == STATUS_SUCCESS) {
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(to)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        progress(id, STATUS_RUNNING, total, done);
                    }
                }
            }
        } catch (IOException e) {
            status = STATUS_HTTP_DATA_ERROR;
        }
        progress(id, status, done, done);
        getContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(notifyPackage).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private void progress(long id, int status, long total, long done) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("total_bytes", total);
        values.put("current_bytes", done);
        values.put("lastmod", System.currentTimeMillis());
        // Neither this write nor the insert notifies any content observer, while the platform
        // provider notifies observers of its download URIs whenever a row changes.
        db.update("downloads", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // .../all_downloads/<id> and .../my_downloads/<id> name one download.
        if (uri.getPathSegments().size() > 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        // Every caller sees every row here, whereas the platform provider limits my_downloads to
        // the calling app's own downloads.
        return db.query("download_columns", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the platform provider answers with a MIME type for its download URIs.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and gives 0, unlike the platform provider, which updates the matching
        // downloads.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and gives 0, unlike the platform provider, which deletes the matching
        // downloads.
        return 0;
    }
}
