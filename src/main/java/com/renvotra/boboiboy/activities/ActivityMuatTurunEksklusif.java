/*
 * Exclusive-downloads menu with three image buttons that open wallpapers, ringtones or videos,
 * each only while its button is fully opaque. On each resume it sets the toolbar title and then
 * replays a section request left on the shared application object through openingExclusive and
 * targetActivity.
 */
package com.renvotra.boboiboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.subs.DrawerActivity;

public class ActivityMuatTurunEksklusif extends DrawerActivity {

    private ImageButton wallpapersButton;
    private ImageButton ringtonesButton;
    private ImageButton videosButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muat_turun_exclusif);
        initViews();

        wallpapersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button with alpha below 1.0 acts as disabled and the tap is ignored; the same
                // check guards all three buttons.
                if (wallpapersButton.getAlpha() == 1.0F) {
                    startActivity(new Intent(getBaseContext(), ActivityWallpapers.class));
                }
            }
        });

        ringtonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ringtonesButton.getAlpha() == 1.0F) {
                    startActivity(new Intent(getBaseContext(), ActivityRingtones.class));
                }
            }
        });

        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videosButton.getAlpha() == 1.0F) {
                    startActivity(new Intent(getBaseContext(), ActivityVideos.class));
                }
            }
        });
    }

    /**
     * targetActivity is compared by class identity. A match simulates a tap and clears
     * openingExclusive, even when the button is dimmed and the tap does nothing. A target matching
     * none of the three leaves the flag set for the next resume.
     */
    private void restorePendingSection() {
        //If the flag is set, open the section that was requested earlier
        if (getSubApplication().openingExclusive) {
            if (getSubApplication().targetActivity == ActivityWallpapers.class) {
                wallpapersButton.performClick();
                getSubApplication().openingExclusive = false;
            }

            if (getSubApplication().targetActivity == ActivityVideos.class) {
                videosButton.performClick();
                getSubApplication().openingExclusive = false;
            }

            if (getSubApplication().targetActivity == ActivityRingtones.class) {
                ringtonesButton.performClick();
                getSubApplication().openingExclusive = false;
            }
        }
    }

    private void initViews() {
        wallpapersButton = (ImageButton) findViewById(R.id.ibWallpapers);
        videosButton = (ImageButton) findViewById(R.id.ibVideos);
        ringtonesButton = (ImageButton) findViewById(R.id.ibRingtones);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("MUAT TURUN EKSKLUSIF");

        //Open the previous section the user required
        restorePendingSection();
    }
}
