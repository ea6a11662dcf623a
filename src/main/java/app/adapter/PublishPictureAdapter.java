/*
 * Backs a grid of pictures chosen for a post, followed by one extra add cell. The screen width is
 * read once in the constructor and combined with dpToPx to size every picture cell. getView reuses
 * views through a holder in the tag and chooses picture or add cell by comparing the position with
 * the list size. setItems replaces the list and redraws.
 */
package app.adapter;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import imagelib.ImageLoader;

import java.util.List;

public class PublishPictureAdapter extends BaseAdapter {

    public List<String> items;
    private int screenWidth;

    public PublishPictureAdapter(List<String> items) {
        this.items = items;
        screenWidth = AppContext.screenWidth;
    }

    public void setItems(List<String> items) {
        // A null list is ignored, which keeps the current pictures.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    // 多出的一项用于显示添加按钮
    @Override
    public int getCount() {
        // The list must be non-null here; the extra one is the add cell at index items.size().
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PublishPictureViewHolder {

        ImageView deleteImg;
        ImageView pushImg;

        public PublishPictureViewHolder(View view) {
            deleteImg = (ImageView) view.findViewById(R.id.delete_img);
            pushImg = (ImageView) view.findViewById(R.id.push_img);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pushImg.getLayoutParams();
            // Each cell is a square a quarter of the screen wide, less 15 dp; a width of 1080 at
            // density 3 gives 270 - 45 = 225 px.
            layoutParams.width = (screenWidth / 4) - dpToPx(15);
            layoutParams.height = (screenWidth / 4) - dpToPx(15);
        }

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        PublishPictureViewHolder pictureViewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.item_push_picture, null);
            pictureViewHolder = new PublishPictureViewHolder(view);
            view.setTag(pictureViewHolder);
        } else {
            pictureViewHolder = (PublishPictureViewHolder) view.getTag();
        }
        // Positions below the list size show that picture with a delete icon, and the last
        // position shows img_tianjia with the delete icon hidden.
        if (position == items.size()) {
            pictureViewHolder.pushImg.setImageResource(R.drawable.img_tianjia);
            pictureViewHolder.deleteImg.setVisibility(View.GONE);
        } else if (position < items.size()) {
            ImageLoader.displayImage(AppContext.getInstance(), items.get(position), pictureViewHolder.pushImg);
            pictureViewHolder.deleteImg.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public int dpToPx(float value) {
        DisplayMetrics displayMetrics = AppContext.getInstance().getResources().getDisplayMetrics();
        // For dip units applyDimension multiplies by the display density, and the int cast drops
        // any fraction; for example, 15 dp at density 2.75 gives 41.25, cast to 41.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
    }

}
