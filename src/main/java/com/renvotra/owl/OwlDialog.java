/*
 * Shows a full-screen about dialog with an animated owl that flaps its wings and lifts its eyes on
 * a timer, and that plays a bundled sound and throws six feather images when tapped. show() builds
 * the dialog, wires the close and link clicks, fills in version text, then starts a background
 * thread that posts to two main-thread Handlers for as long as the dialog is showing. The shared
 * MediaPlayer is prepared in show(), played by startSound() and released on dismiss. Dismissing
 * also re-enables the trigger view passed to show().
 */
package com.renvotra.owl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;

public class OwlDialog {

	/**
	 * Shared by show(), startSound() and releasePlayer(); set to null after release so that
	 * startSound() knows it must build a new player.
	 */
	public MediaPlayer player;
	public Activity activity;

	public ImageView wingRight;
	public ImageView wingLeft;
	public ImageView eyeRight;
	public ImageView eyeLeft;
	public View owl;
	public FrameLayout container;

	/**
	 * The trigger view is only re-enabled here, when the dialog is dismissed; show() itself never
	 * disables it.
	 */
	public void show(final Activity activity, final View trigger) {
		this.activity = activity;
		final Dialog dialog = new Dialog(activity);

		// requestFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);

		// Copying the current window attributes means only width and height change; they are
		// applied after dialog.show() so the window fills the screen both ways.
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.show();
		dialog.getWindow().setAttributes(lp);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialogInterface) {
				releasePlayer();
				trigger.setEnabled(true);
			}
		});

		dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.tvURL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				emailIntent.setData(Uri.parse("http://www.examplestudio.example"));
				activity.startActivity(emailIntent);
			}
		});
		dialog.findViewById(R.id.tvURLOtherApps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				emailIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
				activity.startActivity(emailIntent);
			}
		});

		((TextView) dialog.findViewById(R.id.tvBody)).setMovementMethod(new ScrollingMovementMethod());
		((TextView) dialog.findViewById(R.id.tvDislcaimerBody)).setMovementMethod(new ScrollingMovementMethod());

		// If the package lookup fails, both text views keep whatever text the layout gives them.
		// The version line appends ".0" to the integer code, so code 7 shows as "Version 7.0".
		try {
			// Try getting a reference to the application package info.
			final int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			final String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			((TextView) dialog.findViewById(R.id.tvVersion)).setText("Version " + versionCode + ".0");
			((TextView) dialog.findViewById(R.id.tvYear)).setText("Example Studio @ " + Calendar.getInstance().get(Calendar.YEAR) + " - (" + versionName + ")");
		} catch (PackageManager.NameNotFoundException exc) {
			exc.printStackTrace();
		}

		// Kept in fields so the Handlers and the owl click listener can reach these views.
		eyeRight = (ImageView) dialog.findViewById(R.id.ivOwlEyeRight);
		eyeLeft = (ImageView) dialog.findViewById(R.id.ivOwlEyeLeft);
		wingRight = (ImageView) dialog.findViewById(R.id.ivOwlWingRight);
		wingLeft = (ImageView) dialog.findViewById(R.id.ivOwlWingLeft);
		owl = dialog.findViewById(R.id.owl);
		container = (FrameLayout) dialog.findViewById(R.id.flContainer); 
		
		// A Handler made without a Looper binds to the calling thread's looper, so show() must run
		// on the main thread for these animations to run on the UI thread. Each message swings the
		// wings out to ±100 degrees over 250 ms and back to 0.
		final Handler wingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				wingRight.animate().setDuration(250).rotation(100).withEndAction(new Runnable() {
					@Override
					public void run() {
						wingRight.animate().setDuration(250).rotation(0).start();
					}
				}).start();
				wingLeft.animate().setDuration(250).rotation(-100).withEndAction(new Runnable() {
					@Override
					public void run() {
						wingLeft.animate().setDuration(250).rotation(0).start();
					}
				}).start();

				super.handleMessage(msg);
			}
		};

		final Handler eyeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// setStartDelay(0) is needed because each view's animator keeps the 3000 ms delay
				// set for the way down. One cycle moves each eye up 20 px and later back down 20
				// px, 3500 ms in all, so the net offset is zero before the next message 7 s later.
				eyeRight.animate().setStartDelay(0).setDuration(250).translationYBy(-20).withEndAction(new Runnable() {
					@Override
					public void run() {
						try {
							eyeRight.animate().setStartDelay(3000).setDuration(250).translationYBy(20).start();
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				}).start();
				eyeLeft.animate().setStartDelay(0).setDuration(250).translationYBy(-20).withEndAction(new Runnable() {
					@Override
					public void run() {
						try {
							eyeLeft.animate().setStartDelay(3000).setDuration(250).translationYBy(20).start();
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				}).start();

				super.handleMessage(msg);
			}
		};

		// Animate the owl periodically while the dialog is showing
		new Thread() {
			@Override
			public void run() {
				// Each pass lasts 7 s: wait 1 s, flap and blink, wait 3 s, flap again, wait 3 s.
				// isShowing() is checked only once per pass, so the thread can outlive the dialog
				// by up to 7 s.
				while (dialog.isShowing()) {
					try {

						Thread.sleep(1000);
						wingHandler.sendEmptyMessage(0);
						eyeHandler.sendEmptyMessage(0);
						Thread.sleep(3000);
						wingHandler.sendEmptyMessage(0);
						Thread.sleep(3000);
					} catch (final InterruptedException exc) {
						exc.printStackTrace();
					}
				}
				super.run();
			}
		}.start();

		// Prepared up front so the first tap plays without a loading pause; on an IOException the
		// player is left unprepared.
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		
		try {
			final AssetFileDescriptor afd = activity.getAssets().openFd("bird.mp3");
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The player no longer needs the asset descriptor once setDataSource returns, so it is
			// closed before prepare().
			afd.close();
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each tap adds six new feathers at child index 0, so they are drawn beneath the
		// container's other children.
		owl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startSound();
				
				wingHandler.sendEmptyMessage(0);
				final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				final ImageView img1 = new ImageView(activity);
				img1.setImageResource(R.drawable.feather1);
				container.addView(img1, 0, params);
				final ImageView img2 = new ImageView(activity);
				img2.setImageResource(R.drawable.feather1);
				container.addView(img2, 0, params);
				final ImageView img3 = new ImageView(activity);
				img3.setImageResource(R.drawable.feather2);
				container.addView(img3, 0, params);
				final ImageView img4 = new ImageView(activity);
				img4.setImageResource(R.drawable.feather2);
				container.addView(img4, 0, params);
				final ImageView img5 = new ImageView(activity);
				img5.setImageResource(R.drawable.feather1);
				container.addView(img5, 0, params);
				final ImageView img6 = new ImageView(activity);
				img6.setImageResource(R.drawable.feather1);
				container.addView(img6, 0, params);

				// Every feather starts at the vPivot view's position, then spreads out from there.
				final float x = dialog.findViewById(R.id.vPivot).getX();
				final float y = dialog.findViewById(R.id.vPivot).getY();

				img1.setX(x);
				img1.setY(y);
				img1.setAlpha(1);
				img1.setRotation(-70);
				
				img2.setX(x);
				img2.setY(y);
				img2.setAlpha(1);
				img2.setRotation(110);
				
				img3.setX(x);
				img3.setY(y);
				img3.setAlpha(1);
				img3.setRotation(20);
				
				img4.setX(x);
				img4.setY(y);
				img4.setAlpha(1);
				img4.setRotation(-20);
				
				img5.setX(x);
				img5.setY(y);
				img5.setAlpha(1);
				img5.setRotation(-85);
				
				img6.setX(x);
				img6.setY(y);
				img6.setAlpha(1);
				img6.setRotation(-185);

				// Each feather flies outward for 300 ms, three to the right and three to the left
				// (img1 moves +270 px in x and -70 px in y), then swings while it falls. Swing and
				// fall animate different properties, so starting one does not cancel the other.
				img1.animate().setDuration(300).xBy(270).yBy(-70).withEndAction(new Runnable() {
					@Override
					public void run() {
						swingRight(img1);
						fadeOut(img1);
					}
				}).start();

				img2.animate().setDuration(300).xBy(300).withEndAction(new Runnable() {
					@Override
					public void run() {
						swingLeft(img2);
						fadeOut(img2);
					}
				}).start();

				img3.animate().setDuration(300).xBy(250).yBy(70).withEndAction(new Runnable() {
					@Override
					public void run() {
						swingRight(img3);
						fadeOut(img3);
					}
				}).start();

				img4.animate().setDuration(300).xBy(-270).yBy(-70).withEndAction(new Runnable() {
					@Override
					public void run() {
						swingLeft(img4);
						fadeOut(img4);
					}
				}).start();

				img5.animate().setDuration(300).xBy(-250).withEndAction(new Runnable() {
					@Override
					public void run() {
						swingRight(img5);
						fadeOut(img5);
					}
				}).start();

				img6.animate().setDuration(300).xBy(-300).yBy(70).withEndAction(new Runnable() {
					@Override
					public void run() {
						swingLeft(img6);
						fadeOut(img6);
					}
				}).start();

			}
		});
	}

	/**
	 * Three 1 s legs: rotate -60 and move +70 px, then undo that, then repeat the first leg,
	 * leaving the view rotated -60 degrees and shifted +70 px after 3 s.
	 */
	public void swingLeft(final View v) {
		v.animate().setStartDelay(0).setDuration(1000).rotationBy(-60).xBy(70).withEndAction(new Runnable() {
			@Override
			public void run() {
				v.animate().setStartDelay(0).setDuration(1000).rotationBy(60).xBy(-70).withEndAction(new Runnable() {
					@Override
					public void run() {
						v.animate().setStartDelay(0).setDuration(1000).rotationBy(-60).xBy(70).start();
					}
				}).start();
			}
		}).start();
	}

	/**
	 * Mirror of swingLeft: the legs rotate +60 and move -70 px first, ending rotated +60 degrees
	 * and shifted -70 px after 3 s.
	 */
	public void swingRight(final View v) {
		v.animate().setStartDelay(0).setDuration(1000).rotationBy(60).xBy(-70).withEndAction(new Runnable() {
			@Override
			public void run() {
				v.animate().setStartDelay(0).setDuration(1000).rotationBy(-60).xBy(70).withEndAction(new Runnable() {
					@Override
					public void run() {
						v.animate().setStartDelay(0).setDuration(1000).rotationBy(60).xBy(-70).start();
					}
				}).start();
			}
		}).start();
	}
	
	
	/**
	 * Drops the view 240 px while fading it to fully transparent over 3 s; the view stays in its
	 * parent afterwards.
	 */
	public void fadeOut(final View v)
	{
		v.animate().setDuration(3000).yBy(240).alpha(0).withEndAction(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
	
	/**
	 * After a dismiss the field is null, so a new player is built, loaded and started; otherwise
	 * the existing prepared player is started again.
	 */
	private void startSound() {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			
			try {
				final AssetFileDescriptor afd = activity.getAssets().openFd("bird.mp3");
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				player.prepare();
				player.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			player.start();
	}
	
	/**
	 * Called from the dismiss listener; nulling the field makes a later startSound() build a fresh
	 * player.
	 */
	private void releasePlayer()
	{
		player.release();
		player = null;
	}
}
