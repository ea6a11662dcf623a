package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Window;

/**
 * One progress spinner shared by the whole process through a static field.
 */
public class ProgressDialogHelper {
    public static ProgressDialog progressDialog;

    /**
     * activity and msg are used only when a new dialog is built. Later calls return the existing
     * one, ignoring their arguments, until dismiss() clears it.
     */
    public static ProgressDialog getProgressDialog(Activity activity, String msg) {
        if (progressDialog == null) {
            synchronized (ProgressDialogHelper.class) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setCanceledOnTouchOutside(false);

                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 旋转的
                    progressDialog.setMessage(msg + "...");
                }
            }
        }
        return progressDialog;
    }

    public static void show() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the spinner was cancelled or never shown, so the next
        // getProgressDialog builds a fresh dialog with the new activity and message.
        progressDialog = null;
    }
}
