/*
 * ScrollView that notifies a listener once each time scrolling reaches the bottom of its content.
 * On every scroll change it compares the viewport bottom with the height of its single child and
 * counts consecutive bottom hits, firing only on the first; leaving the bottom resets the count.
 */
package util.recyclerUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private ScrollBottomListener listener;
    private int scrollCount;


    public void setScrollListener(ScrollBottomListener listener) {
        this.listener = listener;
    }

    public void removeScrollListener() {
        listener = null;
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(0);
        // Exact equality: a viewport of 800 over a child of 2000 matches only at scrollY 1200. A
        // child is required, since with none getChildAt(0) returns null and this throws.
        if ((getHeight() + getScrollY() == view
                .getHeight())) {
            scrollCount += 1;
            if (scrollCount == 1 && listener != null) {
                listener.srollToBottom();
            }
        } else {
            scrollCount = 0;
        }
    }

    public interface ScrollBottomListener {
        void srollToBottom();
    }
}
