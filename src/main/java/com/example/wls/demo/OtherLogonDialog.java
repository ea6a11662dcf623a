/*
 * Full-screen dialog for logging in with a phone number and password, opened from LogonDialog and
 * shown from its own constructor. The login button hashes and encodes the typed password and posts
 * a type-1 login request. OtherLogonCallback then stores the user, the encoded password and the
 * logged-in flag before telling the listener and closing. The close button, onReset and onFinished
 * also tell the listener and close, whereas back and the SMS-login button only close. Keyboard
 * detection and the layout shift work as in LogonDialog, and a dismiss listener sends every
 * dismissal through dismissHandler.
 */
package com.example.wls.demo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bean.UserBean;

import com.bds.gzs.app.R;
import com.hyphenate.easeui.db.UserHelper;
import com.igexin.sdk.PushManager;
import com.lzy.okhttputils.model.HttpParams;

import fragment.CaegoryFragment;

import httputils.callback.ActivityCallback;
import httputils.request.HttpRequests;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.DensityUtils;
import util.SettingsStore;

/**
 * 其它登录方式
 */

public class OtherLogonDialog extends Dialog implements View.OnClickListener,ChangePasswordDialog.DismissListener,
        ForgetPasswordDialog.OnResetListener {

    private static final String PRINT_TAG = "print";
    /**
     * Set in onCreate and cleared by dismissHandler, which also runs on any dismissal because of
     * the listener added in setupWindow.
     */
    public static OtherLogonDialog instance = null;
    private Context context;
    private Dialog dialog;
    private LinearLayout leftBackButton;
    private ImageView rightImage;
    private EditText phoneInput,passwordInput;
    private LinearLayout dialogLayout;
    private RelativeLayout headLayout;
    /**
     * Called without a null check from the close button, onFinished and a successful login.
     * LogonDialog sets it right after constructing this dialog.
     */
    public OnLogonSuccessListener listener;
    private boolean keyboardShown;
    private int statusBarHeight;
    /**
     * Captured once, from the first layout whose hidden height exceeds the status bar.
     */
    private int keyboardOffset;
    /**
     * Result of the hash and encode steps in doPasswordLogon. The login callback stores this
     * value, so it holds the password of the most recent request.
     */
    String encodedPassword;

    public interface OnLogonSuccessListener{
        void onLogonSuccess();
    }

    /**
     * Dismissing here also fires the onDismiss listener, which posts again; the second message
     * finds dialog null and only clears instance.
     */
    Handler dismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
            if (instance != null)
                instance = null;
        }
    };

    public OtherLogonDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.dialog = this;


        // Shows the dialog, so onCreate runs before the constructor returns.
        setupWindow();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_otherlogon_layout);
        instance = this;
        initViews();
    }

    protected void initViews() {
        leftBackButton =(LinearLayout) findViewById(R.id.bt_left_back);
        rightImage  = (ImageView)findViewById(R.id.bt_right_img);
        phoneInput = (EditText)findViewById(R.id.edit_phone);
        passwordInput = (EditText)findViewById(R.id.edit_password);


        rightImage.setImageResource(R.drawable.close_img);
        findViewById(R.id.bt_left_back).setOnClickListener(this);
        findViewById(R.id.bt_right_to).setOnClickListener(this);
        findViewById(R.id.btn_vrft_logon).setOnClickListener(this);
        findViewById(R.id.btn_forget_password).setOnClickListener(this);
        findViewById(R.id.btn_logon).setOnClickListener(this);
        findViewById(R.id.weixin_login).setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.web_login).setOnClickListener(this);

        headLayout = (RelativeLayout)findViewById(R.id.head_linear);
        // 根据状态栏高度调整本布局
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)headLayout.getLayoutParams();
        // Same integer arithmetic as in LogonDialog: a 75 px status bar gives -50.
        layoutParams.topMargin = -AppContext.getStatusBarHeight(context) * 2/3;

        dialogLayout = (LinearLayout)findViewById(R.id.linear_dialog);
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // layoutListener measures every height difference against this value.
        statusBarHeight = AppContext.getStatusBarHeight(context);

        if (!TextUtils.isEmpty(SettingsStore.getInstance().getUserPhone()))
            phoneInput.setText(SettingsStore.getInstance().getUserPhone());

        // 背景放下键盘
        dialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Called only while the keyboard is up, because toggleSoftInput would otherwise
                // open it.
                if (keyboardShown){
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }


    // 监听键盘的弹出
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            dialogLayout.getWindowVisibleDisplayFrame(r);

            // Root height minus visible height: about the status bar without a keyboard, and that
            // plus the keyboard height when it is up.
            int heightDiff = dialogLayout.getRootView().getHeight() - (r.bottom - r.top);
            if (keyboardOffset == 0 && heightDiff > statusBarHeight){
                keyboardOffset = heightDiff - statusBarHeight;
            }

            // Three status-bar heights decide both directions, and keyboardShown makes each
            // transition animate once.
            if (keyboardShown){
                if (heightDiff <= statusBarHeight * 3){
                    keyboardShown = false;
                    // Animating from 0 to 0 resets translationY, and the margin goes back to 0.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(dialogLayout, "translationY",0,0);
                    animator.setDuration(500);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    setDialogTopMargin(0);
                }
            } else {
                if (heightDiff > statusBarHeight * 3){
                    keyboardShown = true;
                    // Two thirds of the header height upward plus 7 dp. A 300 px header with 7 dp
                    // equal to 21 px gives -179 px, set as the top margin; translationY eases the
                    // layout from where it was (+179 px) to there (0).
                    ObjectAnimator animator = ObjectAnimator.ofFloat(dialogLayout,"translationY",headLayout.getHeight() * 2/3 - DensityUtils.dip2px(AppContext.getInstance(), 7),0);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(500);
                    animator.start();

                    setDialogTopMargin(-headLayout.getHeight() * 2/3 + DensityUtils.dip2px(AppContext.getInstance(), 7));
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_left_back:
            // Back and the switch to SMS login only close this dialog without telling the
            // listener, so LogonDialog, still open beneath, shows again.
            case R.id.btn_vrft_logon:
                dismissHandler.sendMessage(new Message());
                break;

            case R.id.bt_right_to:

                // The close button tells the opener without a null check, so the opener must have
                // called setListener. LogonDialog does so right after constructing this dialog,
                // and closes too, passing on only a login that took place.
                listener.onLogonSuccess();
                dismissHandler.sendMessage(new Message());

                break;
            case R.id.weixin_login:
                //微信登陆方式
                context.startActivity(new Intent(context,LogonResultActivity.class)
                        .putExtra("platform","weixin"));
                break;

            case R.id.qq_login:
                //qq登陆方式
                context.startActivity(new Intent(context,LogonResultActivity.class)
                        .putExtra("platform","QQ"));
                break;
            case R.id.web_login:
                //新浪微博登陆方式
                context.startActivity(new Intent(context,LogonResultActivity.class)
                        .putExtra("platform","web"));
                break;
            case R.id.btn_forget_password:
                // The forgot-password dialog reports back through onReset, which closes this
                // dialog after notifying the listener.
                new ForgetPasswordDialog(context,R.style.Dialog_Fullscreen).setOnResetListener(this);
                break;
            case R.id.btn_logon:
                doPasswordLogon();
                break;
            default:
                break;
        }
    }

    /**
     * 执行密码登录
     */
    private void doPasswordLogon(){
        // Checked on trimmed text; the untrimmed phone text is sent.
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())){
            Toast.makeText(AppContext.getInstance(),context.getString(R.string.phone_null),Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())){
            Toast.makeText(AppContext.getInstance(),context.getString(R.string.password_null),Toast.LENGTH_SHORT).show();
        } else {
            HttpParams httpParams = new HttpParams();

            String typedPassword = passwordInput.getText().toString();
            // The typed password, untrimmed, goes through CacheFileNames.hash and then encode;
            // only the encoded result is sent and kept.
            String hashedPassword = httputils.util.CacheFileNames.hash(typedPassword);
            encodedPassword = httputils.util.CacheFileNames.encode(hashedPassword);

            httpParams.put("login_type","1");// 1:密码登录
            httpParams.put("mobile",phoneInput.getText().toString());
            httpParams.put("password", encodedPassword);

            HttpRequests httpRequests = new HttpRequests(util.Constants.Api.LOGIN);
            // The cast requires an Activity context, otherwise ClassCastException is thrown. The
            // reply arrives in OtherLogonCallback.
            httpRequests.postParams(httpParams,new OtherLogonCallback((Activity)context, UserBean.class),false);
        }
    }

    // 忘记密码关闭: 与完成一样关闭登录窗口
    @Override
    public void onReset() {
        // Handled the same way as onFinished: notify the listener, then close.
        onFinished();
    }

    // 忘记密码代理
    @Override
    public void onFinished() {
        // Closing the forgot-password dialog, or a third-party login, is passed on to the listener
        // (which tells its own only of a login that took place), then this dialog closes.
        listener.onLogonSuccess();
        dismissHandler.sendMessage(new Message());
    }

    private class OtherLogonCallback<T> extends ActivityCallback<T> {
        public OtherLogonCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // The dialog stays open after the message, so the login can be tried again.
            Toast.makeText(AppContext.getInstance(),getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            // Same order as the SMS login: chat login, local record, settings, channel reload,
            // push alias, and then the listener and the close.
            UserBean bean = (UserBean)t;

            UserHelper userHelper = new UserHelper(context);

            chat.ChatManager.login(bean.getUserinfo().getId());
            // Stores the locally encoded password, where the SMS login stores the one from the
            // reply.
            userHelper.intsertUser(bean.getUserinfo().getId(),bean.getUserinfo().getMobile(),encodedPassword,bean.getUserinfo().getAvatar(),null,null);

            SettingsStore.getInstance().setUserPhone(phoneInput.getText().toString());

            // 存储用户登录密码
            SettingsStore.getInstance().setUserLogonPass(encodedPassword);

            // isLogin must be true before listener.onLogonSuccess below, because LogonDialog
            // passes the login on only when this reads true.
            SettingsStore.getInstance().setIsLogin(true);
            SettingsStore.getInstance().setUserId(bean.getUserinfo().getId());

            if (CaegoryFragment.instance != null)
                CaegoryFragment.instance.loadChannels();

            bindPushAlias(bean.getUserinfo().getId());

            listener.onLogonSuccess();
            dismissHandler.sendMessage(new Message());
        }
    }


    private void setupWindow(){
        Window window = dialog.getWindow();

        window.getDecorView().setPadding(0, AppContext.getStatusBarHeight(context), 0, 0);
        window.setWindowAnimations(R.style.mystyleright);
        dialog.show();
        // Any dismissal, including the back key, posts the close message too, so instance is
        // cleared however the dialog goes away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissHandler.sendMessage(new Message());
            }
        });

    }

    public void setListener(OnLogonSuccessListener listener){
        this.listener = listener;
    }

    // 设置顶边距
    public void setDialogTopMargin(int value){
        // Replaces the params with fill-parent FrameLayout params, so the parent of dialogLayout
        // must be a FrameLayout; negative values move the layout up.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.setMargins(0,value,0,0);
        dialogLayout.setLayoutParams(layoutParams);
    }

    // 绑定推送别名
    private void bindPushAlias(String alias){
        // Tries the bind twice; the result is only logged.
        boolean bound = PushManager.getInstance().bindAlias(getContext(), alias);
        if (!bound){
            bound = PushManager.getInstance().bindAlias(getContext(), alias);
        }
        Log.e("bindAlias", bound+"");
    }
}
