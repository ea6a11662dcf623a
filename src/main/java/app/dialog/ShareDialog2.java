/*
 * Shows a bottom-anchored share sheet that sends a post to social platforms, the system share
 * chooser or a report screen, and toggles following its author. The constructor styles the window
 * and shows it at once, which runs onCreate to wire the buttons; setShareInfo, setThreadId and
 * setFollowId should be called before the user taps anything, since the handlers read those fields
 * at click time. Share results come back through shareListener, follow results through
 * FollowCallback, and both can report to an optional ShareResultListener. Every close path goes
 * through dismissHandler.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import util.ApiConfig;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ShareDialog2 extends Dialog {

    private Activity activity;
    private TextView reportView;
    private TextView followView;
    private int followState;
    private int mode;
    private String threadId = "";
    private String title;
    private String shareText;
    private String imageUrl;
    private String shareUrl;
    private String content = "";
    private String videoUrl;
    private ShareResultListener resultListener;
    private String followId;
    private boolean followVisible;
    private boolean reportVisible;
    private ProgressDialog progressDialog;
    private String shareType = "2";
    /**
     * Same object as this; dismissHandler sets it to null after the first dismissal so later
     * dismiss messages do nothing.
     */
    private Dialog dialog;

    /**
     * followState 0 means not followed and any other value means followed; the constructor ends by
     * showing the dialog, so the views exist once it returns.
     */
    public ShareDialog2(Activity activity, int theme, int followState, int mode) {
        super(activity, theme);
        this.activity = activity;
        this.followState = followState;
        this.mode = mode;
        // Must be assigned before configureWindow, which reaches the window and show() through
        // this field.
        this.dialog = this;

        configureWindow();
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setFollowId(String userId) {
        this.followId = userId;
    }

    public void setShareInfo(String shareUrl, String title, String imageUrl, String shareContent, String shareVideo) {
        this.shareUrl = shareUrl;
        this.title = title;
        this.imageUrl = imageUrl;
        this.content = shareContent;
        this.videoUrl = shareVideo;

        // Used only by the system chooser button; string concatenation turns a null title or
        // shareUrl into the text "null" rather than failing.
        this.shareText = "【" + title + "】" + "\n"
                + shareUrl
                + "\n(想看更多有趣的内容，马上下载 " + activity.getString(R.string.app_name) + ")"
                + "\nhttp://a.app.qq.com/o/simple.jsp?pkgname=com.bds.gzs.app";

        Log.e("ShareDialog", "shareUrl：" + shareUrl);
        Log.e("ShareDialog", "title：" + title);
        Log.e("ShareDialog", "shareImg：" + imageUrl);
        Log.e("ShareDialog", "share_content：" + shareContent);
        Log.e("ShareDialog", "shareVideo：" + shareVideo);
    }

    /**
     * Passing true leaves a button as it is rather than making it visible again; passing false
     * hides it but keeps its space in the layout. reportView and followView are assigned in
     * onCreate, which runs from the show() in the constructor, so calling this after construction
     * finds them set.
     */
    public void setButtonVisibility(boolean reportVisible, boolean followVisible) {
        this.reportVisible = reportVisible;
        this.followVisible = followVisible;

        if (!reportVisible) {
            reportView.setVisibility(View.INVISIBLE);
        }

        if (!followVisible) {
            followView.setVisibility(View.INVISIBLE);
        }
    }

    public void setShareType(String type) {
        this.shareType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("请稍等...");
        // Stores the progress dialog in the share SDK's static Config field, which is shared
        // across the process rather than owned by this dialog.
        Config.dialog = progressDialog;

        reportView = (TextView) findViewById(R.id.share_item6);
        followView = (TextView) findViewById(R.id.share_item8);

        // Picks the starting icon and label from followState; FollowCallback repeats the same two
        // branches when the state flips.
        if (followState == 0) {
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_jiaguanzhu0);
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
            // its intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            followView.setCompoundDrawables(null, drawable, null, null);
            followView.setText("关注");
        } else {
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_yiguanzhu);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            followView.setCompoundDrawables(null, drawable, null, null);
            followView.setText("已关注");
        }

        findViewById(R.id.share_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share starts before dismissal; sendMessage only queues the message, so the
                // dialog closes after this click handler returns.
                share(SHARE_MEDIA.WEIXIN_CIRCLE);

                dismissHandler.sendMessage(new Message());

                // Analytics for the tap are logged only when a thread id was set; threadId starts
                // as "", so without setThreadId nothing is tracked. This records the attempt,
                // while recordShare runs only on a successful result.
                if (!TextUtils.isEmpty(threadId)) {
                    trackShare();
                }
            }
        });
        findViewById(R.id.share_item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(SHARE_MEDIA.WEIXIN);
                dismissHandler.sendMessage(new Message());
                if (!TextUtils.isEmpty(threadId)) {
                    trackShare();
                }
            }
        });
        findViewById(R.id.share_item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(SHARE_MEDIA.QQ);
                dismissHandler.sendMessage(new Message());
                if (!TextUtils.isEmpty(threadId)) {
                    trackShare();
                }
            }
        });
        findViewById(R.id.share_item4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(SHARE_MEDIA.QZONE);
                dismissHandler.sendMessage(new Message());
                if (!TextUtils.isEmpty(threadId)) {
                    trackShare();
                }
            }
        });
        findViewById(R.id.share_item5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(SHARE_MEDIA.SINA);
                dismissHandler.sendMessage(new Message());
                if (!TextUtils.isEmpty(threadId)) {
                    trackShare();
                }
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the report screen for the current thread; no share tracking is logged for
                // reports.
                getContext().startActivity(new Intent(getContext(), ReportActivity.class).putExtra("thread_id", threadId));
                dismissHandler.sendMessage(new Message());
            }
        });
        findViewById(R.id.share_item7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // NEW_TASK is set on the inner send intent, and the chooser wraps it with its own
                // title.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(Intent.createChooser(intent, "转发到"));
                dismissHandler.sendMessage(new Message());
                if (!TextUtils.isEmpty(threadId)) {
                    trackShare();
                }
            }
        });
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not dismiss here; FollowCallback dismisses only after a successful
                // response, so on error the sheet stays open.
                followUser();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissHandler.sendMessage(new Message());
            }
        });
    }

    private void configureWindow() {
        // Runs from the constructor: removes decor padding, stretches the window to full width
        // with content height, pins it to the bottom and shows it, which triggers onCreate.
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.choice_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // Any message dismisses the dialog once.
    Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };


    public void setResultListener(ShareResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Only a successful result posts the share to the server and notifies resultListener; errors
     * and cancels show a toast and nothing else.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(AppContext.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
            // recordShare needs a thread id, so shares of content without one are not reported to
            // the server.
            if (!TextUtils.isEmpty(threadId)) recordShare();
            if (resultListener != null) resultListener.onShareOk();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AppContext.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AppContext.getInstance(), "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Picks one of four ShareAction setups by two tests: an empty imageUrl falls back to the
     * bundled logo image, and the WeChat Moments platform uses the share text as the title instead
     * of title. Example: content "" with platform QQ shares the default "come play" text built
     * from the app name, titled with title, linking to shareUrl.
     */
    private void share(SHARE_MEDIA platform) {
        String shareContent;
        // An empty or null content falls back to a default text built from the app_name string
        // resource.
        if (TextUtils.isEmpty(content)) {
            shareContent = "大家快来" + getContext().getString(R.string.app_name) + "一起玩吧！";
        } else {
            shareContent = content;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            // Moments uses the share text as its title; the other platforms get the separate title
            // field.
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                new ShareAction(activity).setPlatform(platform)
                        .setCallback(shareListener)
                        .withText(shareContent)
                        .withTitle(shareContent)
                        .withTargetUrl(shareUrl)
                        .withMedia(new UMImage(getContext(), R.drawable.share_logo))
                        .share();
            } else {
                new ShareAction(activity).setPlatform(platform)
                        .setCallback(shareListener)
                        .withText(shareContent)
                        .withTitle(title)
                        .withTargetUrl(shareUrl)
                        .withMedia(new UMImage(getContext(), R.drawable.share_logo))
                        .share();
            }
        } else {
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                new ShareAction(activity).setPlatform(platform)
                        .setCallback(shareListener)
                        .withText(shareContent)
                        .withTargetUrl(shareUrl)
                        .withTitle(shareContent)
                        .withMedia(new UMImage(getContext(), imageUrl))
                        .share();
            } else {
                new ShareAction(activity).setPlatform(platform)
                        .setCallback(shareListener)
                        .withText(shareContent)
                        .withTitle(title)
                        .withTargetUrl(shareUrl)
                        .withMedia(new UMImage(getContext(), imageUrl))
                        .share();
            }
        }

    }

    /**
     * Posts the same request for both follow and unfollow; the server decides which, and
     * FollowCallback flips the local state on any successful response.
     */
    private void followUser() {
        HttpParams params = new HttpParams();
        params.put("follow_id", followId);

        new HttpRequests(ApiConfig.Urls.doFollowUserUrl).postParams(params, new FollowCallback<String>(String.class), false);
    }

    /**
     * Generic only to match JsonCallback; it is built with String.class, and the parsed body t is
     * never read.
     */
    private class FollowCallback<T> extends JsonCallback<T> {

        public FollowCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // getErrorMessage is inherited from JsonCallback; followState and the button stay
            // unchanged on error.
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Toggles locally rather than reading the server reply. Example: followState 0 becomes
            // 1 with the followed icon and label; any non-zero value, such as 2, becomes 0.
            if (followState == 0) {
                Toast.makeText(AppContext.getInstance(), "关注成功", Toast.LENGTH_SHORT).show();
                followState = 1;
                Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_yiguanzhu);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                followView.setCompoundDrawables(null, drawable, null, null);
                followView.setText("已关注");
            } else {
                Toast.makeText(AppContext.getInstance(), "取消关注", Toast.LENGTH_SHORT).show();
                followState = 0;
                Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.img_jiaguanzhu0);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                followView.setCompoundDrawables(null, drawable, null, null);
                followView.setText("关注");
            }

            // The listener gets the new state after the flip, 1 or 0, so callers can mirror it in
            // their own view.
            if (resultListener != null) {
                resultListener.onFollowChanged(followState);
            }

            // Closes the sheet only after a follow change succeeded; the toast and label update
            // happen just before it closes.
            dismissHandler.sendMessage(new Message());
        }
    }

    /**
     * Called from shareListener.onResult only when threadId is non-empty, so the server counts
     * completed shares, not taps.
     */
    private void recordShare() {
        HttpParams params = new HttpParams();
        params.put("thread_id", threadId);

        new HttpRequests(ApiConfig.Urls.shareThreadUrl).postParams(params, new ShareRecordCallback<String>(String.class), false);
    }

    private class ShareRecordCallback<T> extends JsonCallback<T> {

        public ShareRecordCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

        }
    }

    /**
     * onShareOk fires after a successful platform share; onFollowChanged receives the follow state
     * after each follow toggle.
     */
    public interface ShareResultListener {
        void onShareOk();
        void onFollowChanged(int state);
    }

    /**
     * Logs an analytics event for the tapped share with the thread id and title; it runs on every
     * platform tap with a thread id, including the system chooser, whatever the outcome.
     */
    private void trackShare() {
        HashMap<String, String> map = new HashMap<>();
        map.put("articleId", threadId);
        map.put("articleName", title);
        EventLogger.logEvent(activity, "ArticleShare", map);
    }
}
