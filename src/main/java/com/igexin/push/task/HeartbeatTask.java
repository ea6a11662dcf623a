/*
 * Drives a repeating heartbeat: each run records the time in PushState, then either asks the
 * connection to send a heartbeat when online or, when offline, reschedules itself. The interval is
 * read from PushConfig at construction and again on each reschedule, so a changed setting takes
 * effect at the next scheduling.
 */
package com.igexin.push.task;

import com.igexin.common.base.log.Logger;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.PushServiceManager;
import com.igexin.push.core.PushState;
import com.igexin.push.core.manager.TaskManager;

import java.util.concurrent.TimeUnit;

public class HeartbeatTask extends BaseTask {
    private static HeartbeatTask instance = null;

    public HeartbeatTask() {
        super(PushConfig.getInstance().getHeartbeatInterval());
        repeatable = true;
    }

    public static HeartbeatTask getInstance() {
        if (instance == null) {
            instance = new HeartbeatTask();
        }
        return instance;
    }

    @Override
    public final int getTaskType() {
        return 0x80000006;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scheduling happens only if the started flag is still false after super.onStart() has
        // run.
        if (!started) {
            scheduleHeartbeat();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    protected void doTask() {
        // The timer callback and the timestamp update come before the online check, so both happen
        // on every run, online or not.
        TaskManager.getInstance().onHeartbeatTimer();
        PushState.lastHeartbeatTime = System.currentTimeMillis();
        if (PushState.isOnline) {
            Logger.log("heartbeatReq");
            PushServiceManager.getInstance().getConnection().sendHeartbeat();
        } else {
            Logger.log("HeartBeatTimerTask doTaskMethod isOnline = false, refresh wait time !!!!!!");
            scheduleHeartbeat();
        }
    }

    public void reset() {
    }

    public void scheduleHeartbeat() {
        schedule(PushConfig.getInstance().getHeartbeatInterval(), TimeUnit.MILLISECONDS);
    }

}
