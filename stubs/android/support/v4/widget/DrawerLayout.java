// Stands in for the support library's DrawerLayout: a FrameLayout whose children with a start/end
// (left/right) layout_gravity are drawers: a closed drawer is moved out beyond its edge, an open one
// lies over the content with the shadow drawable beside it. A touch on the content outside an open
// drawer closes it. The listener hears each drawer opening and closing.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    /**
     * Only opening and closing are reported; the support library's listener also hears slide
     * offsets and state changes.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private final List<View> openDrawers = new ArrayList<>();
    private DrawerListener listener;
    private Drawable shadow;
    private int shadowSide;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setDrawerShadow(int shadowResId, int gravity) {
        shadow = getContext().getDrawable(shadowResId);
        shadowSide = absoluteSide(gravity);
        invalidate();
    }

    /**
     * Opens at once, with no slide; the support library animates the drawer open and also opens
     * one dragged from the screen edge.
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && !openDrawers.contains(drawer)) {
            openDrawers.add(drawer);
            place(drawer);
            if (listener != null) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        close(findDrawer(gravity));
    }

    public void closeDrawers() {
        for (View drawer : new ArrayList<>(openDrawers)) {
            close(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        return openDrawers.contains(findDrawer(gravity));
    }

    private void close(View drawer) {
        if (openDrawers.remove(drawer)) {
            place(drawer);
            if (listener != null) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    private int absoluteSide(int gravity) {
        return gravity == LayoutParams.UNSPECIFIED_GRAVITY ? 0
                : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private int sideOf(View child) {
        return absoluteSide(((LayoutParams) child.getLayoutParams()).gravity);
    }

    private View findDrawer(int gravity) {
        int side = absoluteSide(gravity);
        for (int n = 0; n < getChildCount(); n++) {
            if (sideOf(getChildAt(n)) == side) {
                return getChildAt(n);
            }
        }
        return null;
    }

    private void place(View drawer) {
        int width = drawer.getWidth();
        drawer.setTranslationX(openDrawers.contains(drawer) ? 0 : sideOf(drawer) == Gravity.LEFT ? -width : width);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int n = 0; n < getChildCount(); n++) {
            if (sideOf(getChildAt(n)) != 0) {
                place(getChildAt(n));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (View drawer : openDrawers) {
                if (ev.getX() < drawer.getLeft() || ev.getX() >= drawer.getRight()) {
                    closeDrawers();
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only the shadow is drawn; the support library also dims the content behind an open
        // drawer.
        super.dispatchDraw(canvas);
        if (shadow == null) {
            return;
        }
        for (View drawer : openDrawers) {
            int width = shadow.getIntrinsicWidth();
            if (sideOf(drawer) != shadowSide || width <= 0) {
                continue;
            }
            if (shadowSide == Gravity.LEFT) {
                shadow.setBounds(drawer.getRight(), drawer.getTop(), drawer.getRight() + width, drawer.getBottom());
            } else {
                shadow.setBounds(drawer.getLeft() - width, drawer.getTop(), drawer.getLeft(), drawer.getBottom());
            }
            shadow.draw(canvas);
        }
    }
}
