/*
 * Backs a grid of chosen picture URLs followed by one extra cell that acts as the add button.
 * getView reuses views through a PictureViewHolder stored in the tag. Positions inside the list
 * load a picture with its delete icon, and the position equal to the list size shows the zizi
 * image without one.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import imagelib.ImageLoader;
import util.DensityUtils;

import java.util.List;

public class PictureGridAdapter extends BaseAdapter {
    public List<String> items;

    public PictureGridAdapter(List<String> items) {
        this.items = items;
    }

    // 多出的一项用于显示添加按钮
    @Override
    public int getCount() {
        return items == null ? 1 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below items.size() have an item; the trailing add cell has none.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PictureViewHolder {
        ImageView deleteImg;
        ImageView pushImg;

        public PictureViewHolder(View view) {
            deleteImg = (ImageView) view.findViewById(R.id.delete_img);
            pushImg = (ImageView) view.findViewById(R.id.push_img);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pushImg.getLayoutParams();
            // The picture view is sized 100 by 75 dip, converted to pixels by DensityUtils, by
            // editing the layout params fetched from the view.
            layoutParams.width = DensityUtils.dipToPx(AppContext.getInstance(), 100);
            layoutParams.height = DensityUtils.dipToPx(AppContext.getInstance(), 75);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PictureViewHolder pictureViewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.item_ad_setting, null);
            pictureViewHolder = new PictureViewHolder(view);
            view.setTag(pictureViewHolder);
        } else {
            pictureViewHolder = (PictureViewHolder) view.getTag();
        }
        // With three URLs, positions 0 to 2 show pictures with delete icons and position 3 shows
        // the add cell.
        if (position == items.size()) {
            pictureViewHolder.pushImg.setImageResource(R.drawable.zizi);
            pictureViewHolder.deleteImg.setVisibility(View.GONE);
        } else if (position < items.size()) {
            ImageLoader.displayImage(AppContext.getInstance(), items.get(position), pictureViewHolder.pushImg);
            pictureViewHolder.deleteImg.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
