// Stand-in for the okhttputils library's reply cache: reply bodies kept in memory by cache key.
package com.lzy.okhttputils.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final ConcurrentHashMap<String, CacheEntity> ENTRIES = new ConcurrentHashMap<>();

    public static void put(String key, byte[] body, String contentType) {
        ENTRIES.put(key, new CacheEntity(body, contentType, System.currentTimeMillis()));
    }

    /** The entry saved under key, or null when there is none or it is older than cacheTime ms. */
    public static CacheEntity get(String key, long cacheTime) {
        CacheEntity entity = ENTRIES.get(key);
        if (entity == null) return null;
        if (cacheTime > 0 && System.currentTimeMillis() - entity.savedAt > cacheTime) {
            ENTRIES.remove(key, entity);
            return null;
        }
        return entity;
    }
}
