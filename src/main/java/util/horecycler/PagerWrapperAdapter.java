/*
 * Wraps another adapter so that each item view fills the pager along its scroll axis. Counts, view
 * types, ids, holder creation, binding and the lifecycle callbacks are all passed to the wrapped
 * adapter; the wrapper's own work is adjusting layout params after each bind. Observers are
 * registered on both the wrapper and the wrapped adapter, so change notifications fired by the
 * wrapped adapter reach the RecyclerView directly.
 */
package util.horecycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class PagerWrapperAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final RecyclerViewPager pager;
    RecyclerView.Adapter<VH> wrappedAdapter;

    public PagerWrapperAdapter(final RecyclerViewPager pager, RecyclerView.Adapter<VH> wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        this.pager = pager;
        // The overridden setHasStableIds forwards to wrappedAdapter, so that field must be
        // assigned before this line. RecyclerView.Adapter refuses to change this flag once
        // observers are registered, so this call only works before the adapter is attached.
        setHasStableIds(wrappedAdapter.hasStableIds());
    }

    @Override
    public VH onCreateViewHolder(final ViewGroup parent, final int type) {

        return wrappedAdapter.onCreateViewHolder(parent, type);
    }
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        wrappedAdapter.registerAdapterDataObserver(observer);
    }
    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }
    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        wrappedAdapter.onViewRecycled(holder);
    }
    @Override
    public boolean onFailedToRecycleView(VH holder) {
        // Only the wrapped adapter decides here; the base implementation is not consulted.
        return wrappedAdapter.onFailedToRecycleView(holder);
    }
    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        wrappedAdapter.onViewAttachedToWindow(holder);
    }
    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // The wrapped adapter binds first, so any size it gives the item along the forced axis is
        // replaced below.
        wrappedAdapter.onBindViewHolder(holder, position);
        final View itemView = holder.itemView;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

        // Force all item views to fill the pager
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = itemView.getLayoutParams();
            // Existing params get only one axis forced to MATCH_PARENT, chosen by canScrollHorizontally(); the other
            // dimension is kept. Params created above fill both.
            if (pager.getLayoutManager().canScrollHorizontally()) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        // Setting params requests a new layout of the item view.
        itemView.setLayoutParams(layoutParams);
    }


    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        wrappedAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public int getItemCount() {
        // Counts, view types and ids come straight from the wrapped adapter, so positions are the
        // same in both.
        return wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }
}
