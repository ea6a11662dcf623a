/*
 * Binds forum members (ForumUsersBean) into item_member_layout rows, each showing an avatar, a
 * name and a description. Only the row at position 0 shows the two label views qunzhuText and
 * memberText, and every other row hides them. Row taps go to the base class's onItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.ForumUsersBean;

import com.bds.gzs.app.R;

import imagelib.ImageLoader;

import java.util.List;

import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

/**
 * 成员列表
 */
public class ForumMemberAdapter extends RecyclerListeners<ForumUsersBean> {

    public ForumMemberAdapter(Context context, List<ForumUsersBean> list) {
        super(context, list);
    }

    @Override
    protected void onBindHolder(BaseViewHolder viewHolder, final int position) {
        final MemberViewHolder holder = (MemberViewHolder) viewHolder;
        final ForumUsersBean bean = dataList.get(position);
        // Visibility is set in both branches because holders are recycled. Without that, a holder
        // first bound at position 0 would still show the labels when it is reused lower in the
        // list.
        if (position == 0) {
            holder.qunzhuText.setVisibility(View.VISIBLE);
            holder.memberText.setVisibility(View.VISIBLE);
        } else {
            holder.qunzhuText.setVisibility(View.GONE);
            holder.memberText.setVisibility(View.GONE);
        }
        ImageLoader.loadAvatar(context, bean.getAvatar(), holder.headImage, R.drawable.head_icon);
        // A member without a username shows "用户" followed by the id; for example, id 7 shows 用户7.
        if (TextUtils.isEmpty(bean.getUsername())) {
            holder.memberNameText.setText("用户" + bean.getId());
        } else {
            holder.memberNameText.setText(bean.getUsername());
        }
        // An empty description falls back to the no_desc string resource.
        if (TextUtils.isEmpty(bean.getDescribe())) {
            holder.memberDescText.setText(context.getString(R.string.no_desc));
        } else {
            holder.memberDescText.setText(bean.getDescribe());
        }
        // The listener passes the position and bean captured at this bind.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.itemView, position, bean);
                }
            });
        }
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = inflater.inflate(R.layout.item_member_layout, parent, false);
        return new MemberViewHolder(itemView);
    }

    /**
     * viewholder
     */
    class MemberViewHolder extends BaseViewHolder {
        TextView qunzhuText;
        TextView memberText;
        ImageView headImage;
        TextView memberNameText;
        TextView memberDescText;

        /**
         * Finds the row's views once, when the row is inflated.
         */
        public MemberViewHolder(View itemView) {
            super(itemView);
            qunzhuText = (TextView) itemView.findViewById(R.id.item_qunzhu);
            memberText = (TextView) itemView.findViewById(R.id.item_member);
            headImage = (ImageView) itemView.findViewById(R.id.item_head);
            memberNameText = (TextView) itemView.findViewById(R.id.item_member_name);
            memberDescText = (TextView) itemView.findViewById(R.id.item_member_desc);
        }
    }
}
