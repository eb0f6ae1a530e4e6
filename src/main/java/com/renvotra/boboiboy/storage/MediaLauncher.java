/*
 * Hands media items to other apps or to in-app screens. Ringtones and videos go out as ACTION_VIEW
 * intents with a fixed MIME type. Wallpapers are shown in full-screen dialogs loaded through
 * Glide, and issues open in ActivityPdfReader. The *FromSubs methods and the chooser and reader
 * methods look up a local copy through maps on the BaseActivity's sub-application, keyed by the
 * item's URL, and fall back to imageCache.
 */
package com.renvotra.boboiboy.storage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityPdfReader;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Issue;
import com.renvotra.boboiboy.data.Ringtone;
import com.renvotra.boboiboy.data.Video;
import com.renvotra.boboiboy.data.Wallpaper;
import com.renvotra.boboiboy.subs.BaseActivity;

public class MediaLauncher {

    /**
     * Streams the remote preview rather than a stored copy. When no app handles audio/mp3 for the
     * URI, startActivity throws, and the catch shows the toast instead of crashing.
     */
    public void playRingtone(Activity activity, Ringtone ringtone) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(ringtone.PreviewURL), "audio/mp3");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Your phone does not support this feature.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The local copy is looked up in ringtoneFiles by ringtone.URL, then in imageCache under
     * the same key. If both miss, Uri.parse gets null and throws, which lands in the catch and
     * shows the toast.
     */
    public void playRingtoneFromSubs(BaseActivity activity, Ringtone ringtone) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String tempVar = activity.getSubApplication().ringtoneFiles.get(ringtone.URL);
            intent.setDataAndType(Uri.parse(tempVar != null ? tempVar : activity.getSubApplication().imageCache.get(ringtone.URL)), "audio/mp3");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Your phone does not support this feature.", Toast.LENGTH_SHORT).show();
        }
    }

    public void playVideo(Activity activity, Video video) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(video.PreviewURL), "video/mp4");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Your phone does not support this feature.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The local path is looked up in videoPaths and then in imageCache. If both lookups return
     * null, Uri.parse throws, and the toast is shown as it would be for a missing player.
     */
    public void playVideoFromSubs(BaseActivity activity, Video video) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String tempVar = activity.getSubApplication().videoPaths.get(video.URL);
            intent.setDataAndType(Uri.parse(tempVar != null ? tempVar : activity.getSubApplication().imageCache.get(video.URL)), "video/mp4");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Your phone does not support this feature.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The preview image comes from PreviewURL and the link button is hidden, so the dialog offers
     * only viewing and closing. The chooser version below loads the full URL and adds an apply
     * action.
     */
    public void showWallpaperPreview(Activity activity, Wallpaper wallpaper) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fullscreen_wallpaper_preview);
        dialog.show();
        // The window is resized and given a transparent background after show(), so the dialog
        // wraps its layout content with no default frame around it.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView ivBanner = (ImageView) dialog.findViewById(R.id.ivBannerLarge);
        Button bCross = (Button) dialog.findViewById(R.id.bCross);
        Button bFollowLink = (Button) dialog.findViewById(R.id.bFollowLink);
        bFollowLink.setVisibility(View.GONE);
        // centerCrop fills the ImageView's bounds, trimming the edges of images whose aspect ratio
        // differs from the view's, and the placeholder shows until loading ends.
        Glide.with(activity).load(wallpaper.PreviewURL).centerCrop().placeholder(R.drawable.placeholder).crossFade().into(ivBanner);
        bCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the full image at wallpaper.URL. Tapping the image or the button opens a "Set as:"
     * chooser with ACTION_ATTACH_DATA for the stored copy, found in downloadInfo and then in
     * imageCache.
     */
    public void showWallpaperChooser(final BaseActivity activity, final Wallpaper wallpaper) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fullscreen_banner);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView ivBanner = (ImageView) dialog.findViewById(R.id.ivBannerLarge);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                String tempVar = activity.getSubApplication().downloadInfo.get(wallpaper.URL);
                // If neither downloadInfo nor imageCache has the URL, Uri.parse gets null. This
                // listener has no catch, so the exception is not handled here.
                intent.setDataAndType(Uri.parse(tempVar != null ? tempVar : activity.getSubApplication().imageCache.get(wallpaper.URL)), "image/jpeg");
                // The MIME type is also sent as a mimeType extra, next to the type set on the
                // intent itself.
                intent.putExtra("mimeType", "image/jpeg");
                activity.startActivity(Intent.createChooser(intent, "Set as:"));
            }
        });
        Button bCross = (Button) dialog.findViewById(R.id.bCross);
        Button bFollowLink = (Button) dialog.findViewById(R.id.bFollowLink);
        bFollowLink.setVisibility(View.VISIBLE);
        bFollowLink.setText("Guna penghias skrin");
        bFollowLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing the button through performClick keeps the apply intent in one place, the
                // image's listener.
                ivBanner.performClick();
            }
        });
        Glide.with(activity).load(wallpaper.URL).centerCrop().placeholder(R.drawable.placeholder).crossFade().into(ivBanner);
        bCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hands the stored PDF location to ActivityPdfReader, checking issuePaths first and then
     * imageCache. If both miss, the extra is put as null and the reader still starts. Failures
     * are only logged, with no toast.
     */
    public void openIssueInReader(BaseActivity activity, Issue issue) {
        try {
            Intent intent = new Intent(activity, ActivityPdfReader.class);
            String fileUri = activity.getSubApplication().issuePaths.get(issue.URL);
            if (fileUri == null) fileUri = activity.getSubApplication().imageCache.get(issue.URL);
            intent.putExtra(AppSettings.EXTRA_PDF_FILE_URI, fileUri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
