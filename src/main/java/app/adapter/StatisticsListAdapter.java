/*
 * Creates rows from the item_list_statistics layout for a recycler list of strings, built on the
 * RecyclerListeners base.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.util.List;

public class StatisticsListAdapter extends RecyclerListeners<String> {

    public StatisticsListAdapter(Context context, List<String> dataList) {
        super(context, dataList);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {

    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the layout_ attributes on the item's root, so the
        // row gets default layout params.
        View view = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.item_list_statistics, null);
        return new StatisticsViewHolder(view);
    }

    class StatisticsViewHolder extends BaseViewHolder {

        public StatisticsViewHolder(View itemView) {
            super(itemView);

        }
    }
}
