/*
 * Stores four strings (a cookie, a version, a login URL and a location id) in one private
 * SharedPreferences file, behind a singleton that must be created with init(Context) before
 * getInstance() is called. Each setter writes through one shared Editor and commits synchronously,
 * and each getter returns an empty string for a key that was never stored.
 */
package com.lzy.okhttputils.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化cookie的工具类
 */

public class LoggerInterceptorPreference {
    public static final String VERSION = "version";
    public static final String MY_COOKIE = "my_cookie";
    public static final String LOGIN_URL = "login_url";
    /**
     * The stored key is spelled "loaction_id" and must stay so, or values already saved under it
     * can no longer be read.
     */
    public static final String LOCATION_ID = "loaction_id";
    private static LoggerInterceptorPreference mPreferenceUtils;
    /**
     * Both fields are static and are set only by the private constructor, so every instance method
     * depends on init having run.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;

    private LoggerInterceptorPreference(Context context) {
        mSharedPreferences = context.getSharedPreferences("okhttputils_cookie_bds_gzs"
                , Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    public static synchronized void init(Context context) {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new LoggerInterceptorPreference(context);
        }
    }

    public static LoggerInterceptorPreference getInstance() {
        if (mPreferenceUtils == null) {
            // Calling this before init fails here with a RuntimeException instead of returning
            // null.
            throw new RuntimeException("please init first!");
        }
        return mPreferenceUtils;
    }

    public void setMyCookie(String cookie) {
        editor.putString(MY_COOKIE, cookie);
        editor.commit();
    }

    public String getMyCookie() {
        return mSharedPreferences.getString(MY_COOKIE, "");
    }

    public void setVersion(String version) {
        editor.putString(VERSION, version);
        editor.commit();
    }

    public String getVersion() {
        return mSharedPreferences.getString(VERSION, "");
    }

    public void setLoginUrl(String url) {
        editor.putString(LOGIN_URL, url);
        editor.commit();
    }

    public String getLoginUrl() {
        return mSharedPreferences.getString(LOGIN_URL, "");
    }

    public void setCurrentLocationId(String locationId) {
        editor.putString(LOCATION_ID, locationId);
        editor.commit();
    }

    public String getCurrentLocationId() {
        return mSharedPreferences.getString(LOCATION_ID, "");
    }

    public void removeCookie() {
        editor.remove(MY_COOKIE);
        editor.commit();
    }
}
