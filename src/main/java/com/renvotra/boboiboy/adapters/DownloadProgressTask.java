/*
 * Applies one progress reading to a wallpaper row on the UI thread, but only while the row's
 * holder still shows the polled wallpaper.
 */
package com.renvotra.boboiboy.adapters;

import android.view.View;
import android.widget.ProgressBar;

import com.renvotra.boboiboy.R;

class DownloadProgressTask implements Runnable {

    final DownloadProgressPoller poller;
    final int progress;

    DownloadProgressTask(DownloadProgressPoller o, int i) {
        poller = o;
        progress = i;
    }

    @Override
    public void run() {
        // A row recycled for another wallpaper is left alone.
        if (poller.clickListener.holder.index != poller.index)
            return;
        // Below 99 the button is hidden and the bar shown, e.g. 42 gives a bar at 42; at 99 or
        // more only the value changes, so the button shown by DownloadCompleteTask is not hidden
        // again.
        if (progress<99) {
            poller.clickListener.holder.actionButton.setBackgroundResource(R.drawable.b_purple);
            poller.clickListener.holder.actionButton.setText(poller.clickListener.adapter.viewLabel);
            poller.clickListener.holder.actionButton.setVisibility(View.GONE);
            poller.clickListener.holder.progressBar.setVisibility(ProgressBar.VISIBLE);
        }
        poller.clickListener.holder.progressBar.setProgress(progress);
    }

}
