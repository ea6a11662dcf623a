/*
 * Runs the second step of a password reset for a given phone number. It requests a verification
 * code as soon as its views exist, lets the user ask again after a 60 second countdown, and posts
 * the phone, the code and the hashed password to the server. Constructing it also shows it, and
 * that show is what runs onCreate and builds the views, so callers need no separate show call. A
 * layout listener compares the visible window height with the full height to tell when the soft
 * keyboard opens or closes, and shifts the form up or back. Back, close and a successful change
 * all close the dialog through one handler that clears the self reference, so a second dismiss
 * message finds nothing to do.
 */
package com.example.wls.demo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.model.HttpParams;

import custem.VerificationCodeSender;

import httputils.callback.ActivityCallback;

import httputils.request.HttpRequests;

import httputils.util.CacheFileNames;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;

import util.DensityUtils;

import util.SettingsStore;

public class ChangePasswordDialog extends Dialog implements android.view.View.OnClickListener {
    private static final String TAG = "print";
    private LinearLayout backButton;
    private ImageView closeImage;
    private Context context;
    private Dialog dialog;
    private Button sendCodeButton;
    /**
     * Restarted by each send; its ticks keep the send button disabled and rewrite its text.
     */
    private CodeCountDownTimer countDownTimer;
    private String phone;
    private EditText captchaEdit;
    private EditText passwordEdit;
    private VerificationCodeSender codeSender;
    private LinearLayout dialogLayout;
    private int keyboardHeight;//软键盘高度
    private int statusBarHeight;
    private boolean keyboardShown;//软键盘是否显示
    private RelativeLayout headLayout;
    /**
     * Set by changePassword just before the request and read by the response callback, so the
     * callback stores whatever the latest submit computed.
     */
    String encryptedPassword;
    /**
     * Notified when the change succeeds or the close button is tapped; it may be null, and each
     * use checks for that.
     */
    public DismissListener listener;
    //关闭对话框
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing dialog after dismissing means any later message sent here, such as a close
            // tap arriving after a success response, finds nothing to dismiss.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    public ChangePasswordDialog(Context context, int theme, String phone) {
        super(context, theme);
        this.context = context;
        this.phone = phone;
        // Held so setupWindow and the dismiss handler can reach this dialog through one field.
        this.dialog = this;
        // Runs from the constructor, before onCreate, because it ends by calling show, and that
        // call triggers onCreate and the view setup.
        setupWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeword_layout);
        initViews();
    }

    protected void initViews() {

        backButton = (LinearLayout) findViewById(R.id.bt_left_back);
        closeImage = (ImageView) findViewById(R.id.bt_right_img);
        sendCodeButton = (Button) findViewById(R.id.btn_forget_password);
        captchaEdit = (EditText) findViewById(R.id.edit_getvrft);
        passwordEdit = (EditText) findViewById(R.id.edit_password);

        // Sixty seconds in one second steps; the tick handler shows the remaining whole seconds on
        // the send button.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        // Must exist before sendCode below, which sends through it.
        codeSender = new VerificationCodeSender(phone, this.context);
        // Requests the first code as soon as the views exist, without waiting for a tap.
        sendCode();
        findViewById(R.id.bt_left_back).setOnClickListener(this);
        findViewById(R.id.bt_right_to).setOnClickListener(this);
        findViewById(R.id.btn_logon_report).setOnClickListener(this);

        sendCodeButton.setOnClickListener(this);

        headLayout = (RelativeLayout) findViewById(R.id.head_linear);
        LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) headLayout
                .getLayoutParams();
        // Pulls the header up by two thirds of the status bar height to take back most of the top
        // padding that setupWindow gives the decor view: with a 72 px status bar the padding is 72
        // and the margin -48, leaving 24 px.
        headParams.topMargin = -AppContext.getStatusBarHeight(context) * 2 / 3;

        dialogLayout = (LinearLayout) findViewById(R.id.linear_dialog);
        // The listener below runs on every layout pass of the form, and that is how the keyboard
        // opening and closing is detected.
        dialogLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
        // Read once here and used as the unit for the keyboard thresholds in the layout listener.
        statusBarHeight = AppContext
                .getStatusBarHeight(context);
        dialogLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the form while the keyboard is up toggles the keyboard closed; returning
                // false leaves the touch event unconsumed.
                if (keyboardShown) {
                    ((InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(
                                    0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

    }

    /**
     * Treats a hidden height of more than three status bar heights as an open keyboard.
     * keyboardShown makes each move happen only when that state changes, not on every layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            dialogLayout.getWindowVisibleDisplayFrame(rect);
            int screenHeight = dialogLayout.getRootView()
                    .getHeight();
            // Example: a 1920 px root with a visible frame from 72 to 1920 gives 72, just the
            // status bar; with the keyboard open the frame ends at 1100, giving 892.
            int heightDifference = screenHeight - (rect.bottom - rect.top);
            // Recorded only once, from the first gap larger than the status bar; with the numbers
            // above it becomes 892 - 72 = 820.
            if (keyboardHeight == 0) {
                if (heightDifference > statusBarHeight) {
                    keyboardHeight = heightDifference - statusBarHeight;
                }
            }
            if (keyboardShown) {
                // With a 72 px status bar the limit is 216, so the 72 px gap of a closed keyboard
                // switches the state back, while a gap of 892 does not.
                if (heightDifference <= statusBarHeight * 3) {
                    keyboardShown = false;
                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(dialogLayout,
                                    "translationY", 0f, 0f);
                    animator.setDuration(500);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    // Puts the form back in place by clearing the negative top margin that was set
                    // when the keyboard opened.
                    setDialogTopMargin(0);
                }
            } else {
                if (heightDifference > statusBarHeight * 3) {
                    keyboardShown = true;
                    // Moves the form up by two thirds of the header less 7 dp, so the fields stay
                    // above the keyboard: the top margin below moves it, and the animation eases
                    // it there from where it was.
                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(dialogLayout,
                                    "translationY",
                                    headLayout.getHeight()
                                            * 2
                                            / 3
                                            - DensityUtils
                                            .dipToPx(
                                                    AppContext.getInstance(),
                                                    7f),
                                    0f);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(500);
                    animator.start();
                    // Example: a 150 px header and 7 dp at density 3 (21 px) give 100 - 21 = 79.
                    // The margin becomes -79 and the animation starts the view 79 px lower, where
                    // it was, easing it to 0.
                    setDialogTopMargin(-headLayout.getHeight() * 2
                            / 3
                            + DensityUtils
                            .dipToPx(
                                    AppContext.getInstance(),
                                    7f));

                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Back only closes the dialog; the close button also notifies the listener first, so an
        // owning dialog can close together with this one.
        switch (v.getId()) {
            case R.id.bt_left_back:
                dismissHandler.sendMessage(new Message());
                break;
            case R.id.bt_right_to:
                if (listener != null) {
                    listener.onFinished();
                }
                dismissHandler.sendMessage(new Message());
                break;

            case R.id.btn_forget_password:
                // Same send path as the one run on creation; the countdown keeps the button
                // disabled until it ends.
                sendCode();
                break;
            case R.id.btn_logon_report:
                changePassword();
                break;
            default:
                break;
        }

    }

    /**
     * Sends a code only when the phone has at least 11 characters, and then starts the countdown.
     * The first branch handles a button that shows the resend text left by a finished countdown.
     * The second branch also rejects an empty phone with its own message. Either way, the
     * countdown's first tick disables the button.
     */
    public void sendCode() {
        if (sendCodeButton.getText().toString().trim()
                .equals(context.getString(R.string.again_onclik))) {
            if (phone.length() >= 11) {
                codeSender.send(phone);
                countDownTimer.start();
                sendCodeButton.setEnabled(true);
            } else {
                Toast.makeText(AppContext.getInstance(),
                        context.getString(R.string.true_phone), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            if (!TextUtils.isEmpty(phone)) {
                if (phone.length() >= 11) {
                    codeSender.send(phone);
                    countDownTimer.start();
                    sendCodeButton.setEnabled(false);
                } else {
                    Toast.makeText(AppContext.getInstance(),
                            context.getString(R.string.true_phone), Toast.LENGTH_SHORT)
                            .show();
                }

            } else {
                Toast.makeText(AppContext.getInstance(),
                        context.getString(R.string.phone_nume), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Drives the send button: each tick shows the whole seconds left followed by the again_send
     * text. Finishing puts back the again_onclik text, which sendCode compares against, and
     * re-enables the button.
     */
    class CodeCountDownTimer extends CountDownTimer {
        long remainingMillis;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
            // Integer division drops the fraction, so 59400 ms shows 59.
            sendCodeButton.setText(remainingMillis / 1000
                    + context.getString(R.string.again_send));
            sendCodeButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(context.getString(R.string.again_onclik));
            sendCodeButton.setClickable(true);
            sendCodeButton.setEnabled(true);
        }
    }

    /**
     * Checks the phone, the code and the new password in that order and shows the message for the
     * first one that is missing; the request is posted only when all three are present. The code
     * is checked trimmed but sent as typed, and the password is hashed from the untrimmed text.
     */
    private void changePassword() {
        if (TextUtils.isEmpty(phone.trim())) {
            Toast.makeText(AppContext.getInstance(),
                    context.getString(R.string.phone_null), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(captchaEdit.getText().toString().trim())) {
            Toast.makeText(AppContext.getInstance(),
                    context.getString(R.string.captcha_null), Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            Toast.makeText(AppContext.getInstance(),
                    context.getString(R.string.password_null), Toast.LENGTH_SHORT).show();
        } else {
            // Only the hashed and encoded form is sent and stored.
            encryptedPassword = CacheFileNames.encode(CacheFileNames.hash(passwordEdit.getText().toString()));
            HttpParams httpParams = new HttpParams();
            httpParams.put("mobile", phone);
            httpParams.put("password", encryptedPassword);
            httpParams.put("captcha", captchaEdit.getText().toString());
            // The dialog's context is cast to Activity here, so it must be one; the result arrives
            // through the callback below.
            new HttpRequests(ApiConfig.Urls.setPasswordUrl).postParams(httpParams, new PasswordResponseCallback<String>((Activity) context, String.class),
                    false);
        }

    }

    /**
     * Adds to the shared activity callback. A failure keeps the base handling and then toasts its
     * error text. A success toasts, stores the hashed password, notifies the listener and closes
     * the dialog.
     */
    private class PasswordResponseCallback<T> extends ActivityCallback<T> {
        public PasswordResponseCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request,
                               @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(),
                    context.getString(R.string.password_ok), Toast.LENGTH_SHORT).show();
            // Stores the same hashed and encoded value that this request sent.
            SettingsStore.getInstance().setUserLogonPass(encryptedPassword);
            if (listener != null) {
                listener.onFinished();
            }
            dismissHandler.sendMessage(new Message());

        }
    }

    // 设置窗口显示
    private void setupWindow() {
        // Pads the decor view by the status bar height, sets the slide animation style and shows
        // the dialog, which creates it on that first show.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0,
                AppContext.getStatusBarHeight(context), 0, 0);
        window.setWindowAnimations(R.style.mystyleright);
        dialog.show();
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    //通知dialog结束
    public interface DismissListener {
        public void onFinished();
    }

    /**
     * Replaces the form's layout params with full-size ones whose only margin is the given top
     * margin; a negative value shifts the form up and 0 restores it.
     */
    public void setDialogTopMargin(int topmargin) {
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setMargins(0, topmargin, 0, 0);
        dialogLayout.setLayoutParams(layout);
    }
}
