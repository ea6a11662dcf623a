/*
 * Lets an activity's content draw under the status bar, and also under the navigation bar on
 * devices that report none, then colors the status bar in a way that depends on the API level.
 * compat first calls transportStatus to add the translucent flags. On API 23 and up it then
 * switches to a system-drawn bar with the fixed COLOR_DEFAULT and dark icons. On API 19 to 22 it
 * tints the bar with SystemBarTintManager in the caller's color. isHaveNavigationBar decides the
 * navigation step, and getStatusBarHeight reads the platform dimension for layouts that must pad
 * below the bar.
 */
package com.hyphenate.easeui.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Method;


public class StatusBarCompat {
    private static final int INVALID_VAL = -1;
    /**
     * ARGB black with alpha 0x10 (16 of 255), a faint dark veil behind the status bar icons.
     */
    private static final int COLOR_DEFAULT = Color.parseColor("#10000000");


    public static void compat(Activity activity, int statusColor) {
        // Runs first, so the translucent status flag is already set when the branches below adjust
        // it.
        transportStatus(activity);

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The translucent flag is cleared after DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because
            // the platform ignores setStatusBarColor while that flag is set; LAYOUT_FULLSCREEN
            // still keeps content under the bar.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(COLOR_DEFAULT);
        } else {
            // True only on API 19 and 20, so the translucent flag is kept there and cleared on 21
            // and 22.
            boolean colorOn = (android.os.Build.VERSION.SDK_INT < 21);
            if (Build.VERSION.SDK_INT >= 19) {
                setTranslucentStatus(activity, colorOn);
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                tintManager.setStatusBarTintEnabled(true);
                // When called through compat(activity), statusColor is INVALID_VAL (-1), which as
                // an int color is 0xFFFFFFFF, opaque white.
                tintManager.setTintColor(statusColor);
            }
        }
    }

    public static void compat(Activity activity) {
        // Passes INVALID_VAL as the color; it only takes effect on API 19 to 22.
        compat(activity, INVALID_VAL);
    }

    /**
     * 设置或清除状态栏半透明标志
     *
     * @param activity
     * @param on
     */
    @TargetApi(19)
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        // Read-modify-write of the window attributes: only the translucent status bit changes, and
        // setAttributes applies the result.
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * 对一些特殊需要调整的android系统进行适配
     * 1.设置透明状态栏和导航栏
     *
     * @param activity
     */
    public static void transportStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            //设置状态栏透明
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The navigation bar is made translucent only when none is reported, so on-screen
            // buttons never end up over content.
            if (!isHaveNavigationBar(activity)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                if (Build.VERSION.SDK_INT >= 21) {//5.0以上 透明化导航栏
                    activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * The platform's config_showNavigationBar gives the answer, unless qemu.hw.mainkeys overrides
     * it.
     */
    public static boolean isHaveNavigationBar(Context context) {
        // 通过系统属性 qemu.hw.mainkeys 来确定是否有navigation bar
        boolean hasNav = false;
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the resource is missing, so hasNav stays false unless the
        // platform defines the flag.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNav = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is reached through reflection; any failure
            // is logged and the resource value is kept.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // 1 means hardware keys, so no bar; 0 means a bar; any other value, even an empty one,
            // keeps the platform setting.
            if ("1".equals(navBarOverride)) {
                hasNav = false;
                Log.w("isHaveNavigationBar", "没有......");
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
                Log.w("isHaveNavigationBar", "有......");
            }
        } catch (Exception e) {
            Log.w("isHaveNavigationBar", e);
        }
        return hasNav;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Returns the height in pixels, or 0 when the platform has no such dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
