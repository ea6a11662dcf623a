// Stand-in for the recording SDK's VideoSource (qupai camera): the camera's frame stream. While
// started it hands one frame per frame period to its VideoWriter, reports the recorded time to its
// progress listener and the reached duration limit; stop gives the recorded duration.
package com.duanqu.qupai.camera;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.utils.ProgressIndicator;

public class VideoSource {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int width;
    private final int height;
    private final Rect crop;
    private final long frameMillis;
    private VideoWriter writer;
    private ProgressIndicator.ProgressListener progressListener;
    private long durationLimit;
    private long startUs;
    private long startUptime;
    private long duration;
    private boolean running;
    private boolean ready;

    /** A source of width x height frames, cropped to cropW x cropH in the middle. */
    public VideoSource(int width, int height, int cropW, int cropH, int fps) {
        this.width = width;
        this.height = height;
        cropW = Math.min(cropW, width);
        cropH = Math.min(cropH, height);
        int left = (width - cropW) / 2;
        int top = (height - cropH) / 2;
        crop = new Rect(left, top, left + cropW, top + cropH);
        frameMillis = 1000L / Math.max(1, fps);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            long elapsed = SystemClock.uptimeMillis() - startUptime;
            if (durationLimit > 0 && elapsed >= durationLimit) {
                if (progressListener != null) progressListener.onLimitReached();
                return;
            }
            if (writer != null) writer.writeFrame(startUs + elapsed * 1000);
            if (progressListener != null) progressListener.onProgress(elapsed);
            handler.postDelayed(this, frameMillis);
        }
    };

    /** Frames are available once the camera preview runs. */
    public void setReady(boolean ready) {
        this.ready = ready;
        if (!ready) stop();
    }

    public boolean isReady() {
        return ready;
    }

    public void start(long startTimeUs) {
        startUs = startTimeUs;
        startUptime = SystemClock.uptimeMillis();
        duration = 0;
        running = true;
        handler.post(tick);
    }

    public void stop() {
        if (!running) return;
        running = false;
        handler.removeCallbacks(tick);
        duration = SystemClock.uptimeMillis() - startUptime;
        if (durationLimit > 0 && duration > durationLimit) duration = durationLimit;
    }

    public long getDuration() {
        return duration;
    }

    public VideoWriter getVideoWriter() {
        return writer;
    }

    public void setVideoWriter(VideoWriter writer) {
        this.writer = writer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rect getDataCrop() {
        return crop;
    }

    public void setDurationLimit(long durationLimitMillis) {
        this.durationLimit = durationLimitMillis;
    }

    public void setProgressListener(ProgressIndicator.ProgressListener listener) {
        this.progressListener = listener;
    }
}
