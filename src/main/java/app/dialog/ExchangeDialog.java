/*
 * Confirms a completed exchange with a centered card that shows an item name and image, and offers
 * a button that opens channel creation. The constructor shows the dialog right away, so onCreate
 * runs during construction and raises by one the unused count of the user held by AppContext. The
 * button closes IntegralActivity through its static instance and dismisses this dialog through the
 * handler.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import bean.PersonBeen;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.CreateChannelActivity;
import com.example.wls.demo.IntegralActivity;

import imagelib.ImageLoader;

public class ExchangeDialog extends Dialog {
    /**
     * Dismisses at most once: after the first message the dialog field is null and later messages
     * do nothing.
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
    private Dialog dialog;
    private Activity activity;
    private String nameText, imageUrl;

    public ExchangeDialog(Activity activity, int theme, String name, String img) {
        super(activity, theme);
        this.activity = activity;
        dialog = this;
        nameText = name;
        imageUrl = img;
        initWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange);
        PersonBeen user = AppContext.getInstance().getPersonBeen();
        // The count is a String that is parsed and written back: "4" becomes "5". A null or
        // non-numeric value makes parseInt throw, and getPersonBeen must return a user.
        user.setUnused_num((Integer.parseInt(user.getUnused_num()) + 1) + "");
        findViewById(R.id.go_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), CreateChannelActivity.class));
                // Precondition: IntegralActivity.instance must be set when the button is tapped.
                IntegralActivity.instance.close();
                handler.sendMessage(new Message());
            }
        });
        ImageView image = (ImageView) findViewById(R.id.img);
        TextView name = (TextView) findViewById(R.id.name);
        ImageLoader.loadImage(getContext(), imageUrl, image, R.drawable.img_small);
        name.setText(nameText);
    }

    private void initWindow() {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
