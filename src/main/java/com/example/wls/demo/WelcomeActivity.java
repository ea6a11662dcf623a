/*
 * Shows a splash screen for about two seconds and then opens either the guide or the main screen,
 * depending on a stored preference. At start it also requests a cover advert. If an advert with a
 * value arrives on a non-first launch while the main-screen route is still pending, the wait grows
 * to three seconds and the advert image is shown; tapping the image then opens the advert's target
 * instead. A timer thread posts a message every second to a main-thread handler, which counts down
 * the skip button text. Leaving by any path cancels the timer and clears pending routes.
 */
package com.example.wls.demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import base.BaseTitleActivity;

import bean.CoverAdvertBean;

import chat.ChatManager2;

import com.bds.gzs.app.R;
import com.hyphenate.chat.EMClient;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;

import httputils.request.HttpRequests;

import imagelib.ImageLoader;

import teltaro.ui.auth.TeltaroAuth;

import teltaro.ui.config.TeltaroConfig;

import util.ApiConfig;

import util.SettingsStore;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;

public class WelcomeActivity extends BaseTitleActivity {
    private static final String TAG = "print";
    private Button skipButton;
    private Timer timer;
    /**
     * Seconds shown on the skip button; it starts at 2 to match the 2 s route delay and is raised
     * to 3 when an advert extends the wait.
     */
    private int countdown = 2;
    private Handler countdownHandler;
    private Configuration config;
    private DisplayMetrics metrics;
    private boolean isFirst;
    private ImageView welcomeImage;
    /**
     * Prefix of the skip button text; the advert path switches it to the advert wording.
     */
    private String skipText = "跳过";
    private CoverAdvertBean advert;
    /**
     * Set once the advert image is on screen; the image responds to taps only after that.
     */
    private boolean advertShown = false;
    private final String prefName = "my_pref_bds";//配置文件名称
    private final String guideKey = "guide_activity";
    private final int goMain = 1000;//进入到应用
    private final int goGuide = 1001;//进入到引导页
    /**
     * Shared by both launch routes in launchHandler, which only set its target class.
     */
    private Intent startIntent = new Intent();

    @Override
    protected int getViewResid() {
        // Sets the window to full screen as a side effect of supplying the layout id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_welcome_layout;
    }

    @Override
    protected void init() {
        super.init();
        // Requested before the route is queued below; its callback acts only while the goMain
        // message is still pending.
        loadAdvert();
        skipButton = (Button) findViewById(R.id.btn_skip);
        config = this.getResources().getConfiguration();
        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        applyFontScale();
        welcomeImage = (ImageView) findViewById(R.id.welcome_icon);
        // Gives the device an id the first time it runs: the current time in whole seconds, so
        // 12345678 ms becomes "12345".
        if (SettingsStore.getInstance().getDeviceId().equals("")) {
            SettingsStore.getInstance().setDeviceId(String.valueOf(System.currentTimeMillis() / 1000));
        }
        //初始化趣拍sdk
        TeltaroAuth.getInstance().init(this, "YOUR_TELTARO_APP_KEY", "YOUR_TELTARO_APP_SECRET", TeltaroConfig.DEFAULT_SPACE);
        // The class name passed in only has to be non-empty; the result depends only on the stored
        // guide flag.
        isFirst = isFirstLaunch(WelcomeActivity.this, this.getClass().getName());
        if (isFirst) {
            // Both routes wait 2 s; on a non-first launch an advert response may replace this
            // message with a 3 s one.
            launchHandler.sendEmptyMessageDelayed(goGuide, 2000);
        } else {
            launchHandler.sendEmptyMessageDelayed(goMain, 2000);
        }
        welcomeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until the advert image is shown. The advert key picks the
                // target: "1" opens an article by thread id, "2" a channel by group id, "3" the
                // about screen by ad id, each marked as opened from the splash.
                if (advert != null && advertShown) {
                    launchHandler.removeMessages(goMain);
                    Intent intent = new Intent();
                    if (advert.getKey().equals("1")) {
                        intent.setClass(WelcomeActivity.this, ArticalDetailActivity.class);
                        intent.putExtra("thread_id", advert.getValue()).putExtra("isWelcome", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    } else if (advert.getKey().equals("2")) {
                        intent.setClass(WelcomeActivity.this, ChannelDetailActivity.class);
                        intent.putExtra("group_id", advert.getValue()).putExtra("isWelcome", true);
                    } else if (advert.getKey().equals("3")) {
                        intent.setClass(WelcomeActivity.this, AboutActivity.class);
                        intent.putExtra("ad_id", advert.getValue()).putExtra("isWelcome", true);
                    }
                    WelcomeActivity.this.startActivity(intent);
                    // The pending main route was removed above, so only the advert's screen opens;
                    // the countdown stops and the splash finishes.
                    timer.cancel();
                    finish();
                }

            }
        });
    }

    private void loadAdvert() {
        new HttpRequests(ApiConfig.Urls.coverAdvertUrl).postParams(new HttpParams(), new AdvertCallback<CoverAdvertBean>(CoverAdvertBean.class), false);
    }

    /**
     * Stores the parsed advert for the countdown handler and the image tap; the check below
     * decides whether the advert lengthens the splash.
     */
    private class AdvertCallback<T> extends JsonCallback<T> {
        public AdvertCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request,
                               @Nullable Response response) {
            advert = (CoverAdvertBean) t;
            // An advert with an empty value is ignored and the normal 2 s route stands. First
            // launches never show it, nor does a splash whose goMain has already run or been
            // removed.
            if (TextUtils.isEmpty(advert.getValue()) == false && !isFirst && launchHandler.hasMessages(goMain)) {
                launchHandler.removeMessages(goMain);
                // Restarts the visible count at 3 to match the new 3 s delay.
                countdown = 3;
                skipText = "跳过广告";
                launchHandler.sendEmptyMessageDelayed(goMain, 3000);
            }
        }
    }

    @Override
    protected void DownLoadData() {
        // Runs on the main thread and receives the timer's message 1 once a second. Each tick
        // shows the prefix and the current count, such as "跳过2" and then "跳过1", and decrements the
        // count. Once the count reaches 0, the next tick cancels the timer.
        countdownHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (countdown > 0) {
                            if (skipButton != null) {
                                skipButton.setText(skipText + countdown);
                                countdown--;
                            }
                            // While an advert with a value is held on a non-first launch, each
                            // tick posts the image load. advertShown lets only the first posted
                            // run show the skip button and load the image.
                            if (advert != null && TextUtils.isEmpty(advert.getValue()) == false && !isFirst) {
                                if (!TextUtils.isEmpty(advert.getValue())) {
                                    welcomeImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!advertShown) {
                                                skipButton.setVisibility(View.VISIBLE);
                                                ImageLoader.displayImage(AppContext.getInstance(), advert.getMiddle_image_url(), welcomeImage);
                                                advertShown = true;
                                            }

                                        }
                                    });
                                }
                            }

                        } else {
                            timer.cancel();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        startCountdown();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (back, or any route) drops the queued launch and the countdown ticks.
        launchHandler.removeCallbacksAndMessages(null);
        timer.cancel();
    }

    /**
     * Ticks start at once and repeat every 1000 ms on the timer's own thread, so each tick is
     * handed to countdownHandler rather than touching views.
     */
    private void startCountdown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                countdownHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * Treats the launch as a first one unless the guide_activity preference holds "false" in any
     * letter case, so a missing key counts as a first launch. A null context or an empty class
     * name returns false. This method only reads the preference.
     */
    private boolean isFirstLaunch(Context context, String cls) {
        SharedPreferences share;
        if (null != context && null != cls && !"".equalsIgnoreCase(cls)) {
            share = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            String value = share.getString(guideKey, "");
            //没有启动过指定的activity
            if (!value.equalsIgnoreCase("false")) {
                return true;
            }
        }
        return false;
    }

    //处理由welcomeActivity开始启动的一些activity
    public Handler launchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case goMain:
                    startIntent.setClass(WelcomeActivity.this, MainActivity.class);
                    WelcomeActivity.this.startActivity(startIntent);
                    WelcomeActivity.this.finish();
                    break;
                case goGuide:
                    startIntent.setClass(WelcomeActivity.this, GuideActivity.class);
                    WelcomeActivity.this.startActivity(startIntent);
                    WelcomeActivity.this.finish();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the power key so it is not passed on; every other key gets the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Skip button handler: drops whichever route is queued for this launch, opens that screen now,
     * stops the countdown and finishes.
     */
    public void btnClick(View view) {
        if (this.isFirst) {
            this.launchHandler.removeMessages(goGuide);
            this.startActivity(new Intent(this, GuideActivity.class));
        } else {
            this.launchHandler.removeMessages(goMain);
            this.startActivity(new Intent(this, MainActivity.class));
        }
        timer.cancel();
        finish();
    }

    // 设置字体大小
    public void applyFontScale() {
        String size = SettingsStore.getInstance().getStateSize();
        if (size.equals("小")) {
            config.fontScale = (float) 0.85;
        } else if (size.equals("中")) {
            config.fontScale = 1;
        } else if (size.equals("大")) {
            config.fontScale = (float) 1.15;
        } else if (size.equals("特大")) {
            config.fontScale = (float) 1.3;
        }
        metrics.scaledDensity = config.fontScale * metrics.density;
        this.getBaseContext().getResources().updateConfiguration(config, metrics);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 加载所有群、对话信息
        if (ChatManager2.getInstance().isLoggedIn()) {
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
        }
    }

}
