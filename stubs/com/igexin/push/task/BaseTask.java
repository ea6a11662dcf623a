// Stand-in for the push SDK's BaseTask (Getui internals): a timed task of the push service, queued
// with a TaskService; schedule sets when it runs next.
package com.igexin.push.task;

import com.igexin.cache.Request;

import java.util.concurrent.TimeUnit;

public abstract class BaseTask extends Request {
    public boolean repeatable;
    public boolean started;

    protected BaseTask(long delayMillis) {
        setDelayMillis(delayMillis);
    }

    @Override
    public boolean isRepeatable() {
        return repeatable;
    }

    @Override
    public void onEnqueued() {
        onStart();
        started = true;
    }

    public void onStart() {
    }

    public void onPause() {
    }

    @Override
    protected abstract void doTask();

    public abstract int getTaskType();

    public void schedule(long delay, TimeUnit unit) {
        setDelayMillis(unit.toMillis(delay));
        if (getOwner() != null) getOwner().schedule(this, getDelayMillis());
    }
}
