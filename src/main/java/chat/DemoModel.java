/*
 * Stores the three chat switches as booleans in one private preferences file. Each setter writes
 * one key with apply, so the new value is visible in memory at once while the disk write may still
 * be pending.
 */
package chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat settings (new-message notice, sound, vibration), kept in the app's preferences.
 */
public class DemoModel {
    private final SharedPreferences preferences;

    public DemoModel(Context context) {
        preferences = context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
    }

    public void setNotificationEnabled(boolean enabled) {
        preferences.edit().putBoolean("notification", enabled).apply();
    }

    public void setSoundEnabled(boolean enabled) {
        preferences.edit().putBoolean("sound", enabled).apply();
    }

    public void setVibrateEnabled(boolean enabled) {
        preferences.edit().putBoolean("vibrate", enabled).apply();
    }
}
