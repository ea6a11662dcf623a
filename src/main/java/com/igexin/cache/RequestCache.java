/*
 * Builds Request objects from an injected TaskFactory and queues them through the inherited
 * TaskService. All obtain overloads fill in defaults (-1 timeouts, encoding 0, null headers,
 * listener and handler) and end in the twelve-argument form. That form creates the request,
 * attaches an optional handler, and calls prepare, which copies the settings and enqueues.
 * setCache must run before any obtain, or obtain returns null. The public volatile counters are
 * zeroed by reset, and setEncodedData keeps both the raw and the decoded bytes.
 */
package com.igexin.cache;

import com.igexin.core.task.scheduler.api.TaskHandler;

import java.util.concurrent.TimeUnit;

public class RequestCache extends com.igexin.core.task.scheduler.TaskService {
  public volatile long sentCount;
  public volatile long receivedCount;
  public volatile long errorCount;
  public volatile long retryCount;
  static RequestCache instance;
  com.igexin.core.task.scheduler.api.TaskFactory<String, Integer, RequestAction, Request> cache;
  private byte[] encodedData;
  private byte[] decodedData;

  public static RequestCache getInstance() {
    // Created lazily on the first call; later calls return the same object.
    if (null == instance) {
      instance = new RequestCache();
    }
    return instance;
  }

  /**
   * Dereferences instance directly, so getInstance must have run at least once before this.
   */
  public static void reset() {
    instance.sentCount = 0;
    instance.errorCount = 0;
    instance.receivedCount = 0;
    instance.retryCount = 0;
  }

  public Request obtain(String id, int type, RequestAction action, Object data, boolean onlyInForegound) {
    return obtain(id, type, action, data, onlyInForegound, -1, -1, (byte) 0, null, null);
  }

  public Request obtain(String id, int type, RequestAction action, Object data, boolean onlyInForegound,
      int connectTimeoutInMills, long priority, byte acceptEncoding, Object headers,
      com.igexin.core.task.scheduler.api.TaskListener listener) {
    return obtain(id, type, action, data, onlyInForegound, connectTimeoutInMills, priority, acceptEncoding, headers,
        listener, 0, null);
  }

  public Request obtain(String id, int type, RequestAction action, Object data, boolean onlyInForegound,
      int connectTimeoutInMills, long priority, byte acceptEncoding, Object headers,
      com.igexin.core.task.scheduler.api.TaskListener listener, int attachment, TaskHandler handler) {
    if (null == cache) {
      return null;
    }
    Request req = cache.create(id, type, action);
    // A null or already cancelled request from the factory both give null, so callers must check
    // the result.
    if (null != req && !req.isCancelled()) {
      if (null != handler) {
        // attachment is used only with a non-null handler; otherwise it is ignored.
        req.setHandler(attachment, handler);
      }
      prepare(req, data, onlyInForegound, connectTimeoutInMills, priority, acceptEncoding, headers, listener);
      return req;
    }

    return null;
  }

  public Request obtain(String id, int type, RequestAction action, Object data, boolean onlyInForegound,
      int attachment, TaskHandler handler) {
    return obtain(id, type, action, data, onlyInForegound, -1,
        -1, (byte) 0, null, null, attachment, handler);
  }

  public void setCache(
      com.igexin.core.task.scheduler.api.TaskFactory<String, Integer, RequestAction, Request> cache) {
    this.cache = cache;
  }

  public void setEncodedData(byte[] encodedData) {
    this.encodedData = encodedData;
    // Decoding happens right away, so getDecodedData returns this result until the next call.
    this.decodedData = com.igexin.core.codec.DataCodec.decode(encodedData);

    if (null != this.decodedData) {
    }
  }

  boolean prepare(Request req, Object source, boolean onlyInForegound, int connectTimeoutInMillis,
      long expiredTimeoutInMillis, byte acceptEncoding, Object headers,
      com.igexin.core.task.scheduler.api.TaskListener listener) {
    req.source = source;
    // The value that obtain calls priority lands here as the expiry timeout in milliseconds.
    req.setExpiredTimeout(expiredTimeoutInMillis, TimeUnit.MILLISECONDS);
    req.connectTimeoutInMillis = connectTimeoutInMillis;
    req.setAcceptEncoding(acceptEncoding);
    req.headers = headers;
    req.setListener(listener);
    // obtain ignores this result and returns the request even when enqueue returns false.
    return enqueue(req, onlyInForegound);
  }

  public byte[] getDecodedData() {
    return decodedData;
  }

  public final void shutdown() {
    // Delegates to the inherited release.
    release();
  }
}
