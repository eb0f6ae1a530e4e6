/*
 * A list adapter that shows ringtones as rows with a thumbnail, title, price label, a preview
 * button, an action button and a pulsing featured label. Each notifyDataSetChanged rebuilds the
 * shown list from the sub-application's master ringtone list, keeping only acquired ringtones when
 * the activity's filter flag is set. getView picks each row's state from the ringtone's flags, and
 * the action button's text then decides what a click does: buy, download or listen. A download is
 * handed to the system DownloadManager. A background thread polls it every second and posts
 * progress to the row on the UI thread. On success it stores the file URI in the shared map and
 * saves both the ringtone list and the file map.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityRingtones;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Ringtone;
import com.renvotra.boboiboy.network.ResultListener;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.storage.MediaLauncher;

import java.io.File;
import java.util.ArrayList;

public class RingtoneAdapter extends BaseAdapter {
	/**
	 * Supplies the master lists, the shared download manager, the filter and stopped flags, and
	 * the buy handler.
	 */
	public ActivityRingtones activity;
	/**
	 * The rows being shown. Positions index into this list, while each Ringtone's index is used
	 * against the master list. The entries are the same objects as in the master list, so flag
	 * changes show up in both.
	 */
	ArrayList<Ringtone> ringtones;
	/**
	 * The label is also the state: a click on a button showing this text plays or redraws instead
	 * of downloading.
	 */
	String listenLabel="Dengar";

	public RingtoneAdapter(ActivityRingtones activity, ArrayList<Ringtone> ringtones){
		this.activity=activity;
		this.ringtones=ringtones;
	}
	@Override
	public int getCount() {
		return ringtones.size(); 
	}

	@Override
	public Object getItem(int position) {
		return getRingtone(position);
	}

	public Ringtone getRingtone(int position){
		return ringtones.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever filtering changes the list.
		return position;
	}


	@Override
	public void notifyDataSetChanged() {
		// With no master list yet, this returns without redrawing.
		if(activity.getSubApplication().ringtones==null)
			return;
		if (activity.filterEnabled.get()) {
			ArrayList<Ringtone> temp = new ArrayList<>();
			for (int i = 0; i < activity.getSubApplication().ringtones.size(); i++) {
				if (activity.getSubApplication().ringtones.get(i).isAquired) {
					temp.add(activity.getSubApplication().ringtones.get(i));
				}
			}

			// A new list is built on each call rather than clearing the old one, so the list
			// passed to the constructor is never modified.
			ringtones=new ArrayList<Ringtone>();
			ringtones.addAll(temp);
			temp.clear();
		} else {
			ringtones=new ArrayList<Ringtone>();
			ringtones.addAll(activity.getSubApplication().ringtones);

		}
		// Redraws the visible rows through getView against the rebuilt list.
		super.notifyDataSetChanged();
	}


	/**
	 * Loops: shrinks to half size over 500 ms, grows back, then calls itself again. The loop ends
	 * once the activity reports it is stopped, or when the row is rebound to a ringtone that is not
	 * featured.
	 */
	private void animateFeatured(final View target) {

		if (activity.isStopped)
			return;
		Log.d("Tools.java", "featuredAnimation call.");
		target.animate().setDuration(500).scaleX(0.5f).scaleY(0.5f).withEndAction(new Runnable() {
			public void run() {
				target.animate().scaleX(1.0f).scaleY(1.0f).withEndAction(new Runnable() {
					public void run() {
						// Each pass starts from the previous pass's end action, not as a nested
						// call. Cancelling the animation at the end of getView stops the loop,
						// because end actions do not run when an animation is cancelled.
						animateFeatured(target);
					}
				});
			}
		});
	}


	/**
	 * Marks the ringtone as downloading, swaps the button for the progress bar, queues the request
	 * and starts a poller. An exception during setup or enqueue undoes the flag and restores the
	 * button.
	 */
	private void startDownload(final int position,final ViewHolder holder) {
		try {

			ringtones.get(position).isDownloading = true;
			holder.actionButton.setBackgroundResource(R.drawable.b_purple);
			holder.actionButton.setText(listenLabel);
			// The hidden button already carries the listen label, so once it reappears after the
			// download, a click goes to the listen branch.
			holder.actionButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);


			if (activity.downloadManager == null) {
				// Created lazily and kept on the activity, so every download and poller shares one
				// manager.
				activity.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			}

			Uri Download_Uri = Uri.parse(getRingtone(position).URL);

			DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setTitle("BoBoiBoy download...");
			request.setDescription(getRingtone(position).Title);

			// Takes the last path segment of the URL as the file name. For example,
			// ".../tones/ring.mp3" is saved as DOWNLOADS_FOLDER + RINGTONES_FOLDER + "ring.mp3",
			// relative to the external storage root.
			String saveTo =AppSettings.DOWNLOADS_FOLDER+ AppSettings.RINGTONES_FOLDER + getRingtone(position).URL.split("/")[getRingtone(position).URL.split("/").length - 1];

			String folder = Environment.getExternalStorageDirectory().toString() + "/"  +AppSettings.DOWNLOADS_FOLDER+ AppSettings.RINGTONES_FOLDER;
			File direct = new File(folder);
			if (!direct.exists()) {
				direct.mkdirs();
			}

			String outPutfile = Environment.getExternalStorageDirectory().toString() + "/" +saveTo;
			final Uri newFile=Uri.fromFile(new File( outPutfile));

			request.setDestinationUri(newFile).allowScanningByMediaScanner();
			// This id is the only link between the poller and this request.
			final long downloadId = activity.downloadManager.enqueue(request);





			// Polls the download manager once a second and mirrors the progress in the row
			Thread thread=new Thread(new Runnable() {
				public void run() {
					// Read once, so the later UI updates use the master-list index, which does not
					// shift when the shown list is refiltered.
					final int index = getRingtone(position).index;
					boolean downloading = true;
					while (downloading) {
						DownloadManager.Query q = new DownloadManager.Query();
						q.setFilterById(downloadId);
						Cursor cursor = activity.downloadManager.query(q);
						// A failed download, or one removed from the notification (no row), ends
						// the loop and gives the row its button back.
						if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
							cursor.close();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									activity.getSubApplication().ringtones.get(index).isDownloading = false;
									notifyDataSetChanged();
								}
							});
							break;
						}
						// Both counts are read before the status check, so a finished download
						// still posts one last progress update below.
						int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									activity.getSubApplication().ringtones.get(index).isDownloading = false;
									activity.getSubApplication().ringtones.get(index).isDownloaded = true;

									// A row recycled for another ringtone is left alone.
									if (holder.index == index) {
										holder.actionButton.setBackgroundResource(R.drawable.b_purple);
										holder.actionButton.setText(listenLabel);

										holder.actionButton.setVisibility(View.VISIBLE);
										holder.progressBar.setVisibility(View.INVISIBLE);
									}

									// Records where the finished file lives, keyed by the
									// ringtone's URL.
									activity.getSubApplication().ringtoneFiles.put(activity.getSubApplication().ringtones.get(index).URL, activity.downloadManager.getUriForDownloadedFile(downloadId).toString());
									notifyDataSetChanged();
									// Saves both the flags and the URL-to-file map, so the
									// downloaded state can be restored after a restart.
									new AppHelper().saveObject(activity, AppSettings.PREF_RINGTONES, activity.getSubApplication().ringtones, false, true, false);
									new AppHelper().saveObject(activity, AppSettings.PREF_RINGTONES_FILES, activity.getSubApplication().ringtoneFiles, false, true, false);

								}
							});

							// This does not exit at once: the current pass still posts progress,
							// closes the cursor and sleeps before the loop ends.
							downloading = false;
						}
						// The 100l forces long arithmetic, so multiplying large byte counts cannot
						// overflow an int. For example, 450000 of 900000 bytes gives 45000000 /
						// 900000 = 50.
						final int percent = (int) ((bytes_downloaded * 100l) / bytes_total);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A row recycled for another ringtone is left alone.
								if (holder.index != index)
									return;
								// Below 99, the row is forced back into progress mode in case a
								// rebind changed it; at 99 or above, only the bar value is set.
								if (percent < 99) {
									holder.actionButton.setBackgroundResource(R.drawable.b_purple);
									holder.actionButton.setText(listenLabel);
									holder.actionButton.setVisibility(View.GONE);
									holder.progressBar.setVisibility(View.VISIBLE);
								}
								holder.progressBar.setProgress(percent);
							}
						});

						// The failure branch closes its own cursor before breaking, so every pass
						// closes exactly one cursor.
						cursor.close();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});

			thread.start();



		} catch (Exception e) {
			e.printStackTrace();

			ringtones.get(position).isDownloading = false;
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			notifyDataSetChanged();
		}
	}



	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ViewHolder holder;

		// A new row is inflated and its views cached in a holder stored as the tag. Recycled rows
		// reuse that holder.
		if(view == null){
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(com.renvotra.boboiboy.R.layout.row_multimedia, null);
			holder = new ViewHolder();

			holder.actionButton = (Button) view.findViewById(com.renvotra.boboiboy.R.id.bAction);
			holder.previewButton = (Button) view.findViewById(com.renvotra.boboiboy.R.id.bPreview);

			holder.thumbnail = (ImageView)view.findViewById(com.renvotra.boboiboy.R.id.ivMediaThumb);
			holder.titleText  = (TextView) view.findViewById(com.renvotra.boboiboy.R.id.tvTitle);
			holder.priceText  = (TextView) view.findViewById(com.renvotra.boboiboy.R.id.tvPrice);
			holder.featuredText = (TextView) view.findViewById(com.renvotra.boboiboy.R.id.tvFeatured);
			holder.progressBar = (ProgressBar) view.findViewById(com.renvotra.boboiboy.R.id.progressBar);

			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		// The download's polling thread writes into this holder only while it shows the same
		// ringtone.
		holder.index = getRingtone(position).index;


		// Starts from a hidden state so nothing left over from the row's previous ringtone stays
		// visible.
		holder.progressBar.setVisibility(View.GONE);
		holder.actionButton.setVisibility(View.GONE);
		holder.priceText.setVisibility(View.GONE);

		// The checks run in order: downloading, downloaded, priced but not acquired, and otherwise
		// downloadable.
		if (getRingtone(position).isDownloading) {
			holder.actionButton.setBackgroundResource(com.renvotra.boboiboy.R.drawable.b_purple);
			holder.actionButton.setText(listenLabel);
			holder.actionButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(getRingtone(position).downloadProgress);

		}else if(ringtones.get(position).isDownloaded){

			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setBackgroundResource(com.renvotra.boboiboy.R.drawable.b_purple);
			holder.actionButton.setText(listenLabel);
			holder.progressBar.setVisibility(View.INVISIBLE);

		} else if(getRingtone(position).Price!=null && !getRingtone(position).Price.equalsIgnoreCase("0") && !getRingtone(position).Price.equalsIgnoreCase("0.0") && !getRingtone(position).Price.equalsIgnoreCase("0.00") && getRingtone(position).ContentCode!=null && !ringtones.get(position).isAquired){  //not buy yet. please buy
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.priceText.setVisibility(View.VISIBLE);
			holder.actionButton.setBackgroundResource(com.renvotra.boboiboy.R.drawable.b_orange);
			holder.actionButton.setText("Beli");

			// A numeric price such as "1.99" hides the price label, while text that fails to parse
			// as a float is shown as it stands.
			try {
				Float.parseFloat(getRingtone(position).Price);
				holder.priceText.setText("");
				holder.priceText.setVisibility(View.GONE);
			}catch(Exception e){
				holder.priceText.setText(getRingtone(position).Price);
				holder.priceText.setVisibility(View.VISIBLE);
			}

			holder.progressBar.setVisibility(View.INVISIBLE);

		}  else{   //bought,free or telah dilanggan.You can download now.
			holder.actionButton.setBackgroundResource(com.renvotra.boboiboy.R.drawable.b_green);
			holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);

			// The subscription label takes priority; the bought label needs both the acquired flag
			// and a real price; anything else gets the third label.
			if(ringtones.get(position).isAquiredBySubscription){
				holder.priceText.setText("TELAH DILANGGAN");
			}else if(ringtones.get(position).isAquired && ringtones.get(position).Price!=null && !ringtones.get(position).Price.equalsIgnoreCase("0") && !ringtones.get(position).Price.equalsIgnoreCase("0.0") && !ringtones.get(position).Price.equalsIgnoreCase("0.00"))
				holder.priceText.setText("TELAH DIBELI");
			else holder.priceText.setText("PERCUMA");

			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.priceText.setVisibility(View.VISIBLE);
		}


		final ViewHolder boundHolder=holder;

		// Loads the thumbnail with a placeholder, and clears the view's background once the image
		// is ready.
		com.bumptech.glide.Glide.with(activity)
				.load(getRingtone(position).ThumbnailURL)
				.placeholder(com.renvotra.boboiboy.R.drawable.placeholder)
				.centerCrop()
				.crossFade()
				.into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.thumbnail) {
					@Override
					public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable, com.bumptech.glide.request.animation.GlideAnimation animation) {
						super.onResourceReady(drawable,animation);
						boundHolder.thumbnail.setBackground(null);
					}
				});

		// When a notification text exists, it goes on a second line under the title.
		holder.titleText.setText(getRingtone(position).Title+(getRingtone(position).Notification!=null?"\n"+getRingtone(position).Notification:""));    // singer information

		holder.previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// Preview errors are printed and swallowed, so a failed playback leaves the
					// list as it is.
					new MediaLauncher().playRingtone(activity,getRingtone(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The action is chosen from the button's current text, which was set above or by
				// startDownload.
				String buttonText=((Button)v).getText().toString();
				if(buttonText.equalsIgnoreCase(listenLabel)){
					if(ringtones.get(position).isDownloaded){
						new MediaLauncher().playRingtone(activity,getRingtone(position));
					}else{
						// A listen label without a finished download means the row is out of date,
						// so the list is redrawn.
						notifyDataSetChanged();
					}
					return;
				}
				if(buttonText.equalsIgnoreCase(AppSettings.DOWNLOAD_TEXT)){
					// Connectivity is checked first. Below Android M the download starts directly;
					// from M on, it needs the storage write permission, and a denied request does
					// nothing.
					new AppHelper().checkConnectivity(activity, new ResultListener() {
						@Override
						public void onResult(Object msg) {


							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
								startDownload(position, holder);
							} else {
								if (!com.permission.helper.PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									com.permission.helper.PermissionHelper.requestPermissions(
											new com.permission.helper.PermissionListener() {

												@Override
												public void onPermissionResult(com.permission.helper.PermissionResult result) {

													if (result.isGranted(result.getPermissions()[0])) {
														startDownload(position, holder);
													}

												}

											},
											69,

											new String[]{
													Manifest.permission.WRITE_EXTERNAL_STORAGE});

								} else {
									startDownload(position, holder);
								}


							}
						}

						@Override
						public void onError(Object message) {
							android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(activity);
							alertDialog.setTitle("Oops!");
							// The error is expected to be an android.os.Message, and its obj is
							// shown as text.
							alertDialog.setMessage(((Message) message).obj + "");
							alertDialog.setPositiveButton(AppSettings.RETRY_TEXT, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Retry clicks the button again, which runs whatever branch
									// the button's current text selects.
									holder.actionButton.performClick();
								}
							});

							alertDialog.setNegativeButton(AppSettings.CANCEL_TEXT, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});

							alertDialog.setIcon(R.mipmap.ic_launcher);
							alertDialog.show();
						}
					});
					return;
				}
				if(buttonText.equalsIgnoreCase("Beli")){
					// Passes the position in the shown list, which may be filtered, not the master
					// index.
					activity.onBuyClicked(position);
					return;
				}
			}
		});
		
		// The flag is cleared before the click so later redraws do not start a second download.
		// The text is forced first so the click takes the download branch.
		if(ringtones.get(position).triggerAutoDownload){
			ringtones.get(position).triggerAutoDownload=false;
			holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);
			holder.actionButton.performClick();
		}

		if(getRingtone(position).FeaturedContentFlag) {
			holder.featuredText.setText(getRingtone(position).FeaturedContentTitle);
			holder.featuredText.setVisibility(View.VISIBLE);
			animateFeatured(holder.featuredText);
		} else {
			// A recycled row may still show a featured ringtone's label.
			holder.featuredText.setVisibility(View.GONE);
			holder.featuredText.animate().cancel();
		}

		return view;
	}
	/**
	 * Caches one row's views. The index is the master-list index of the ringtone currently bound
	 * to the row.
	 */
	class ViewHolder{
		Button actionButton;
		Button previewButton;
		ImageView thumbnail;
		TextView titleText,priceText,featuredText;
		ProgressBar progressBar;
		int index;
	}
}
