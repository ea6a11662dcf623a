/*
 * Shows the user's profile page with avatar, nickname, signature, sex icon and counters for
 * collections, follows, fans, posts and score, and sends taps on its rows to other screens. The
 * profile shown lives in personBean. refreshData replaces it from MainActivity and
 * PersonInfoCallback replaces it from the server; updateUserInfo draws it, or falls back to
 * showLoginState when SettingsStore reports no login. onResume, pull-to-refresh and a successful
 * login all call requestUserInfo, whose response caches the person in AppContext, stores the user
 * locally and redraws. The view fields are only assigned in initViews, so it must run before any
 * drawing method.
 */
package fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.BaseFragment;
import base.EventLogger;

import bean.PersonBeen;

import chat.ui.ChatActivity;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.AttentionActivity;
import com.example.wls.demo.CollectionActivity;
import com.example.wls.demo.DraftBoxActivity;
import com.example.wls.demo.FansActivity;
import com.example.wls.demo.IntegralActivity;
import com.example.wls.demo.LogonDialog;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.MyChannelActivity;
import com.example.wls.demo.MyInformationActivity;
import com.example.wls.demo.MyIntegralActivity;
import com.example.wls.demo.ProfitActivity;
import com.example.wls.demo.PublishActivity;
import com.example.wls.demo.SettingActivity;
import com.hyphenate.easeui.db.UserHelper;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.ImageLoader;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.SettingsStore;
import util.recyclerUtils.SwipeRefreshHelper;

public class MineFragment extends BaseFragment implements View.OnClickListener, LogonDialog.OnSuccessListener, SwipeRefreshHelper.RefreshCallback {

    private ImageView rightImage, sexIcon;
    private TextView nicknameView, integralView,
            signView, collectionNumView, attentionNumView, fansNumView, publishNumView;
    private ImageView headImage;
    private LinearLayout infoLayout;
    /**
     * Static handle for other screens; it is set in initViews and cleared in onDestroyView, so
     * callers must null-check it.
     */
    public static MineFragment instance = null;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Profile currently on screen. It starts as an empty PersonBeen in initViews and is replaced
     * by refreshData or by the server callback; every click handler reads its ids, avatar and
     * advice fields.
     */
    private PersonBeen personBean;

    @Override
    protected int getLayoutId() {
        return R.layout.myhome_layout;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        // Publish this view as the reachable instance before anything else can call into it.
        instance = this;
        personBean = new PersonBeen();
        rightImage = (ImageView) root.findViewById(R.id.bt_right_img);
        rightImage.setImageResource(R.drawable.edit_icon);
        sexIcon = (ImageView) root.findViewById(R.id.id_sex);
        // Raise the sex icon above sibling views in its parent so they cannot cover it.
        sexIcon.bringToFront();
        headImage = (ImageView) root.findViewById(R.id.image_head);
        nicknameView = (TextView) root.findViewById(R.id.nickname);
        signView = (TextView) root.findViewById(R.id.signname);
        integralView = (TextView) root.findViewById(R.id.id_integral);
        collectionNumView = (TextView) root.findViewById(R.id.text_collection_num);
        fansNumView = (TextView) root.findViewById(R.id.text_fans_num);
        attentionNumView = (TextView) root.findViewById(R.id.text_attention_num);
        publishNumView = (TextView) root.findViewById(R.id.text_publish_num);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_view);
        // The helper is only constructed here; a pull gesture on refreshLayout ends up in
        // onRefresh below, which re-requests the profile.
        new SwipeRefreshHelper(refreshLayout, this);
        TextView textView = (TextView) root.findViewById(R.id.bt_right_tv);
        textView.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.white));
        ScrollView scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        scrollView.scrollTo(0, 0);
        // Every click target shares this fragment as its listener, and onClick dispatches on the
        // view id.
        root.findViewById(R.id.draft).setOnClickListener(this);
        root.findViewById(R.id.setting_btn_channel).setOnClickListener(this);
        root.findViewById(R.id.setting_btn_integral).setOnClickListener(this);
        root.findViewById(R.id.setting_btn_exchange).setOnClickListener(this);
        root.findViewById(R.id.setting_btn_profit).setOnClickListener(this);
        root.findViewById(R.id.setting_btn_feedback).setOnClickListener(this);
        root.findViewById(R.id.setting).setOnClickListener(this);
        root.findViewById(R.id.id_integral).setOnClickListener(this);
        root.findViewById(R.id.head_linear_all).setOnClickListener(this);
        root.findViewById(R.id.image_head).setOnClickListener(this);
        infoLayout = (LinearLayout) root.findViewById(R.id.bt_right_to);
        infoLayout.setOnClickListener(this);
        root.findViewById(R.id.liner_publish).setOnClickListener(this);
        root.findViewById(R.id.liner_attention).setOnClickListener(this);
        root.findViewById(R.id.liner_fans).setOnClickListener(this);
        root.findViewById(R.id.liner_collection).setOnClickListener(this);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Take MainActivity's copy of the person when that activity exists; otherwise keep the
        // current bean.
        if (MainActivity.instance != null) personBean = MainActivity.instance.getPerson();
        updateUserInfo();
    }

    /**
     * Draws personBean into the views when logged in, otherwise resets everything through
     * showLoginState; it reads only the field, so callers must assign the bean first.
     */
    private void updateUserInfo() {
        if (SettingsStore.getInstance().getIsLogin()) {
            sexIcon.setVisibility(View.VISIBLE);
            ImageLoader.display(AppContext.getInstance(), personBean.getAvatar(), headImage, R.drawable.head_icon);
            // With no username, the fallback nickname is a fixed prefix followed by the id, so id
            // "42" shows the prefix then 42; the feedback event below uses the same rule.
            if (TextUtils.isEmpty(personBean.getUsername())) {
                nicknameView.setText("用户" + personBean.getId());
            } else {
                nicknameView.setText(personBean.getUsername());
            }
            // An empty description shows the same default signature that showLoginState uses.
            if (TextUtils.isEmpty(personBean.getDescribe())) {
                signView.setText("我就是我，颜色不一样的烟火");
            } else {
                signView.setText(personBean.getDescribe());
            }
            // Sex "0" selects the man drawable and any other non-empty value selects the other
            // one; an empty sex leaves whatever icon was set before.
            if (!TextUtils.isEmpty(personBean.getSex())) {
                if (personBean.getSex().equals("0")) {
                    sexIcon.setImageResource(R.drawable.man);
                } else {
                    sexIcon.setImageResource(R.drawable.weman);
                }
            }
            collectionNumView.setText(personBean.getCollect_num());
            attentionNumView.setText(personBean.getFollow_num());
            fansNumView.setText(personBean.getFans_num());
            publishNumView.setText(personBean.getThread_num());
            integralView.setText(personBean.getScore_1());
            infoLayout.setVisibility(View.VISIBLE);
            sexIcon.setVisibility(View.VISIBLE);
        } else {
            showLoginState();
        }
    }

    /**
     * Posts with no parameters; the reply arrives asynchronously in PersonInfoCallback, which
     * stores and redraws the profile.
     */
    public void requestUserInfo() {
        new HttpRequests(ApiConfig.Urls.myHomeUrl).postParams(new HttpParams(), new PersonInfoCallback<PersonBeen>(PersonBeen.class), false);
    }

    /**
     * Logged-out view: prompt text, default signature, every counter set to "0", and the edit area
     * and sex icon hidden.
     */
    public void showLoginState() {
        ImageLoader.display(AppContext.getInstance(), "", headImage);
        nicknameView.setText("请登录");
        signView.setText("我就是我，颜色不一样的烟火");
        collectionNumView.setText("0");
        attentionNumView.setText("0");
        fansNumView.setText("0");
        publishNumView.setText("0");
        integralView.setText("0");
        infoLayout.setVisibility(View.GONE);
        sexIcon.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // cachedPerson only decides whether to draw now; updateUserInfo draws the personBean
        // field, and the request started next draws again when it returns.
        PersonBeen cachedPerson = AppContext.getInstance().getPersonBeen();
        requestUserInfo();
        if (cachedPerson != null) {
            updateUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drop the static handle so nothing reaches views that no longer exist.
        instance = null;
    }

    /**
     * Most targets require a login; without one they build a LogonDialog with this fragment as
     * listener, so onSuccess runs after the user logs in. Only bt_right_to and setting open their
     * screens without checking the login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_right_to:
                startActivity(new Intent(getActivity(), MyInformationActivity.class));
                break;
            case R.id.image_head:
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), MyInformationActivity.class));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.head_linear_all:
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), MyInformationActivity.class));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.id_integral:
                if (SettingsStore.getInstance().getIsLogin()) {
                    // The integral screen receives the avatar URL from the current profile.
                    startActivity(new Intent(getActivity(), IntegralActivity.class).putExtra("avatar", personBean.getAvatar()));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.draft:
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), DraftBoxActivity.class));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.setting_btn_channel: //我的频道
                if (SettingsStore.getInstance().getIsLogin()) {
                    // The channel screen is opened for the current user's id.
                    startActivity(new Intent(getActivity(), MyChannelActivity.class).putExtra("user_id", personBean.getId()));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.setting_btn_integral: //我的积分
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), IntegralActivity.class).putExtra("avatar", personBean.getAvatar()));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.setting_btn_exchange: //积分兑换
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), MyIntegralActivity.class));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.setting_btn_profit: //我的收益
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), ProfitActivity.class));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.setting_btn_feedback: // 意见反馈
                if (SettingsStore.getInstance().getIsLogin()) {
                    // Feedback opens a chat with the advice account carried in the profile,
                    // passing its id, name and logo plus the user's own avatar.
                    startActivity(new Intent(getActivity(), ChatActivity.class)
                            .putExtra("userId", personBean.getAdvice_id())
                            .putExtra("userName", personBean.getAdvice_name())
                            .putExtra("userLogo", personBean.getAdvice_url())
                            .putExtra("myLogo", personBean.getAvatar()));
                    // Log a Feedback event keyed by user id, with the display name built by the
                    // same fallback as the nickname.
                    HashMap<String, String> param = new HashMap<>();
                    param.put("userId", personBean.getId());
                    if (TextUtils.isEmpty(personBean.getUsername())) {
                        param.put("userName", "用户" + personBean.getId());
                    } else {
                        param.put("userName", personBean.getUsername());
                    }
                    EventLogger.logEvent(getActivity(), "Feedback", param);
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.liner_publish:
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), PublishActivity.class));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.liner_attention:
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), AttentionActivity.class));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.liner_fans:
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), FansActivity.class));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
            case R.id.liner_collection:
                if (SettingsStore.getInstance().getIsLogin()) {
                    startActivity(new Intent(getActivity(), CollectionActivity.class));
                } else {
                    new LogonDialog(getActivity(), R.style.Dialog_Fullscreen).setListener(this);
                }
                break;
        }
    }

    @Override
    public void onSuccess() {
        // Login is checked again before fetching; the edit area shows at once while the rest of
        // the profile appears when the response arrives.
        if (SettingsStore.getInstance().getIsLogin()) {
            requestUserInfo();
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh simply re-fetches the profile.
        requestUserInfo();
    }

    /**
     * Generic in form, but onResponse casts the result to PersonBeen, so it only works when built
     * with PersonBeen.class as requestUserInfo does.
     */
    private class PersonInfoCallback<T> extends JsonCallback<T> {

        public PersonInfoCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Order matters: set the field, share it through AppContext, draw it, then save the
            // local user record and phone number.
            personBean = (PersonBeen) t;
            AppContext.instance.setPersonBeen(personBean);
            updateUserInfo();
            UserHelper userHelper = new UserHelper(getActivity());
            // Local user record holds id, mobile and avatar; the other three arguments are passed
            // as null.
            userHelper.intsertUser(personBean.getId(), personBean.getMobile(), null, personBean.getAvatar(), null, null);
            SettingsStore.getInstance().setUserPhone(personBean.getMobile());
            // Call InformationFragment's onResume directly so it reloads with the new profile, but
            // only while that fragment's view exists.
            if (InformationFragment.instance != null) {
                InformationFragment.instance.onResume();
            }
            Log.e("onResponse", personBean.toString());
        }

    }

}
