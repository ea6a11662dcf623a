/*
 * Shows a bottom action sheet for one thread, with options to share, collect, delete, act on the
 * group, pin, edit and cancel. The constructor shows the dialog, which runs onCreate and binds the
 * option views, so the setters that change visibility or labels work only after construction.
 * setSelfMode must come before setAdminMode, because the latter reads selfThread. Each network
 * option posts ids through HttpRequests; on success its callback toasts, tells the ShareListener
 * what changed and closes the sheet through the handler, and on error the sheet stays open.
 * Sharing hands the stored share data to a ShareDialog2 and waits for its result.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import base.EventLogger;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ReportActivity;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.ToastUtils;

/**
 * Also listens to ShareDialog2 results, so a finished share or a follow change closes this sheet
 * too.
 */
public class ShareDialog extends Dialog implements View.OnClickListener, ShareDialog2.ShareResultListener {
    private Dialog dialog;
    private Activity activity;
    private TextView optionShare, optionCollect, optionDelete, optionReport, optionTop, optionEdit, optionCancel;
    private View lineShare, lineCollect, lineDelete, lineReport, lineTop;
    private ShareListener listener;
    private String threadId,userId;
    private String shareTag;
    private String shareTitle, articleName, shareImage, shareExtra;
    /**
     * Read only when building the ShareDialog2, as its button visibility flags.
     */
    private boolean showWeChat, showQZone;
    /**
     * 0 means not collected and any other value means collected; it stays 0 unless setCollectState
     * is called, and it decides which value CollectCallback reports.
     */
    private int collectState;
    private int type;
    private boolean admin;
    /**
     * "0" means not pinned and any other value is treated as pinned; it must be set before the pin
     * option is tapped, because toggleTop and TopCallback call equals on it.
     */
    private String topFlag;
    private String groupId ;
    public ShareDialog(Activity activity, int theme, int type) {
        super(activity, theme);
        this.activity = activity;
        this.type = type;
        dialog = this;
        initWindow();
    }

    /**
     * Called by ShareDialog2; forwards the flag when a listener is set and closes this sheet
     * either way.
     */
    @Override
    public void onFollowChanged(int flag) {
        if (listener != null) {
            listener.onFollowChanged(flag);
        }
        handler.sendMessage(new Message());
    }

    @Override
    public void onShareOk() {
        if (listener != null) {
            listener.onShareOk();
        }
        handler.sendMessage(new Message());
    }

    /**
     * Bound to the constructing thread's Looper, so dismissal runs after the current callback
     * returns; clearing dialog makes repeated messages harmless.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void setThreadId(String id) {
        threadId = id;
    }
    public void setUserId(String id) {
        userId = id;
    }


    public void setShareInfo(String title, String name, String image, String desc, String extra) {
        shareTitle = title;
        articleName = name;
        shareImage = image;
        shareDesc = desc;
        shareExtra = extra;
    }

    /**
     * Starts as "", unlike the other share fields, which stay null until setShareInfo is called.
     */
    private String shareDesc = "";

    private boolean selfThread = false;

    /**
     * Passing false changes nothing on screen, so the layout's default visibility stays in place.
     */
    public void setSelfMode(boolean self) {
        selfThread = self;
        if (selfThread) {
            optionDelete.setVisibility(View.VISIBLE);
            optionEdit.setVisibility(View.GONE);
            optionCollect.setVisibility(View.GONE);
            lineCollect.setVisibility(View.GONE);
        }
    }

    /**
     * Only the value 1 relabels the collect option; any other value keeps the layout's label.
     */
    public void setCollectState(int collect) {
        collectState = collect;
        if (collectState == 1) {
            optionCollect.setText("取消收藏");
        }
    }

    public void setShareFlags(boolean wechat, boolean qzone) {
        showWeChat = wechat;
        showQZone = qzone;
    }

    public void setShareTag(String tag) {
        shareTag = tag;
    }

    /**
     * Two cases by selfThread: on their own thread, admins see pin in place of delete and edit; on
     * another user's thread, edit, report and pin are all shown. A false mode leaves the views as
     * they are.
     */
    public void setAdminMode(boolean mode) {
        admin = mode;
        if (admin&&selfThread) {
            optionDelete.setVisibility(View.GONE);
            optionEdit.setVisibility(View.GONE);
            optionTop.setVisibility(View.VISIBLE);
            lineDelete.setVisibility(View.GONE);
        } else if (admin&&!selfThread) {
            optionDelete.setVisibility(View.GONE);
            optionEdit.setVisibility(View.VISIBLE);
            optionReport.setVisibility(View.VISIBLE);
            optionTop.setVisibility(View.VISIBLE);
            lineDelete.setVisibility(View.GONE);
            lineReport.setVisibility(View.VISIBLE);
            lineTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses one of two labels for the pin option, depending on whether topFlag is "0".
     */
    public void setTopFlag(String top) {
        topFlag = top;
        if(topFlag.equals("0")){
            optionTop.setText("置顶");
        }else{
            optionTop.setText("取消置顶");
        }
    }
    public void setGroupId(String id) {
        groupId = id;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_befor_share);
        optionShare = (TextView) findViewById(R.id.item1);
        optionCollect = (TextView) findViewById(R.id.item2);
        optionDelete = (TextView) findViewById(R.id.item3);
        optionReport = (TextView) findViewById(R.id.item4);
        optionTop = (TextView) findViewById(R.id.item5);
        optionEdit = (TextView) findViewById(R.id.item6);
        optionCancel = (TextView) findViewById(R.id.item7);
        lineShare = findViewById(R.id.item1_line);
        lineCollect = findViewById(R.id.item2_line);
        lineDelete = findViewById(R.id.item3_line);
        lineReport = findViewById(R.id.item4_line);
        lineTop = findViewById(R.id.item5_line);

        optionShare.setOnClickListener(this);
        optionCollect.setOnClickListener(this);
        optionDelete.setOnClickListener(this);
        optionReport.setOnClickListener(this);
        optionTop.setOnClickListener(this);
        optionEdit.setOnClickListener(this);
        optionCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Edit and cancel dismiss at once; the network options dismiss only when their request
        // succeeds, and share waits on ShareDialog2.
        switch (v.getId()) {
            case R.id.item1:
                // The second dialog is not shown here, so it must show itself from its own
                // constructor. This menu stays open until that dialog reports back through
                // onFollowChanged or onShareOk.
                ShareDialog2 shareDialog2 = new ShareDialog2(activity, R.style.no_frame_dialog, type, 0);
                shareDialog2.setThreadId(threadId);
                shareDialog2.setShareInfo(shareTitle, articleName, shareImage, shareDesc, shareExtra);
                shareDialog2.setFollowId(userId);
                shareDialog2.setShareType(shareTag);
                shareDialog2.setButtonVisibility(showWeChat, showQZone);
                shareDialog2.setResultListener(this);
                break;
            case R.id.item2:
                // Collecting one's own thread only shows a toast, but trackCollect still logs the
                // event in both branches.
                if (selfThread) {
                    Toast.makeText(AppContext.getInstance(), "不能收藏自己的", Toast.LENGTH_SHORT).show();
                } else {
                    collectArticle();
                }
                trackCollect();
                break;
            case R.id.item3:
                deleteThread();
                break;
            case R.id.item4:
                reportGroup();
                break;
            case R.id.item5:
                toggleTop();
                break;
            case R.id.item6:
                // The edit option opens ReportActivity with the thread id under "thread_id".
                getContext().startActivity(new Intent(getContext(), ReportActivity.class).putExtra("thread_id",threadId));
                handler.sendMessage(new Message());
                break;
            case R.id.item7:
                handler.sendMessage(new Message());
                break;
        }
    }

    public interface ShareListener {
        void setCollect(int collect);

        void deleteBack(String id);
        void forumTopBack(String top);

        void onFollowChanged(int flag);

        void onShareOk();
    }

    private void initWindow() {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        // Full width, anchored at the bottom and animated with the choice_dialog style; an outside
        // touch cancels it.
        window.setWindowAnimations(R.style.choice_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Sends the same thread_id-only request whether or not the thread is collected; which outcome
     * is reported depends on collectState in CollectCallback.
     */
    private void collectArticle() {
        HttpParams param = new HttpParams();
        param.put("thread_id", threadId);
        new HttpRequests(ApiConfig.Urls.collectThreadUrl).postParams(param, new CollectCallback<String>(String.class), false);
    }

    private void deleteThread() {
        HttpParams param = new HttpParams();
        param.put("thread_id", threadId);
        new HttpRequests(ApiConfig.Urls.deleteThreadUrl).postParams(param, new DeleteCallback<String>(String.class), false);
    }

    private void toggleTop() {
        HttpParams param = new HttpParams();
        param.put("thread_id", threadId);
        // Asks for the opposite state: topFlag "0" sends type "1", and anything else sends type
        // "0".
        if(topFlag.equals("0")){
            param.put("type",1+"");
        }else{
            param.put("type",0+"");
        }
        new HttpRequests(ApiConfig.Urls.topThreadUrl).postParams(param, new TopCallback<String>(String.class), false);
    }
    /**
     * Posts type "1" with the group and user ids to disablePostUrl; groupId and userId must be set
     * through their setters beforehand.
     */
    private void reportGroup() {
        HttpParams param = new HttpParams();
        param.put("type", 1+"");
        param.put("group_id", groupId);
        param.put("user_id", userId);
        new HttpRequests(ApiConfig.Urls.disablePostUrl).postParams(param, new SimpleCallback<String>(String.class), false);
    }

    /**
     * Like the other callbacks here, it toasts on error without closing the sheet, and on success
     * it reports and closes.
     */
    private class TopCallback<T> extends JsonCallback<T> {
        public TopCallback(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // topFlag itself is not updated; the listener receives the flipped value, for example
            // "0" becomes "1", and the sheet closes.
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
            if (listener!=null){
                if(topFlag.equals("0")){
                    listener.forumTopBack("1");
                }else{
                    listener.forumTopBack("0");
                }
            }
            handler.sendMessage(new Message());
        }
    }

    private class DeleteCallback<T> extends JsonCallback<T> {
        public DeleteCallback(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
            if (listener!=null){
                // Reports the id of the deleted thread before closing.
                listener.deleteBack(threadId);
            }
            handler.sendMessage(new Message());
        }
    }

    private class CollectCallback<T> extends JsonCallback<T> {
        public CollectCallback(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // With no listener set, no toast is shown but the sheet still closes; otherwise a
            // collectState of 0 reports 1, and any other value reports 0.
            if (listener != null) {
                if (collectState == 0) {
                    listener.setCollect(1);
                    ToastUtils.showToast(AppContext.getInstance(), "收藏成功");
                } else {
                    listener.setCollect(0);
                    ToastUtils.showToast(AppContext.getInstance(), "取消收藏");
                }
            }
            handler.sendMessage(new Message());
        }
    }

    private class SimpleCallback<T> extends JsonCallback<T> {
        public SimpleCallback(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Used for the group action; it reports nothing to the listener, only toasts and
            // closes.
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
            handler.sendMessage(new Message());
        }
    }
    /**
     * Logs "ArticleKeep" with the thread id and article name; articleName stays null unless
     * setShareInfo has run.
     */
    private void trackCollect() {
        HashMap<String, String> map = new HashMap<>();
        map.put("articleId", threadId);
        map.put("articleName", articleName);
        EventLogger.logEvent(activity, "ArticleKeep", map);
    }
}
