// Stand-in for the push SDK's TaskService (Getui internals): the scheduler of the push service. It
// runs each queued request after its delay on the main looper, and a repeatable one again after each
// run (after the delay it set for itself during the run, or else the same delay).
package com.igexin.core.task.scheduler;

import android.os.Handler;
import android.os.Looper;

import com.igexin.cache.Request;

import java.util.HashMap;
import java.util.Map;

public class TaskService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Request, Runnable> pending = new HashMap<>();

    /** Queues req; false when it is cancelled. A request already queued stays as it is. */
    public boolean enqueue(Request req, boolean onlyInForeground) {
        if (req == null || req.isCancelled()) return false;
        synchronized (pending) {
            if (pending.containsKey(req)) return true;
            pending.put(req, null);
        }
        req.setOwner(this);
        req.onEnqueued();
        synchronized (pending) {
            if (pending.get(req) == null) schedule(req, req.getDelayMillis());
        }
        return true;
    }

    /** (Re)sets when a queued request runs next. */
    public void schedule(final Request req, long delayMillis) {
        synchronized (pending) {
            if (!pending.containsKey(req)) return;
            Runnable old = pending.get(req);
            if (old != null) handler.removeCallbacks(old);
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    req.execute();
                    synchronized (pending) {
                        if (pending.get(req) != this) return;
                        if (req.isRepeatable() && !req.isCancelled()) schedule(req, req.getDelayMillis());
                        else pending.remove(req);
                    }
                }
            };
            pending.put(req, run);
            handler.postDelayed(run, Math.max(0, delayMillis));
        }
    }

    /** Drops every queued request. */
    public void release() {
        synchronized (pending) {
            for (Runnable r : pending.values()) if (r != null) handler.removeCallbacks(r);
            pending.clear();
        }
    }
}
