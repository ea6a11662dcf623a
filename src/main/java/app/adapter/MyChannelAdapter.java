/*
 * Binds a RecyclerView list of MyChannelBean items on top of RecyclerListeners. Each row shows
 * post and follower counts, abbreviated with a "W" suffix from 10000 up, plus the type, name,
 * creation time and logo. The settings button reports to OnMyChannelClickListener, and a tap on
 * the whole item goes to the base class's onItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.MyChannelBean;

import com.bds.gzs.app.R;

import imagelib.ImageLoader;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.text.DecimalFormat;
import java.util.List;

public class MyChannelAdapter extends RecyclerListeners<MyChannelBean> {


    public MyChannelAdapter(Context context, List<MyChannelBean> beanList) {
        super(context, beanList);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {
        final MyChannelViewHolder viewHolder = (MyChannelViewHolder) holder;
        final MyChannelBean myChannelBean = dataList.get(position);
        String threadNum = myChannelBean.getThread_num();
        // thread_num must be an integer string, because Integer.parseInt throws
        // NumberFormatException on empty or non-numeric text. The int is widened to double so the
        // division below keeps the fraction.
        double threadCount = Integer.parseInt(threadNum);


        // From 10000 up the count is divided by 10000 and formatted, e.g. 25300 → 2.53 → "2.5W".
        // Below 10000 the original string is shown, e.g. "9999".
        threadNum = threadCount >= 10000 ? formatCount(threadCount / 10000) + "W" : myChannelBean.getThread_num();
        viewHolder.articleCountText.setText(threadNum + "帖子");

        String followNum = myChannelBean.getFollow_num();
        double followCount = Integer.parseInt(followNum);

        // Followers use the same rule: 10000 becomes "1W", and 480 stays "480".
        followNum = followCount >= 10000 ? formatCount(followCount / 10000) + "W" : myChannelBean.getFollow_num();
        viewHolder.followCountText.setText(followNum + "关注");
        viewHolder.nameText.setText(myChannelBean.getGroup_second_type());
        viewHolder.nickText.setText(myChannelBean.getName());
        viewHolder.timeText.setText(myChannelBean.getCreate_time() + "创建");
        ImageLoader.loadLogo(context, myChannelBean.getLogo(), viewHolder.headImage, R.drawable.pic_lvyou);

        viewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at tap time, so a listener set after binding still
                // receives clicks.
                if (listener != null) {
                    listener.onSettingClick(position, myChannelBean);
                }
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onItemClickListener is used without a null check, so it must be set before items
                // are tapped.
                onItemClickListener.onItemClick(viewHolder.itemView,position,myChannelBean);
            }
        });
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_channel, parent, false);
        return new MyChannelViewHolder(view);
    }

    class MyChannelViewHolder extends BaseViewHolder {
        public MyChannelViewHolder(View itemView) {
            super(itemView);

            articleCountText = (TextView) itemView.findViewById(R.id.channel_article);
            followCountText = (TextView) itemView.findViewById(R.id.channel_follow);
            timeText = (TextView) itemView.findViewById(R.id.channel_time);
            nickText = (TextView) itemView.findViewById(R.id.channel_nick);
            nameText = (TextView) itemView.findViewById(R.id.channel_name);
            settingButton = (Button) itemView.findViewById(R.id.channel_setting);
            headImage = (ImageView) itemView.findViewById(R.id.channel_head);
        }

        Button settingButton;
        TextView articleCountText, followCountText, timeText, nickText, nameText;
        ImageView headImage;
    }

    public OnMyChannelClickListener listener;

    String formatCount(double sourceNum) {
        // "#.#" keeps at most one decimal and drops a trailing zero: 2.0 → "2" and 2.53 → "2.5".
        // Rounding is DecimalFormat's default half-even, so 1.25 → "1.2".
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(sourceNum);
    }

    public interface OnMyChannelClickListener {
        void onSettingClick(int position, MyChannelBean channelBean);
    }

    public void setListener(OnMyChannelClickListener listener) {
        this.listener = listener;
    }
}
