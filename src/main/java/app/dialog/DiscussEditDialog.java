/*
 * A bottom-anchored comment box: the user types text and submits it to a SubmitListener, with the
 * soft keyboard opened in onCreate and hidden on dismissal. Only the themed constructor sets up
 * the full-width bottom window and the dismiss listener. Neither constructor shows the dialog, so
 * the caller must call show(), which runs onCreate. The submit button's background tracks whether
 * the box is empty, and submitting trims the text and rejects blank input with a toast.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bds.gzs.app.R;

import util.KeyboardUtils;
import util.ToastUtils;

public class DiscussEditDialog extends Dialog {
    private Dialog dialog;
    private Context context;
    private Button submitButton;
    private EditText inputView;
    public SubmitListener listener;

    /**
     * Skips initWindow, so a dialog made this way keeps the default window size and position and
     * has no dismiss listener hiding the keyboard.
     */
    public DiscussEditDialog(Context context) {
        super(context);
        this.context = context;
        dialog = this;
    }

    public DiscussEditDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        dialog = this;
        initWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussdialog_edit);
        inputView = (EditText) findViewById(R.id.edit_discuss);
        submitButton = (Button) findViewById(R.id.btn_discuss);
        showKeyboard();
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every change, but afterTextChanged runs next and sets the final
                // background, so deleting the last character still ends on the before style.
                submitButton.setBackgroundResource(R.drawable.discuss_style_after);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 输入框不为空的时候
                if (!inputView.getText().toString().equals("")) {
                    submitButton
                            .setBackgroundResource(R.drawable.discuss_style_after);
                } else {// 输入框为空的时候
                    submitButton
                            .setBackgroundResource(R.drawable.discuss_style_before);
                }

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(context, "请填写内容");
                } else {
                    if (listener != null) {
                        listener.onSubmit(content);
                    }
                    hideKeyboard();
                    dialog.dismiss();
                }
            }
        });
    }

    public void initWindow() {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideKeyboard();
            }
        });
    }

    public void setListener(SubmitListener listener) {
        this.listener = listener;
    }

    public interface SubmitListener {
        void onSubmit(String content);
    }

    /**
     * Calls isActive() without a view, which reports whether any view is active in the input
     * method, not only this box.
     */
    public boolean isInputActive() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    public void showKeyboard() {
        KeyboardUtils.showSoftInput(inputView, context);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(inputView, context);
    }
}
