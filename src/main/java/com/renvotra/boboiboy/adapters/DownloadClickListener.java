/*
 * Handles the action button of a wallpaper row and picks what to do from the button's current
 * text. The view label opens a wallpaper chooser for a downloaded item. The download label starts
 * a connectivity check whose PermissionCallback leads, through the storage permission, to
 * startDownload. The buy label hands the position to the activity. startDownload enqueues the file
 * with the platform DownloadManager and starts a DownloadProgressPoller thread, which reports back
 * through the same row holder.
 */
package com.renvotra.boboiboy.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.storage.MediaLauncher;

import java.io.File;

class DownloadClickListener implements View.OnClickListener {

    /**
     * position indexes the adapter's own list, which may be filtered; holder is the row that was
     * bound when this listener was made.
     */
    final WallpaperAdapter adapter;
    final int position;
    final WallpaperAdapter.ViewHolder holder;

    DownloadClickListener(WallpaperAdapter adapter, int position, WallpaperAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        // Dispatch goes by the displayed text, compared ignoring case, so getView and the progress
        // tasks must set exactly these labels; any other text does nothing.
        String action = ((Button) view).getText().toString();

        if (action.equalsIgnoreCase(adapter.viewLabel)) {
            // A row labelled for viewing whose item is not marked downloaded is only redrawn,
            // which lets getView pick the right button.
            if (adapter.wallpapers.get(position).isDownloaded) {
                (new MediaLauncher()).showWallpaperChooser(adapter.activity, adapter.getWallpaper(position));
            } else
                adapter.notifyDataSetChanged();
            return;
        }

        if (action.equalsIgnoreCase(AppSettings.DOWNLOAD_TEXT)) {
            (new AppHelper()).checkConnectivity(adapter.activity, new PermissionCallback(this));
            return;
        }

        if (action.equalsIgnoreCase("Beli")) {
            (adapter.activity).onBuyClicked(position);
            return;
        }

    }

    final void startDownload() {

        try {

            // Set before the views change, so a redraw during the download keeps showing the
            // progress bar.
            adapter.wallpapers.get(position).isDownloading = true; // Mark is downloading.

            holder.actionButton.setBackgroundResource(R.drawable.b_purple);
            holder.actionButton.setText(adapter.viewLabel);
            holder.actionButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(ProgressBar.VISIBLE);

            // Android Download Manager.
            if (adapter.activity.downloadManager == null)
                adapter.activity.downloadManager = (DownloadManager) adapter.activity.getSystemService(Context.DOWNLOAD_SERVICE);

            // The manager is created once and kept on the activity, where the poller and the
            // completion task also read it.
            Uri Download_Uri = Uri.parse(adapter.getWallpaper(position).URL);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            //Restrict the types of networks over which this download may proceed.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);

            request.setTitle("BoBoiBoy download...");
            request.setDescription(adapter.getWallpaper(position).Title);
            //Save downloads to the download directory
            String destination =
                    AppSettings.DOWNLOADS_FOLDER + AppSettings.WALLPAPERS_FOLDER
                            + adapter.getWallpaper(position).URL.split("/")[adapter.getWallpaper(position).URL.split("/").length - 1];
            // The relative destination ends with the last slash-separated part of the URL, e.g.
            // ".../walls/sea.jpg" gives "sea.jpg", and is placed after the downloads and
            // wallpapers folder constants, which are joined with no separator.
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/" + AppSettings.DOWNLOADS_FOLDER + AppSettings.WALLPAPERS_FOLDER);
            // The folder is created before the request is enqueued, so it exists when the manager
            // writes the file.
            if (!myDir.exists())
                myDir.mkdirs();
            destination = Environment.getExternalStorageDirectory().toString() + "/" + destination;
            request.setDestinationUri(Uri.fromFile(new File(destination))).allowScanningByMediaScanner();

            // enqueue returns the id that the poller filters its queries by.
            final long downloadId = adapter.activity.downloadManager.enqueue(request);

            // Polling runs off the UI thread because it sleeps between queries; its results come
            // back through runOnUiThread.
            Thread backgroundThread = new Thread(new DownloadProgressPoller(this, downloadId));
            backgroundThread.start();

        } catch (Exception e) {

            // Any failure while building or enqueueing clears the downloading mark, restores the
            // button and redraws the list.
            e.printStackTrace();
            (adapter.wallpapers.get(position)).isDownloading = false;
            holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }

}
