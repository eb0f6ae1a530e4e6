/*
 * Shows character biodata pages in a ViewPager, with a horizontal thumbnail strip, a ring marker
 * over the current thumbnail, and left and right arrows. bindViews looks up the views and posts
 * runnables that record positions and spacings once the views are laid out. The page-scroll
 * listener then combines those measurements with the page count to slide the strip and the ring
 * together as the user swipes. Arrow and thumbnail clicks only change the pager's item, so every
 * movement of the strip and ring goes through that one scroll listener. onResume sets the toolbar
 * title.
 */
package com.renvotra.boboiboy.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.adapters.BiodataPagerAdapter;
import com.renvotra.boboiboy.subs.DrawerActivity;

public class ActivityCharacterBiodata extends DrawerActivity {

    private ViewPager viewPager;
    private FrameLayout arrowLeft, arrowRight, circle;
    private LinearLayout thumbsLayout;
    private ImageView ring;
    private ImageView thumbYaya, thumbYing, thumbTuk, thumbBorara, thumbCiciko, thumbGaganaz, thumbKelamakabot, thumbKikita, thumbOctobot, thumbPapazola,
            thumbYoyoo, thumbAdudu;
    private ImageView thumbBBB, thumbFang, thumbGopal;
    private BiodataPagerAdapter pagerAdapter;
    /**
     * These layout measurements are filled by the runnables posted in bindViews and are 0 until
     * those run, so a scroll before the first layout pass would place the ring and strip from 0.
     * pageCount holds the adapter's count.
     */
    private float thumbSpacing, ringStartX, thumbsStartX, arrowGap, pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_biodata);

        // Must run after setContentView, because it looks up views in the inflated layout and
        // posts measurements against them.
        bindViews();

        //pager adapter
        viewPager = (ViewPager) findViewById(R.id.vp);
        pagerAdapter = new BiodataPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // Read once here, so the scroll math does not see any later change to the adapter's count.
        pageCount = pagerAdapter.getCount();

        //page changed listener
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Calls with an offset of exactly 0 leave the ring and strip where the previous
                // nonzero call put them.
                if (positionOffset > 0) {
                    if (positionOffset > 0.99) {// clamp offsets close to the end to 1
                        positionOffset = 1;
                    }

                    // Per page, the strip moves by step = (thumbSpacing * pageCount - arrowGap) /
                    // pageCount, and the ring moves by thumbSpacing minus that strip shift. With
                    // spacing 100, 15 pages and gap 300 the step is 80. At position 2 the strip is
                    // at thumbsStartX - 160 and the ring at ringStartX + 200 - 160.
                    ring.setX(ringStartX + thumbSpacing * position + thumbSpacing * positionOffset - (((thumbSpacing * pageCount - arrowGap) / pageCount) * position + ((thumbSpacing * pageCount - arrowGap) / pageCount) * positionOffset));
                    // The same step is subtracted from both views, so the ring's offset from the
                    // strip is ringStartX - thumbsStartX + thumbSpacing * (position +
                    // positionOffset). That keeps the ring over the thumbnail of the page being
                    // scrolled to.
                    thumbsLayout.setX(thumbsStartX - (((thumbSpacing * pageCount - arrowGap) / pageCount) * position + ((thumbSpacing * pageCount - arrowGap) / pageCount) * positionOffset));
                }
            }

            // Selection and scroll-state changes need no handling here, because all movement comes
            // from onPageScrolled.
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        //arrows
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                // Does nothing when already on index pagerAdapter.getCount() - 1; there is no
                // wrap-around.
                if (index == pagerAdapter.getCount() - 1) {

                } else {
                    // The smooth scroll makes the pager emit onPageScrolled calls, and those move
                    // the ring and strip.
                    viewPager.setCurrentItem(++index, true);
                }
            }
        });
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                // On the first page nothing happens, mirroring the right arrow's stop at the last
                // page.
                if (index == 0) {

                } else {
                    viewPager.setCurrentItem(--index, true);
                }
            }
        });

        //thumbnail click
        thumbBBB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });
        thumbFang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });
        thumbGopal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, true);
            }
        });
        thumbYaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3, true);
            }
        });
        thumbYing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(4, true);
            }
        });
        thumbTuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(5, true);
            }
        });
        thumbAdudu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(6, true);
            }
        });
        thumbBorara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(7, true);
            }
        });
        thumbCiciko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(8, true);
            }
        });
        thumbGaganaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(9, true);
            }
        });
        thumbKelamakabot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(10, true);
            }
        });
        thumbKikita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(11, true);
            }
        });
        thumbOctobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(12, true);
            }
        });
        thumbPapazola.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(13, true);
            }
        });
        thumbYoyoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(14, true);
            }
        });
    }

    /**
     * Looks up every view by id and posts four measurement runnables. Posting defers each read
     * until after layout, so getX and getWidth return laid-out values instead of 0.
     */
    private void bindViews() {
        thumbsLayout = (LinearLayout) findViewById(R.id.llThumbs);
        thumbBBB = (ImageView) findViewById(R.id.ivThumbBBB);
        thumbFang = (ImageView) findViewById(R.id.ivThumbFang);
        thumbGopal = (ImageView) findViewById(R.id.ivThumbGopal);
        thumbYaya = (ImageView) findViewById(R.id.ivThumbYaya);
        thumbYing = (ImageView) findViewById(R.id.ivThumbYing);
        thumbTuk = (ImageView) findViewById(R.id.ivThumbTuk);
        thumbBorara = (ImageView) findViewById(R.id.ivThumbBorara);
        thumbCiciko = (ImageView) findViewById(R.id.ivThumbCiciko);
        thumbGaganaz = (ImageView) findViewById(R.id.ivThumbGaganaz);
        thumbKelamakabot = (ImageView) findViewById(R.id.ivThumbKelamakabot);
        thumbKikita = (ImageView) findViewById(R.id.ivThumbKikita);
        thumbOctobot = (ImageView) findViewById(R.id.ivThumbOctobot);
        thumbPapazola = (ImageView) findViewById(R.id.ivThumbPapazola);
        thumbYoyoo = (ImageView) findViewById(R.id.ivThumbYoyoo);
        thumbAdudu = (ImageView) findViewById(R.id.ivThumbAdudu);
        arrowLeft = (FrameLayout) findViewById(R.id.flArrowLeft);
        arrowRight = (FrameLayout) findViewById(R.id.flArrowRight);
        circle = (FrameLayout) findViewById(R.id.flCircle);
        ring = (ImageView) findViewById(R.id.ivRing);
        ring.post(new Runnable() {
            @Override
            public void run() {
                ringStartX = ring.getX();
            }
        });

        thumbFang.post(new Runnable() {
            @Override
            public void run() {
                // The distance between the first two thumbnails; the scroll formulas use it as the
                // spacing between every pair of neighbouring thumbnails.
                thumbSpacing = thumbFang.getX() - thumbBBB.getX();
            }
        });

        arrowRight.post(new Runnable() {
            @Override
            public void run() {
                // The inner post queues this read behind arrowRight's runnable, so both arrow
                // positions are read together in one later run.
                arrowLeft.post(new Runnable() {
                    @Override
                    public void run() {
                        arrowGap = arrowRight.getX() - arrowLeft.getX() - arrowRight.getWidth() - 110;// gap between the arrows minus the right arrow's width and a fixed margin
                    }
                });
            }
        });

        thumbsLayout.post(new Runnable() {
            @Override
            public void run() {
                // The scroll listener always places the strip relative to this starting X, not its
                // current X, so repeated scroll calls do not add up.
                thumbsStartX = thumbsLayout.getX();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set again on every resume through the inherited toolbar field.
        TextView title = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        title.setVisibility(View.VISIBLE);
        title.setText("BIODATA WATAK");
    }
}
