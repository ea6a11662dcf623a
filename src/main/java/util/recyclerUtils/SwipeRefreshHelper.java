package util.recyclerUtils;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Hands a pull-to-refresh gesture to the callback and takes the spinner down again shortly after,
 * so screens need not stop it themselves.
 */
public class SwipeRefreshHelper implements SwipeRefreshLayout.OnRefreshListener {

    private static final long SPIN_MILLIS = 1000;
    private final SwipeRefreshLayout refreshLayout;
    private final RefreshCallback callback;

    public SwipeRefreshHelper(SwipeRefreshLayout refreshLayout, RefreshCallback callback) {
        this.refreshLayout = refreshLayout;
        this.callback = callback;
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        callback.onRefresh();
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, SPIN_MILLIS);
    }

    public interface RefreshCallback {
        void onRefresh();
    }
}
