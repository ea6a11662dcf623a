// Stand-in for the recording SDK's MediaCodecRecorder (qupai camera): a hardware-encoder path that
// sends one packet per frame period to a PacketWriter and measures the recorded time.
package com.duanqu.qupai.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.duanqu.qupai.recorder.PacketWriter;

public class MediaCodecRecorder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long frameMillis;
    private PacketWriter writer;
    private long startUptime;
    private long startUs;
    private long duration;
    private boolean running;

    public MediaCodecRecorder(int fps) {
        frameMillis = 1000L / Math.max(1, fps);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            writer.writePacket(startUs + (SystemClock.uptimeMillis() - startUptime) * 1000);
            handler.postDelayed(this, frameMillis);
        }
    };

    public void start(PacketWriter writer, long startTimeUs) {
        this.writer = writer;
        startUs = startTimeUs;
        startUptime = SystemClock.uptimeMillis();
        running = true;
        handler.post(tick);
    }

    public void stop() {
        if (!running) return;
        running = false;
        handler.removeCallbacks(tick);
        duration = SystemClock.uptimeMillis() - startUptime;
    }

    public PacketWriter getPacketWriter() {
        return writer;
    }

    public long getDuration() {
        return duration;
    }
}
