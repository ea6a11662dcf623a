package solnora;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A vertical LinearLayoutManager for a list whose first item is a (parallax) header that is
 * taller than the rows: while the header is on screen the scroll offset is its exact scrolled
 * distance rather than an estimate from the average row height, so the header's parallax follows
 * the finger.
 */
public class HeaderLayoutManagerFixed extends LinearLayoutManager {
    private View header;

    public HeaderLayoutManagerFixed(Context context) {
        super(context);
    }

    public void setHeaderIncrementFixer(View header) {
        this.header = header;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (header != null && getChildCount() > 0) {
            View first = getChildAt(0);
            if (isHeader(first) && getPosition(first) == 0) {
                return getPaddingTop() - getDecoratedTop(first);
            }
        }
        return super.computeVerticalScrollOffset(state);
    }

    /**
     * The header may sit directly in the list or wrapped in a container view.
     */
    private boolean isHeader(View child) {
        return child == header || header.getParent() == child;
    }
}
