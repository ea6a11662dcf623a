/*
 * Binds followed-user rows from cached TuiFollowCache entries. Each row shows the username, a
 * follow time formatted from the entry's create_time, and an avatar. Row taps are forwarded, with
 * the position and the entry, to the inherited item listener when one is set.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.hyphenate.easeui.db.TuiFollowCache;

import imagelib.ImageLoader;

import java.util.List;

import util.DateUtils;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

/**
 * 关注列表适配器
 */
public class FollowAdapter extends RecyclerListeners<TuiFollowCache> {
    public FollowAdapter(Context context, List<TuiFollowCache> dataList) {
        super(context, dataList);
    }

    @Override
    protected void onBindHolder(BaseViewHolder viewHolder, final int position) {
        final FollowHolder holder = (FollowHolder) viewHolder;
        final TuiFollowCache item = dataList.get(position);
        holder.username.setText(item.getUsername());
        // create_time is parsed as a long and formatted by DateUtils. A null or non-numeric value
        // throws before the avatar is loaded.
        holder.attenTime.setText(DateUtils.formatTimestamp(Long.parseLong(item.getCreate_time())));
        ImageLoader.loadAvatar(AppContext.getInstance(), item.getAvatar(),holder.avatar, R.drawable.head_icon);
        // Rows bound before a listener is set get no click handler.
        if (onItemClickListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.rootView, position, item);
                }
            });
        }
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_attention, parent, false);
        return new FollowHolder(view);
    }

    /**
     * Holds the three child views, looked up once when the row is created.
     */
    class FollowHolder extends BaseViewHolder {
        TextView attenTime;
        ImageView avatar;
        TextView username;

        public FollowHolder(View itemView) {
            super(itemView);
            username = (TextView) itemView.findViewById(R.id.text_username);
            attenTime = (TextView) itemView.findViewById(R.id.atten_time);
            avatar = (ImageView) itemView.findViewById(R.id.atten_img);
        }
    }
}
