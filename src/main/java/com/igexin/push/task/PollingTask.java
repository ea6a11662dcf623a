/*
 * Runs a repeating polling check that, while offline and while every PushState and TimeUtils
 * condition allows it, asks PollingManager to poll and then starts TaskCustomizeBridge.
 * startPolling enqueues the shared instance in RequestCache only once, using an AtomicBoolean as
 * the guard, and then schedules a run after the polling interval. Each run reschedules itself
 * before doing its checks.
 */
package com.igexin.push.task;

import com.igexin.cache.RequestCache;
import com.igexin.common.base.log.Logger;
import com.igexin.push.config.ConfigConstants;
import com.igexin.push.core.PushState;
import com.igexin.push.polling.PollingManager;
import com.igexin.push.util.TimeUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PollingTask extends BaseTask {
	private long interval = ConfigConstants.pollingInterval;
	private AtomicBoolean scheduled = new AtomicBoolean(false);

	public PollingTask() {
		// The initial delay is 604800000 ms (seven days), and resetTimer pushes the next run back
		// by the same amount.
		super(604800000L);
		repeatable = true;
	}

	private void scheduleNext(long delay) {
		schedule(delay, TimeUnit.MILLISECONDS);
	}

	@Override
	protected void doTask() {
		// Rescheduling comes first, so the task keeps repeating even when the conditions below
		// fail.
		schedule(interval, TimeUnit.MILLISECONDS);
		boolean inWhiteList = TimeUtils.isRestrictedTime(System.currentTimeMillis());
		// poll only while offline and every polling condition holds
		if (!PushState.isOnline && PushState.sdkInitialized && PushState.networkConnected && PushState.pushEnabled && !PushState.isOnline && !inWhiteList && TimeUtils.isPollingAllowed()) {
			Logger.log("PollingTimerTask|run = true");
			PollingManager.getInstance().poll();
			PushState.connectDelay = 100L;
			TaskCustomizeBridge.getInstance().start();
		}
	}

	@Override
	public int getTaskType() {
		return 20160629;
	}

	public void startPolling() {
		if (!scheduled.get()) {
			RequestCache.getInstance().enqueue(this, false);
			scheduled.set(true);
		}
		scheduleNext(interval);
	}

	public void resetTimer() {
		schedule(604800000L, TimeUnit.MILLISECONDS);
	}

	public static PollingTask getInstance() {
		return PollingTaskHolder.instance;
	}

	private static class PollingTaskHolder {
		static final PollingTask instance = new PollingTask();
	}
}
