/*
 * Base list adapter that adds an optional load-more footer and the loading flags MyRecyclerView
 * reads. Subclasses create and bind normal rows through onCreateHolder and onBindHolder, while
 * this class routes the last position to a footer when hasFooter is on and sets the footer's
 * height from endReached and footerSpaced. MyRecyclerView sets loading and footerSpaced while
 * scrolling, and setData or setEndReached clears loading once a load ends. The list-editing
 * methods do not notify observers, so callers must call notifyDataChanged or another notify method
 * after them.
 */
package util.recyclerUtils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bds.gzs.app.R;

import java.util.LinkedList;
import java.util.List;

public abstract class RecyclerListeners<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * A LinkedList by default, so get by index walks the list; setItems can replace it with any
     * list the caller passes, kept by reference.
     */
    protected List<T> dataList = new LinkedList<T>();
    private boolean hasFooter = false;
    private boolean loading = false;
    private boolean finished = false;
    private View footerView;
    private boolean footerSpaced = false;
    private boolean endReached;
    protected Context context;
    private static final int TYPE_FOOTER = 1;
    protected LayoutInflater inflater;
    public ItemClickListener<T> onItemClickListener;
    public static final int TYPE_ITEM = 0;

    public RecyclerListeners(Context context, List<T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list keeps the empty default.
        if (items != null)
            this.dataList = items;
    }

    @Override
    public int getItemViewType(int position) {
        // With a footer, the last position is the footer; for example, 5 rows give 6 positions and
        // position 5 is the footer.
        if (hasFooter && position + 1 == getItemCount())
            return TYPE_FOOTER;
        else return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // An empty list reports 0 even with a footer, so no footer shows until rows exist.
        if (dataList.size() > 0) {
            if (hasFooter)
                return dataList.size() + 1;
            else
                return dataList.size();
        } else {
            return 0;
        }
    }

    public void addItems(List<T> items) {
        this.dataList.addAll(items);
    }

    public void setItems(List<T> items) {
        // The given list is used as is; a null list makes getItemCount throw NullPointerException.
        this.dataList = items;
    }

    /** Takes the rows a load brought, which ends that load. */
    public void setData(List<T> items) {
        setItems(items);
        loading = false;
    }

    public void removeItem(int position) {
        this.dataList.remove(position);
    }

    public void clearItems() {
        this.dataList.clear();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when rows are inserted or removed.
        return position;
    }

    public List<T> getItems() {
        return dataList;
    }

    protected abstract BaseViewHolder onCreateHolder(ViewGroup parent,
                                                             int viewType);

    protected abstract void onBindHolder(BaseViewHolder holder, int position);

    public void setOnItemClickListener(ItemClickListener<T> itemClickLis) {
        this.onItemClickListener = itemClickLis;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            onBindHolder(holder, position);
            // The background is reset after the subclass binds, so a background set in
            // onBindHolder is replaced.
            holder.itemView.setBackgroundResource(R.drawable.recycler_bg);
        } else if (getItemViewType(position) == TYPE_FOOTER) {
            // Footer height is 0 once the end is reached, 60dp when footerSpaced is set and more
            // data may come, and 0 otherwise. The view resized is the one stored in footerView,
            // which is the footer most recently created.
            if (endReached) {
                footerView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        dpToPx(context, 0)));
            } else if (!endReached && footerSpaced) {
                footerView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        dpToPx(context, 60)));
            } else if (!endReached && !footerSpaced) {
                footerView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        dpToPx(context, 0)));
            }
        }
    }

    static class FooterViewHolder extends BaseViewHolder {
        LinearLayout loadMoreView;

        public FooterViewHolder(View footerView) {
            super(footerView);
            loadMoreView = (LinearLayout) footerView
                    .findViewById(R.id.load_more);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            holder = onCreateHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            // Inflated without a parent and then given RecyclerView params directly; it starts
            // 60dp tall until the first bind sets its height.
            footerView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.footerview, null);
            footerView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, dpToPx(context,
                    60)));
            holder = new FooterViewHolder(footerView);
        }
        // Only the two known view types produce a holder; any other type returns null.
        return holder;
    }

    private int dpToPx(Context context, float dp) {
        // The result is truncated to int; for example, at density 3, 60dp becomes 180px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public void setEndReached(boolean endReached) {
        // Ends the current load, marks the end as reached and finished together, and rebinds
        // everything so the footer collapses to 0.
        loading = false;
        this.endReached = endReached;
        setFinished(endReached);
        notifyDataSetChanged();
    }

    public void setNoMoreData(boolean noMoreData) {
        setEndReached(noMoreData);
    }

    public void setNoMore(boolean noMore) {
        setEndReached(noMore);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Reads the same flag as isLoading.
     */
    public boolean isLoadingMore() {
        return loading;
    }

    public void setFooterSpaced(boolean footerSpaced) {
        this.footerSpaced = footerSpaced;
    }

    public interface ItemClickListener<T> {
        void onItemClick(View v, final int position, T data);
        void onItemLongClick(View v, final int position, T data);
    }
}
