/*
 * Settings screen with font size, cache clearing, update check, about page, a notification switch
 * and logout. init binds the views, shows the current cache size and the stored font label, and
 * asks the server for the notification setting. The switch listener copies each change into
 * SettingsStore and the chat model, then posts it back to the server. btnClick sends each row to a
 * dialog or activity. The font dialog rescales the base context's resources and saves the label,
 * and the cache dialog clears caches and updates the size text after a delay. Logout posts to the
 * server and clears local session state whatever the result; its prompt's dismissals go through
 * dismissHandler.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.update.UpdateChecker;

import base.BaseActivity;

import chat.ChatManager2;
import chat.DemoModel;

import com.bds.gzs.app.R;
import com.hyphenate.chat.EMClient;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;
import com.lzy.okhttputils.model.HttpParams;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import custem.CacheUtils;

import fragment.MineFragment;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import myview.SwitchButton;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiConfig;
import util.SettingsStore;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String PRINT_TAG = "print";
    /**
     * Taken once in init and changed in place by the font dialog. The same object is then passed
     * to updateConfiguration.
     */
    private Configuration configuration;
    private DisplayMetrics displayMetrics;
    /**
     * Created with the activity on the main thread, so runnables posted to it (the delayed cache
     * toast) run on the UI thread.
     */
    private Handler handler = new Handler();
    private TextView fontSizeText;
    private TextView cacheSizeText;
    private String cachesize;
    private SwitchButton notifySwitch;
    private DemoModel demoModel;
    /**
     * The notification value as a string, "1" or "0", taken from the server response or from the
     * last switch change.
     */
    private String basicNotify;
    /**
     * Dialog labels. Index i matches the short labels "小", "中", "大" and "特大" that are shown in
     * fontSizeText and stored in SettingsStore.
     */
    private String[] fontSizeOptions = {"小字体", "中字体", "大字体", "特大字体"};

    @Override
    protected int getViewResid() {
        return R.layout.setting_layout;
    }

    @Override
    protected void init() {
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        fontSizeText = (TextView) findViewById(R.id.setting_text_size);
        cacheSizeText = (TextView) findViewById(R.id.setting_text_most);
        View backBtn = findViewById(R.id.bt_left_back);
        backBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_view)).setText(getString(R.string.setting));
        //获取已获得的缓存大小
        try {
            // If the size lookup throws, the stack trace is printed, the text keeps its layout
            // default and cachesize stays null.
            cachesize = CacheUtils.getTotalCacheSize(this);
            cacheSizeText.setText(cachesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        configuration = getResources().getConfiguration();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // An empty stored size shows "中", which the font dialog maps to index 1.
        if (SettingsStore.getInstance().getStateSize().equals("")) {
            fontSizeText.setText("中");
        } else {
            fontSizeText.setText(SettingsStore.getInstance().getStateSize());
        }
        demoModel = ChatManager2.getInstance().getModel();
        notifySwitch = (SwitchButton) findViewById(R.id.sb_default);
        // Asks the server for the saved value; NotifySettingCallback later sets the switch and the
        // chat model from the response.
        loadNotifySetting();
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The store flag is inverted: switching on calls setPushSwitch(false) and
                // switching off calls setPushSwitch(true). Notification, sound and vibration in
                // the chat model always change together, and the new "1" or "0" is posted to the
                // server.
                if (isChecked) {
                    SettingsStore.getInstance().setPushSwitch(false);
                    demoModel.setNotificationEnabled(true);
                    demoModel.setSoundEnabled(true);
                    demoModel.setVibrateEnabled(true);
                    basicNotify = "1";
                    saveNotifySetting(basicNotify);
                } else {
                    SettingsStore.getInstance().setPushSwitch(true);
                    demoModel.setNotificationEnabled(false);
                    demoModel.setSoundEnabled(false);
                    demoModel.setVibrateEnabled(false);
                    basicNotify = "0";
                    saveNotifySetting(basicNotify);
                }
            }
        });
        // The logout row is hidden when no user is logged in; LogoutCallback also hides it after
        // logout.
        if (!SettingsStore.getInstance().getIsLogin()) {
            findViewById(R.id.text_backlogon).setVisibility(View.GONE);
        }
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.setting_btn_check_update: //检查更新
                // While an update download is in progress, a toast is shown instead of starting a
                // second check.
                if (!SettingsStore.getInstance().getUpdateDown()) {
                    new UpdateChecker(this, true).checkUpdate();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.downing), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.setting_btn_text_size:
                showFontSizeDialog();
                break;
            case R.id.setting_btn_clear: //清除相关缓存
                showClearCacheDialog();
                break;
            case R.id.setting_btn_about:
                startActivity(new Intent(this, AboutActivity.class).putExtra("titleName", "关于"));
                break;
            case R.id.text_backlogon:
                // Both buttons close the prompt by posting a message to dismissHandler rather than
                // dismissing it directly. The positive button starts the logout request first.
                new AlertDialog.Builder(SettingActivity.this).setTitle("确定退出当前用户?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        logout();
                        Message msg = new Message();
                        msg.obj = dialog;
                        dismissHandler.sendMessage(msg);
                    }

                }).setNegativeButton("否", new DialogInterface.OnClickListener() { // 显示取消按钮
                    public void onClick(DialogInterface dialog, int which) {
                        Message msg = new Message();
                        msg.obj = dialog;
                        dismissHandler.sendMessage(msg);
                    }
                }).show();
                break;
        }
    }

    public void showFontSizeDialog() {
        // Turns the current label into a preselected index: "小" 0, "中" 1, "大" 2, "特大" 3. Any other
        // text keeps 0.
        int selectedIndex = 0;
        if (!fontSizeText.getText().toString().equals("小")) {
            if (fontSizeText.getText().toString().equals("中")) {
                selectedIndex = 1;
            } else if (fontSizeText.getText().toString().equals("大")) {
                selectedIndex = 2;
            } else if (fontSizeText.getText().toString().equals("特大")) {
                selectedIndex = 3;
            }
        }
        new AlertDialog.Builder(this).setSingleChoiceItems(fontSizeOptions, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Each choice sets a scale and its short label together. The four scales are
                    // 0.85, 1, 1.15 and 1.3.
                    configuration.fontScale = (float) 0.85;  //1 设置正常字体大小的倍数
                    fontSizeText.setText("小");
                } else if (which == 1) {
                    configuration.fontScale = 1;  //1 设置正常字体大小的倍数
                    fontSizeText.setText("中");
                } else if (which == 2) {
                    configuration.fontScale = (float) 1.15;  //1 设置正常字体大小的倍数
                    fontSizeText.setText("大");
                } else if (which == 3) {
                    configuration.fontScale = (float) 1.3;  //1 设置正常字体大小的倍数
                    fontSizeText.setText("特大");
                }
                // scaledDensity is fontScale times density; for example, density 2.0 with "大"
                // gives 2.3. Only the base context's resources are updated here, and the label is
                // saved along with a flag recording that the size changed.
                displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
                getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);
                SettingsStore.getInstance().setStateSize(fontSizeText.getText().toString());
                SettingsStore.getInstance().setStateSizeChangr(true);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    public void showClearCacheDialog() {
        // Confirming clears the video player cache, shows a progress toast, clears all app caches,
        // and after 2500 ms shows a success toast and sets the size text to "0B" without measuring
        // it again.
        new AlertDialog.Builder(SettingActivity.this).setTitle("提示").setMessage("确定要删除所有缓存吗？问答草稿、离线内容及图片均会被清除。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A dialog click already runs on the UI thread, so runOnUiThread runs this block
                // at once, before clearAllCache below.
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GSYVideoManager.clearAllDefaultCache(SettingActivity.this);
                        Toast toast = Toast.makeText(SettingActivity.this, "正在删除缓存···", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                CacheUtils.clearAllCache(SettingActivity.this); //清楚所有缓存
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        cacheSizeText.setText("0B");
                    }
                }, 2500);
                dialog.dismiss();//关闭dialog
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();//取消弹出框
            }
        }).show();
    }

    /**
     * Created on the main thread. It dismisses the dialog carried in msg.obj and ignores a message
     * whose obj is null.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            DialogInterface iDialog = (DialogInterface) msg.obj;
            if (iDialog != null) {
                iDialog.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        this.finish();
    }

    /**
     * Posts empty parameters. What happens afterwards depends only on LogoutCallback, which treats
     * success and failure alike.
     */
    public void logout() {
        HttpParams params = new HttpParams();
        new HttpRequests(ApiConfig.Urls.logoutUrl).postParams(params, new LogoutCallback(String.class), false);
    }

    private void loadNotifySetting() {
        HttpParams params = new HttpParams();
        new HttpRequests(ApiConfig.Urls.querySettingUrl).postParams(params, new NotifySettingCallback(String.class), false);
    }

    /**
     * Parses the response text as JSON and reads "basic_notify". "0" turns the switch and all
     * three chat-model flags off; any other value turns them on. A missing key or bad JSON throws
     * JSONException, which is printed and leaves everything unchanged.
     */
    private class NotifySettingCallback<T> extends JsonCallback<T> {
        public NotifySettingCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T src, Request request, @Nullable Response response) {
            String result = src.toString();
            Log.e("src", result);
            JSONObject resultObj;
            try {
                resultObj = new JSONObject(result);
                basicNotify = resultObj.getString("basic_notify");
                if (basicNotify.equals("0")) {
                    notifySwitch.setChecked(false);
                    demoModel.setNotificationEnabled(false);
                    demoModel.setSoundEnabled(false);
                    demoModel.setVibrateEnabled(false);
                } else {
                    notifySwitch.setChecked(true);
                    demoModel.setNotificationEnabled(true);
                    demoModel.setSoundEnabled(true);
                    demoModel.setVibrateEnabled(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the value wrapped as a JSON object, {"basic_notify":"1"} for example, in one "setting"
     * form parameter.
     */
    private void saveNotifySetting(String basicNotify) {
        JSONObject map = new JSONObject();
        HttpParams params = new HttpParams();
        try {
            map.put("basic_notify", basicNotify);
            params.put("setting", map.toString());
            new HttpRequests(ApiConfig.Urls.modifySettingUrl).postParams(params, new SettingLogCallback(String.class), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class SettingLogCallback<T> extends JsonCallback<T> {
        public SettingLogCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T src, Request request, @Nullable Response response) {
            // The reply is only logged; nothing on screen or in the store depends on it.
            Log.e("src", src.toString());
        }
    }

    /**
     * onError and onResponse run the same cleanup, so the local session ends whether or not the
     * server call succeeds. The cookie is removed, the chat client logs out, the logout row is
     * hidden, the stored session is cleared, the mine fragment refreshes and the screen closes.
     */
    private class LogoutCallback<T> extends JsonCallback<T> {
        public LogoutCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // The base error handling runs first, then the same cleanup as on success.
            super.onError(isFromCache, call, response, e);
            LoggerInterceptorPreference.getInstance().removeCookie();
            EMClient.getInstance().logout(true);
            SettingActivity.this.findViewById(R.id.text_backlogon).setVisibility(View.GONE);//退出按钮设为不可见
            SettingsStore.getInstance().clearSession();
            MineFragment.instance.refreshData();
            Toast.makeText(AppContext.getInstance(), getString(R.string.logout_t), Toast.LENGTH_SHORT).show();
            SettingActivity.this.finish();
        }

        @Override
        public void onResponse(boolean isFromCache, T src, Request request, @Nullable Response response) {
            LoggerInterceptorPreference.getInstance().removeCookie();
            EMClient.getInstance().logout(true);
            SettingActivity.this.findViewById(R.id.text_backlogon).setVisibility(View.GONE);//退出按钮设为不可见
            SettingsStore.getInstance().clearSession();
            MineFragment.instance.refreshData();
            Toast.makeText(AppContext.getInstance(), getString(R.string.logout_t), Toast.LENGTH_SHORT).show();
            SettingActivity.this.finish();
        }
    }
}
