/*
 * Shows a list of point-exchange cards, one row per CardListBean, with the card's name, its
 * description, a button labelled with its point cost, and a logo. A row is inflated only when
 * there is none to reuse, and its CardHolder is kept as the view tag. Each bind rewires the button
 * so that a click reports the row's position to the optional ExchangeListener registered through
 * setListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.CardListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import imagelib.ImageLoader;

import java.util.List;

public class CardAdapter extends BaseAdapter {
    private List<CardListBean> cards;
    private LayoutInflater inflater;
    /**
     * May stay null, in which case button clicks do nothing.
     */
    public ExchangeListener listener;//监听该接口的回调

    public void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    public CardAdapter(List<CardListBean> cards) {
        this.cards = cards;
        inflater = LayoutInflater.from(AppContext.getInstance());
    }

    /**
     * A null list is ignored, so the previous list and display stay as they are. Otherwise the
     * list is swapped and the view is refreshed.
     */
    public void setCards(List<CardListBean> cards) {
        if (cards != null) {
            this.cards = cards;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The constructor does not check its argument, so the list must be non-null before the
        // adapter is attached.
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardHolder cardHolder;
        final CardListBean card = cards.get(position);
        // A null convertView means there is no row to reuse, so one is inflated and its holder is
        // stored as the tag. Otherwise the holder is read back from the tag, and findViewById runs
        // only once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_exchange, null);
            cardHolder = new CardHolder(convertView);
            convertView.setTag(cardHolder);
        } else {
            cardHolder = (CardHolder) convertView.getTag();
        }

        cardHolder.dailyRead.setText(card.getName());
        cardHolder.dailyText.setText(card.getDesc());
        // A pay score of 50 gives the label "50积分".
        cardHolder.exchangeButton.setText(card.getPay_score() + "积分");
        // The handler is replaced on every bind, because a recycled row would otherwise report the
        // position it was first bound to.
        cardHolder.exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExchangeClick(position);
                }
            }
        });
        ImageLoader.loadImage(AppContext.getInstance(), card.getLogo(), cardHolder.image, R.drawable.img_small);
        return convertView;
    }

    /**
     * Caches the button, the two text views and the image of one inflated row.
     */
    class CardHolder {
        Button exchangeButton;
        TextView dailyRead, dailyText;
        ImageView image;

        public CardHolder(View itemView) {
            exchangeButton = (Button) itemView.findViewById(R.id.exchange_bt);
            image = (ImageView) itemView.findViewById(R.id.img);
            dailyRead = (TextView) itemView.findViewById(R.id.daily_read);
            dailyText = (TextView) itemView.findViewById(R.id.daily_text);
        }
    }

    /**
     * 积分兑换接口
     */
    public interface ExchangeListener {
        void onExchangeClick(int index);
    }
}
