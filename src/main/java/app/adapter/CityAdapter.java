/*
 * Lists cities grouped by pinyin. Each CityBean becomes one row: its pinyin label sits above a
 * LinearLayout that holds one inflated entry per city short name. setCities swaps in a new list
 * and refreshes, and getCount shows a null list as empty. Rows reuse a holder stored in the view's
 * tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.CityBean;

import com.bds.gzs.app.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private Context context;
    private List<CityBean> cities;
    private static final String PRINT_TAG = "print";

    public CityAdapter(Context context, List<CityBean> beanList) {
        this.context = context;
        this.cities = beanList;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getView and getItem are not reached for it.
        return cities == null ? 0 : cities.size();
    }

    public void setCities(List<CityBean> beanList) {
        // A null argument is ignored, and the previous list stays on screen.
        if (beanList != null) {
            this.cities = beanList;
            notifyDataSetChanged();
        }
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
        CityBean cityBean = cities.get(position);
        CityLabViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_city_lab, null);
            holder = new CityLabViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CityLabViewHolder) convertView.getTag();
        }
        holder.pinyinText.setText(cityBean.getPinyin());


        // A recycled row still holds the city entries of its last group, so clearing first keeps
        // them from piling up. For example, a group of 3 reused for a group of 2 would otherwise
        // show 5 entries.
        holder.cityContainer.removeAllViews();
        for (int i = 0; i < cityBean.getCity().size(); i++) {
            // A fresh child view is inflated for each city on each bind; child views are not
            // reused.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_city_list, null);
            TextView cityShortname = (TextView) view.findViewById(R.id.city_shortname);
            CityBean.City city = cityBean.getCity().get(i);
            cityShortname.setText(city.getShortname());
            holder.cityContainer.addView(view);
        }
        return convertView;
    }

    class CityLabViewHolder {
        TextView pinyinText;
        LinearLayout cityContainer;

        public CityLabViewHolder(View view) {
            pinyinText = (TextView) view.findViewById(R.id.pinyin_id);
            cityContainer = (LinearLayout) view.findViewById(R.id.linear);

        }
    }
}
