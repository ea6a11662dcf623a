// Stand-in for the push SDK's TaskCustomizeBridge (Getui internals): starts a connection attempt
// after PushState.connectDelay.
package com.igexin.push.task;

import android.os.Handler;
import android.os.Looper;

import com.igexin.push.core.PushServiceManager;
import com.igexin.push.core.PushState;

public class TaskCustomizeBridge {
    private static final TaskCustomizeBridge instance = new TaskCustomizeBridge();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            PushServiceManager.getInstance().connect();
        }
    };

    public static TaskCustomizeBridge getInstance() {
        return instance;
    }

    public void start() {
        handler.removeCallbacks(connect);
        handler.postDelayed(connect, PushState.connectDelay);
    }
}
