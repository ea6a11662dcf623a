/*
 * Binds a RecyclerView list of fans, one FansBean per item, on top of RecyclerListeners, which
 * supplies dataList, context and inflater. Each row shows a name, a description and an avatar,
 * plus an attention button whose text, background and text colour follow the bean's state. Taps on
 * the button and on the row go to the OnFansActionListener. The listener receives the position
 * and, for the button, the button view itself.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.FansBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import imagelib.ImageLoader;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.util.List;

public class FansAdapter2 extends RecyclerListeners<FansBean> {


    public interface OnFansActionListener {
        /**
         * Receives the button view so the caller can restyle it after acting on the position.
         */
        void onAttentionClick(int position, TextView attentionButton);
        void onItemClick(int position);
    }

    public FansAdapter2(Context context, List<FansBean> beanList) {
        super( context, beanList );
    }

    public OnFansActionListener listener;

    public void setListener(OnFansActionListener listener) {
        this.listener = listener;

    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {
        final FansViewHolder viewHolder = (FansViewHolder) holder;
        final FansBean fansBean = dataList.get( position );

        // An empty name falls back to "用户" plus the id, and an empty description falls back to the
        // no_desc string.
        if (TextUtils.isEmpty( fansBean.getUsername() )) {
            viewHolder.nameText.setText( "用户" + fansBean.getId() );
        } else {
            viewHolder.nameText.setText( fansBean.getUsername() );
        }
        if (TextUtils.isEmpty( fansBean.getDescribe() )) {
            viewHolder.describeText.setText( context.getString( R.string.no_desc ) );
        } else {
            viewHolder.describeText.setText( fansBean.getDescribe() );
        }
        ImageLoader.loadAvatar( AppContext.getInstance(),fansBean.getAvatar(),viewHolder.avatarImage, R.drawable.head_icon );

        // State 0 gets the attention label on has_been_complete with white text. Every other state
        // gets no_attention on button_indicator with gray text. All three properties are set in
        // both branches, so a recycled holder loses the previous row's look.
        if (fansBean.getState() == 0) {
            viewHolder.attentionButton.setText( AppContext.getInstance().getString( R.string.attention ) );
            viewHolder.attentionButton.setBackgroundResource( R.drawable.has_been_complete );
            viewHolder.attentionButton.setTextColor(ContextCompat.getColor( AppContext.getInstance(), R.color.white));
        } else {
            viewHolder.attentionButton.setText( AppContext.getInstance().getString( R.string.no_attention ) );
            viewHolder.attentionButton.setBackgroundResource( R.drawable.button_indicator );
            viewHolder.attentionButton.setTextColor(ContextCompat.getColor( AppContext.getInstance(), R.color.text_gray_color));
        }
        // Both handlers call listener without a null check, so setListener has to run before the
        // list can be tapped. The position passed is the one captured at this bind.
        viewHolder.attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttentionClick( position, viewHolder.attentionButton );
            }
        });

        viewHolder.fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick( position );
            }
        });
        viewHolder.fansLayout.setBackgroundResource( R.drawable.recycler_bg );
    }



    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_fans, parent, false);
        return new FansViewHolder(view);
    }

    class FansViewHolder extends BaseViewHolder{
        public FansViewHolder(View itemView) {
            super(itemView);

            avatarImage = (ImageView) itemView.findViewById(R.id.head_img);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            describeText = (TextView) itemView.findViewById(R.id.describe_tv);
            attentionButton=(TextView)itemView.findViewById(R.id.attention_btn);
            fansLayout=(LinearLayout) itemView.findViewById( R.id.fans_linear );
        }
        ImageView avatarImage;
        TextView nameText,describeText;
        TextView attentionButton;
        LinearLayout fansLayout;
    }
}
