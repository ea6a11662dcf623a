/*
 * Shows locally saved drafts in a ListView, one row per draft with its title and formatted save
 * time, and reports delete and edit taps by position to an OnDraftActionListener. setData swaps in
 * a new list and refreshes, ignoring null, while a null initial list simply shows zero rows.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.hyphenate.easeui.db.PushCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DraftBoxAdapter extends BaseAdapter {

    private List<PushCache> drafts;
    public OnDraftActionListener listener;

    public DraftBoxAdapter(List<PushCache> drafts) {
        this.drafts = drafts;
    }

    public void setData(List<PushCache> drafts) {
        if (drafts != null) {
            this.drafts = drafts;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return drafts == null ? 0 : drafts.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a position below getCount() and a non-null list.
        return drafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when setData replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DraftViewHolder viewHolder;
        // A recycled row reuses the holder kept in its tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.item_draft_box, null);
            viewHolder = new DraftViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DraftViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(drafts.get(position).getTitle());
        // getCurrent_time() is read as epoch milliseconds and shown to the minute in the device's
        // default time zone; seconds are dropped.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(drafts.get(position).getCurrent_time()));
        viewHolder.timeView.setText(time);
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before a delete tap, while the edit button below skips
                // the call when none is set.
                listener.onDelete(position);
            }
        });
        viewHolder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(position);
                }
            }
        });

        return convertView;
    }

    public void setOnDraftActionListener(OnDraftActionListener listener) {
        this.listener = listener;
    }

    /**
     * Positions passed to both methods are the adapter positions the row was bound with.
     */
    public interface OnDraftActionListener {
        void onDelete(int position);

        void onEdit(int position);
    }

    class DraftViewHolder {

        TextView titleView;
        TextView timeView;
        TextView deleteView;
        TextView modifyView;

        public DraftViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.box_title);
            timeView = (TextView) view.findViewById(R.id.box_time);
            deleteView = (TextView) view.findViewById(R.id.box_delete);
            modifyView = (TextView) view.findViewById(R.id.box_modify);
        }
    }
}
