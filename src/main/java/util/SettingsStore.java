package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one SharedPreferences file: the signed-in user, the device's
 * last position, the discover feed's filter, the font size and a few switches. init(Context) must
 * run once (AppContext does) before getInstance().
 */
public class SettingsStore {
    private static final String IS_LOGIN = "is_login";
    private static final String USER_ID = "user_id";
    private static final String USER_PHONE = "user_phone";
    private static final String USER_LOGON_PASS = "user_logon_pass";
    private static final String DEVICE_ID = "device_id";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String SQUARE_GROUP_ID = "square_group_id";
    private static final String STATE_SIZE = "state_size";
    private static final String STATE_SIZE_CHANGR = "state_size_changr";
    private static final String UPDATE_DOWN = "update_down";
    private static final String PUSH_SWITCH = "push_switch";
    private static final String UNREAD_COMMENT = "unread_comment";
    private static final String USER_LOCATION_ADDRESS = "user_location_address";
    private static final String XUAN_AGE = "xuan_age";
    private static final String XUAN_DISTANCE = "xuan_distance";
    private static final String XUAN_SEX = "xuan_sex";
    private static final String XUAN_TIME = "xuan_time";

    /** The channel that posts from the discover tab go to, until the server names another. */
    private static final String DEFAULT_SQUARE_GROUP_ID = "1";

    private static SettingsStore instance;
    private SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences("settings_bds_gzs", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new SettingsStore(context);
    }

    public static SettingsStore getInstance() {
        if (instance == null) {
            throw new RuntimeException("please init first!");
        }
        return instance;
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getIsLogin() {
        return preferences.getBoolean(IS_LOGIN, false);
    }

    public void setIsLogin(boolean isLogin) {
        putBoolean(IS_LOGIN, isLogin);
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        putString(USER_ID, userId);
    }

    public String getUserPhone() {
        return preferences.getString(USER_PHONE, "");
    }

    public void setUserPhone(String phone) {
        putString(USER_PHONE, phone);
    }

    /**
     * Null while no logon password is kept for this user.
     */
    public String getUserLogonPass() {
        return preferences.getString(USER_LOGON_PASS, null);
    }

    public void setUserLogonPass(String password) {
        putString(USER_LOGON_PASS, password);
    }

    public String getDeviceId() {
        return preferences.getString(DEVICE_ID, "");
    }

    public void setDeviceId(String deviceId) {
        putString(DEVICE_ID, deviceId);
    }

    public double getLat() {
        return Double.longBitsToDouble(preferences.getLong(LAT, Double.doubleToLongBits(0)));
    }

    public void setLat(double lat) {
        preferences.edit().putLong(LAT, Double.doubleToLongBits(lat)).commit();
    }

    public double getLng() {
        return Double.longBitsToDouble(preferences.getLong(LNG, Double.doubleToLongBits(0)));
    }

    public void setLng(double lng) {
        preferences.edit().putLong(LNG, Double.doubleToLongBits(lng)).commit();
    }

    public String getSquareGroupId() {
        return preferences.getString(SQUARE_GROUP_ID, DEFAULT_SQUARE_GROUP_ID);
    }

    /**
     * The font size name (小, 中, 大, 特大), "" until one is chosen.
     */
    public String getStateSize() {
        return preferences.getString(STATE_SIZE, "");
    }

    public void setStateSize(String size) {
        putString(STATE_SIZE, size);
    }

    /**
     * True after the font size was changed and before the feed has redrawn for it.
     */
    public boolean getStateSizeChangr() {
        return preferences.getBoolean(STATE_SIZE_CHANGR, false);
    }

    public void setStateSizeChangr(boolean changed) {
        putBoolean(STATE_SIZE_CHANGR, changed);
    }

    /**
     * True while an update is being downloaded.
     */
    public boolean getUpdateDown() {
        return preferences.getBoolean(UPDATE_DOWN, false);
    }

    public void setPushSwitch(boolean on) {
        putBoolean(PUSH_SWITCH, on);
    }

    /**
     * How many comment notices have come in since the user last opened them.
     */
    public int getUnreadComment() {
        return preferences.getInt(UNREAD_COMMENT, 0);
    }

    public void setUnreadComment(int count) {
        preferences.edit().putInt(UNREAD_COMMENT, count).commit();
    }

    public void setUserLocationAddress(String address) {
        putString(USER_LOCATION_ADDRESS, address);
    }

    public String getXuanAge() {
        return preferences.getString(XUAN_AGE, "");
    }

    public void setXuanAge(String age) {
        putString(XUAN_AGE, age);
    }

    public String getXuanDistance() {
        return preferences.getString(XUAN_DISTANCE, "");
    }

    public void setXuanDistance(String distance) {
        putString(XUAN_DISTANCE, distance);
    }

    public String getXuanSex() {
        return preferences.getString(XUAN_SEX, "");
    }

    public void setXuanSex(String sex) {
        putString(XUAN_SEX, sex);
    }

    public String getXuanTime() {
        return preferences.getString(XUAN_TIME, "");
    }

    public void setXuanTime(String time) {
        putString(XUAN_TIME, time);
    }

    /**
     * Forgets the signed-in user: the login flag, the user id and the logon password. The phone
     * number stays, so the login form can offer it again.
     */
    public void clearSession() {
        preferences.edit().remove(IS_LOGIN).remove(USER_ID).remove(USER_LOGON_PASS).commit();
    }
}
