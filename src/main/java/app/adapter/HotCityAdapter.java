/*
 * Shows hot city short names in an adapter whose rows are single TextViews. setCities swaps the
 * list and refreshes but ignores null.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.HotCityBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import java.util.List;

public class HotCityAdapter extends BaseAdapter {

    private List<HotCityBean> cities;

    public HotCityAdapter(List<HotCityBean> beans) {
        this.cities=beans;
    }
    /**
     *更新数据
     */
    public void setCities(List<HotCityBean> cities) {
        if (cities != null) {
            this.cities=cities;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so getView is never asked for a row.
        return cities==null?0:cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HotCityBean hotCityBean = cities.get(position);
        HotCityViewHolder holder;
        if (convertView==null)
        {
            convertView= LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.adapter_hotcity,null);
            holder=new HotCityViewHolder();
            // The inflated root itself is cast to TextView, so adapter_hotcity must have a
            // TextView as its root or this throws ClassCastException. The holder keeps that cast
            // reference for reuse.
            holder.nameText = (TextView) convertView;
            convertView.setTag(holder);
        }
        else
        {
            holder= (HotCityViewHolder) convertView.getTag();
        }
        holder.nameText.setText(hotCityBean.getShortname());
        return convertView;
    }
    class HotCityViewHolder
    {
        TextView nameText;
    }
}
