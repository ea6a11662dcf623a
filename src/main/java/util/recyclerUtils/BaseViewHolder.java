/*
 * Base holder for RecyclerListeners adapters that keeps the item's root view in rootView, the same
 * object as itemView.
 */
package util.recyclerUtils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public View rootView;

    public BaseViewHolder(View view) {
        super(view);
        rootView = view;
    }
}
