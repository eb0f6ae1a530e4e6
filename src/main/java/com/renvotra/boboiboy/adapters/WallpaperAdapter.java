/*
 * Adapter for the wallpaper list. It draws from its own copy of the application's wallpaper list,
 * which is rebuilt on every notifyDataSetChanged and limited to acquired items when the activity's
 * filter is on. getView turns each wallpaper's flags into one row state: progress bar, view, buy
 * or download button. It gives the action button a DownloadClickListener, which, together with the
 * poller and its UI tasks, changes those same flags and calls back into notifyDataSetChanged. Row
 * holders carry the bound wallpaper's index, so background progress updates can skip rows reused
 * for other items.
 */
package com.renvotra.boboiboy.adapters;

import android.content.Context;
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
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityWallpapers;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Wallpaper;
import com.renvotra.boboiboy.storage.MediaLauncher;

import java.util.ArrayList;

public class WallpaperAdapter extends BaseAdapter {
	
	public ActivityWallpapers activity;
	/**
	 * Replaced wholesale by notifyDataSetChanged, so positions refer to this copy, not to the
	 * application's list.
	 */
	ArrayList<Wallpaper> wallpapers;
	
	/**
	 * Button text that DownloadClickListener and the progress tasks compare against; changing it
	 * changes how clicks are dispatched.
	 */
	String viewLabel = "Lihat";
		
	public WallpaperAdapter(ActivityWallpapers activity, ArrayList<Wallpaper> wallpapers) {
		this.activity = activity;
		this.wallpapers = wallpapers;
	}

	@Override
	public int getCount() {
		return wallpapers.size();
	}
	
	public Wallpaper getWallpaper(int position) {
		return wallpapers.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getWallpaper(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the filter changes.
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		
		// Without an application list the adapter keeps its current copy and the view is not told
		// to redraw.
		if (activity.getSubApplication().wallpapers==null)
			return;
		// E.g. five wallpapers with two acquired give a two-item copy under the filter, at
		// positions 0 and 1.
		if (activity.filterEnabled.get()) {
			ArrayList<Wallpaper> filtered = new ArrayList<>();
			for (int i=0; i<activity.getSubApplication().wallpapers.size(); i++)
				if (activity.getSubApplication().wallpapers.get(i).isAquired) {
					filtered.add(activity.getSubApplication().wallpapers.get(i));
				}
			// Rebuilt as a new list rather than cleared in place, so the list passed to the
			// constructor is left unchanged.
			wallpapers = new ArrayList<>();
			wallpapers.addAll(filtered);
			filtered.clear();
		} else {
			wallpapers = new ArrayList<>();
			wallpapers.addAll(activity.getSubApplication().wallpapers);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Pulses the view to half size and back, then restarts from the end action. The loop stops
	 * when the activity is already stopped as a new cycle begins, or when the row is rebound to a
	 * wallpaper that is not featured.
	 */
	public void animateFeatured(final View view) {
		if (!activity.isStopped) {
			Log.d("Tools.java", "featuredAnimation call.");
			view.animate()
					.setDuration(500)
					.scaleX(0.5f).scaleY(0.5f)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							view.animate()
									.scaleX(1f).scaleY(1f)
									.withEndAction(new Runnable() {
										@Override
										public void run() {
											animateFeatured(view);
										}
									});
						}
					});
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row is inflated once and then reused; the holder stored in the tag spares repeated
		// view lookups.
		if (convertView==null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.row_multimedia, null);
			holder = new ViewHolder();
			holder.previewButton = (Button) convertView.findViewById(R.id.bPreview);
			holder.actionButton = (Button) convertView.findViewById(R.id.bAction);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivMediaThumb);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.featuredText = (TextView) convertView.findViewById(R.id.tvFeatured);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The download poller writes into this holder only while it shows the same wallpaper.
		holder.index = getWallpaper(position).index;
		// Reset.
		holder.progressBar.setVisibility(ProgressBar.GONE);
		holder.actionButton.setVisibility(View.GONE);
		holder.priceText.setVisibility(View.GONE);
		// The branch order sets priority: downloading beats downloaded, which beats the buy and
		// download states.
		if (getWallpaper(position).isDownloading) {		
			holder.actionButton.setBackgroundResource(R.drawable.b_purple);
			holder.actionButton.setText(viewLabel);
			holder.actionButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(ProgressBar.VISIBLE);
			holder.progressBar.setProgress(getWallpaper(position).downloadProgress);
		} else {
			if (wallpapers.get(position).isDownloaded) {
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setBackgroundResource(R.drawable.b_purple);
				holder.actionButton.setText(viewLabel);
				holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
			} else {
				// An item counts as priced when Price is non-null and not "0", "0.0" or "0.00";
				// the buy button shows only when, in addition, ContentCode is present and the item
				// is not acquired.
				if (getWallpaper(position).Price != null && !getWallpaper(position).Price.equalsIgnoreCase("0") && !getWallpaper(position).Price.equalsIgnoreCase("0.0") && !getWallpaper(position).Price.equalsIgnoreCase("0.00")
						 && getWallpaper(position).ContentCode != null && !wallpapers.get(position).isAquired) {
					holder.actionButton.setVisibility(View.VISIBLE);
					holder.priceText.setVisibility(View.VISIBLE);
					holder.actionButton.setBackgroundResource(R.drawable.b_orange);
					holder.actionButton.setText("Beli");
					// A price that parses as a number, e.g. "1.99", is hidden; one that does not,
					// e.g. "RM1.99", is shown as written.
					try {
						Float.parseFloat(getWallpaper(position).Price);
						holder.priceText.setText("");
						holder.priceText.setVisibility(View.GONE);
					} catch (Exception e) {
						holder.priceText.setText(getWallpaper(position).Price);
						holder.priceText.setVisibility(View.VISIBLE);
					}
					holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
				} else {
					holder.actionButton.setBackgroundResource(R.drawable.b_green);
					holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);
					// The status label checks subscription first, then a priced item that was
					// acquired, and otherwise uses the free label.
					if (wallpapers.get(position).isAquiredBySubscription)
						holder.priceText.setText("TELAH DILANGGAN");
					else if (wallpapers.get(position).isAquired && wallpapers.get(position).Price != null && !wallpapers.get(position).Price.equalsIgnoreCase("0") && !wallpapers.get(position).Price.equalsIgnoreCase("0.0") && !wallpapers.get(position).Price.equalsIgnoreCase("0.00"))
						holder.priceText.setText("TELAH DIBELI");
					else
						holder.priceText.setText("PERCUMA");
					holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
					holder.actionButton.setVisibility(View.VISIBLE);
					holder.priceText.setVisibility(View.VISIBLE);
				}
			}
		}
		// Copied to a final local so the anonymous Glide target below can reach the row's views.
		final ViewHolder holderCopy = holder;												// Get rid of background once loaded.
		Glide.with(activity)
				.load(getWallpaper(position).ThumbnailURL)
				.placeholder(R.drawable.placeholder)
				.centerCrop()
				.crossFade()
				.into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.thumbnail) {
					@Override
					public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
						super.onResourceReady(resource, animation);
						holderCopy.thumbnail.setBackground(null);
					}
				});
		// The notification, when set, goes on a second line of the title.
		holder.titleText.setText(getWallpaper(position).Title + (getWallpaper(position).Notification != null ? "\n" + getWallpaper(position).Notification : ""));
		holder.previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					new MediaLauncher().showWallpaperPreview(activity, getWallpaper(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A new listener on each bind ties clicks to the current position and holder.
		holder.actionButton.setOnClickListener(new DownloadClickListener(this, position, holder));
		// The flag is cleared before the click, so a later bind of this row does not start the
		// download again.
		if (wallpapers.get(position).triggerAutoDownload) {
			wallpapers.get(position).triggerAutoDownload = false;
			holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);		// Need to set initial state to click accordingly.
			holder.actionButton.performClick();
		}
		// Each bind of a featured row starts animateFeatured; other rows cancel the running
		// animation, and a cancelled animation skips its end action, which ends the loop.
		if (getWallpaper(position).FeaturedContentFlag) {
			holder.featuredText.setText(getWallpaper(position).FeaturedContentTitle);
			holder.featuredText.setVisibility(View.VISIBLE);
			animateFeatured(holder.featuredText);
		} else {
			// A recycled row may still show a featured item's label.
			holder.featuredText.setVisibility(View.GONE);
			holder.featuredText.animate().cancel();
		}
		return convertView;
	}

	class ViewHolder {
		Button actionButton, previewButton;
		ImageView thumbnail;
		TextView titleText, priceText, featuredText;
		ProgressBar progressBar;
		/**
		 * Index field of the wallpaper last bound to this row, compared by DownloadProgressTask
		 * and DownloadCompleteTask.
		 */
		int index;

		private ViewHolder() {}
	}
}
