package cache;

import android.content.Context;

import httputils.util.DiskCache;

/**
 * Strings kept on disk for a given number of seconds, one file per key, through the app's
 * DiskCache. Each file holds the moment the value runs out, a space, then the value; an expired or
 * missing value reads as null.
 */
public class DataCache {
    private static final String DIR_NAME = "dataCache";
    private static DataCache instance;
    private DiskCache diskCache;

    private DataCache(Context context) {
        diskCache = DiskCache.getByName(context, DIR_NAME);
    }

    public static synchronized DataCache getInstance(Context context) {
        if (instance == null) {
            instance = new DataCache(context);
        }
        return instance;
    }

    /**
     * Keeps value under key for the given number of seconds.
     */
    public void put(String key, String value, int seconds) {
        long expiresAt = System.currentTimeMillis() + seconds * 1000L;
        diskCache.putString(key, expiresAt + " " + value);
    }

    /**
     * The value kept under key, or null when there is none or its time has run out.
     */
    public String getAsString(String key) {
        String stored = diskCache.getString(key);
        if (stored == null) {
            return null;
        }
        int space = stored.indexOf(' ');
        if (space < 0) {
            return null;
        }
        long expiresAt;
        try {
            expiresAt = Long.parseLong(stored.substring(0, space));
        } catch (NumberFormatException e) {
            return null;
        }
        if (System.currentTimeMillis() > expiresAt) {
            return null;
        }
        return stored.substring(space + 1);
    }
}
