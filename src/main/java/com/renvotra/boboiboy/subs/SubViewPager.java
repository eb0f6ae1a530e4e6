/*
 * A ViewPager that moves forward one page every five seconds. The two-argument constructor, used
 * when the pager is inflated from a layout, starts a background thread that posts ticks to a
 * Handler. The Handler changes the page on the thread that built the pager. The one-argument
 * constructor starts no thread, and detaching from the window sets the stop flag.
 */
package com.renvotra.boboiboy.subs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SubViewPager extends ViewPager {
    /**
     * Each pager has its own flags; detaching it from its window stops its thread.
     */
    public volatile boolean autoScrollStopped;
    public volatile boolean autoScrollFinished;

    public SubViewPager(Context context) {
        super(context);
    }

    public SubViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        autoScrollStopped = false;
        autoScrollFinished = false;

        // Handler() binds to the looper of the constructing thread, which is the UI thread when
        // the pager is inflated, so setCurrentItem runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PagerAdapter pa = getAdapter();
                if (pa != null && pa.getCount() > 0) {
                    int totalPages = pa.getCount();
                    // Wraps to the first page: with 4 pages, page 3 goes to 0. A tick with 0 pages
                    // does nothing.
                    setCurrentItem((getCurrentItem() + 1) % totalPages, true);
                }
            }
        };

        Thread autoScrollPager = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!autoScrollStopped) {
                    handler.sendEmptyMessage(0);
                    try {
                        // The flag is checked only between sleeps, so the thread ends up to five
                        // seconds after the stop and then sets autoScrollFinished.
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        // An interrupt does not end the loop; only autoScrollStopped does.
                        e.printStackTrace();
                    }
                }
                autoScrollFinished = true;
            }
        });

        autoScrollPager.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing clears this flag, so a pager that is attached again does not scroll.
        autoScrollStopped = true;
        super.onDetachedFromWindow();
    }
}
