/*
 * Backs a list of downloadable media items, one row per content entry, with a button whose text
 * decides whether a tap opens the item or starts its download. getView picks each row's look from
 * the item's flags and price. A tap on the download label checks connectivity, then on newer
 * Android asks for storage permission, then queues the file with the system DownloadManager. A
 * background thread polls that download every second and posts progress and completion back to the
 * UI thread, where the flags are set on the application's shared contents list, which is then
 * saved along with a URL-to-file map. Rows are recycled, so each holder records the position it
 * currently shows, and the posted updates check it before touching views.
 */
package com.renvotra.boboiboy.adapters;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityFree;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Content;
import com.renvotra.boboiboy.data.Issue;
import com.renvotra.boboiboy.data.Ringtone;
import com.renvotra.boboiboy.data.Video;
import com.renvotra.boboiboy.data.Wallpaper;
import com.renvotra.boboiboy.network.ResultListener;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.storage.MediaLauncher;
import com.renvotra.boboiboy.subs.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The list held here is a working copy; the state that outlasts a refresh lives in the
 * application's contents, which download callbacks update by each item's index.
 */
public class MultimediaAdapter extends BaseAdapter {

    public ActivityFree activity;
    /**
     * Replaced wholesale on each notifyDataSetChanged, so code that must reach an item after a
     * refresh goes through the application's contents instead.
     */
    ArrayList<Content> contents;


    @Override
    public Object getItem(int i) {
        return getContentAt(i);
    }


    public MultimediaAdapter(ActivityFree activity, ArrayList<Content> contents) {
        this.activity = activity;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    /**
     * Reads the adapter's current copy; row positions index this copy, not the application's list.
     */
    public Content getContentAt(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list order
        // changes.
        return position;
    }


    @Override
    public void notifyDataSetChanged() {
        // Every refresh replaces the list with a fresh copy of the application's contents, so
        // the constructor's list is used only until the first refresh. addAll copies references,
        // so a flag set on a row's item is also set in the application's contents.
        contents = new ArrayList<>();
        contents.addAll(activity.getSubApplication().contents);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their views looked up into a holder stored as the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.row_multimedia, null);

            holder = new ViewHolder();

            holder.actionButton = (Button) convertView.findViewById(R.id.bAction);
            holder.previewButton = (Button) convertView.findViewById(R.id.bPreview);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivMediaThumb);
            holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder finalHolder = holder;
        // The download's polling thread writes into this holder only while it shows this row.
        holder.position = position;
        // All four controls start hidden because a recycled row still carries the previous item's
        // visibility; each branch below shows only what its state needs.
        holder.progressBar.setVisibility(View.GONE);
        holder.actionButton.setVisibility(View.GONE);
        holder.priceText.setVisibility(View.GONE);
        holder.previewButton.setVisibility(View.GONE);

        // Branches are tried in order: downloading, downloaded, paid and not yet acquired, then
        // everything else, so an item flagged both downloading and downloaded shows as
        // downloading.
        if (getContentAt(position).isDownloading) {
            holder.actionButton.setBackgroundResource(R.drawable.b_purple);
            holder.actionButton.setText(getActionLabel(getContentAt(position).ContentType));
            holder.actionButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(getContentAt(position).downloadProgress);

        } else if (contents.get(position).isDownloaded) {

            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.b_purple);
            holder.actionButton.setText(getActionLabel(getContentAt(position).ContentType));
            holder.progressBar.setVisibility(View.INVISIBLE);

        } else if (getContentAt(position).Price != null
                && !getContentAt(position).Price.equalsIgnoreCase("0")
                && !getContentAt(position).Price.equalsIgnoreCase("0.0")
                && !getContentAt(position).Price.equalsIgnoreCase("0.00")
                && getContentAt(position).ContentCode != null && !contents.get(position).isAquired) {
            // Paid items get the purchase label, which onClick matches neither as an action label
            // nor as the download text, so tapping it does nothing in this adapter. A price of
            // "0", "0.0" or "0.00" counts as free, while other spellings such as "0.000" reach
            // this branch.
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.b_orange);
            holder.actionButton.setText("Beli");

            // A numeric price such as "1.99" parses and leaves the price text empty; one that
            // fails to parse, such as a value with a currency prefix, is shown as written.
            try {
                Float.parseFloat(getContentAt(position).Price);
                holder.priceText.setText("");
            } catch (Exception e) {
                holder.priceText.setText(getContentAt(position).Price);
            }
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {

            // Free or already acquired items get the download button; the label under it prefers
            // the subscription text, then the bought text for an acquired item with a nonzero
            // price, else the free text.
            holder.actionButton.setBackgroundResource(R.drawable.b_green);
            holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);
            if (contents.get(position).isAquiredBySubscription) {
                holder.priceText.setText("TELAH DILANGGAN");
            } else if (contents.get(position).isAquired && contents.get(position).Price != null
                    && !contents.get(position).Price.equalsIgnoreCase("0")
                    && !contents.get(position).Price.equalsIgnoreCase("0.0")
                    && !contents.get(position).Price.equalsIgnoreCase("0.00")) {
                holder.priceText.setText("TELAH DIBELI");
            } else {
                holder.priceText.setText("PERCUMA");
            }
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.VISIBLE);



        }



        // Once the image arrives the view's background is cleared; the holder is captured as
        // finalHolder because the anonymous target needs a final reference.
        Glide.with(activity).load(getContentAt(position).ThumbnailURL).placeholder(R.drawable.placeholder).centerCrop().crossFade().into(new GlideDrawableImageViewTarget(holder.thumbnail) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                finalHolder.thumbnail.setBackground(null);
            }
        });
        // The optional notification goes on a second line of the title.
        holder.titleText.setText(getContentAt(position).Title
                + (getContentAt(position).Notification != null
                ? "\n" + getContentAt(position).Notification
                : ""));

        // A new listener per bind carries this position and holder, which the download chain later
        // compares against holder.position.
        holder.actionButton.setOnClickListener(new RowClickListener(this, position, holder));

        // The flag is cleared before the click so the next bind does not start a second download,
        // and the text is forced to the download label because onClick dispatches on the button's
        // text.
        if (contents.get(position).triggerAutoDownload) {
            contents.get(position).triggerAutoDownload = false;
            holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);
            holder.actionButton.performClick();
        }
        return convertView;
    }

    /**
     * Per-row view cache kept in the row's tag; position is rewritten on every bind.
     */
    class ViewHolder {

        Button actionButton;
        Button previewButton;
        ImageView thumbnail;
        TextView titleText, priceText;
        ProgressBar progressBar;
        int position;

        private ViewHolder() {
        }
    }

    /**
     * Carries one row's position and holder through the connectivity check, the permission request
     * and the download start.
     */
    class RowClickListener implements View.OnClickListener {

        final MultimediaAdapter adapter;
        final int position;
        final ViewHolder holder;

        RowClickListener(MultimediaAdapter adapter, int position, ViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The action is chosen by the button's current label, not by the item's flags, so the
            // label each getView branch sets decides what a tap does.
            String action = ((Button) v).getText().toString();

            if (action.equalsIgnoreCase(adapter.getActionLabel(adapter.getContentAt(position).ContentType))) {
                //READ AND "LAUNCH"
                if (adapter.contents.get(position).isDownloaded) {
                    adapter.openContent(adapter.activity, adapter.getContentAt(position));
                } else {
                    // The action label is also set while a download runs, so a tap during a
                    // download only refreshes the rows.
                    adapter.notifyDataSetChanged();
                }
            } else if (action.equalsIgnoreCase(AppSettings.DOWNLOAD_TEXT)) {
                //DOWNLOAD
                new AppHelper().checkConnectivity(adapter.activity, new DownloadResultHandler(this));
            }

        }

        /**
         * Marks the item as downloading and switches the row to its progress bar before the
         * request is built, so a failure below must undo both; the catch does so for any
         * exception, from a null or unparsable URL to a failed enqueue, and refreshes the list.
         */
        final void startDownload() {
            try {

                adapter.contents.get(position).isDownloading = true;

                holder.actionButton.setBackgroundResource(R.drawable.b_purple);
                holder.actionButton.setText(adapter.getActionLabel(adapter.getContentAt(position).ContentType));
                holder.actionButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);


                // One DownloadManager is created lazily and kept on the activity, shared by every
                // row and by the polling threads.
                if (adapter.activity.downloadManager == null) {
                    adapter.activity.downloadManager = (DownloadManager) adapter.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                }
                Uri uri = Uri.parse(adapter.getContentAt(position).URL);
                DownloadManager.Request request = new DownloadManager.Request(
                        uri);

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Mobile and Wi-Fi are both allowed but roaming is not, so a download may wait
                // while the device roams.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(false);
                request.setTitle("BoBoiBoy download...");
                request.setDescription(adapter.getContentAt(position).Title);

                // The destination is the external storage root, the downloads folder, the type's
                // folder, then the last URL segment; a URL ending in "/media/clip.mp4" gives a
                // file named "clip.mp4". For a URL ending in a slash, split drops the trailing
                // empty string, so the segment before it is used.
                String subFolder = AppSettings.DOWNLOADS_FOLDER
                        + AppSettings.getFolderForType(adapter.getContentAt(position).ContentType)
                        + adapter.getContentAt(position).URL.split("/")[adapter.getContentAt(position).URL.split("/").length - 1];
                String filePath = Environment.getExternalStorageDirectory().toString() + "/" + AppSettings.DOWNLOADS_FOLDER
                        + AppSettings.getFolderForType(adapter.getContentAt(position).ContentType);

                // The folder path mirrors the destination without the file name and is created up
                // front so the file's parent directory exists.
                File folder = new File(filePath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String impFilePath = Environment.getExternalStorageDirectory().toString() + "/" + subFolder;


                request.setDestinationUri(Uri.fromFile(new File(impFilePath)));

                request.allowScanningByMediaScanner();
                // The returned id is the only link between this row and the queued download; the
                // polling thread queries by it.
                long downloadID = adapter.activity.downloadManager.enqueue(request);
                //keep track of the thing and show progress
                Runnable runnable = new DownloadProgressRunnable(this, downloadID);
                Thread thread = new Thread(runnable);
                // Each started download gets its own polling thread.
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
                adapter.contents.get(position).isDownloading = false;
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Receives the connectivity check result; on success it obtains storage permission where the
     * platform requires it before starting the download.
     */
    class DownloadResultHandler implements ResultListener {

        final RowClickListener rowClickListener;

        DownloadResultHandler(RowClickListener rowClickListener) {
            this.rowClickListener = rowClickListener;
        }


        @Override
        public void onResult(Object result) {

            // Below Android 6.0 storage permission is granted at install time, so the download
            // starts directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                rowClickListener.startDownload();
            } else {

                // If permission is missing the download waits for the permission callback;
                // otherwise it starts at once.
                if (!com.permission.helper.PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    com.permission.helper.PermissionHelper.requestPermissions(new PermissionResultListener(this), 69, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    rowClickListener.startDownload();
                }
            }
        }

        @Override
        public void onError(Object error) {
            // The error is expected to be a Message whose obj carries the text to show; any other
            // type fails the cast.
            AlertDialog.Builder builder = new AlertDialog.Builder(rowClickListener.adapter.activity);
            builder.setTitle("Oops!");
            builder.setMessage(((Message) error).obj + "");
            // Retry replays a tap on the row's button, so it redoes whatever the current label
            // selects, normally the connectivity check again.
            builder.setPositiveButton(AppSettings.RETRY_TEXT, new RetryClickListener(this));
            builder.setNegativeButton(AppSettings.CANCEL_TEXT, new DismissClickListener(this));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.show();
        }

        class RetryClickListener implements DialogInterface.OnClickListener {

            final DownloadResultHandler handler;

            RetryClickListener(DownloadResultHandler handler) {
                this.handler = handler;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.rowClickListener.holder.actionButton.performClick();
            }
        }

        class DismissClickListener implements DialogInterface.OnClickListener {

            final DownloadResultHandler handler;

            DismissClickListener(DownloadResultHandler handler) {
                this.handler = handler;
            }

            /**
             * Nothing to do here: the dialog dismisses itself when a button is pressed.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }

        class PermissionResultListener implements com.permission.helper.PermissionListener {

            final DownloadResultHandler handler;

            PermissionResultListener(DownloadResultHandler handler) {
                this.handler = handler;
            }

            @Override
            public void onPermissionResult(com.permission.helper.PermissionResult result) {
                // Only the first requested permission is checked; on denial the row is left as it
                // was and no download starts.
                if (result.isGranted(result.getPermissions()[0])) {
                    handler.rowClickListener.startDownload();
                }
            }
        }
    }


    /**
     * Polls one download once per second until it succeeds, fails or disappears, and forwards each
     * reading to the UI thread.
     */
    class DownloadProgressRunnable implements Runnable {

        final RowClickListener rowClick;
        final long downloadId;

        DownloadProgressRunnable(RowClickListener rowClick, long downloadId) {
            this.rowClick = rowClick;
            this.downloadId = downloadId;
        }


        @Override
        public void run() {
            boolean run = true;
            // The item's index is read once at the start. Completion then updates the application's contents by
            // that index, not by the row position, since the adapter's list may have been replaced
            // by then.
            int tempIndex = rowClick.adapter.getContentAt(rowClick.position).index;
            while (run) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = rowClick.adapter.activity.downloadManager.query(query);
                // A failed download, or one removed from the notification (no row), ends the loop
                // and gives the row its button back.
                if (!c.moveToFirst() || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    c.close();
                    rowClick.adapter.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rowClick.adapter.activity.getSubApplication().contents.get(tempIndex).isDownloading = false;
                            rowClick.adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
                int sizeIndex = c.getInt(c
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int size = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // On success the loop ends after this pass; completion is posted before this
                // pass's progress update, so the UI thread handles completion first.
                if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    run = false;
                    rowClick.adapter.activity.runOnUiThread(new DownloadCompleteRunnable(this, tempIndex));
                }

                // Progress is a whole percentage computed in long so large files do not overflow:
                // 30,000,000 bytes times 100 is past the int range, and 30,000,000 of 60,000,000
                // gives 50.
                final int downloadProgress = (int) ((sizeIndex * 100l) / size);
                rowClick.adapter.activity.runOnUiThread(new ProgressUpdateRunnable(this, downloadProgress));
                c.close();

                try {
                    // One-second interval between queries; after success the thread still sleeps
                    // once before the loop exits, and an interrupt is only printed, not treated as
                    // a stop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Applies one progress reading to the row on the UI thread.
     */
    class ProgressUpdateRunnable implements Runnable {

        final DownloadProgressRunnable progress;
        final int downloadProgress;

        ProgressUpdateRunnable(DownloadProgressRunnable progress, int downloadProgress) {
            this.progress = progress;
            this.downloadProgress = downloadProgress;
        }

        @Override
        public void run() {
            // A row recycled for another item is left alone.
            if (progress.rowClick.holder.position != progress.rowClick.position) {
                return;
            }
            // Below 99 the row is forced back into its downloading look, which also restores it if
            // a rebind showed something else. At 99 or above only the bar moves, so the final 100
            // posted right after completion does not hide the button completion just showed.
            if (downloadProgress < 99) {
                progress.rowClick.holder.actionButton.setBackgroundResource(R.drawable.b_purple);
                progress.rowClick.holder.actionButton.setText(progress.rowClick.adapter.getActionLabel(progress.rowClick.adapter.getContentAt(progress.rowClick.position).ContentType));
                progress.rowClick.holder.actionButton.setVisibility(View.GONE);
                progress.rowClick.holder.progressBar.setVisibility(View.VISIBLE);
            }
            progress.rowClick.holder.progressBar.setProgress(downloadProgress);

        }
    }

    /**
     * Marks the item finished, records where the file went and saves both to storage, all on the
     * UI thread.
     */
    class DownloadCompleteRunnable implements Runnable {

        final DownloadProgressRunnable progress;
        final int tempIndex;

        DownloadCompleteRunnable(DownloadProgressRunnable progress, int tempIndex) {
            this.progress = progress;
            this.tempIndex = tempIndex;
        }

        @Override
        public void run() {
            // Flags are set on the application's shared contents. The later notifyDataSetChanged copies it
            // again so every row reflects them.
            progress.rowClick.adapter.activity.getSubApplication().contents.get(tempIndex).isDownloading = false;
            progress.rowClick.adapter.activity.getSubApplication().contents.get(tempIndex).isDownloaded = true;
            // A row recycled for another item is left alone.
            if (progress.rowClick.holder.position == progress.rowClick.position) {
                progress.rowClick.holder.actionButton.setBackgroundResource(R.drawable.b_purple);
                progress.rowClick.holder.actionButton.setText(progress.rowClick.adapter.getActionLabel(progress.rowClick.adapter.getContentAt(progress.rowClick.position).ContentType));
                progress.rowClick.holder.actionButton.setVisibility(View.VISIBLE);
                progress.rowClick.holder.progressBar.setVisibility(View.INVISIBLE);
            }

            // Maps the item's source URL to the URI of the file DownloadManager wrote, using the
            // same id the poller queried.
            progress.rowClick.adapter.activity.getSubApplication().imageCache.put(
                    progress.rowClick.adapter.activity.getSubApplication().contents.get(tempIndex).URL,
                    progress.rowClick.adapter.activity.downloadManager.getUriForDownloadedFile(progress.downloadId).toString());

            // The refresh comes after the flags are set so the copied list carries them to every
            // row.
            progress.rowClick.adapter.notifyDataSetChanged();

            // Both the contents list and the URL-to-file map are saved after each completed
            // download.
            new AppHelper().saveObject(progress.rowClick.adapter.activity,
                    AppSettings.PREF_FREE,
                    progress.rowClick.adapter.activity.getSubApplication().contents,
                    false, true, false);
            new AppHelper().saveObject(progress.rowClick.adapter.activity,
                    AppSettings.PREF_FREE_FILES,
                    progress.rowClick.adapter.activity.getSubApplication().imageCache,
                    false, true, false);
        }
    }


    /**
     * Builds a type-specific object from the content and hands it to MediaLauncher; any type other
     * than these four is ignored.
     */
    final void openContent(BaseActivity activity, Content content) {
        switch (content.ContentType) {
            case "Comic":
                new MediaLauncher().openIssueInReader(activity, Issue.getObjectFromContent(content));
                break;
            case "Wallpaper":
                new MediaLauncher().showWallpaperChooser(activity, Wallpaper.getObjectFromContent(content));
                break;
            case "Ringtone":
                new MediaLauncher().playRingtoneFromSubs(activity,Ringtone.getObjectFromContent(content) );
                break;
            case "Video":
                new MediaLauncher().playVideoFromSubs(activity,Video.getObjectFromContent(content) );
                break;
        }
    }

    /**
     * Gives the per-type label that marks a row as ready to open; unknown types get the same label
     * as Video, and a null type throws NullPointerException from the string switch.
     */
    private String getActionLabel(String contentType) {
        switch (contentType) {
            case "Comic":
                return "Baca";
            case "Wallpaper":
                return "Lihat";
            case "Ringtone":
                return "Dengar";
            case "Video":
                return "Tonton";
        }
        return "Tonton";
    }
}
