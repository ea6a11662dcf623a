/*
 * RecyclerView that reports the visible range on every scroll and asks for more data when
 * scrolling stops at the last item. onScrolled records the first visible position through
 * LayoutPositionHelper and the last one through the layout manager, then passes both to
 * ScrollPositionListener. When the list comes to rest, onScrollStateChanged compares the stored
 * last position with the item count and calls LoadMoreListener. Loading state is read from the
 * adapter, which must be a ParallaxRecyclerAdapter when adapterMode is 2 and a RecyclerListeners
 * otherwise.
 */
package util.recyclerUtils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;

import solnora.HeaderLayoutManagerFixed;
import solnora.ParallaxRecyclerAdapter;

public class MyRecyclerView extends RecyclerView {

    private int adapterMode;   //2: parallax adapter, otherwise a RecyclerListeners adapter

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID,
        FIXED
    }

    private LoadMoreListener loadMoreListener;
    private ScrollPositionListener scrollListener;
    private LAYOUT_MANAGER_TYPE layoutManagerType;
    private LayoutPositionHelper positionHelper;
    /**
     * Written by onScrolled and read by onScrollStateChanged; both start at 0, so load-more can
     * trigger only after at least one scroll callback has set lastPosition.
     */
    private int lastPosition, firstPosition;
    private int[] lastPositions;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Loading is gated on this listener: with none set, onScrollStateChanged never touches the
     * adapter.
     */
    public void setLoadingData(LoadMoreListener loadingData) {
        this.loadMoreListener = loadingData;
    }

    public interface ScrollPositionListener {
        void onPositionChanged(int first, int last);
    }

    public void setOnMyScrollListener(ScrollPositionListener onMyScrollListener) {
        this.scrollListener = onMyScrollListener;
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context) {
        super(context);
    }

    /**
     * Must match the adapter in use: 2 requires a ParallaxRecyclerAdapter, anything else a RecyclerListeners,
     * or onScrollStateChanged throws ClassCastException.
     */
    public void setAdapterMode(int mode) {
        this.adapterMode = mode;
    }


    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Log.i("onScrolled", dx + "   " + dy);
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // A new helper is built on each callback, so it always reads the current layout manager.
        positionHelper = LayoutPositionHelper.forRecyclerView(this);
        firstPosition = positionHelper.findFirstVisiblePosition();
        // The type is detected on the first scroll only and then cached, so a layout manager
        // swapped in later keeps the old branch and the cast below can fail. A GridLayoutManager
        // is also a LinearLayoutManager, so it matches the first test and is handled as LINEAR.
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else if (layoutManager instanceof HeaderLayoutManagerFixed) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.FIXED;
            } else {
                // Any other layout manager throws on the first scroll.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastPosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                if (scrollListener != null)
                    scrollListener.onPositionChanged(firstPosition, lastPosition);
                break;
            case GRID:
                lastPosition = ((GridLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                if (scrollListener != null)
                    scrollListener.onPositionChanged(firstPosition, lastPosition);
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Sized only once, from getSpanCount(), and reused on later calls.
                if (lastPositions == null)
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // Each span reports its own last item, and the largest of these is the last
                // visible position overall.
                lastPosition = findMaxPosition(lastPositions);
                if (scrollListener != null)
                    scrollListener.onPositionChanged(firstPosition, lastPosition);
                break;
            case FIXED:
                lastPosition = ((HeaderLayoutManagerFixed) layoutManager)
                        .findLastVisibleItemPosition();
                if (scrollListener != null)
                    scrollListener.onPositionChanged(firstPosition, lastPosition);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the state is SCROLL_STATE_IDLE and getChildCount() is above 0.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // getLayoutManager must return a manager here, otherwise this throws NullPointerException
        // on the first state change.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Turns getItemCount() into a last index, e.g. 20 becomes 19; loading starts only when lastPosition
        // equals it.
        --totalItemCount;
        if (visibleItemCount <= 0 || state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        } else {
            // Example: 20 items give last index 19, so onLoadMore runs only when the last
            // onScrolled saw position 19. With a RecyclerListeners footer, the count includes the
            // footer row, so the footer itself must be the last visible item.
            if (lastPosition == totalItemCount && loadMoreListener != null) {
                // This branch only reads the adapter's loading flag; it does not set it.
                if (adapterMode == 2) {
                    ParallaxRecyclerAdapter adapter = (ParallaxRecyclerAdapter) getAdapter();
                    if (!adapter.isLoading() && !adapter.isFinished()) {
                        loadMoreListener.onLoadMore();
                    }

                    if (lastPosition > visibleItemCount) {
                        adapter.setFooterSpaced(true);
                    }
                } else {
                    RecyclerListeners adapter = (RecyclerListeners) getAdapter();
                    if (!adapter.isLoading() && !adapter.isFinished()) {
                        loadMoreListener.onLoadMore();
                        // Marking the adapter as loading stops later idle states at the bottom
                        // from calling onLoadMore again; RecyclerListeners.setData or
                        // setEndReached clears the flag.
                        adapter.setLoading(true);
                    }

                    // The footer gets its spacing once the last position exceeds the getChildCount() value.
                    if (lastPosition > visibleItemCount) {
                        adapter.setFooterSpaced(true);
                    }
                }
            }
        }
    }

    /**
     * Expects at least one element; for example, [7, 9, 8] gives 9.
     */
    private int findMaxPosition(int[] lastPositions) {
        int position = lastPositions[0];
        for (int value : lastPositions) {
            if (value > position)
                position = value;
        }
        return position;
    }

    /**
     * True when the visible extent plus the scroll offset reaches the full range, for example an
     * extent of 800 plus an offset of 1200 against a range of 2000.
     */
    protected boolean isAtBottom(RecyclerView recyclerView) {
        return recyclerView != null
                && (recyclerView.computeVerticalScrollExtent() + recyclerView
                .computeVerticalScrollOffset()) >= recyclerView
                .computeVerticalScrollRange();
    }

}
