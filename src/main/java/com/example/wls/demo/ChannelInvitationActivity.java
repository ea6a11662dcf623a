/*
 * Shows a group's name, location and logo from the GroupDetailBean passed in the intent, and lets
 * the user share an invitation to that group through the Umeng share SDK. init reads the extra,
 * fills the views and hands a progress dialog to the SDK's global Config. btnClick maps each
 * invite button to a platform and calls shareTo, which builds a ShareAction from the group's name,
 * share URL and logo. shareListener reports the outcome as a toast, and onActivityResult forwards
 * results to UMShareAPI so those callbacks can arrive.
 */
package com.example.wls.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.GroupDetailBean;

import com.bds.gzs.app.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import imagelib.ImageLoader;

public class ChannelInvitationActivity extends BaseActivity {

    private TextView nameView;
    private TextView locationView;
    private ImageView logoView;
    /**
     * Set once in init from the intent extra; the logo runnable and every share read it, so it
     * must be non-null after init.
     */
    private GroupDetailBean groupDetail;

    @Override
    protected int getViewResid() {
        return R.layout.activity_channel_invitation;
    }

    @Override
    protected void init() {
        super.init();
        TextView titleView = (TextView) findViewById(R.id.title_view);
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        titleView.setText("好友邀请");

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("请稍等...");
        // The progress dialog is stored in the share SDK's global Config rather than shown here.
        Config.dialog = progressDialog;

        groupDetail=new GroupDetailBean();
        // Without a "GroupDetailBean" extra this is null, and the setText calls below then throw.
        groupDetail= (GroupDetailBean) getIntent().getSerializableExtra("GroupDetailBean");

        logoView = (ImageView) findViewById(R.id.channel_logo);
        nameView = (TextView) findViewById(R.id.channel_name);
        locationView = (TextView) findViewById(R.id.channel_location);

        nameView.setText(groupDetail.getName());
        locationView.setText(groupDetail.getLocal());
        // Posting to the view's queue runs the image load later on the UI thread, after the
        // current init pass has finished.
        logoView.post(new Runnable() {
            public void run() {
                ImageLoader.loadImage(AppContext.getInstance(), groupDetail.getLogo(), logoView, R.drawable.pic_lvyou);
            }
        });

    }

    /**
     * Each invite button maps to exactly one platform; ids not listed here are ignored.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.invite_weixin:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.invite_peng:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.invite_kong:
                shareTo(SHARE_MEDIA.QZONE);
                break;
            case R.id.invite_web:
                shareTo(SHARE_MEDIA.SINA);
                break;
            case R.id.invite_qq:
                shareTo(SHARE_MEDIA.QQ);
                break;
        }
    }


    private void shareTo(SHARE_MEDIA platformType) {
        // When the description is null or empty, the fallback text is "来自" followed by the app
        // name and "社群"; otherwise the description itself is sent.
        String shareText = TextUtils.isEmpty(groupDetail.getDesc()) ? "来自" + getResources().getString(R.string.app_name) + "社群" : groupDetail.getDesc();
        // The two branches differ only in text: Moments gets the group name, and every other
        // platform gets shareText.
        if (platformType == SHARE_MEDIA.WEIXIN_CIRCLE) {
            new ShareAction(ChannelInvitationActivity.this)
                    .setPlatform(platformType)//传入平台
                    .setCallback(shareListener)//回调监听器
                    .withText(groupDetail.getName())
                    .withTitle(groupDetail.getName())
                    .withTargetUrl(groupDetail.getShare_url())
                    .withMedia(new UMImage(getApplicationContext(), groupDetail.getLogo()))//网络图片
                    .share();
        } else {
            new ShareAction(ChannelInvitationActivity.this)
                    .setPlatform(platformType)//传入平台
                    .setCallback(shareListener)//回调监听器
                    .withText(shareText)
                    .withTitle(groupDetail.getName())
                    .withTargetUrl(groupDetail.getShare_url())
                    .withMedia(new UMImage(getApplicationContext(), groupDetail.getLogo()))//网络图片
                    .share();
        }

    }

    private ProgressDialog progressDialog;
    /**
     * Each outcome is shown as a short toast through the application context, so it does not
     * depend on this activity still being shown.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(AppContext.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AppContext.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AppContext.getInstance(), "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the SDK finish shares that come back through an activity result, and
        // then call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
