/*
 * Binds follower rows from AttentionBean items. Each row shows a display name, which falls back to
 * "用户" plus the id, a description, which falls back to a string resource, and an avatar. Both the
 * follow button and the whole row forward their position to a FansListener. The button view itself
 * is passed along with the position.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.AttentionBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import imagelib.ImageLoader;

import java.util.List;

import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

public class FansAdapter  extends RecyclerListeners<AttentionBean>{
    /**
     * Public and also set through setListener. Both tap handlers call it with no null check, so it
     * must be set before any row is tapped.
     */
    public FansListener listener;

    public FansAdapter(Context context, List<AttentionBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected void onBindHolder(BaseViewHolder viewHolder, final int position) {
        final FansHolder holder = (FansHolder) viewHolder;
        AttentionBean item = dataList.get(position);
        if(TextUtils.isEmpty(item.getUsername())){
            // An item with id 12 and no username shows "用户12".
            holder.nameText.setText("用户"+item.getId());
        }else{
            holder.nameText.setText(item.getUsername());
        }
        if(TextUtils.isEmpty(item.getDescribe())){
            holder.describeText.setText(context.getString(R.string.no_desc));
        }else{
            holder.describeText.setText(item.getDescribe());
        }
        ImageLoader.loadAvatar(AppContext.getInstance(),item.getAvatar(),holder.head,R.drawable.head_icon);
        // Handlers are reassigned on each bind, so a recycled holder reports its current position.
        holder.attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttentionClick(position,holder.attentionButton);
            }
        });
        holder.fansLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        // The background drawable is applied again on every bind.
        holder.fansLinear.setBackgroundResource(R.drawable.recycler_bg);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the layout's own params are kept.
        View view = inflater.inflate(R.layout.item_fans, parent, false);
        return new FansHolder(view);
    }

    class FansHolder extends BaseViewHolder{
        TextView nameText,describeText;
        ImageView head;
        TextView attentionButton;
        LinearLayout fansLinear;
        public FansHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            describeText = (TextView) itemView.findViewById(R.id.describe_tv);
            head = (ImageView) itemView.findViewById(R.id.head_img);
            attentionButton = (TextView) itemView.findViewById(R.id.attention_btn);
            fansLinear = (LinearLayout) itemView.findViewById(R.id.fans_linear);
        }
    }

    public void setListener(FansListener listener) {
        this.listener = listener;
    }

    public interface FansListener{
        void onItemClick(int index);
        void onAttentionClick(int index,TextView button);
    }
}
