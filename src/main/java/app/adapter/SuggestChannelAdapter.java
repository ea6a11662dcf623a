/*
 * Supplies a list of SuggestChannelBean items to an AdapterView. getView either reuses convertView
 * along with the SuggestChannelHolder stored in its tag, or inflates adapter_gridview1 and tags it
 * with a new holder. It then fills in the name, the logo, the description and the group-master
 * marker. setItems swaps the list and triggers a refresh.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.SuggestChannelBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import imagelib.ImageLoader;

import java.util.List;

/**
 * 推荐论坛
 */

public class SuggestChannelAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SuggestChannelBean> items;
    private Context context;

    public SuggestChannelAdapter(Context context, List<SuggestChannelBean> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * A null list is ignored, and the old items stay in place.
     */
    public void setItems(List<SuggestChannelBean> itemList) {
        if (itemList != null) {
            items = itemList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero items. getItem and getView index the list without a check,
        // relying on being called only for positions below getCount.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SuggestChannelBean bean = items.get(position);
        SuggestChannelHolder holder = null;
        // A reused convertView already carries its holder in its tag, so views are looked up only
        // once per inflation.
        if (convertView != null) {
            holder = (SuggestChannelHolder) convertView.getTag();
        } else {
            //加载每一项并对TextView和ImageView进行赋值
            convertView = inflater.inflate(R.layout.adapter_gridview1, null);
            holder = new SuggestChannelHolder(convertView);
            convertView.setTag(holder);
        }
        // A null or empty flag leaves isMyText as the recycled view had it. Otherwise "1" shows it
        // and any other value hides it.
        if (!TextUtils.isEmpty(bean.getIs_group_master())) {
            holder.isMyText.setVisibility(bean.getIs_group_master().equals("1") ? View.VISIBLE : View.GONE);
        }

        holder.nameText.setText(bean.getName());
        // pic_lvyou is passed along with the logo URL to ImageLoader.loadLogo.
        ImageLoader.loadLogo(AppContext.getInstance(), bean.getLogo(),
                holder.logoImage, R.drawable.pic_lvyou);
        // An empty description shows a fixed placeholder sentence.
        if (TextUtils.isEmpty(bean.getDesc())) {
            holder.descText.setText("这个人很懒，没有任何描述");
        } else {
            holder.descText.setText(bean.getDesc());
        }
        return convertView;
    }

    /**
     * viewholder
     */
    public class SuggestChannelHolder {
        TextView nameText;
        TextView descText;
        ImageView logoImage;
        TextView isMyText;

        /**
         * Holds the four views of one grid cell.
         */
        public SuggestChannelHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.name_channel);
            descText = (TextView) convertView.findViewById(R.id.channel_desc);
            logoImage = (ImageView) convertView.findViewById(R.id.grid_img);
            isMyText = (TextView) convertView.findViewById(R.id.is_my);
        }
    }
}
