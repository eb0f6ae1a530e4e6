/*
 * Installs R.id.toolbar as the action bar on each resume, after BaseActivity.onResume. It gives
 * the toolbar a white title colour, hides the title, and shows an up arrow tinted with the accent
 * colour.
 */
package com.renvotra.boboiboy.subs;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.renvotra.boboiboy.R;

public class ToolbarActivity extends BaseActivity {
    public Toolbar toolbar;

    @Override
    protected void onResume() {
        super.onResume();

        // The layout must contain R.id.toolbar; otherwise findViewById returns null and the next
        // call fails.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_material);
        // SRC_ATOP keeps the arrow's shape and replaces its colour with the accent colour.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.ColorAccentNew), PorterDuff.Mode.SRC_ATOP);
        this.getSupportActionBar().setHomeAsUpIndicator(drawable);
    }
}
