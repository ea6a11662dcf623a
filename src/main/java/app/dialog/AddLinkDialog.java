/*
 * Shows a centered dialog that collects a name and an address and passes both, trimmed, to a
 * callback once neither is blank. The constructor shows the window at once, and the first show
 * runs onCreate, which wires the two buttons. Both buttons close through the shared handler.
 * setCallback must be called before OK can succeed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

public class AddLinkDialog extends Dialog {

    /**
     * Points at this dialog until the handler dismisses it and sets it to null, so any later close
     * message does nothing.
     */
    private Dialog dialog;

    private Context context;

    private EditText nameInput;
    private EditText addressInput;

    private AddLinkCallback callback;

    public AddLinkDialog(Context context) {
        super(context);
        this.context = context;
        this.dialog = this;
        // setWindow calls show(), so onCreate has run and the input fields exist by the time the
        // constructor returns.
        setWindow(context);
    }

    public AddLinkDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.dialog = this;
        setWindow(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_push);

        nameInput = (EditText) findViewById(R.id.add_link_name);
        addressInput = (EditText) findViewById(R.id.add_link_address);

        findViewById(R.id.id_dialog_cleanchache_cancle).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        handler.sendMessage(new Message());
                    }
                });
        findViewById(R.id.id_dialog_cleanchache_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks use trimmed text, so input of only spaces counts as empty: a name of
                // "  " trims to "", shows the toast and leaves the dialog open.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.add_link_name_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
                    Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.add_link_address_null), Toast.LENGTH_SHORT).show();
                } else {
                    // The values are trimmed again here, so an entry of " News " reaches the
                    // callback as "News".
                    callback.onLinkAdded(nameInput.getText().toString().trim(), addressInput.getText().toString().trim());
                    handler.sendMessage(new Message());
                }
            }
        });
    }

    /**
     * Drops the decor padding and centers a wrap-content window; an outside tap cancels the dialog
     * directly, not through the handler.
     */
    private void setWindow(Context context) {
        Window dialogWindow = dialog.getWindow();
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void setCallback(AddLinkCallback callback) {
        this.callback = callback;
    }

    /**
     * Closing is posted as a message, so it runs after the click handler returns, on the looper of
     * the thread that built the dialog.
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

    public interface AddLinkCallback {
        public void onLinkAdded(String name, String url);
    }
}
