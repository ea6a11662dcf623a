package base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's tab and page fragments. onCreateView inflates getLayoutId(), hands the root
 * to initView(View) and initViews(View) (a subclass overrides the one it uses), then calls
 * loadData() for the first requests. refreshData() runs when the fragment is shown again after
 * being hidden.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        initViews(rootView);
        loadData();
        return rootView;
    }

    /**
     * The layout resource of this fragment.
     */
    protected abstract int getLayoutId();

    protected void initView(View view) {
    }

    protected void initViews(View view) {
    }

    /**
     * Starts the fragment's first requests; runs after the views are set up.
     */
    protected void loadData() {
    }

    /**
     * Brings the shown data up to date.
     */
    protected void refreshData() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && rootView != null) {
            refreshData();
        }
    }
}
