/*
 * Runs the first step of a password reset. It asks for a phone number and hands it to a new
 * ChangePasswordDialog, and registers itself as that dialog's listener, so finishing or closing
 * the second step closes this one too. Like that dialog, it shows itself from its constructor.
 * Every close goes through a handler that clears the self reference.
 */
package com.example.wls.demo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bds.gzs.app.R;

public class ForgetPasswordDialog extends Dialog implements android.view.View.OnClickListener, ChangePasswordDialog.DismissListener {
    private LinearLayout backButton;
    private ImageView closeImage;
    private Context context;
    private Dialog dialog;
    private EditText phoneEdit;
    /**
     * Called when the close button is tapped, so it must be set through setOnResetListener before
     * that tap.
     */
    public OnResetListener resetListener;
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing dialog makes later dismiss messages do nothing once this dialog is gone.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    public interface OnResetListener {
        void onReset();
    }

    public ForgetPasswordDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.dialog = this;
        setupWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_layout);
        initViews();
    }

    //设置密码弹出窗口
    protected void initViews() {
        RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.head_linear);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headLayout
                .getLayoutParams();
        // Pulls the header up by two thirds of the status bar height, taking back most of the top
        // padding added in setupWindow.
        layoutParams.topMargin = -AppContext.getStatusBarHeight(context) * 2 / 3;

        backButton = (LinearLayout) findViewById(R.id.bt_left_back);
        closeImage = (ImageView) findViewById(R.id.bt_right_img);
        phoneEdit = (EditText) findViewById(R.id.edit_phonenum);
        findViewById(R.id.bt_left_back).setOnClickListener(this);
        findViewById(R.id.bt_right_to).setOnClickListener(this);
        findViewById(R.id.btn_logon_next).setOnClickListener(this);
        closeImage.setImageResource(R.drawable.close_img);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left_back:
                dismissHandler.sendMessage(new Message());
                break;
            case R.id.bt_right_to:
                resetListener.onReset();
                dismissHandler.sendMessage(new Message());
                break;
            case R.id.btn_logon_next:
                // The number is only checked for being blank here and is passed on untrimmed; the
                // length check happens in the next dialog's sendCode.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    Toast.makeText(AppContext.getInstance(),
                            context.getString(R.string.phone_null), Toast.LENGTH_SHORT).show();
                } else {
                    // Constructing the dialog shows it and sends the first code; this dialog stays
                    // open beneath it until onFinished runs.
                    new ChangePasswordDialog(context, R.style.Dialog_Fullscreen,
                            phoneEdit.getText().toString()).setListener(this);
                }
                break;
            default:
                break;
        }

    }

    // 设置窗口显示
    private void setupWindow() {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, AppContext.getStatusBarHeight(context), 0, 0);
        window.setWindowAnimations(R.style.mystyleright);
        dialog.show();
    }

    @Override
    public void onFinished() {
        dismissHandler.sendMessage(new Message());
    }

    public void setOnResetListener(OnResetListener listener) {
        resetListener = listener;
    }

}
