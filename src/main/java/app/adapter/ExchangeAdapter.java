/*
 * Binds exchange cards in a recycler list, showing name, description, logo and used and unused
 * counts. Each card has a button whose state depends on whether uses remain. onCreateHolder
 * inflates item_used_integral and onBindHolder fills it. A tap on a usable card's button reaches
 * the base class's onItemClickListener with the row view, position and bean.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.AllExchangeBean;

import com.bds.gzs.app.R;

import imagelib.ImageLoader;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.util.List;

public class ExchangeAdapter extends RecyclerListeners<AllExchangeBean> {


    public ExchangeAdapter(Context context, List<AllExchangeBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected void onBindHolder(BaseViewHolder viewHolder, final int position) {

        final AllExchangeBean exchangeBean = dataList.get(position);
        final ExchangeViewHolder holder = (ExchangeViewHolder) viewHolder;
        holder.titleText.setText(exchangeBean.getCard_name());
        holder.descText.setText(exchangeBean.getDesc());
        // A card counts as usable while total_num and used_num differ as strings. For example,
        // total "5" with used "3" gives the "使用" button with a click action, while "5" and "5"
        // gives "已使用" with none.
        if (!exchangeBean.getTotal_num().equals(exchangeBean.getUsed_num())) {
            holder.exchangeButton.setText("使用");
            holder.exchangeButton.setBackgroundResource(R.drawable.to_exchange);
            holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after binding still
                    // receives taps.
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClick(holder.itemView, position, exchangeBean);
                    }
                }
            });
        } else {
            // A recycled holder drops the listener of an earlier usable card.
            holder.exchangeButton.setOnClickListener(null);
            holder.exchangeButton.setText("已使用");
            holder.exchangeButton.setBackgroundResource(R.drawable.to_no_exchange);
        }

        // img_small is shown as the placeholder while the logo loads.
        ImageLoader.displayImage(context, exchangeBean.getLogo(), holder.logoImage, R.drawable.img_small);
        // Both counts are shown as the bean's strings with a fixed label prefix.
        holder.unusedText.setText("未使用：" + exchangeBean.getUnused_num());
        holder.usedText.setText("已使用：" + exchangeBean.getUsed_num());
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_used_integral, parent, false);
        return new ExchangeViewHolder(view);
    }

    class ExchangeViewHolder extends BaseViewHolder {

        ImageView logoImage;
        TextView titleText, descText,unusedText,usedText;
        Button exchangeButton;
        public ExchangeViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.imageView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            descText = (TextView) itemView.findViewById(R.id.content);
            exchangeButton = (Button) itemView.findViewById(R.id.exchange_bt);
            usedText = (TextView) itemView.findViewById(R.id.num);
            unusedText= (TextView) itemView.findViewById(R.id.status);
        }
    }
}
