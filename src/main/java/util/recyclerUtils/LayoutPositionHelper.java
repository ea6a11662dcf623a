/*
 * Finds the adapter positions of the first and last visible, or fully visible, children for any
 * LayoutManager by measuring children against the padded bounds through an OrientationHelper. Each
 * public finder picks a scan direction and strictness, passes them to findVisibleChild, then maps
 * the view it finds to an adapter position. The layout manager is read once, when the helper is
 * built.
 */
package util.recyclerUtils;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LayoutPositionHelper {

    final RecyclerView recyclerView;
    /**
     * Captured at construction, so a later setLayoutManager is not seen. The find methods use it
     * without a null check and throw NullPointerException if the RecyclerView had no layout
     * manager; only getItemCount tolerates null.
     */
    final RecyclerView.LayoutManager layoutManager;

    LayoutPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        layoutManager = recyclerView.getLayoutManager();
    }

    /**
     * Rejects a null RecyclerView with a NullPointerException that carries a message.
     */
    public static LayoutPositionHelper forRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            return new LayoutPositionHelper(recyclerView);
        } else {
            throw new NullPointerException("Recycler View is null");
        }
    }

    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * Returns the position of the first visible child, or -1 if there is none.
     */
    public int findFirstVisiblePosition() {
        // With no children, the range 0 to 0 is empty and NO_POSITION is returned.
        final View child = findVisibleChild(0, layoutManager.getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Returns the position of the first fully visible child, or -1 if there is none.
     */
    public int findFirstCompletelyVisiblePosition() {
        final View child = findVisibleChild(0, layoutManager.getChildCount(), true, false);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Returns the position of the last visible child, or -1 if there is none.
     */
    public int findLastVisiblePosition() {
        // Scans from the last child down to index 0; -1 is the exclusive stop, so with no children
        // the loop does not run.
        final View child = findVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
        return child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
    }

    /**
     * Returns the position of the last fully visible child, or -1 if there is none.
     */
    public int findLastCompletelyVisiblePosition() {
        // Only fully visible children count and there is no partial fallback, so NO_POSITION is
        // returned when every child is cut off by an edge.
        final View child = findVisibleChild(layoutManager.getChildCount() - 1, -1, true, false);
        return child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
    }

    /**
     * Helper method for finding the first visible view in a given boundary range
     */
    View findVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
                          boolean acceptPartiallyVisible) {
        final OrientationHelper helper;
        // Vertical bounds are used whenever the manager can scroll vertically; horizontal bounds
        // are used otherwise, including when it scrolls in neither direction.
        if (this.layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(this.layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(this.layoutManager);
        }
        final int boundsStart = helper.getStartAfterPadding();
        final int boundsEnd = helper.getEndAfterPadding();
        // toIndex is exclusive, and the step direction follows from how the two indexes compare.
        int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = this.layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // A child counts as visible when it overlaps the padded area at all; for example, with
            // bounds 0 to 1000, a child spanning 950 to 1100 is visible but not complete.
            if (childStart < boundsEnd && childEnd > boundsStart) {
                if (completelyVisible) {
                    if (childStart >= boundsStart && childEnd <= boundsEnd) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }

}
