/*
 * Shows a centered modal dialog where the user picks one of three share targets, SINA,
 * WEIXIN_CIRCLE or QZONE, and then starts a share through the Umeng ShareAction with the stored
 * text, target URL and an image. Three flags hold the selection, with at most one true at a time,
 * and platform records the target last tapped. OK starts the share and closes; the share listener
 * later reports for success, error and cancel alike, while the cancel button reports at once. Back
 * and outside taps do not close it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * Push dialog with specific selectable platform
 */
public class SharePlatformDialog extends Dialog {
    /**
     * Holds this dialog; the handler nulls it after the first dismissal so later close messages do
     * nothing.
     */
    private Dialog dialog;
    /**
     * Set on every target tap, including a tap that deselects, and read by share().
     */
    private SHARE_MEDIA platform;

    private Context context;
    private String targetUrl;
    private String imagePath;
    private String shareText;
    private int imageMode; //0: image path passed to UMImage as is, otherwise: loaded as a local file

    private ShareCallback callback;

    private ImageView sinaImage, weixinImage, qqImage;
    private TextView sinaText, weixinText, qqText;

    /**
     * At most one of these three flags is true, since selecting one target clears the other two.
     */
    private boolean qqSelected = false;
    private boolean weixinSelected = false;
    private boolean sinaSelected = false;

    private ProgressDialog progressDialog;

    /**
     * Leaves the share fields null; with imagePath null, TextUtils.isEmpty is true and share()
     * falls back to the bundled icon.
     */
    public SharePlatformDialog(Context context) {
        super(context);
        this.context = context;
        this.dialog = this;
        setWindow(context);
    }

    public SharePlatformDialog(Context context, int theme, String targetUrl, String imagePath, String shareText, int imageMode) {
        super(context, theme);
        this.context = context;
        this.targetUrl = targetUrl;
        this.imagePath = imagePath;
        this.shareText = shareText;
        this.imageMode = imageMode;
        this.dialog = this;
        setWindow(context);
    }

    public SharePlatformDialog(Context context, int theme, String targetUrl, String imagePath, String shareText, int imageMode, DialogInterface.OnDismissListener onDismissListener) {
        super(context, theme);
        this.context = context;
        this.targetUrl = targetUrl;
        this.imagePath = imagePath;
        this.shareText = shareText;
        this.imageMode = imageMode;
        this.dialog = this;
        setWindow(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_success_dialog);

        sinaImage = (ImageView) findViewById(R.id.push_sina_img);
        weixinImage = (ImageView) findViewById(R.id.push_weixin_img);
        qqImage = (ImageView) findViewById(R.id.push_qq_img);

        sinaText = (TextView) findViewById(R.id.push_sina_txt);
        weixinText = (TextView) findViewById(R.id.push_weixin_txt);
        qqText = (TextView) findViewById(R.id.push_qq_txt);

        // Builds a progress dialog on the same context and hands it to the SDK through its static
        // Config.dialog field, replacing whatever was stored there.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍等...");
        Config.dialog = progressDialog;

        findViewById(R.id.id_dialog_cleanchache_cancle).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // callback is used without a null check. Only this button and the share
                        // listener report; the dismissal itself does not.
                        callback.onShareFinished(1);
                        handler.sendMessage(new Message());
                    }
                });
        findViewById(R.id.id_dialog_cleanchache_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no target selected, OK only shows a toast and keeps the dialog open.
                if (!qqSelected && !weixinSelected && !sinaSelected) {
                    Toast.makeText(AppContext.getInstance(), "请选择分享的平台", Toast.LENGTH_SHORT).show();
                } else {
                    // share() runs before the close message is handled, so the ShareAction starts
                    // while this dialog is still showing; its outcome arrives later through
                    // shareListener.
                    share();
                    handler.sendMessage(new Message());
                }
            }
        });

        findViewById(R.id.push_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // platform changes before the branch, so a deselect also sets it; a deselect
                // leaves all flags false, OK then refuses to share, and the next selection sets
                // platform again.
                platform = SHARE_MEDIA.SINA;
                if (!sinaSelected) {
                    sinaImage.setImageResource(R.drawable.img_sina0102);
                    sinaText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.sina_tex));
                    sinaSelected = true;

                    // These checks clear the other targets to keep at most one selected; the other
                    // two buttons repeat the pattern.
                    if (weixinSelected) {
                        weixinImage.setImageResource(R.drawable.img_weixin02);
                        weixinText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.share_text));
                        weixinSelected = false;
                    }
                    if (qqSelected) {
                        qqImage.setImageResource(R.drawable.img_qq03);
                        qqText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.share_text));
                        qqSelected = false;
                    }
                } else {
                    sinaImage.setImageResource(R.drawable.img_sina01);
                    sinaText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.share_text));
                    sinaSelected = false;
                }
            }
        });

        findViewById(R.id.push_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping SINA and then this button leaves weixinSelected true,
                // sinaSelected false and platform WEIXIN_CIRCLE, so OK shares to WEIXIN_CIRCLE.
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                if (!weixinSelected) {
                    weixinImage.setImageResource(R.drawable.img_weixin0202);
                    weixinText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.weixin_tex));
                    weixinSelected = true;

                    if (qqSelected) {
                        qqImage.setImageResource(R.drawable.img_qq03);
                        qqText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.share_text));
                        qqSelected = false;
                    }
                    if (sinaSelected) {
                        sinaImage.setImageResource(R.drawable.img_sina01);
                        sinaText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.share_text));
                        sinaSelected = false;
                    }
                } else {
                    weixinImage.setImageResource(R.drawable.img_weixin02);
                    weixinText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.share_text));
                    weixinSelected = false;
                }
            }
        });

        findViewById(R.id.push_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for QZONE; its selected look uses the qq_tex color.
                platform = SHARE_MEDIA.QZONE;

                if (!qqSelected) {
                    qqImage.setImageResource(R.drawable.img_qq0302);
                    qqText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.qq_tex));
                    qqSelected = true;

                    if (weixinSelected) {
                        weixinImage.setImageResource(R.drawable.img_weixin02);
                        weixinText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.share_text));
                        weixinSelected = false;
                    }
                    if (sinaSelected) {
                        sinaImage.setImageResource(R.drawable.img_sina01);
                        sinaText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.share_text));
                        sinaSelected = false;
                    }
                } else {
                    qqImage.setImageResource(R.drawable.img_qq03);
                    qqText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.share_text));
                    qqSelected = false;
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // The search key is consumed here, and every other key passes through unchanged.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;    // true for disabling keyboard event dispatching
                }
                return false;
            }
        });
    }

    /**
     * Picks the image source: an empty imagePath uses the bundled icon, imageMode 0 passes
     * imagePath to UMImage as a string, and any other mode wraps it in a File. In each case only
     * WEIXIN_CIRCLE also sets a title, equal to shareText. context is cast to Activity, so the
     * dialog must have been built with an Activity.
     */
    private void share() {
        if (TextUtils.isEmpty(imagePath)) {
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                // WEIXIN_CIRCLE is the only target given withTitle; the two calls otherwise match.
                new ShareAction((Activity) context).setPlatform(platform)
                        .setCallback(shareListener).withText(shareText).withTitle(shareText).withTargetUrl(targetUrl).withMedia(
                        new UMImage(context, R.drawable.bendi_icon)
                ).share();
            } else {
                new ShareAction((Activity) context).setPlatform(platform)
                        .setCallback(shareListener).withText(shareText).withTargetUrl(targetUrl).withMedia(
                        new UMImage(context, R.drawable.bendi_icon)
                ).share();
            }
        } else {
            if (imageMode == 0) {
                if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    new ShareAction((Activity) context).setPlatform(platform)
                            .setCallback(shareListener).withText(shareText).withTitle(shareText).withTargetUrl(targetUrl).withMedia(
                            new UMImage(context, imagePath)
                    ).share();
                } else {
                    new ShareAction((Activity) context).setPlatform(platform)
                            .setCallback(shareListener).withText(shareText).withTargetUrl(targetUrl).withMedia(
                            new UMImage(context, imagePath)
                    ).share();
                }
            } else {
                if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    new ShareAction((Activity) context).setPlatform(platform)
                            .setCallback(shareListener).withText(shareText).withTitle(shareText).withTargetUrl(targetUrl).withMedia(
                            new UMImage(context, new File(imagePath))
                    ).share();
                } else {
                    new ShareAction((Activity) context).setPlatform(platform)
                            .setCallback(shareListener).withText(shareText).withTargetUrl(targetUrl).withMedia(
                            new UMImage(context, new File(imagePath))
                    ).share();
                }
            }
        }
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
        // With both cancel options off, back and outside taps leave the dialog open, so it closes
        // through the handler after a button press.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // A dismissal reports nothing: after OK the share listener reports once the share is done,
        // and the cancel button reports for itself.
        dialog.setOnDismissListener(
                new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        handler.sendMessage(new Message());
                    }
                });
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Dismisses only while showing and then nulls the field, so a message sent by the dismiss
     * listener after that close finds nothing to do.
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

    /**
     * Each outcome shows its own toast and then reports the same value 1, so the callback cannot
     * tell success, error and cancel apart. setCallback must have been called before a share
     * finishes.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(AppContext.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
            callback.onShareFinished(1);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AppContext.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
            callback.onShareFinished(1);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AppContext.getInstance(), "分享取消", Toast.LENGTH_SHORT).show();
            callback.onShareFinished(1);
        }
    };

    /**
     * On every path shown here, the cancel button and the share success, error and cancel, the
     * result passed is 1.
     */
    public interface ShareCallback {
        void onShareFinished(int result);
    }
}
