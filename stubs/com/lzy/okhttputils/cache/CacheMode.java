// Stand-in for the okhttputils library's CacheMode: how a request uses the reply cache.
package com.lzy.okhttputils.cache;

public enum CacheMode {
    /** No cache. */
    DEFAULT,
    /** Network; if it fails, the cached reply (within its cache time) is delivered. */
    REQUEST_FAILED_READ_CACHE,
    /** The cached reply (within its cache time) is delivered first, then the network reply. */
    FIRST_CACHE_THEN_REQUEST
}
