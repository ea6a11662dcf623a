/*
 * Shows a vertically swiped feed of article cards loaded page by page from the server, filtered by
 * the settings in SettingsStore. initViews resets the state, asks for page 1 and builds the pager
 * over the fragments list. ArticleListCallback adds one CardFragment per returned article to
 * fragments and the article itself to articles, so card i always shows articles.get(i). Selecting
 * the card five from the end raises page and loads more. Other screens reach the live fragment
 * through the static instance to update, replace, add or remove articles, and the title buttons
 * open the filter screen or the publish or login dialog.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseFragment;

import bean.AritcleListBean;

import app.dialog.PushTypeDialog;

import com.bds.gzs.app.R;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.ChooseVideoAvtivity;
import com.example.wls.demo.LogonDialog;
import com.example.wls.demo.SaiXuanActivity;
import com.lzy.okhttputils.model.HttpParams;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.SelectPictureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import teltaro.ui.RecordActivity;

import transformer.OrientedViewPager;
import transformer.ZoomPageTransformer;
import transformer.adapter.FragmentListAdapter;
import transformer.fragment.CardFragment;

import util.ApiConfig;
import util.SettingsStore;

public class RefreshPageFragment extends BaseFragment implements View.OnClickListener,PushTypeDialog.PushTypeCallback,LogonDialog.OnSuccessListener {
    private OrientedViewPager viewPager;
    private FragmentListAdapter adapter;

    /**
     * Set in initViews and cleared in onDestroyView, so callers outside this class must check it
     * for null before use.
     */
    public static RefreshPageFragment instance;

    /**
     * Kept index-aligned with fragments: every add or remove here touches both lists at the same
     * index.
     */
    public List<AritcleListBean> articles;

    /**
     * Handed to the adapter in initViews; the callback, addArticle and removeArticle change it and
     * then notify or reset the adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * One-based page number sent as the page parameter; when it is 1, the next response replaces
     * the whole feed instead of appending to it.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_refresh;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        instance = this;

        articles = new ArrayList<>();
        // A recreated view starts the feed again from page 1, with no cards left from before.
        fragments.clear();
        page = 1;

        ((TextView) view.findViewById(R.id.title_view)).setText("发现");
        ImageView leftImage = (ImageView) view.findViewById(R.id.bt_left_img);
        ImageView rightImage = (ImageView) view.findViewById(R.id.bt_right_img);

        leftImage.setBackgroundResource(R.drawable.crad_shaixuan);
        rightImage.setBackgroundResource(R.drawable.crad_xiangji);

        view.findViewById(R.id.bt_left_back).setOnClickListener(this);
        view.findViewById(R.id.bt_right_to).setOnClickListener(this);

        loadArticles();

        viewPager = (OrientedViewPager) view.findViewById(R.id.view_pager);

        adapter = new FragmentListAdapter(getChildFragmentManager(), fragments);


        viewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
        // Keeps three cards on each side of the current one alive, so nearby cards are not rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new ZoomPageTransformer(getActivity()));
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CardFragment currentFragment = (CardFragment) fragments.get(viewPager.getCurrentItem());
                currentFragment.releaseVideos();

                // load the next page shortly before the end is reached
                if (position == articles.size() - 5) {
                    page++;
                    loadArticles();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Moves the feed forward by one card, as a swipe would, so the same page selection logic
        // runs.
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
    }

    /**
     * Wires the card at position to open the detail screen. The listener reads
     * articles.get(position) on each click, so it opens whatever article holds that index at click
     * time. It needs that card's cardView to exist already.
     */
    public void setCardClickListener(final int position){
        CardFragment currentFragment = (CardFragment) fragments.get(position);
        currentFragment.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(getActivity(), ArticalDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("AritcleListBean",articles.get(position) );
                intent.putExtras(bundle);
                intent.putExtra("isDetail",true);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the POST parameters from page and the stored filters. For example, a distance of
     * "5km" is sent as 5000, and a time of "12h" is sent as 12. A day value is multiplied by 24,
     * so 3 days becomes 72. An empty filter or the sentinel string sends 0. A time with neither
     * suffix sends an empty string.
     */
    public void loadArticles() {
        HttpParams params = new HttpParams();
        params.put("page", String.valueOf(page));
        params.put("lat", String.valueOf(SettingsStore.getInstance().getLat()));
        params.put("lng", String.valueOf(SettingsStore.getInstance().getLng()));

        if (!TextUtils.isEmpty(SettingsStore.getInstance().getXuanDistance())&&!SettingsStore.getInstance().getXuanDistance().equals("无限")){
            // After "km" is stripped, Integer.parseInt throws NumberFormatException if anything
            // other than an integer is left.
            params.put("distance",String.valueOf(Integer.parseInt(SettingsStore.getInstance().getXuanDistance().replace("km",""))*1000));
        }else{
            params.put("distance","0");
        }

        if (!TextUtils.isEmpty(SettingsStore.getInstance().getXuanTime())&&!SettingsStore.getInstance().getXuanTime().equals("无限")){
            String filterTime=SettingsStore.getInstance().getXuanTime();
            String time="";
            if (filterTime.contains("h")){
                time=filterTime.replace("h","");
            }else if (filterTime.contains("天")){
                int days = Integer.parseInt(filterTime.replace("天", ""));
                time=String.valueOf(24*days);
            }
            params.put("time",time);
        }else{
            params.put("time","0");
        }

        // Example: "18-25" gives min 18 and max 25. "40+" gives min 40 and max 100. Empty gives 15
        // to 100. A value with neither "-" nor "+" has no ageBounds[1] and throws.
        if (!TextUtils.isEmpty(SettingsStore.getInstance().getXuanAge())){
            String age=SettingsStore.getInstance().getXuanAge();
            String[] ageBounds;
            if (age.contains("+")){
                ageBounds = age.replace("+","").split("-");
                params.put("age_max","100");
            }else{
                ageBounds = age.split("-");
                params.put("age_max",ageBounds[1]);

            }
            params.put("age_min",ageBounds[0]);
        }else{
            params.put("age_min","15");
            params.put("age_max","100");
        }

        // The stored sex value is sent as is. An empty value or the sentinel string sends "2".
        if (!TextUtils.isEmpty(SettingsStore.getInstance().getXuanSex())&&!SettingsStore.getInstance().getXuanSex().equals("不限")){
            params.put("sex", SettingsStore.getInstance().getXuanSex());
        }else{
            params.put("sex", "2");
        }

        // The anonymous TypeToken subclass captures List<AritcleListBean>, so JsonCallback's Gson
        // can parse the data array into typed beans.
        new HttpRequests(ApiConfig.Urls.distanceThreadListUrl).postParams(params, new ArticleListCallback(new com.google.gson.reflect.TypeToken<List<AritcleListBean>>() {
        }.getType()), false);
    }

    /**
     * The left title button opens the filter screen. The right one builds the publish-type dialog
     * when the user is logged in, and the login dialog otherwise. Both dialogs report back through
     * this class's callbacks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left_back:
                startActivity(new Intent(getActivity(), SaiXuanActivity.class));
                break;
            case R.id.bt_right_to:
                if (SettingsStore.getInstance().getIsLogin()){
                    new PushTypeDialog(getActivity(), R.style.no_frame_dialog)
                            .setCallback(this);
                }else{
                    new LogonDialog(getActivity(),R.style.Dialog_Fullscreen).setListener(this);
                }

                break;
        }
    }

    /**
     * Reads page when the response arrives, not when the request was sent. That value decides
     * whether the response replaces the feed or extends it.
     */
    private class ArticleListCallback<T> extends JsonCallback<T> {
        public ArticleListCallback(Type type) {
            super(type);
        }

        @Override
        public void onResponse(boolean isFromCache, T result, Request request, @Nullable Response response) {
            if (page == 1) {
                articles.clear();
                fragments.clear();
                articles.clear();
            }
            List<AritcleListBean> list = (List<AritcleListBean>) result;
            for (int i = 0; i < list.size(); i++) {
                // Card numbers restart at 1 for each response, so they count within a page and not
                // across the whole feed.
                CardFragment fragment = CardFragment.newInstance(i + 1);
                fragment.setArticle(list.get(i));
                fragments.add(fragment);
            }
            if (page==1){
                // For page 1 the adapter is set again so the pager rebuilds its pages from the
                // cleared list. Later pages only notify, which keeps the current position.
                viewPager.setAdapter(adapter);
            }
            articles.addAll(list);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Finds the first article with the same id and copies the follow, share, praise and comment
     * fields into the stored bean, which keeps its identity. An id with no match changes nothing.
     */
    public void updateArticle(AritcleListBean article,boolean isPraise) {
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getId().equals(article.getId())) {
                articles.get(i).setIs_follow(article.getIs_follow());
                articles.get(i).setShare_num(article.getShare_num());
                articles.get(i).setPraise_num(article.getPraise_num());
                articles.get(i).setIs_praise(article.getIs_praise());
                articles.get(i).setComment_num(article.getComment_num());
                if (isPraise){
                    // Rebinds the card at the pager's current item, not the card at index i.
                    CardFragment currentFragment = (CardFragment) fragments.get(viewPager.getCurrentItem());
                    currentFragment.bindPraise(articles.get(i));
                }

                break;
            }
        }
    }

    /**
     * Swaps only the article at the current position, so the list keeps its size and stays aligned
     * with fragments. The existing card is reused and rebound to the new content and praise state.
     */
    public void replaceArticle(AritcleListBean article) {
        articles.remove(viewPager.getCurrentItem());
        articles.add(viewPager.getCurrentItem(), article);

        CardFragment currentFragment = (CardFragment) fragments.get(viewPager.getCurrentItem());
        currentFragment.bindArticle(article);
        currentFragment.bindPraise(article);
    }

    @Override
    public void onTypeSelected(int type) {
        // Every branch passes the square group id from SettingsStore as classify_id.
        Intent intent = new Intent();
        // The article option opens picture selection with up to 9 images, the picture option opens
        // recording, and any other value opens video selection.
        if (type == PushTypeDialog.PushTypeCallback.article) {
            intent.setClass(getActivity(), SelectPictureActivity.class);
            intent.putExtra("intent_max_num", 9);
            intent.putExtra("picture", true);
            intent.putExtra("noResult", true);
            intent.putExtra("classify_id", SettingsStore.getInstance().getSquareGroupId());
            startActivity(intent);
        } else if (type == PushTypeDialog.PushTypeCallback.picture) {

            intent.setClass(getActivity(), RecordActivity.class);
            intent.putExtra("classify_id", SettingsStore.getInstance().getSquareGroupId());
            startActivity(intent);
        } else {
            intent.setClass(getActivity(), ChooseVideoAvtivity.class);
            intent.putExtra("classify_id", SettingsStore.getInstance().getSquareGroupId());
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess() {
        if (MineFragment.instance!=null){
            MineFragment.instance.requestUserInfo();
        }
    }

    /**
     * Puts a newly published article on top of the feed, as the first card.
     */
    public void addArticle(AritcleListBean article) {
        // Both lists get the new item at index 0 so they stay aligned, and the adapter is reset so
        // the pager rebuilds its pages.
        CardFragment fragment = CardFragment.newInstance(1);
        fragment.setArticle(article);
        fragments.add(0, fragment);
        articles.add(0, article);
        viewPager.setAdapter(adapter);
    }

    /**
     * Takes a deleted post's card out of the feed.
     */
    public void removeArticle(String threadId) {
        // Removes the same index from both lists for the first matching id only, then resets the
        // adapter. An unknown id leaves the feed unchanged.
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getId().equals(threadId)) {
                articles.remove(i);
                fragments.remove(i);
                viewPager.setAdapter(adapter);
                break;
            }
        }
    }

    public void refresh(){
        // Setting page to 1 makes the callback clear both lists before it adds the fresh results.
        page=1;
        loadArticles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops other screens from calling into a fragment whose views are gone.
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared video manager together with this screen; onResume resumes it.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every video player when the fragment itself is destroyed, not just its view.
        GSYVideoPlayer.releaseAllVideos();
    }
}
