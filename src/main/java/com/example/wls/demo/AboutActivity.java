/*
 * Shows a web page in a WebView under a title passed in the intent. Known titles pick one of the
 * fixed pages under ApiConfig.WEB_BASE_URL, and an empty title makes the ad_id extra itself the
 * URL. Links open inside the same view, and the loading layout is hidden when a page finishes.
 * When opened with isWelcome, leaving by either back button starts MainActivity first.
 */
package com.example.wls.demo;

import android.net.http.SslError;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.bds.gzs.app.R;

import util.ApiConfig;

public class AboutActivity extends BaseActivity {

    private WebView webView;
    /**
     * Shown in the title bar and used to pick the page; a non-empty title that matches no case
     * loads no page.
     */
    private String titleName = "";
    private LinearLayout loadingLayout;
    /**
     * Path segment shared by every fixed page URL below, placed after the base URL.
     */
    private String basePath = "heyuan/";
    private String aboutUrl = ApiConfig.WEB_BASE_URL + basePath + "userdemo/banben.html";
    private String channelUrl = ApiConfig.WEB_BASE_URL + basePath + "integratio/pindao.html";
    private String pointsUrl = ApiConfig.WEB_BASE_URL + basePath + "integratio/jifen.html";
    private String agreementUrl = ApiConfig.WEB_BASE_URL + basePath + "userdemo/useragreement.html";
    private String fullPageUrl = ApiConfig.WEB_BASE_URL + basePath + "fullpage/index3.html#page1";
    /**
     * Used as the URL when no title is given.
     */
    private String adId;
    /**
     * Read from the intent; true means leaving this screen leads to MainActivity.
     */
    private boolean isWelcome = false;

    @Override
    protected int getViewResid() {
        return R.layout.setting_about_layout;
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                // MainActivity is started before finishing, so the user lands there instead of
                // returning to the previous screen.
                if (isWelcome) openMainActivity();
                finish();
                break;
        }
    }

    @Override
    public void init() {
        adId = getIntent().getStringExtra("ad_id");
        titleName = getIntent().getStringExtra("titleName");
        isWelcome = getIntent().getBooleanExtra("isWelcome", false);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_view)).setText(titleName);

        setupWebView();
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        // A wide viewport with overview mode scales the page to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);//启用DOM存储提交数据
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);//是否运行执行Javascript脚本

        // KitKat and newer use text autosizing and load images at once; older versions use the
        // normal layout and do not load images automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);//自适应屏幕
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setLoadsImagesAutomatically(false);
        }

        //各个链接加载地址
        if (TextUtils.isEmpty(titleName)) {
            // With no title, the ad_id extra is loaded as the URL.
            webView.loadUrl(adId);
        } else {
            if (titleName.equals("关于")) {
                webView.loadUrl(aboutUrl);
            } else if (titleName.equals("社群创建说明")) {
                webView.loadUrl(channelUrl);
            } else if (titleName.equals("积分说明")) {
                webView.loadUrl(pointsUrl);
            } else if (titleName.equals(getResources().getString(R.string.app_name) + "协议")) {
                webView.loadUrl(agreementUrl);
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Loads the link in this same WebView instead of handing it to another app.
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(webView, url);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                webView.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(webView, url);
                // The loading indicator is hidden once a page finishes; nothing here shows it
                // again for later pages.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }
        });
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With isWelcome, back first starts MainActivity, then the superclass handling still runs
        // for the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isWelcome) {
            openMainActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
}
