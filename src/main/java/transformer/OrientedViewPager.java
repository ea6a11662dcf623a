package transformer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that can page vertically. In VERTICAL mode touch moves are read with x and y
 * swapped, and every page is moved from its horizontal slot to the vertical one before (on top
 * of) what a given PageTransformer does; a transformer therefore sees pages that lie one below
 * the other, `position` pages away.
 */
public class OrientedViewPager extends ViewPager {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private Orientation orientation = Orientation.HORIZONTAL;
    private PageTransformer userTransformer;
    private boolean reverseDrawingOrder;

    public OrientedViewPager(Context context) {
        super(context);
    }

    public OrientedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        if (orientation == Orientation.VERTICAL) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        applyTransformer();
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.reverseDrawingOrder = reverseDrawingOrder;
        this.userTransformer = transformer;
        applyTransformer();
    }

    private void applyTransformer() {
        if (orientation == Orientation.VERTICAL) {
            super.setPageTransformer(reverseDrawingOrder, new VerticalTransformer());
        } else {
            super.setPageTransformer(reverseDrawingOrder, userTransformer);
        }
    }

    private class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (userTransformer != null) {
                userTransformer.transformPage(page, position);
            } else {
                page.setTranslationX(0);
                page.setTranslationY(0);
            }
            // cancel the horizontal slot and put the page in the vertical one
            page.setTranslationX(page.getTranslationX() - page.getWidth() * position);
            page.setTranslationY(page.getTranslationY() + page.getHeight() * position);
        }
    }

    /**
     * Swaps the touch's x and y, scaled to the other axis, so a vertical swipe drives the pager.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (orientation == Orientation.HORIZONTAL) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (orientation == Orientation.HORIZONTAL) {
            return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return orientation == Orientation.HORIZONTAL && super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (orientation == Orientation.VERTICAL) {
            return super.canScrollHorizontally(direction);
        }
        return super.canScrollVertically(direction);
    }
}
