/*
 * Shows a list of ChannelBean names and highlights one row. setSelectedPosition stores the chosen
 * index and calls notifyDataSetChanged. getView then paints that row with the choice_list_bg
 * colour and every other row transparent. Rows are recycled through a view holder kept in each
 * view's tag.
 */
package app.adapter;

import android.graphics.Color;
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

public class ChoiceListAdapter extends BaseAdapter {
    private List<ChannelBean> choices;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    public ChoiceListAdapter(List<ChannelBean> beanList) {
        this.choices = beanList;
    }
    public void setSelectedPosition(int position){
        selectedPosition=position;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Object getItem(int position) {
        return choices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelBean channelBean = choices.get(position);
        ChoiceViewHolder holder;
        if (convertView==null){
            convertView= LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.item_choice,null);
            holder=new ChoiceViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder= (ChoiceViewHolder) convertView.getTag();
        }
        // Both branches set a colour because a recycled view may still carry the highlight from
        // the row it showed before.
        if (position==selectedPosition)
        {
            convertView.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.choice_list_bg));
        }
        else
        {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.titleText.setText(channelBean.getName());

        return convertView;
    }
    class ChoiceViewHolder
    {
        TextView titleText;
        View divider;
        public ChoiceViewHolder(View view) {
            titleText= (TextView) view.findViewById(R.id.choice_tv);
            divider=view.findViewById(R.id.line);
            // The divider is made transparent once, when the holder is created, so it stays hidden
            // each time the view is reused.
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
