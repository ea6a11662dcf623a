// Stand-in for the push SDK's Request (Getui internals): a unit of work for the TaskService, with its
// settings (source, timeouts, encoding, headers, listener, handler) and its delay; a request past its
// expiry timeout is dropped instead of run.
package com.igexin.cache;

import android.os.SystemClock;

import com.igexin.core.task.scheduler.TaskService;
import com.igexin.core.task.scheduler.api.TaskHandler;
import com.igexin.core.task.scheduler.api.TaskListener;

import java.util.concurrent.TimeUnit;

public class Request {
    public Object source;
    public int connectTimeoutInMillis;
    public Object headers;
    private volatile boolean cancelled;
    private long expiredTimeoutMillis = -1;
    private long enqueuedAt;
    private byte acceptEncoding;
    private TaskListener listener;
    private int attachment;
    private TaskHandler handler;
    private TaskService owner;
    private long delayMillis;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setHandler(int attachment, TaskHandler handler) {
        this.attachment = attachment;
        this.handler = handler;
    }

    public void setExpiredTimeout(long timeout, TimeUnit unit) {
        expiredTimeoutMillis = timeout < 0 ? -1 : unit.toMillis(timeout);
    }

    public void setAcceptEncoding(byte acceptEncoding) {
        this.acceptEncoding = acceptEncoding;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /** The scheduler this request is queued with; set by TaskService. */
    public void setOwner(TaskService owner) {
        this.owner = owner;
        enqueuedAt = SystemClock.uptimeMillis();
    }

    public TaskService getOwner() {
        return owner;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    protected void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /** Whether the scheduler runs it again after each run. */
    public boolean isRepeatable() {
        return false;
    }

    /** Called by the scheduler when the request is queued. */
    public void onEnqueued() {
    }

    /** Called by the scheduler when the request's time has come. */
    public void execute() {
        if (expiredTimeoutMillis > 0 && SystemClock.uptimeMillis() - enqueuedAt > expiredTimeoutMillis) return;
        doTask();
    }

    protected void doTask() {
    }
}
