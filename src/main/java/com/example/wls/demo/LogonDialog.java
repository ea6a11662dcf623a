/*
 * Full-screen dialog for logging in with a phone number and an SMS code, which shows itself as
 * soon as it is constructed. Showing it runs onCreate, which wires the views to onClick. The
 * get-code button sends a code through VerificationCodeSender and starts CaptchaTimer, whose ticks
 * relabel that button. The login button posts a type-4 login request, and LogonCallback then saves
 * the user to UserHelper and SettingsStore, notifies the listener, binds a push alias and closes
 * the dialog. The password button opens OtherLogonDialog with this dialog as its listener, a
 * global layout listener shifts the layout while the keyboard is up, and each close made by this
 * code goes through dismissHandler, which also clears the static instance.
 */
package com.example.wls.demo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

import custem.VerificationCodeSender;

import fragment.CaegoryFragment;

import httputils.callback.ActivityCallback;
import httputils.request.HttpRequests;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.DensityUtils;
import util.SettingsStore;

/**
 * 登录
 */

public class LogonDialog extends Dialog implements Animator.AnimatorListener, View.OnClickListener,OtherLogonDialog.OnLogonSuccessListener {

    private LinearLayout leftBackButton;
    private ImageView rightImage;
    private EditText phoneInput,codeInput;
    /**
     * Sixty-second countdown with one-second ticks that relabels getCodeButton and restores the
     * resend label at the end; it is started on every accepted code request.
     */
    private CaptchaTimer countDownTimer;
    private Button getCodeButton;
    private VerificationCodeSender codeSender;

    public interface OnSuccessListener{
        void onSuccess();
    }

    /**
     * Set in onCreate and cleared by dismissHandler, so it is non-null from creation until the
     * dialog is closed through that handler.
     */
    public static LogonDialog instance = null;
    private Context context;
    /**
     * Must be set through setListener before a login completes, because LogonCallback.onResponse
     * and onLogonSuccess call it without a null check.
     */
    public OnSuccessListener listener;
    /**
     * Points at this dialog. dismissHandler nulls it after dismissing, so a repeated close message
     * only clears instance.
     */
    private Dialog dialog;
    private LinearLayout dialogLayout;
    private RelativeLayout headLayout;
    /**
     * Keyboard state as last decided by layoutListener. Because of it, each show or hide runs its
     * animation once, even though global layout fires many times.
     */
    private boolean keyboardShown;
    private int statusBarHeight;
    /**
     * Captured once, on the first layout whose hidden height exceeds the status bar, as that
     * excess; later layouts leave it unchanged.
     */
    private int keyboardHeight;

    /**
     * Closing goes through a message to this handler, so dismissal runs after the current click or
     * network callback has returned rather than inside it. Built with no looper argument, it uses
     * the looper of the thread that constructs the dialog.
     */
    Handler dismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();

                // 对话框值置空
                dialog = null;
            }
            if (instance != null)
                instance = null;
        }
    };

    public LogonDialog(Context context) {
        super(context);
        this.context = context;
        this.dialog = this;
        // Field initializers such as layoutListener and dismissHandler have already run once super
        // returns. That lets setupWindow show the dialog and trigger onCreate from here.
        setupWindow();
    }

    public LogonDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.dialog = this;
        setupWindow();
    }

    protected LogonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.dialog = this;
        setupWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.logon_layout);

        instance = this;
        initViews();
    }

    protected void initViews() {
        // Keeps the keyboard hidden when the dialog first appears, even though the phone field can
        // take focus.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        leftBackButton =(LinearLayout) findViewById(R.id.bt_left_back);
        rightImage  = (ImageView)findViewById(R.id.bt_right_img);
        phoneInput = (EditText)findViewById(R.id.phonenumer);
        codeInput = (EditText)findViewById(R.id.verification);
        getCodeButton = (Button)findViewById(R.id.btn_getvrification);

        countDownTimer = new CaptchaTimer(1000 * 60, 1000);
        // Built with the phone field's text from before the saved number is filled in below; each
        // send passes the current number to sendCode instead.
        codeSender = new VerificationCodeSender(phoneInput.getText().toString().trim(), context);

        // The back control is hidden here, so closing goes through bt_right_to in onClick.
        leftBackButton.setVisibility(View.GONE);
        rightImage.setImageResource(R.drawable.close_img);
        findViewById(R.id.bt_right_to).setOnClickListener(this);
        findViewById(R.id.btn_other_logon).setOnClickListener(this);
        findViewById(R.id.btn_logon_lv).setOnClickListener(this);
        findViewById(R.id.weixin_login).setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.web_login).setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        headLayout = (RelativeLayout)findViewById(R.id.head_linear);
        // 根据状态栏高度调整本布局
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)headLayout.getLayoutParams();
        // Unary minus binds first and integer division truncates. A 75 px status bar gives -150/3
        // = -50, and a 74 px one gives -148/3 = -49.
        layoutParams.topMargin = -AppContext.getStatusBarHeight(context) * 2/3;

        dialogLayout = (LinearLayout)findViewById(R.id.linear_dialog);
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // layoutListener measures every height difference against this value.
        statusBarHeight = AppContext.getStatusBarHeight(context);

        // Prefills the number that a successful login stores through setUserPhone.
        if (!TextUtils.isEmpty(SettingsStore.getInstance().getUserPhone()))
            phoneInput.setText(SettingsStore.getInstance().getUserPhone());

        // 背景放下键盘
        dialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // toggleSoftInput flips the keyboard, so it is called only while keyboardShown is
                // true; otherwise a tap on the background would open the keyboard.
                if (keyboardShown){
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the touch unconsumed, so other handling of the event goes
                // on.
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

            // Height of the root view that the visible frame does not cover. Without a keyboard
            // this is about the status bar: a root of 1920 px and a visible height of 1845 px give
            // 75, and an 800 px keyboard raises it to 875.
            int heightDiff = dialogLayout.getRootView().getHeight() - (r.bottom - r.top);
            if (keyboardHeight == 0 && heightDiff > statusBarHeight){
                keyboardHeight = heightDiff - statusBarHeight;
            }

            // Both directions use three status-bar heights as the threshold. With a 75 px bar, the
            // keyboard counts as shown above 225 px and as hidden at 225 or below, and the layout
            // pass that setDialogTopMargin itself causes does not trigger a second animation.
            if (keyboardShown){
                if (heightDiff <= statusBarHeight * 3){
                    keyboardShown = false;
                    // Animating from 0 to 0 sets translationY to 0 and cuts short any upward ease
                    // still running; the top margin then returns to normal.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(dialogLayout, "translationY",0,0);
                    animator.setDuration(500);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    setDialogTopMargin(0);
                    }
            } else {
                if (heightDiff > statusBarHeight * 3){
                    keyboardShown = true;
                    // The offset is two thirds of the header height, moved up, plus 7 dp. For
                    // example, a 300 px header with 7 dp equal to 21 px gives -200 + 21 = -179 px.
                    // The top margin applies it; translationY eases the layout from where it was
                    // (+179 px) to there (0).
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
        // Routes each view that initViews wired to this listener by its id.
        switch (v.getId()){
            case R.id.bt_right_to:
                // Closing reports nothing to the listener: no login happened.
                dismissHandler.sendMessage(new Message());
                break;

            case R.id.btn_other_logon:
                // The new dialog shows itself from its constructor, so setListener runs after its
                // views exist. This dialog stays open underneath and learns the outcome through
                // onLogonSuccess.
                new OtherLogonDialog(context,R.style.Dialog_Fullscreen).setListener(this);
                break;

            case R.id.weixin_login:
                // Third-party logins hand over to LogonResultActivity with a platform extra, and
                // this dialog is left open.
                context.startActivity(new Intent(context,LogonResultActivity.class)
                        .putExtra("platform","weixin"));
                break;

            case R.id.qq_login:
                context.startActivity(new Intent(context,LogonResultActivity.class)
                        .putExtra("platform","QQ"));
                break;

            case R.id.web_login:
                context.startActivity(new Intent(context,LogonResultActivity.class)
                        .putExtra("platform","web"));
                break;

            case R.id.btn_getvrification:

                // The button carries the again_onclik label only after CaptchaTimer.onFinish has
                // run. This branch needs no separate empty check, because at least 11 characters
                // rules out an empty field; length() counts the untrimmed characters.
                if (getCodeButton.getText().toString().trim().equals(context.getString(R.string.again_onclik))) {
                    if (phoneInput.length() >= 11) {
                        codeSender.sendCode(phoneInput.getText().toString()); // 发送验证码
                        countDownTimer.start();
                        getCodeButton.setEnabled(true);
                    } else {
                        Toast.makeText(AppContext.getInstance(), context.getString(R.string.true_phone), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On a first request, an empty trimmed number and a number under 11 characters
                    // get different messages. An accepted number sends the code, starts the
                    // countdown and disables the button.
                    if (!TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                        if (phoneInput.length() >= 11) {
                            codeSender.sendCode(phoneInput.getText().toString()); // 发送验证码
                            countDownTimer.start();
                            getCodeButton.setEnabled(false);
                        } else {
                            Toast.makeText(AppContext.getInstance(), context.getString(R.string.true_phone), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AppContext.getInstance(), context.getString(R.string.phone_nume), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_logon_lv:
                doLogon();
                break;

            default:
                break;
        }
    }

    /**
     * 执行登录动作
     */
    private void doLogon(){
        // Both fields are checked on trimmed text, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())){
            Toast.makeText(AppContext.getInstance(),context.getString(R.string.phone_null),Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(codeInput.getText().toString().trim())){
            Toast.makeText(AppContext.getInstance(),context.getString(R.string.captcha_null),Toast.LENGTH_SHORT).show();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("login_type","4");// 4:短信登录
            httpParams.put("mobile",phoneInput.getText().toString());
            // The SMS code travels in the password field of the request.
            httpParams.put("password",codeInput.getText().toString());

            HttpRequests httpRequests = new HttpRequests(util.Constants.Api.LOGIN);
            // The cast requires an Activity context; any other Context throws ClassCastException
            // here. The reply arrives in LogonCallback.
            httpRequests.postParams(httpParams,new LogonCallback((Activity)context, UserBean.class),false);
        }
    }

    // 处理登录请求
    private class LogonCallback<T> extends ActivityCallback<T> {
        /**
         * Created only with UserBean.class, which onResponse casts the parsed reply back to.
         */
        public LogonCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // After the base handling, the error message is shown and the dialog stays open, so
            // the input can be corrected and sent again.
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(),getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The steps run in a fixed order: chat login, local user record, saved settings,
            // listener, channel reload, push alias, and finally the close message.
            UserBean bean = (UserBean)t;

            UserHelper userHelper = new UserHelper(context);

            chat.ChatManager.login(bean.getUserinfo().getId());
            userHelper.intsertUser(
                    bean.getUserinfo().getId(),
                    bean.getUserinfo().getMobile(),
                    bean.getUserinfo().getPassword(),
                    bean.getUserinfo().getAvatar(),
                    null,
                    null);

            // 存储用户登录相关数据
            SettingsStore.getInstance().setUserPhone(phoneInput.getText().toString());
            // 存储用户登录密码 （密码字段从后台返回）
            SettingsStore.getInstance().setUserLogonPass(bean.getUserinfo().getPassword());

            // isLogin is set before listener.onSuccess, so the listener already sees the logged-in
            // state.
            SettingsStore.getInstance().setIsLogin(true);
            SettingsStore.getInstance().setUserId(bean.getUserinfo().getId());
            listener.onSuccess();

            // CaegoryFragment重新登录重置
            if (CaegoryFragment.instance != null)
                CaegoryFragment.instance.loadChannels();

            // 提交别名
            bindPushAlias(bean.getUserinfo().getId());

            // Closing comes last, after all stored state is written.
            dismissHandler.sendMessage(new Message());
        }


    }

    public class CaptchaTimer extends CountDownTimer{

        /**
         * Last value passed to onTick; only onTick reads it.
         */
        long millisLeft;
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            millisLeft = millisUntilFinished;
            // Integer division floors the value, so 59999 ms shows 59 followed by the again_send
            // text.
            getCodeButton.setText(millisLeft/1000 + context.getString(R.string.again_send));
            // Disabled again on every tick for the whole countdown.
            getCodeButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Restores the label that onClick compares against to tell a resend from a first
            // request.
            getCodeButton.setText(context.getString(R.string.again_onclik));
            getCodeButton.setClickable(true);
            getCodeButton.setEnabled(true);
        }
    }

    @Override
    public void onLogonSuccess() {
        // The password-login dialog is done. Only a login that took place is passed on to this
        // dialog's listener (closing that dialog or the forgot-password one logs no one in);
        // then this dialog closes too.
        if (SettingsStore.getInstance().getIsLogin())
            listener.onSuccess();
        dismissHandler.sendMessage(new Message());
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    private void setupWindow(){
        // dialog is already this, because each constructor sets it before calling here.
        Window window = dialog.getWindow();

        // Top padding of one status-bar height keeps the content below the status bar.
        window.getDecorView().setPadding(0, AppContext.getStatusBarHeight(context), 0, 0);
        window.setWindowAnimations(R.style.mystyle);
        // Showing here means that constructing the dialog displays it and runs onCreate before the
        // constructor returns, so callers set the listener afterwards on a fully built dialog.
        dialog.show();
    }

    public void setListener(OnSuccessListener listener){
        this.listener = listener;
    }

    // 设置顶边距
    public void setDialogTopMargin(int value){
        // Replaces the layout params outright with fill-parent FrameLayout params, so the parent
        // of dialogLayout must be a FrameLayout. A negative value pulls the layout up by that many
        // pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.setMargins(0,value,0,0);
        dialogLayout.setLayoutParams(layoutParams);
    }

    // 绑定推送别名
    private void bindPushAlias(String alias){
        // Tries the bind twice; a second failure is only logged and does not affect the login.
        boolean bound = PushManager.getInstance().bindAlias(getContext(), alias);
        if (!bound){
            bound = PushManager.getInstance().bindAlias(getContext(), alias);
        }
        Log.e("bindAlias", bound+"");
    }
}
