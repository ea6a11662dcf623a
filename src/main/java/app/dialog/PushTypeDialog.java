/*
 * Shows a centered dialog whose three buttons report a content type to the callback as 1, 2 or 3
 * and then close. The picture button first runs an auth call and reports only when the camera
 * permission check returns true; otherwise the dialog stays open for another try. setCallback must
 * be called before any button is tapped.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.update.PermissionChecker;

import com.bds.gzs.app.R;

public class PushTypeDialog extends Dialog {

	private Dialog dialog;

	private Context context;

	private PushTypeCallback callback;

	public PushTypeDialog(Context context) {
		super(context);
		this.context = context;
		this.dialog = this;
		setWindow(context);
	}

	public PushTypeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.dialog = this;
		setWindow(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_push_type);

		findViewById(R.id.push_article).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						callback.onTypeSelected(PushTypeCallback.article);
						handler.sendMessage(new Message());
					}
				});
		findViewById(R.id.push_pictures).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The auth call runs on every picture tap, before and regardless of the permission
				// result.
				teltaro.ui.auth.TeltaroAuth.getInstance().startAuth(context, "YOUR_TELTARO_APP_KEY", "YOUR_TELTARO_APP_SECRET", teltaro.ui.config.TeltaroConfig.authSpace);
				// A new checker is made on each tap; when it returns false, nothing is reported
				// and the dialog is not closed.
				if (new PermissionChecker().requestCameraPermission(context)) {
					callback.onTypeSelected(PushTypeCallback.picture);
					handler.sendMessage(new Message());
				}
			}
		});
		findViewById(R.id.push_video).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onTypeSelected(PushTypeCallback.video);
				handler.sendMessage(new Message());
			}
		});
	}

	private void setWindow(Context context) {
		Window dialogWindow = dialog.getWindow();
		View decorView = dialogWindow.getDecorView();
		decorView.setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);
		// Outside taps cancel directly, so the callback hears nothing.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void setCallback(PushTypeCallback callback) {
		this.callback = callback;
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The first close message dismisses and nulls the field; any later one finds it null
			// and does nothing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	};

	/**
	 * The type codes handed to onTypeSelected: article 1, picture 2, video 3.
	 */
	public interface PushTypeCallback {
		public static final int article = 1;
		public static final int picture = 2;
		public static final int video = 3;
		public void onTypeSelected(int type);
	}
}
