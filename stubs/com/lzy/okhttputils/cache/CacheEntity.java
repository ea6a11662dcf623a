// Stand-in for the okhttputils library's cache entry: one saved reply body.
package com.lzy.okhttputils.cache;

public class CacheEntity {
    public final byte[] body;
    public final String contentType;
    public final long savedAt;

    public CacheEntity(byte[] body, String contentType, long savedAt) {
        this.body = body;
        this.contentType = contentType;
        this.savedAt = savedAt;
    }
}
