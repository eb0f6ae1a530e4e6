/*
 * Background loop that follows one DownloadManager download by id and reports to the UI thread.
 * Each second it queries the download's row and posts a DownloadProgressTask with the percentage;
 * on success it also posts a DownloadCompleteTask. A missing row or a failed status clears the
 * downloading mark instead and ends the loop.
 */
package com.renvotra.boboiboy.adapters;

import android.app.DownloadManager;
import android.database.Cursor;

class DownloadProgressPoller implements Runnable {

    final DownloadClickListener clickListener;
    final long downloadId;
    /**
     * Set at the start of run from the wallpaper's index field; the UI tasks compare it with the
     * row holder's index.
     */
    int index;

    DownloadProgressPoller(DownloadClickListener o, long l) {
        clickListener = o;
        downloadId = l;
    }

    @Override
    public void run() {

        index = clickListener.adapter.getWallpaper(clickListener.position).index;
        boolean downloading = true;
        // Poll the download once per second until it succeeds, fails or is removed.
        while (downloading) {

            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);
            Cursor cursor = clickListener.adapter.activity.downloadManager.query(q);
            // A failed download, or one removed from the notification (no row), ends the loop and
            // gives the row its button back.
            if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                cursor.close();
                clickListener.adapter.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clickListener.adapter.activity.getSubApplication().wallpapers.get(index).isDownloading = false;
                        clickListener.adapter.notifyDataSetChanged();
                    }
                });
                break;
            }

            int bytes_downloaded = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            // On success the completion task is posted before the final progress task, and posted
            // runnables run in order, so the button the completion shows stays visible when the
            // later progress of 100 arrives.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                downloading = false;
                clickListener.adapter.activity.runOnUiThread(new DownloadCompleteTask(this, index));
            }

            // The multiplication is done as a long so large sizes do not overflow int, e.g.
            // 1,500,000 of 3,000,000 bytes gives 50.
            final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);

            clickListener.adapter.activity.runOnUiThread(new DownloadProgressTask(this, dl_progress));

            cursor.close();
            // An interrupt is printed and polling continues.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
