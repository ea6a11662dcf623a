/*
 * Feeds second-level channel entries to an AdapterView and shows each entry's name. getView
 * inflates item_choice only when no recycled view is offered, and it keeps a ChoiceViewHolder in
 * the view's tag, so rebinding only sets the title. setSeconds swaps in a new list and redraws.
 */
package app.adapter;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.ChannelBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import java.util.List;

public class ChannelSecondAdapter extends BaseAdapter {

    private List<ChannelBean.Second> seconds;

    public ChannelSecondAdapter(List<ChannelBean.Second> seconds) {
        this.seconds = seconds;
    }

    /**
     * A null list is ignored, which keeps the previous list and display in place.
     */
    public void setSeconds(List<ChannelBean.Second> seconds) {
        if (seconds != null) {
            this.seconds = seconds;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return seconds.size();
    }

    @Override
    public Object getItem(int position) {
        return seconds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the index and not the entry.
        return position;
    }

    class ChoiceViewHolder {
        TextView titleText;
        View divider;
        public ChoiceViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.choice_tv);
            divider = view.findViewById(R.id.line);
            // The divider colour does not depend on the row, so it is set once when the holder is
            // created.
            divider.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.line_color));
        }
    }

    private int selectedPosition;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChannelBean.Second second = seconds.get(position);
        ChoiceViewHolder choiceViewHolder;
        if (view == null) {
            // Inflating with a null parent drops the layout_ attributes of the item's root view.
            view = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.item_choice, null);
            choiceViewHolder = new ChoiceViewHolder(view);
            view.setTag(choiceViewHolder);
        } else {
            choiceViewHolder = (ChoiceViewHolder) view.getTag();
        }

        choiceViewHolder.titleText.setText(second.getName());

        return view;
    }
}
