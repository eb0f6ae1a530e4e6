/*
 * Binds each entry of the activity's shared issue list to a list row and runs the row's action
 * button. getView picks one of four looks for each row: downloading with progress, downloaded with
 * a read button, priced and not owned with a buy button, or otherwise a download button with an
 * owned or free label. The button chooses its action from its current text. Read opens the issue
 * through MediaLauncher and buy calls the activity's purchaseIssue. Download checks connectivity
 * and storage permission, then hands the file to DownloadManager and starts a polling thread that
 * posts progress and completion back to the UI thread. The issue flags in the sub-application's
 * list are the shared state, and notifyDataSetChanged redraws the rows from them.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityComics;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Issue;
import com.renvotra.boboiboy.network.ResultListener;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.storage.MediaLauncher;

import java.io.File;
import java.util.Calendar;

/**
 * Keeps no list of its own, so count, items and flags are read from the activity's sub-application
 * on every call.
 */
public class IssueListAdapter extends BaseAdapter {
	/**
	 * Used for the layout inflater and the error dialog builder.
	 */
	Context context;
	/**
	 * The same object as context, cast so that the sub-application, downloadManager and
	 * purchaseIssue can be reached.
	 */
	public ActivityComics activity;

	@Override
	public Object getItem(int i) {
		return getIssue(i);
	}


	/**
	 * The context must be an ActivityComics, or the cast throws ClassCastException.
	 */
	public IssueListAdapter(Context context) {
		this.context = context;
		this.activity = (ActivityComics) context;
	}

	@Override
	public int getCount() {
		return activity.getSubApplication().issues.size();
	}

	public Issue getIssue(int position) {
		return activity.getSubApplication().issues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the row's place in the list and not the issue
		// itself.
		return position;
	}


	/**
	 * Builds or reuses the row view, sets the row's look from the issue's flags, attaches a click
	 * listener for this position, and finally fires any pending auto-download.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled view already has its holder in its tag, so the findViewById lookups happen
		// only once per inflated row.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_issue, null);
			holder = new ViewHolder();
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.llIssue);
			holder.actionButton = (Button) convertView.findViewById(R.id.bAction);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivIssueThumb);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The download's polling thread writes into this holder only while it shows this row.
		holder.position = position;

		// Header entries keep their slot in the list but hide the whole row layout.
		if (getIssue(position).isHeader) {
			holder.rowLayout.setVisibility(View.GONE);
		} else {
			holder.rowLayout.setVisibility(View.VISIBLE);

			// A recycled row still has the previous issue's visibilities, so all three are hidden
			// before a branch shows only what its state needs.
			holder.progressBar.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.GONE);

			// Runs on every bind, and each time an issue is covered it is marked as bought through
			// a subscription and the whole list is saved again.
			if (isCoveredBySubscription(position)) {
				markPurchased(position, true, "Google");
			}

			// The branch order matters: an active download beats a finished one, which beats a
			// priced and unowned issue, and anything else gets the download button.
			if (getIssue(position).isDownloading) {
				holder.priceText.setText("Loading...");
				holder.actionButton.setBackgroundResource(R.drawable.b_purple);
				holder.actionButton.setText("Baca");
				holder.actionButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(getIssue(position).downloadProgress);
			} else if (this.activity.getSubApplication().issues.get(position).isDownloaded) {
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setBackgroundResource(R.drawable.b_purple);
				holder.actionButton.setText("Baca");
				holder.priceText.setText("");
				holder.progressBar.setVisibility(View.INVISIBLE);
			} else if (getIssue(position).Price != null && !getIssue(position).Price.equalsIgnoreCase("0")
					&& !getIssue(position).Price.equalsIgnoreCase("0.0")
					&& !getIssue(position).Price.equalsIgnoreCase("0.00")
					&& getIssue(position).ContentCode != null && !this.activity.getSubApplication().issues.get(position).isAquired) {
				// Only the exact strings "0", "0.0" and "0.00" count as free, so "0.000" would
				// still take this buy branch, and an issue without a ContentCode is never sold
				// here.
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.priceText.setVisibility(View.VISIBLE);
				holder.actionButton.setBackgroundResource(R.drawable.b_orange);
				holder.actionButton.setText("Beli");
				// A number such as "1.99" parses and leaves the label empty, while text such as
				// "RM1.99" fails to parse and is shown as it is.
				try {
					Float.parseFloat(getIssue(position).Price);
					holder.priceText.setText("");
				} catch (Exception e) {
					holder.priceText.setText(getIssue(position).Price);
				}
				holder.progressBar.setVisibility(View.INVISIBLE);
			} else {
				// The label checks subscription first, then a paid purchase (owned with a non-zero
				// price), and otherwise the issue is shown as free.
				holder.actionButton.setBackgroundResource(R.drawable.b_green);
				holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);
				if (this.activity.getSubApplication().issues.get(position).isAquiredBySubscription)
					holder.priceText.setText("TELAH DILANGGAN");
				else if (this.activity.getSubApplication().issues.get(position).isAquired && this.activity.getSubApplication().issues.get(position).Price != null &&
						!this.activity.getSubApplication().issues.get(position).Price.equalsIgnoreCase("0") &&
						!this.activity.getSubApplication().issues.get(position).Price.equalsIgnoreCase("0.0") &&
						!this.activity.getSubApplication().issues.get(position).Price.equalsIgnoreCase("0.00"))
					holder.priceText.setText("TELAH DIBELI");
				else
					holder.priceText.setText("PERCUMA");
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.priceText.setVisibility(View.VISIBLE);
			}


			// Glide loads the thumbnail with a placeholder, and the override clears the view's
			// background once the real image is set.
			com.bumptech.glide.Glide.with(activity).load(getIssue(position).ThumbnailURL)
					.placeholder(R.drawable.placeholder).centerCrop().crossFade()
					.into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.thumbnail) {
						@Override
						public void onResourceReady(final com.bumptech.glide.load.resource.drawable.GlideDrawable resource, final com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
							super.onResourceReady(resource, glideAnimation);
							holder.thumbnail.setBackground(null);
						}
					});

			// When there is a notification, it is added on a second line under the title.
			holder.titleText.setText(getIssue(position).Title +
					((getIssue(position).Notification != null) ? "\n" + getIssue(position).Notification : ""));

			// The listener is replaced on every bind and captures this bind's position. It
			// dispatches on the button's visible text, so "Baca", DOWNLOAD_TEXT and "Beli" must
			// match what the branches above set.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String actionText = ((Button) v).getText().toString();
					// A "Baca" press on an issue that is not yet downloaded only redraws the list.
					if (actionText.equalsIgnoreCase("Baca")) {
						if (IssueListAdapter.this.activity.getSubApplication().issues.get(position).isDownloaded) {
							new MediaLauncher().openIssueInReader(IssueListAdapter.this.activity, getIssue(position));
						} else {
							notifyDataSetChanged();
						}
					} else if (actionText.equalsIgnoreCase(AppSettings.DOWNLOAD_TEXT)) {
						// onResult goes on to the download, and onError shows a dialog that offers
						// a retry.
						new AppHelper().checkConnectivity(IssueListAdapter.this.activity, new ResultListener() {

							@Override
							public void onResult(Object result) {
								// Before API 23 storage permission is granted at install. From API
								// 23 on it is requested at runtime with code 69, and if it is
								// denied nothing is downloaded.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
									startDownload();
								else {
									if (!com.permission.helper.PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
										com.permission.helper.PermissionHelper.requestPermissions(new com.permission.helper.PermissionListener() {
											@Override
											public void onPermissionResult(com.permission.helper.PermissionResult result) {
												if (result.isGranted(result.getPermissions()[0]))
													startDownload();
											}
										}, 69, Manifest.permission.WRITE_EXTERNAL_STORAGE);
									} else
										startDownload();
								}
							}

							@Override
							public void onError(Object error) {
								// The message is the obj field of the Message that
								// checkConnectivity passes back as the error.
								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
								builder.setTitle("Oops!");
								builder.setMessage("" + ((Message) error).obj);
								builder.setPositiveButton(AppSettings.RETRY_TEXT, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The retry clicks the same holder's button again, so the
										// whole text-based dispatch runs once more.
										holder.actionButton.performClick();
									}
								});
								builder.setNegativeButton(AppSettings.CANCEL_TEXT, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.setIcon(R.mipmap.ic_launcher);
								builder.show();
							}

							// The flags are set before enqueueing, so a redraw during the download
							// already shows the downloading look. The activity's DownloadManager
							// is fetched once and then reused.
							void startDownload() {
								IssueListAdapter.this.activity.getSubApplication().issues.get(position).isAquired = true;
								IssueListAdapter.this.activity.getSubApplication().issues.get(position).isDownloading = true;
								holder.priceText.setText("Loading...");
								holder.actionButton.setBackgroundResource(R.drawable.b_purple);
								holder.actionButton.setText("Baca");
								holder.actionButton.setVisibility(View.GONE);
								holder.progressBar.setVisibility(View.VISIBLE);
								if (IssueListAdapter.this.activity.downloadManager == null)
									IssueListAdapter.this.activity.downloadManager = (DownloadManager) IssueListAdapter.this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
								Uri Download_Uri = Uri.parse(getIssue(position).URL);
								DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
								request.setAllowedOverRoaming(false);
								request.setTitle("BoBoiBoy download...");
								request.setDescription(getIssue(position).Title);
								// The file name is the last "/" segment of the URL, so a URL
								// ending in "comics/ep5.pdf" saves as ep5.pdf inside
								// DOWNLOADS_FOLDER plus COMICS_FOLDER on external storage.
								String destinationPath = AppSettings.DOWNLOADS_FOLDER
										+ AppSettings.COMICS_FOLDER
										+ getIssue(position).URL.split("/")[getIssue(position).URL.split("/").length - 1];
								// Creates the destination folder before the request is enqueued.
								File parent = new File(Environment.getExternalStorageDirectory()
										.toString() + "/" + AppSettings.DOWNLOADS_FOLDER + AppSettings.COMICS_FOLDER);
								if (!parent.exists())
									parent.mkdirs();
								destinationPath = Environment.getExternalStorageDirectory().toString()
										+ "/" + destinationPath;
								request.setDestinationUri(Uri.fromFile(new File(destinationPath))).allowScanningByMediaScanner();

								// The returned id is the only link between the request and the
								// polling thread's queries.
								final long enqueue = IssueListAdapter.this.activity.downloadManager.enqueue(request);
								// polls the download every second to update the row's progress
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										// Each pass queries the download by its id, and the loop
										// ends on success, on failure, or when the row is gone.
										boolean downloading = true;
										while (downloading) {
											try {
												DownloadManager.Query q = new DownloadManager.Query();
												q.setFilterById(enqueue);
												Cursor cursor = activity.downloadManager.query(q);
												// A failed download, or one removed from the notification (no row),
												// ends the loop and gives the row its button back.
												if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
													cursor.close();
													IssueListAdapter.this.activity.runOnUiThread(new Runnable() {
														public void run() {
															activity.getSubApplication().issues.get(position).isDownloading = false;
															notifyDataSetChanged();
														}
													});
													break;
												}
												// The byte counts are read as int, so files larger
												// than Integer.MAX_VALUE bytes do not fit.
												int bytes_downloaded = cursor.getInt(cursor
														.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
												int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
												// On success the completion runnable is posted here.
												// The progress update below still runs for this last
												// pass before the loop ends.
												if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
													downloading = false;
													IssueListAdapter.this.activity.runOnUiThread(new Runnable() {
														public void run() {
															activity.getSubApplication().issues.get(position).isDownloading = false;
															activity.getSubApplication().issues.get(position).isDownloaded = true;
															// A row recycled for another issue is left alone.
															if (holder.position == position) {
																holder.actionButton.setBackgroundResource(R.drawable.b_purple);
																holder.priceText.setText("");
																holder.actionButton.setText("Baca");
																holder.actionButton.setVisibility(View.VISIBLE);
																holder.progressBar.setVisibility(View.INVISIBLE);
															}
															// issuePaths maps each issue URL to the local URI of
															// its downloaded file, and both maps are saved right
															// after, so a download survives a restart.
															activity.getSubApplication().issuePaths.put(getIssue(position).URL, activity.downloadManager.getUriForDownloadedFile(enqueue).toString());
															notifyDataSetChanged();
															new AppHelper().saveObject(activity, AppSettings.PREF_ISSUES, IssueListAdapter.this.activity.getSubApplication().issues, false, true, false);
															new AppHelper().saveObject(activity, AppSettings.PREF_ISSUES_FILES, IssueListAdapter.this.activity.getSubApplication().issuePaths, false, true, false);
														}
													});
													downloading = false;
												}
												// The product is computed as a long: 30,000,000
												// bytes times 100 is larger than the int limit of
												// 2,147,483,647, while 512,000 of 2,048,000 bytes
												// gives 25.
												final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
												final int val = (int) dl_progress;
												IssueListAdapter.this.activity.runOnUiThread(new Runnable() {
													public void run() {
														// The success runnable is posted before this one.
														// Below 99 the row is put back in its downloading
														// look, but near the end it is left alone so the
														// finished "Baca" state stays visible.
														// A row recycled for another issue is left alone.
														if (holder.position == position) {
															if (val < 99) {
																holder.priceText.setText("Loading...");
																holder.actionButton.setBackgroundResource(R.drawable.b_purple);
																holder.actionButton.setText("Baca");
																holder.actionButton.setVisibility(View.GONE);
																holder.progressBar.setVisibility(View.VISIBLE);
															}
															holder.progressBar.setProgress(val);
														}
														// The progress is stored in the model even when the
														// row has been recycled, so a later bind can show it
														// through the downloading branch.
														activity.getSubApplication().issues.get(position).downloadProgress = val;
													}
												});
												cursor.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The pause follows a failed pass too, so an exception does not spin the loop.
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								});
								thread.start();
							}
						});

					} else if (actionText.equalsIgnoreCase("Beli")) {
						IssueListAdapter.this.activity.purchaseIssue(position);
					}

				}

			});
		}

		// The flag is cleared before the click, so the redraws that the click causes do not start
		// the download again. The text is set first so that the click dispatches to the download
		// branch.
		if (IssueListAdapter.this.activity.getSubApplication().issues.get(position).triggerAutoDownload) {
			IssueListAdapter.this.activity.getSubApplication().issues.get(position).triggerAutoDownload = false;
			holder.actionButton.setText(AppSettings.DOWNLOAD_TEXT);
			holder.actionButton.performClick();
		}


		return convertView;
	}

	/**
	 * Returns true only for a priced issue while the user is subscribed and the issue's period is
	 * in or after the subscription's month. For example, a subscription in month 3 of year Y
	 * covers Period "04" followed by Y.
	 */
	private boolean isCoveredBySubscription(final int position) {
		boolean covered = false;
		int shift = 0;
		// Period is MMyyyy, with two extra leading characters when it is 8 long
		if (this.activity.getSubApplication().issues.get(position).Period != null && this.activity.getSubApplication().issues.get(position).Period.length() == 8)
			shift = 2;
		// Prints to stdout only while subscribed, because only then is subscriptionDate read.
		if (activity.getSubApplication().isSubscribed) {
			System.out.println("Amir, SUBSCRIPTION year: " + activity.getSubApplication().subscriptionDate.get(Calendar.YEAR)
					+ ", month: " + (activity.getSubApplication().subscriptionDate.get(Calendar.MONTH) + 1)
					+ ". Issue year: " + Integer.parseInt(this.activity.getSubApplication().issues.get(position).Period.substring(2 + shift, 6 + shift))//Year
					+ ", month: " + Integer.parseInt(this.activity.getSubApplication().issues.get(position).Period.substring(0 + shift, 2 + shift)));//Month
		}
		// A free issue is never covered, whatever the subscription.
		if (this.activity.getSubApplication().issues.get(position).Price != null &&
				!this.activity.getSubApplication().issues.get(position).Price.equalsIgnoreCase("0") &&
				!this.activity.getSubApplication().issues.get(position).Price.equalsIgnoreCase("0.0") &&
				!this.activity.getSubApplication().issues.get(position).Price.equalsIgnoreCase("0.00")) {
			if (activity.getSubApplication().isSubscribed) {
				// && binds tighter than ||, so the test reads: a later year, or the same year with
				// a month not before the subscription month. Calendar.MONTH counts from 0, hence
				// the +1.
				if (Integer.parseInt(this.activity.getSubApplication().issues.get(position).Period.substring(2 + shift, 6 + shift))//Year
						> this.activity.getSubApplication().subscriptionDate.get(Calendar.YEAR)
						|| Integer.parseInt(this.activity.getSubApplication().issues.get(position).Period.substring(2 + shift, 6 + shift)//Year
						) == this.activity.getSubApplication().subscriptionDate.get(Calendar.YEAR)
						&& Integer.parseInt(this.activity.getSubApplication().issues.get(position).Period.substring(0 + shift, 2 + shift)//Month
						) >= (this.activity.getSubApplication().subscriptionDate.get(Calendar.MONTH) + 1)) {
					System.out.println("Amir, SUBSCRIPTION covers item#: " + position);
					return true;
				}
			}
			System.out.println("Amir, SUBSCRIPTION does NOT covers item#: " + position);
		}
		// covered is never set, so every path without the early return gives false.
		return covered;
	}

	/**
	 * Sets the issue's ownership flags and its payment source, then saves the whole issue list
	 * under PREF_ISSUES.
	 */
	public void markPurchased(final int position, boolean coveredBySubscription, String paidWith) {
		activity.getSubApplication().issues.get(position).isAquired = true;
		activity.getSubApplication().issues.get(position).isAquiredBySubscription = coveredBySubscription;
		activity.getSubApplication().issues.get(position).paidWith = paidWith;
		new AppHelper().saveObject(activity, AppSettings.PREF_ISSUES, activity.getSubApplication().issues, false, true, false);
	}

	/**
	 * Caches one row's views in the row view's tag, so a recycled row can be rebound without
	 * looking its views up again.
	 */
	class ViewHolder {
		LinearLayout rowLayout;
		Button actionButton;
		TextView priceText;
		ImageView thumbnail;
		TextView titleText;
		ProgressBar progressBar;
		/**
		 * The position this holder shows now. Delayed UI updates compare it with their own
		 * position before they touch the row.
		 */
		int position;
	}


}
