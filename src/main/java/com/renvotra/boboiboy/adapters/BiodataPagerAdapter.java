/*
 * Pager adapter with one page for each character biography in the activity's application. Each
 * page inflates the biodata layout, sets its title and body text from string resource ids held by
 * the entry, and loads the entry's picture with Glide. The inflated view is itself the page key,
 * so isViewFromObject compares by identity and destroyItem removes it directly.
 */
package com.renvotra.boboiboy.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.subs.BaseActivity;

public class BiodataPagerAdapter extends PagerAdapter {
	
	public Context context;
	public BaseActivity subsActivity;
	
	public BiodataPagerAdapter(Context context) {
		this.context = context;
		subsActivity = (BaseActivity) context;
	}

	@Override
	public int getCount() {
		// Read on every call, so the count follows the shared list; it throws if that list is
		// null.
		return subsActivity.getSubApplication().characterBios.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.page_biodata, null);
        // Title and body are passed to getString, so the entry must hold string resource ids, not
        // text.
        container.addView(itemView, 0);
        ((TextView) itemView.findViewById(R.id.tvTitle)).setText(subsActivity.getString(subsActivity.getSubApplication().characterBios.get(position).title));
        ((TextView) itemView.findViewById(R.id.tvBody)).setText(subsActivity.getString(subsActivity.getSubApplication().characterBios.get(position).body));
        ImageView iv = (ImageView) itemView.findViewById(R.id.iv);
		Glide.with(subsActivity)
				.load(subsActivity.getSubApplication().characterBios.get(position).pic)
				.crossFade()
				.into(iv);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
