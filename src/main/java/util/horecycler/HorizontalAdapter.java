/*
 * Binds a horizontal list of group cards followed by one extra trailing slot that offers to create
 * a new group. Callers pass rows in through setGroups, which triggers a full rebind. getItemCount
 * reports one more row than the list holds, and onBindViewHolder turns the final row into the
 * create entry while each earlier row reads its bean at the same index. Taps go to the listener
 * set through setListener, which may be null. Post and follower counts of 10000 or more are shown
 * as a short figure with a W suffix.
 */
package util.horecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.RecommendGroupListBean;

import com.bds.gzs.app.R;

import imagelib.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.GroupViewHolder> {
    private static final int DEFAULT_COUNT = 11;
    private final Context context;
    private List<Integer> ids;
    private List<RecommendGroupListBean> groups;
    private int counter = 0;
    private final RecyclerView recyclerView;
    public OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the current groups stay in place. Any other list is kept by
     * reference and the whole adapter is rebound.
     */
    public void setGroups(List<RecommendGroupListBean> groups) {
        if (groups != null) {
            this.groups = groups;
            notifyDataSetChanged();
        }
    }

    public HorizontalAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, DEFAULT_COUNT);
    }

    public HorizontalAdapter(Context context, RecyclerView recyclerView, int count) {
        this.context = context;
        ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            addItem(i);
        }
        this.recyclerView = recyclerView;
    }

    public void addItem(int position) {
        // counter only grows, so each added entry gets a value never handed out before, even after
        // removals.
        final int id = counter++;
        // ids.add(position, id) needs 0 <= position <= size, otherwise it throws
        // IndexOutOfBoundsException.
        ids.add(position, id);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        // With a List<Integer>, remove(int) removes by index, not by value.
        ids.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item, parent, false));
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, contentView, locationView, descView, nameView;
        ImageView addView, avatarView, headImageView;
        LinearLayout groupItemLayout, createLayout;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            locationView = (TextView) itemView.findViewById(R.id.location);
            descView = (TextView) itemView.findViewById(R.id.desc);
            nameView = (TextView) itemView.findViewById(R.id.nickName);
            contentView = (TextView) itemView.findViewById(R.id.content);
            headImageView = (ImageView) itemView.findViewById(R.id.headImg);
            avatarView = (ImageView) itemView.findViewById(R.id.myImg);
            addView = (ImageView) itemView.findViewById(R.id.add);
            groupItemLayout = (LinearLayout) itemView.findViewById(R.id.linear);
            createLayout = (LinearLayout) itemView.findViewById(R.id.create_linear);

        }

    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, final int position) {
        // When groups is null, getItemCount still reports 1 but nothing is bound here, so that row
        // shows its layout as inflated or as last bound.
        if (groups != null && getItemCount() > 0) {
            // the last position is the "create" entry
            if (position == getItemCount() - 1) {
                // Both layouts are switched on every bind because a holder can be reused between
                // the create slot and a group row; dropping either call can leave a reused view
                // showing both parts or neither.
                holder.groupItemLayout.setVisibility(View.GONE);
                holder.createLayout.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onCreateClicked();
                    }
                });

            } else {
                holder.groupItemLayout.setVisibility(View.VISIBLE);
                holder.createLayout.setVisibility(View.GONE);
                // Rows before the last map one-to-one to groups; for example, with 3 groups,
                // positions 0 to 2 read groups.get(0) to groups.get(2) and position 3 is the
                // create slot.
                final RecommendGroupListBean group = groups.get(position);
                holder.titleView.setText(group.getName());
                holder.locationView.setText(group.getLocal());
                // An empty or null description falls back to a fixed placeholder text, and an
                // empty or null username falls back to a fixed prefix followed by the user id.
                if (TextUtils.isEmpty(group.getDesc()))
                    holder.descView.setText("这个群主很懒，什么也没有介绍！");
                else
                    holder.descView.setText(group.getDesc());
                ImageLoader.loadImage(context, group.getLogo(), holder.headImageView, R.drawable.pic_lvyou);
                if (TextUtils.isEmpty(group.getUsername()))
                    holder.nameView.setText("用户" + group.getUser_id());
                else
                    holder.nameView.setText(group.getUsername());
                ImageLoader.loadImage(context, group.getAvatar(), holder.avatarView, R.drawable.head_icon);
                // Both count strings must parse as int; a null or non-numeric value makes
                // Integer.parseInt throw NumberFormatException and the bind fails. Counts under
                // 10000 are shown as the raw string.
                double threadCount = Integer.parseInt(group.getThread_num());
                double followCount = Integer.parseInt(group.getFollow_num());
                String threadText, followText;
                if (threadCount >= 10000) {
                    // For example, 12345 / 10000 = 1.2345, which formats to "1.2" and is shown as
                    // "1.2W"; 20000 gives "2W".
                    threadText = formatCount(threadCount / 10000) + "W";
                } else {
                    threadText = group.getThread_num();
                }
                if (followCount >= 10000) {
                    followText = formatCount(followCount / 10000) + "W";
                } else {
                    followText = group.getFollow_num();
                }
                holder.contentView.setText("帖子:" + threadText + "  关注:" + followText);
                // The listener is read at click time, so one set after binding is still used;
                // position is the value from this bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onGroupClicked(position, group);
                    }
                });
            }
        }
    }

    /**
     * "#.#" keeps at most one decimal digit and drops a trailing zero, so 1.2345 gives "1.2" and
     * 3.0 gives "3".
     */
    String formatCount(double count) {
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(count);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 1 : groups.size() + 1;
    }


    /**
     * onGroupClicked fires for a group row with its index and bean; onCreateClicked fires for the
     * trailing slot.
     */
    public interface OnItemClickListener {
        void onGroupClicked(int position, RecommendGroupListBean group);

        void onCreateClicked();
    }
}
