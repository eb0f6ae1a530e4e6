package com.renvotra.boboiboy.subs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that moves to the next page every 5 seconds, with a background thread driving it.
 */
public class SubViewPager extends ViewPager {
    /**
     * Both flags are static, so they are shared by all instances, and each new two-argument
     * instance resets them to false.
     */
    public static boolean autoScrollStopped;
    public static boolean autoScrollFinished;

    /**
     * This constructor starts no auto-scroll thread.
     */
    public SubViewPager(Context context) {
        super(context);
    }

    public SubViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        autoScrollStopped = false;
        autoScrollFinished = false;

        // The Handler is bound to the creating thread's looper, so setCurrentItem runs there and
        // not on the sleeping thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PagerAdapter pa = getAdapter();
                if (pa != null) {
                    int totalPages = pa.getCount();
                    // Wraps to the first page: with 4 pages, page 3 goes to 0. An adapter with 0
                    // pages makes the modulo throw ArithmeticException.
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
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Becomes true only after the loop exits, up to 5 seconds after the stop is
                // requested.
                autoScrollFinished = true;
            }
        });

        autoScrollPager.start();
    }
}
