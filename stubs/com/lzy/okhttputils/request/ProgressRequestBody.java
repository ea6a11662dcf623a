// Stand-in for the okhttputils library's upload progress: counts the bytes of a request body as
// okhttp3 writes them and reports AbsCallback.upProgress on the main looper.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.SystemClock;

import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Each write is counted, and a report is posted at most once per 200 ms, plus one when the count
 * reaches contentLength. The report gives progress as a fraction (0 for an unknown length) and
 * speed in bytes per second since writeTo began.
 */
class ProgressRequestBody extends RequestBody {
    private static final long INTERVAL_MS = 200;
    private final RequestBody delegate;
    private final AbsCallback<?> callback;
    private final Handler delivery;

    ProgressRequestBody(RequestBody delegate, AbsCallback<?> callback, Handler delivery) {
        this.delegate = delegate;
        this.callback = callback;
        this.delivery = delivery;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        final long start = SystemClock.elapsedRealtime();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;
            long lastReport;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport >= INTERVAL_MS || written == total) {
                    lastReport = now;
                    report(written, total, now - start);
                }
            }
        });
        delegate.writeTo(counting);
        counting.flush();
    }

    private void report(final long current, final long total, long elapsedMs) {
        final float progress = total > 0 ? current * 1.0f / total : 0;
        final long speed = elapsedMs > 0 ? current * 1000 / elapsedMs : current;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.upProgress(current, total, progress, speed);
            }
        });
    }
}
