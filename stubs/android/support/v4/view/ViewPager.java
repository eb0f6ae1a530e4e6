// Stands in for the support library's ViewPager, telling its page-change listeners of scrolls, page
// selections and scroll states (0 idle, 1 dragging, 2 settling). Pages lie side by side, one page
// wide each; the pager keeps the current page and its two neighbours instantiated through the adapter
// and destroys the others. setCurrentItem scrolls to the page (smoothly or at once) and tells the
// listeners; a horizontal drag moves the pages with the finger and, let go, settles on the next or
// previous page once moved a third of a page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final SparseArray<Object> items = new SparseArray<>();
    private final Scroller scroller;
    private final int touchSlop;
    private PagerAdapter adapter;
    private int currentItem;
    private int state;
    private float downX;
    private int downScrollX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int n = 0; n < items.size(); n++) {
                this.adapter.destroyItem(this, items.keyAt(n), items.valueAt(n));
            }
            items.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        scroller.abortAnimation();
        scrollTo(0, 0);
        // setAdapter(null) fails here, as populate reads the adapter's count; the support library
        // accepts a null adapter.
        populate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        int targetX = item * getWidth();
        if (smoothScroll && getScrollX() != targetX) {
            // Always 400 ms, whatever the distance; the support library works the duration out
            // from distance and speed, at most 600 ms.
            scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, 400);
            setState(2);
            removeCallbacks(settle);
            postOnAnimation(settle);
        } else {
            scroller.abortAnimation();
            scrollTo(targetX, 0);
            setState(0);
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrollStateChanged(newState);
            }
        }
    }

    private void populate() {
        int count = adapter.getCount();
        for (int n = items.size() - 1; n >= 0; n--) {
            int position = items.keyAt(n);
            if (position < currentItem - 1 || position > currentItem + 1 || position >= count) {
                adapter.destroyItem(this, position, items.valueAt(n));
                items.removeAt(n);
            }
        }
        for (int position = Math.max(0, currentItem - 1); position <= Math.min(count - 1, currentItem + 1); position++) {
            if (items.indexOfKey(position) < 0) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (int n = 0; n < items.size(); n++) {
            if (adapter.isViewFromObject(child, items.valueAt(n))) {
                return items.keyAt(n);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int n = 0; n < getChildCount(); n++) {
            getChildAt(n).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            int position = positionOf(child);
            if (position >= 0) {
                int left = position * width + getPaddingLeft();
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (scroller.isFinished() && state != 1) {
            scrollTo(currentItem * width, 0);
        }
    }

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (state == 2) {
                setState(0);
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width > 0 && l >= 0) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrolled(l / width, (l % width) / (float) width, l % width);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downScrollX = getScrollX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && adapter != null && Math.abs(ev.getX() - downX) > touchSlop) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int width = getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                scroller.abortAnimation();
                setState(1);
                int maxX = (adapter.getCount() - 1) * width;
                scrollTo((int) Math.max(0, Math.min(maxX, downScrollX + downX - ev.getX())), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = downX - ev.getX();
                // Speed plays no part here; the support library also turns the page on a fast
                // fling that moves less than a third of a page.
                int target = currentItem + (moved > width / 3f ? 1 : moved < -width / 3f ? -1 : 0);
                setCurrentItem(target, true);
                return true;
        }
        return true;
    }
}
