/*
 * Recycler adapter that puts an optional header at adapter position 0 and shifts every data item
 * down by one, leaving item counting, creation and binding to subclasses. attachHeader wraps the
 * header view in a ClipContainer and installs a scroll listener that feeds updateHeaderOffset.
 * That method moves the header by ratio times the scroll distance, widens its clip and reports
 * progress to a ParallaxScrollListener. attachHeader must run before updateHeaderOffset, which
 * reads the header and list without null checks. Positions given to bindItemHolder, the click
 * listener, addItem and removeItem are data indexes, while the notify calls use adapter positions.
 */
package solnora;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.List;

public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fraction of the scroll distance that the header moves; 0.5 makes it move at half the list's
     * speed.
     */
    private float ratio = 0.5f;
    private ClipContainer header;
    private ItemClickListener itemClickListener;
    private List<T> items;
    private RecyclerView recyclerView;
    private ParallaxScrollListener parallaxListener;
    private boolean headerAtTop = false;
    private boolean expanded = false;
    private boolean pinned = false;
    private boolean parallaxEnabled = true;
    private boolean loading = false;
    private boolean finished = false;
    private boolean footerSpaced = false;

    public ParallaxRecyclerAdapter(List<T> data) {
        this.items = data;
    }

    /**
     * Example with ratio 0.5, a 400-pixel header and newTop 200: delta is 100, the header shifts
     * down 100, its clip grows by 100, and the listener gets 100 / (400 * 0.5) = 0.5. Once newTop
     * reaches the header height, neither branch runs and the translation stays where it was, but
     * the clip and the listener still update.
     */
    public void updateHeaderOffset(float newTop) {
        float delta = this.ratio * newTop;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && newTop < this.header.getHeight()) {
            this.header.setTranslationY(delta);
        }else if (newTop < this.header.getHeight()) {
            // Older platforms have no setTranslationY, so a zero-length animation keeps the header shifted
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, delta, delta);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(0);
            this.header.startAnimation(translateAnimation);
        }
        this.header.setExtraClipHeight(Math.round(delta));
        if (this.parallaxListener != null) {
            float ratio = 1.0f;
            // When position 0 has no holder the header is off screen, so the listener is told 1.
            if (this.recyclerView.findViewHolderForAdapterPosition(0) != null) {
                ratio = Math.min(1.0f, delta / (this.header.getHeight() * this.ratio));
            }
            this.parallaxListener.onParallaxScroll(ratio, newTop, this.header);
        }
    }

    public void attachHeader(View headerView, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The container's clipping is fixed from parallaxEnabled at this moment, and calling
        // setParallaxEnabled later does not change it.
        this.header = new ClipContainer(headerView.getContext(), this.parallaxEnabled);
        // The header spans the list's width at its own height and fills its container.
        this.header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.header.addView(headerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the header is the first laid-out child, the scroll offset is the distance
                // scrolled into it. Otherwise the full header height is passed, which leaves the
                // translation alone and reports a fully scrolled header.
                if (ParallaxRecyclerAdapter.this.header != null) {
                    ParallaxRecyclerAdapter.this.updateHeaderOffset(ParallaxRecyclerAdapter.this.recyclerView.getLayoutManager().getChildAt(0) == ParallaxRecyclerAdapter.this.header ? ParallaxRecyclerAdapter.this.recyclerView.computeVerticalScrollOffset() : ParallaxRecyclerAdapter.this.header.getHeight());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header container, which already holds its view, so it is not bound.
        // Every other position is passed on less one.
        if (this.header != null) {
            if (position != 0) {
                bindItemHolder(holder, this, position - 1);
            }
        } else {
            bindItemHolder(holder, this, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        // All header holders share the single container built in attachHeader.
        if (type == ItemType.TYPE_HEADER && this.header != null) {
            holder = new HeaderViewHolder(this.header);
        } else {
            // Creating the first item's holder resynchronises the header from the top of position
            // 0, which is negative once scrolled: a top of -120 gives an offset of 120.
            if (type == ItemType.TYPE_FIRST_ITEM && this.header != null && this.recyclerView != null) {
                RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(0);
                if (viewHolder != null) {
                    updateHeaderOffset(-viewHolder.itemView.getTop());
                }
            }
            holder = createItemHolder(parent, this, type);
            // Clicks are wired only for holders created after setOnItemClickListener, and the
            // adapter position is turned back into a data index.
            if (this.itemClickListener != null) {
                final RecyclerView.ViewHolder vh = holder;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ParallaxRecyclerAdapter.this.itemClickListener.onClick(v, vh.getAdapterPosition() - (ParallaxRecyclerAdapter.this.header == null ? 0 : 1));
                    }
                });
            }
        }
        return holder;
    }

    public boolean hasHeader() {
        return this.header != null;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public boolean isParallaxEnabled() {
        return this.parallaxEnabled;
    }

    public void setParallaxEnabled(boolean parallaxEnabled) {
        this.parallaxEnabled = parallaxEnabled;
    }

    public void setParallaxListener(ParallaxScrollListener parallaxListener) {
        this.parallaxListener = parallaxListener;
        // The new listener is called at once with zero progress. The header is still null if
        // attachHeader has not run, and a null listener throws a NullPointerException here.
        this.parallaxListener.onParallaxScroll(0.0f, 0.0f, this.header);
    }

    public List<T> getItems() {
        return this.items;
    }

    public void setItems(List<T> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * position is a data index; the insertion is announced at that index plus one when a header
     * exists.
     */
    public void addItem(T item, int position) {
        this.items.add(position, item);
        notifyItemInserted((this.header == null ? 0 : 1) + position);
    }

    public void removeItem(T item) {
        // indexOf and remove(Object) both find the first equal element, so the announced index
        // matches the element taken out. An absent item changes nothing.
        int index = this.items.indexOf(item);
        if (index >= 0) {
            this.items.remove(item);
            notifyItemRemoved((this.header == null ? 0 : 1) + index);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from getDataCount, not from items, so a subclass has to keep the two in
        // step for the addItem and removeItem notifications to agree with it.
        return getDataCount(this) + (this.header == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 is tested before the header check, so it is TYPE_FIRST_ITEM with or without a
        // header: with a header it is the first data item, and without one it is the second.
        if (position == 1) {
            return ItemType.TYPE_FIRST_ITEM;
        }
        if (position == 0 && this.header != null) {
            return ItemType.TYPE_HEADER;
        }
        return ItemType.TYPE_DEFAULT;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFooterSpaced(boolean footerSpaced) {
        this.footerSpaced = footerSpaced;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return this.ratio;
    }

    public boolean getHeaderAtTop() {
        return this.headerAtTop;
    }

    public void setHeaderAtTop(boolean headerAtTop) {
        this.headerAtTop = headerAtTop;
    }

    public boolean isHeaderAtTop() {
        return this.headerAtTop;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public abstract int getDataCount(ParallaxRecyclerAdapter<T> adapter);

    public abstract void bindItemHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<T> adapter, int position);

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, ParallaxRecyclerAdapter<T> adapter, int viewType);

    /**
     * Header wrapper that, when clipToBounds is set, clips its children to its bounds grown
     * downwards by extraClipHeight.
     */
    static class ClipContainer extends RelativeLayout {
        private boolean clipToBounds;
        private int extraClipHeight;

        public ClipContainer(Context context, boolean clipToBounds) {
            super(context);
            this.clipToBounds = clipToBounds;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Clip to the container, extended downwards by the current parallax offset
            if (this.clipToBounds) {
                canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom() + this.extraClipHeight));
            }
            super.dispatchDraw(canvas);
        }

        public void setExtraClipHeight(int extraClipHeight) {
            // invalidate makes the next draw use the new clip height.
            this.extraClipHeight = extraClipHeight;
            invalidate();
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    public interface ItemClickListener {
        /**
         * position is the data index, which is the adapter position minus one when there is a
         * header.
         */
        void onClick(View view, int position);
    }

    public interface ParallaxScrollListener {
        /**
         * percentage is at most 1 when it comes from updateHeaderOffset and 0 when it comes from
         * setParallaxListener; offset is the scroll distance given to updateHeaderOffset.
         */
        void onParallaxScroll(float percentage, float offset, View parallax);
    }

    /**
     * The view types that getItemViewType gives and onCreateViewHolder tells apart.
     */
    public static class ItemType {
        public static final int TYPE_DEFAULT = 1;
        public static final int TYPE_HEADER = 2;
        public static final int TYPE_FIRST_ITEM = 3;
    }
}
