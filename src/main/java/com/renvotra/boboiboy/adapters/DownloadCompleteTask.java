/*
 * Runs on the UI thread once the poller sees a successful download. It marks the wallpaper
 * downloaded and updates the row only while that row still shows the same wallpaper. It then
 * records the downloaded file's URI against the wallpaper's URL, redraws the list and saves both
 * the wallpaper list and the URL-to-file map with AppHelper.
 */
package com.renvotra.boboiboy.adapters;

import android.view.View;
import android.widget.ProgressBar;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.storage.AppHelper;

class DownloadCompleteTask implements Runnable {

    final DownloadProgressPoller poller;
    /**
     * The wallpaper's index field, used here as a position in the application's full list.
     */
    final int index;

    DownloadCompleteTask(DownloadProgressPoller o, int i) {
        poller = o;
        index = i;
    }

    @Override
    public void run() {
        // The flags are set on the application's list, which notifyDataSetChanged copies into the
        // adapter, so they survive the redraw.
        poller.clickListener.adapter.activity.getSubApplication().wallpapers.get(index).isDownloading = false;
        poller.clickListener.adapter.activity.getSubApplication().wallpapers.get(index).isDownloaded = true;
        // A row recycled for another wallpaper is left alone.
        if (poller.clickListener.holder.index == index) {
            poller.clickListener.holder.actionButton.setBackgroundResource(R.drawable.b_purple);
            poller.clickListener.holder.actionButton.setText(poller.clickListener.adapter.viewLabel);
            poller.clickListener.holder.actionButton.setVisibility(View.VISIBLE);
            poller.clickListener.holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
        }

        // The map is keyed by the wallpaper's source URL and holds the local file URI as a string.
        poller.clickListener.adapter.activity.getSubApplication().downloadInfo.put(
                poller.clickListener.adapter.activity.getSubApplication().wallpapers.get(index).URL,
                poller.clickListener.adapter.activity.downloadManager.getUriForDownloadedFile(poller.downloadId).toString());
        poller.clickListener.adapter.notifyDataSetChanged();
        (new AppHelper()).saveObject(poller.clickListener.adapter.activity,
                AppSettings.PREF_WALLPAPERS, poller.clickListener.adapter.activity.getSubApplication().wallpapers, false, true, false);

        (new AppHelper()).saveObject(poller.clickListener.adapter.activity,
                AppSettings.PREF_WALLPAPERS_FILES, poller.clickListener.adapter.activity.getSubApplication().downloadInfo, false, true, false);
    }

}
