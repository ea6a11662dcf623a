/*
 * Finds which laid-out child of a RecyclerView covers its horizontal or vertical midpoint,
 * comparing the on-screen coordinates of the RecyclerView and each child. The X and Y variants run
 * the same logic on different axes. The lookups walk children in child order and stop at the first
 * match.
 */
package util.horecycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerCenterUtils {
    /**
     * Returns null when no child spans the center, for example when the center falls in a gap
     * between items or when there are no children.
     */
    public static View getCenterXChild(RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();
        View view;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                view = recyclerView.getChildAt(i);
                if (isChildInCenterX(recyclerView, view))
                    return view;
            }
        }
        return null;
    }

    /**
     * When no child matches, this returns the child count rather than RecyclerView.NO_POSITION, so
     * it returns 0 when there are no children.
     */
    public static int getCenterXChildPosition(RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();
        View view;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                view = recyclerView.getChildAt(i);
                if (isChildInCenterX(recyclerView, view))
                    return recyclerView.getChildAdapterPosition(view);
            }
        }
        return count;
    }

    public static View getCenterYChild(RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();
        View view;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                view = recyclerView.getChildAt(i);
                if (isChildInCenterY(recyclerView, view))
                    return view;
            }
        }
        return null;
    }

    public static int getCenterYChildPosition(RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();
        View view;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                view = recyclerView.getChildAt(i);
                if (isChildInCenterY(recyclerView, view))
                    return recyclerView.getChildAdapterPosition(view);
            }
        }
        return count;
    }

    public static boolean isChildInCenterX(RecyclerView recyclerView, View view) {
        int count = recyclerView.getChildCount();
        int[] recyclerLoc = new int[2];
        int[] viewLoc = new int[2];
        recyclerView.getLocationOnScreen(recyclerLoc);
        // Example: a RecyclerView at screen x 100 with width 1000 gives centerX 600; a child at x
        // 450 with width 300 spans 450 to 750 and matches. Both ends are inclusive, so when two
        // children meet exactly at the center, the earlier one in child order wins.
        int centerX = recyclerLoc[0] + recyclerView.getWidth() / 2;

        // With no children, false is returned without measuring the view.
        if (count > 0) {
            view.getLocationOnScreen(viewLoc);
            return (viewLoc[0] <= centerX && (viewLoc[0] + view.getWidth() >= centerX));
        }
        return false;
    }

    public static boolean isChildInCenterY(RecyclerView recyclerView, View view) {
        int count = recyclerView.getChildCount();
        int[] recyclerLoc = new int[2];
        int[] viewLoc = new int[2];
        recyclerView.getLocationOnScreen(recyclerLoc);
        // Same test on the vertical axis: the RecyclerView's top plus half its height.
        int centerY = recyclerLoc[1] + recyclerView.getHeight() / 2;

        if (count > 0) {
            view.getLocationOnScreen(viewLoc);
            return (viewLoc[1] <= centerY && (viewLoc[1] + view.getHeight() >= centerY));
        }
        return false;
    }
}
