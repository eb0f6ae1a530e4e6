/*
 * Shows banner pages in a pager, built from the first banner record that the activity's
 * application holds. instantiateItem picks that record's first or second image-and-link set by
 * position, inflates a page and loads the small image with Glide. It returns the view itself as
 * the page key, so isViewFromObject compares by identity and destroyItem removes that view
 * directly. Tapping a page opens a dialog with the large image, a close button and, when the link
 * looks like a web URL, a button that opens the link through a chooser.
 */
package com.renvotra.boboiboy.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.data.BannerLogical;
import com.renvotra.boboiboy.subs.BaseActivity;

public class BannerPagerAdapter extends PagerAdapter {
	
	public Context context;
	/**
	 * Same object as context, cast once so pages can reach the application's banner list; the
	 * constructor throws ClassCastException if context is not a BaseActivity.
	 */
	public BaseActivity subsActivity;
	
	public BannerPagerAdapter(Context context) {
		this.context = context;
		subsActivity = (BaseActivity) context;
	}

	@Override
	public int getCount() {
		// Reports two pages whenever the list has an entry, since pages read entry 0; none for a
		// null or empty list.
		return subsActivity.getSubApplication().banners != null && !subsActivity.getSubApplication().banners.isEmpty() ? 2 : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh holder for each page, so the click handlers below keep their own image and link,
		// and a scheme added to one page's link stays on that page only.
		final BannerLogical banner = new BannerLogical();
		// Position 0 reads the fields ending in 1 and every other position reads those ending in
		// 2; with getCount at 2, that other position is 1.
		if (position == 0) {
			banner.miniBanner = subsActivity.getSubApplication().banners.get(0).MiniBanner1;
			banner.largeBanner = subsActivity.getSubApplication().banners.get(0).LargeBanner1;
			banner.forwardURL = subsActivity.getSubApplication().banners.get(0).LinkToURL1;
		} else {
			banner.miniBanner = subsActivity.getSubApplication().banners.get(0).MiniBanner2;
			banner.largeBanner = subsActivity.getSubApplication().banners.get(0).LargeBanner2;
			banner.forwardURL = subsActivity.getSubApplication().banners.get(0).LinkToURL2;
		}
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.page_banner, null);
        // Added at index 0 of the container; the pager tracks pages by the returned object, not by
        // child order.
        container.addView(itemView, 0);
        ImageView iv = (ImageView) itemView.findViewById(R.id.iv);
		Glide.with(subsActivity)
				.load(banner.miniBanner)
				.centerCrop()
				.crossFade()
				.into(iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(subsActivity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_fullscreen_banner);
				dialog.show();
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));								// Transparent background.
				ImageView iv = (ImageView) dialog.findViewById(R.id.ivBannerLarge);
				Button bClose = (Button) dialog.findViewById(R.id.bCross),
					   bLink = (Button) dialog.findViewById(R.id.bFollowLink);
				Glide.with(subsActivity)
						.load(banner.largeBanner)
						.centerCrop()
						.placeholder(R.drawable.placeholder)
						.crossFade()
						.into(iv);
				// The link button is hidden for a null or empty link, or for one the platform
				// web-URL pattern rejects; the close button stays in every case.
				if (banner.forwardURL == null || banner.forwardURL.isEmpty() || !Patterns.WEB_URL.matcher(banner.forwardURL).matches())
					bLink.setVisibility(View.GONE);
				bClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				bLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if (!banner.forwardURL.contains("http://") && !banner.forwardURL.contains("https://"))
							banner.forwardURL = "http://" + banner.forwardURL;
						intent.setData(Uri.parse(banner.forwardURL));
						// A failure to start the chooser is printed and the dialog stays open.
						try {
							subsActivity.startActivity(Intent.createChooser(intent, "Buka dengan..."));	// Show Chooser.
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
