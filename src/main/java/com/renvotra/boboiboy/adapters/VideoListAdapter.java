/*
 * Backs the video list in ActivityVideos with rows that show a buy button, a download button with
 * a free or owned label, a progress bar or a watch button, chosen from each video's flags.
 * notifyDataSetChanged rebuilds the shown list from the sub-application's videos, and getView
 * binds recycled rows through a ViewHolder. Tapping the action button dispatches on its current
 * label: watch plays the file, download checks connectivity and storage permission before
 * enqueuing with DownloadManager, and buy hands off to the activity. A thread polls each download
 * once a second and posts progress and completion to the UI thread, where the shared video entry
 * is marked downloaded, its file URI recorded and both lists saved.
 */
package com.renvotra.boboiboy.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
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
import com.renvotra.boboiboy.activities.ActivityVideos;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Video;
import com.renvotra.boboiboy.network.ResultListener;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.storage.MediaLauncher;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter listing videos with their buy, download and watch actions.
 */

public class VideoListAdapter extends BaseAdapter {
    /**
     * The list currently shown. Each notifyDataSetChanged replaces it with a new list, so adapter
     * positions refer to that copy, while its entries are the same Video objects held in the
     * sub-application list.
     */
    ArrayList<Video> videos;
    /**
     * Returns the same Video as getVideo, typed as Object for the base adapter.
     */
    public Object getItem(int position) {
        return getVideo(position);
    }

    /**
     * The context.
     */
    public ActivityVideos activity;
    /**
     * Marks the watch state. The click handler compares the button text against this value to pick
     * the watch branch, so changing it changes both what is shown and which action runs.
     */
    String watchLabel = "Tonton";


    /**
     * The list passed here is shown only until the first notifyDataSetChanged swaps in a list
     * built from the sub-application.
     */
    public VideoListAdapter(ActivityVideos activity, ArrayList<Video> object_list) {
        this.activity = activity;
        this.videos = object_list;
    }

    public int getCount() {
        return this.videos.size();
    }

    public Video getVideo(int position) {
        return this.videos.get(position);
    }

    /**
     * The id is just the position, so after filtering the same id can name a different video.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one row's views so a recycled row skips the lookups; index holds the Video.index of
     * the video last bound to the row.
     */
    class ViewHolder {
        TextView priceView, titleView, featuredView;
        ImageView thumbnail;
        Button actionButton, previewButton;
        ProgressBar progressBar;
        int index;

        private ViewHolder() {}
    }

    /**
     * Rebuilds the shown list from the sub-application's video list before refreshing. With the
     * filter on, only acquired videos are kept. With no source list, it returns early and the
     * views are not refreshed at all.
     */
    @Override
    public void notifyDataSetChanged() {

        if (activity.getSubApplication().videos == null)
            return;
        //Simple filter check :)
        if(activity.filterEnabled.get()) {
            // Example: sub-application videos A (acquired), B and C (acquired) give the shown list
            // [A, C], so position 1 now means C.
            ArrayList<Video> videoList = new ArrayList<>();
            for (int i = 0; i < activity.getSubApplication().videos.size(); i++) {
                if (activity.getSubApplication().videos.get(i).isAquired)
                    videoList.add(activity.getSubApplication().videos.get(i));
            }
            // The field gets a new list instead of being cleared in place, so the list handed to
            // the constructor is never modified here.
            videos = new ArrayList<>();
            videos.addAll(videoList);
            videoList.clear();
        }
        else {
            videos = new ArrayList<>();
            videos.addAll(activity.getSubApplication().videos);
        }

        // The base class tells the list to redraw only after the swap, so getView reads the new
        // list.
        super.notifyDataSetChanged();
    }
    /**
     * Repeats: shrink to half size, grow back, then start again. Both legs use the 500 ms duration
     * set on the view's animator, so one cycle takes about a second. The loop ends at the start of
     * the first cycle after the activity reports it is stopped, or when the row is rebound to a
     * video that is not featured.
     */
    public void animateFeatured(final View view){
        // Checked only at the start of a cycle, so a cycle already running still plays to its end.
        if(activity.isStopped){
            return;
        }
        Log.d("Tools.java","featuredAnimation call.");
        // Each leg's end action starts the next leg, so the loop is driven by animation callbacks
        // rather than growing the call stack.
        view.animate().setDuration(500).scaleX(0.5f).scaleY(0.5f).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animateFeatured(view);
                    }
                });
            }
        });
    }
    /**
     * Binds one row in a fixed order: clear the state views, pick one of four states, load the
     * thumbnail and title, attach the click listeners, maybe start an automatic download, then set
     * up the featured label.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated and its views cached in the tag; a recycled row takes its holder
        // back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_multimedia, null);

            holder = new ViewHolder();

            holder.actionButton = (Button) convertView.findViewById(R.id.bAction);
            holder.previewButton = (Button) convertView.findViewById(R.id.bPreview);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivMediaThumb);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.featuredView = (TextView) convertView.findViewById(R.id.tvFeatured);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The download's polling thread writes into this holder only while it shows the same video.
        holder.index = getVideo(position).index;
        // All three state views are hidden first so a recycled row drops the previous video's
        // state; each branch below shows only what it needs.
        holder.progressBar.setVisibility(View.GONE);
        holder.actionButton.setVisibility(View.GONE);
        holder.priceView.setVisibility(View.GONE);


        // The checks run in order of precedence: downloading, then downloaded, then paid and not
        // acquired, else free or owned. A video flagged both downloading and downloaded shows the
        // progress bar.
        if(getVideo(position).isDownloading) {
            holder.actionButton.setBackgroundResource(R.drawable.b_purple);
            holder.actionButton.setText(watchLabel);
            holder.actionButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);

            // Restores the bar from the progress stored on the Video when the row is rebound
            // mid-download.
            holder.progressBar.setProgress(getVideo(position).downloadProgress);
        }
        else if(videos.get(position).isDownloaded) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.b_purple);
            holder.actionButton.setText(watchLabel);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
        else if (getVideo(position).Price != null && !getVideo(position).Price.equalsIgnoreCase("0") && !getVideo(position).Price.equalsIgnoreCase("0.0") && !getVideo(position).Price.equalsIgnoreCase("0.00") && (getVideo(position).ContentCode != null) && (!videos.get(position).isAquired)) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.b_orange);
            holder.actionButton.setText("Beli");
            try{
                // A numeric price such as "1.99" parses, so the price text stays hidden and only
                // the buy button shows; a price with letters in it fails to parse and is shown as
                // written.
                Float.parseFloat(getVideo(position).Price);
                holder.priceView.setText("");
                holder.priceView.setVisibility(View.GONE);
            }
            catch(Exception e){
                holder.priceView.setText(getVideo(position).Price);
                holder.priceView.setVisibility(View.VISIBLE);
            }
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
        else {
            // Free or already owned: a green download button plus a label, with the subscription
            // text taking precedence over the bought text.
            holder.actionButton.setBackgroundResource(R.drawable.b_green);
            holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);
            if(videos.get(position).isAquiredBySubscription){
                holder.priceView.setText("TELAH DILANGGAN");
            }
            else {
                // The same non-zero price test as above, so an acquired video priced "0" still
                // gets the free label.
                if (videos.get(position).isAquired && videos.get(position).Price!=null && !videos.get(position).Price.equalsIgnoreCase("0") && !videos.get(position).Price.equalsIgnoreCase("0.0") && !videos.get(position).Price.equalsIgnoreCase("0.00")) {
                    holder.priceView.setText("TELAH DIBELI");
                } else {
                    holder.priceView.setText("PERCUMA");
                }
            }
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
        }


        // The anonymous Glide target needs a final reference to the holder.
        final ViewHolder thumbHolder = holder;
        /** Glide **/
        Glide.with(activity).load(getVideo(position).ThumbnailURL).placeholder(R.drawable.placeholder).centerCrop().crossFade().into(new GlideDrawableImageViewTarget(holder.thumbnail) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                // Once the image is set, the ImageView's background is cleared so it no longer
                // shows behind the thumbnail.
                thumbHolder.thumbnail.setBackground(null);
            }
        });

        // A non-null Notification is appended on a second line under the title.
        holder.titleView.setText(getVideo(position).Title + (getVideo(position).Notification!=null ? "\n"+getVideo(position).Notification : ""));

        // Preview plays the video whatever its download state; any exception is printed and
        // otherwise ignored.
        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new MediaLauncher().playVideo(activity,getVideo(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A new listener is attached on each bind, capturing this bind's position and holder.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The action depends only on the button's current text, compared ignoring case, so
                // the text each state branch sets decides what a tap does.
                String buttonLabel = ((Button)v).getText().toString();
                if(buttonLabel.equalsIgnoreCase(watchLabel)){
                    if(videos.get(position).isDownloaded){
                        new MediaLauncher().playVideo(activity,getVideo(position));
                    }
                    else{
                        // Not downloaded yet: only refreshes, so the row is rebound from the
                        // video's current flags.
                        notifyDataSetChanged();
                    }
                }
                else if(buttonLabel.equalsIgnoreCase(AppSettings.DOWNLOAD_TEXT)){
                    // Connectivity is checked first; a result starts the download path, an error
                    // shows a retry dialog.
                    new AppHelper().checkConnectivity(activity, new ResultListener() {
                        @Override
                        public void onResult(Object result) {

                            //Check if marshmallow and above.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                                // Below Marshmallow the storage permission is granted at install,
                                // so no runtime check is made.
                                startDownload();
                            }
                            else {
                                if (com.permission.helper.PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                    startDownload();

                                } else {
                                    // The download starts only if the first returned permission is
                                    // granted; a denial leaves the row as it is.
                                    com.permission.helper.PermissionHelper.requestPermissions(new com.permission.helper.PermissionListener() {
                                        @Override
                                        public void onPermissionResult(com.permission.helper.PermissionResult permissionResult) {

                                            if (permissionResult.isGranted(permissionResult.getPermissions()[0])) {//For a single permission result

                                                startDownload();
                                            }
                                        }
                                    }, 69, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                            }
                        }
                        @Override
                        public void onError(Object errorMessage) {
                            AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
                            alertBox.setTitle("Oops!");
                            // The error object is cast to android.os.Message and its obj becomes
                            // the dialog text, printed as "null" when obj is null.
                            alertBox.setMessage("" + ((Message) errorMessage).obj);
                            alertBox.setPositiveButton(AppSettings.RETRY_TEXT, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry clicks the same button again, rerunning the label
                                    // dispatch and the connectivity check.
                                    holder.actionButton.performClick();
                                }
                            });
                            alertBox.setNegativeButton(AppSettings.CANCEL_TEXT, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertBox.setIcon(R.mipmap.ic_launcher);
                            alertBox.show();
                        }
                    });
                }
                else if(buttonLabel.equalsIgnoreCase("Beli")) {
                    // Hands over the position in this adapter's list, which may be the filtered
                    // one.
                    activity.purchaseVideo(position);
                }
            }

            // Marks the video and switches the row to the progress bar before enqueuing, so a
            // rebind while the request is set up already shows the downloading state.
            void startDownload() {
                try {

                    videos.get(position).isDownloading = true;
                    //Set UI.
                    holder.actionButton.setBackgroundResource(R.drawable.b_purple);
                    holder.actionButton.setText(watchLabel);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);

                    // Fetched once and kept on the activity, so every row and polling thread
                    // shares the same DownloadManager.
                    if(activity.downloadManager == null)
                        activity.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

                    Uri Download_Uri = Uri.parse(getVideo(position).URL);
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                    // The system notification shows during the download and stays after it
                    // completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setAllowedNetworkTypes(
                            DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setTitle("BoBoiBoy download...");
                    request.setDescription(getVideo(position).Title);

                    // The file name is the last "/" segment of the URL; a URL ending in /ep1.mp4
                    // saves as DOWNLOADS_FOLDER + VIDEOS_FOLDER + "ep1.mp4".
                    String destFile = AppSettings.DOWNLOADS_FOLDER + AppSettings.VIDEOS_FOLDER + getVideo(position).URL.split("/")[getVideo(position).URL.split("/").length - 1];
                    String finalPath = Environment.getExternalStorageDirectory().toString() + "/" + AppSettings.DOWNLOADS_FOLDER + AppSettings.VIDEOS_FOLDER;
                    // The target directory on external storage is created before enqueuing so the
                    // download has a folder to write into.
                    File dir = new File(finalPath);
                    if(!dir.exists()) {
                        dir.mkdirs();
                    }
                    finalPath = Environment.getExternalStorageDirectory().toString() + "/" + destFile;
                    request.setDestinationUri(Uri.fromFile(new File(finalPath))).allowScanningByMediaScanner();

                    // The returned id is the only link between this request and the polling thread
                    // below.
                    final long enqueue = activity.downloadManager.enqueue(request);




                    // One polling thread is started per download; it lives until the download
                    // finishes, fails or is removed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Read once when the thread starts; it is later used as a position in
                            // the sub-application list and compared against holder.index.
                            final int index = getVideo(position).index;
                            boolean downloading = true;

                            // Polls once a second. The loop ends when the status reads
                            // successful or failed, or when the download is removed.
                            while (downloading) {

                                DownloadManager.Query q = new DownloadManager.Query();
                                q.setFilterById(enqueue);

                                Cursor cursor = activity.downloadManager.query(q);
                                // A failed download, or one removed from the notification (no
                                // row), gives the row its button back.
                                if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                    cursor.close();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clears only the downloading flag, so the rebind
                                            // shows the download or buy button again.
                                            activity.getSubApplication().videos.get(index).isDownloading = false;
                                            notifyDataSetChanged();
                                        }
                                    });
                                    // Leaves the loop at once, skipping the progress update and
                                    // the sleep.
                                    break;
                                }
                                int bytes_downloaded = cursor.getInt(cursor
                                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                // On success the loop flag is cleared, but this pass still posts a
                                // last progress update and sleeps once before the thread ends.
                                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                    downloading = false;

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.getSubApplication().videos.get(index).isDownloading = false;
                                            activity.getSubApplication().videos.get(index).isDownloaded = true;

                                            // A row recycled for another video is left alone.
                                            if (holder.index == index) {
                                                holder.actionButton.setBackgroundResource(R.drawable.b_purple);
                                                holder.actionButton.setText(watchLabel);
                                                holder.actionButton.setVisibility(View.VISIBLE);
                                                holder.progressBar.setVisibility(View.INVISIBLE);
                                            }

                                            // Maps the video's URL to the URI the DownloadManager
                                            // reports for the finished file.
                                            activity.getSubApplication().videoPaths.put(activity.getSubApplication().videos.get(index).URL, activity.downloadManager.getUriForDownloadedFile(enqueue).toString());
                                            notifyDataSetChanged();

                                            // The video list and the URL-to-file map are both
                                            // saved after each completed download.
                                            new AppHelper().saveObject(activity, AppSettings.PREF_VIDEOS, activity.getSubApplication().videos, false, true, false);
                                            new AppHelper().saveObject(activity, AppSettings.PREF_VIDEOS_FILES, activity.getSubApplication().videoPaths, false, true, false);
                                        }
                                    });
                                }

                                // The 100l makes the product a long: 30,000,000 of 120,000,000
                                // bytes gives 3,000,000,000 / 120,000,000 = 25, where an int
                                // product would overflow.
                                final int dl_progress = (int) (bytes_downloaded * 100l / bytes_total);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A row recycled for another video is left alone.
                                        if (holder.index != index)
                                            return;
                                        // Below 99 the bar is forced visible and the button
                                        // hidden; from 99 up only the value changes, leaving the
                                        // completion handler to swap the views.
                                        if (dl_progress < 99) {
                                            holder.actionButton.setBackgroundResource(R.drawable.b_purple);
                                            holder.actionButton.setText(watchLabel);
                                            holder.actionButton.setVisibility(View.GONE);
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                        }
                                        holder.progressBar.setProgress(dl_progress);
                                    }
                                });
                                cursor.close();

                                try {
                                    // Waits a second between polls; an interrupt is printed and
                                    // polling goes on.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }).start();
                } catch (Exception e) {
                    // Any failure while building or enqueuing the request clears the flag,
                    // restores the button and refreshes the list.
                    e.printStackTrace();
                    videos.get(position).isDownloading = false;
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);

                    notifyDataSetChanged();
                }
            }
        });

        /** Check if auto-download triggered
         *
         */

        if(videos.get(position).triggerAutoDownload){
            // The flag is cleared before the click so a later rebind does not start a second
            // download, and the download text is set so the click takes the download branch.
            videos.get(position).triggerAutoDownload = false;
            holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);
            holder.actionButton.performClick();
        }

        // Featured rows show their title and start the scale loop each time they are bound.
        if(getVideo(position).FeaturedContentFlag){
            holder.featuredView.setText(getVideo(position).FeaturedContentTitle);
            holder.featuredView.setVisibility(View.VISIBLE);
            animateFeatured(holder.featuredView);
        } else {
            // A recycled row may still show a featured video's label.
            holder.featuredView.setVisibility(View.GONE);
            // Cancelling stops the running leg before its end action can schedule the next one.
            holder.featuredView.animate().cancel();
        }

        // The same row view is returned, now bound to this position.
        return convertView;
    }
}
