/*
 * Lists the cards points can be exchanged for and handles an exchange. initView binds an empty
 * list to CardAdapter with an empty view and registers this fragment as the adapter's exchange
 * listener. loadData posts to the card list URL, and the response replaces the list in both the
 * field and the adapter. An exchange click posts the card's id; on success it shows ExchangeDialog
 * and asks MineFragment, if present, to reload user info. Failures of either request show the
 * error message as a toast.
 */
package fragment;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import app.adapter.CardAdapter;
import app.dialog.ExchangeDialog;

import base.BaseFragment;

import bean.CardListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.ToastUtils;

/**
 * IntegralActivity's second tab: the cards that points can be exchanged for. Exchanging one
 * shows ExchangeDialog and refreshes the profile's points.
 */
public class ExchangeFragment extends BaseFragment implements CardAdapter.ExchangeListener {
    private ListView listView;
    private CardAdapter adapter;
    private List<CardListBean> cards;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exchange;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        cards = new ArrayList<>();
        listView = (ListView) parentView.findViewById(R.id.listview);
        // The empty view shows while the adapter has no cards, which includes the time before the
        // first response.
        listView.setEmptyView(parentView.findViewById(R.id.empty_view));
        adapter = new CardAdapter(cards);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        Type type = new TypeToken<List<CardListBean>>() {
        }.getType();
        // No parameters are sent; the TypeToken type tells JsonCallback to parse the body into a
        // List of CardListBean.
        new HttpRequests(ApiConfig.Urls.cardListUrl).postParams(new HttpParams(), new CardListCallback<List<CardListBean>>(type), false);
    }

    @Override
    public void onExchangeClick(int index) {
        // index is a position in the adapter's data. It matches cards because this fragment
        // updates the field and the adapter together.
        CardListBean card = cards.get(index);
        HttpParams params = new HttpParams();
        params.put("card_id", card.getId());
        new HttpRequests(ApiConfig.Urls.exchangeCardUrl).postParams(params, new ExchangeCallback(card), false);
    }

    private class CardListCallback<T> extends JsonCallback<T> {
        public CardListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (t != null) {
                // A null result keeps the previous cards. The unchecked cast relies on the type
                // given to the constructor.
                cards = (List<CardListBean>) t;
                adapter.setCards(cards);
            }
        }
    }

    private class ExchangeCallback extends JsonCallback<String> {
        /**
         * Captured when the request starts, so the dialog shows the clicked card even if the list
         * reloads meanwhile.
         */
        private final CardListBean card;

        public ExchangeCallback(CardListBean card) {
            super(String.class);
            this.card = card;
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
            // A response that arrives after the fragment has detached has no activity to host the
            // dialog, so both the dialog and the refresh are skipped.
            if (getActivity() == null) {
                return;
            }
            // The dialog shows itself and adds the card to the user's unused count.
            new ExchangeDialog(getActivity(), R.style.no_frame_dialog, card.getName(), card.getLogo());
            // The static reference can be null when that tab was never created, and then no
            // refresh happens.
            if (MineFragment.instance != null) {
                MineFragment.instance.requestUserInfo();
            }
        }
    }
}
