// Stand-in for the recording SDK's AudioCapture (qupai media): the microphone. While started it
// hands a block of samples every 20 ms to its AudioWriter.
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.duanqu.qupai.recorder.AudioWriter;

public class AudioCapture {
    private static final long BLOCK_MILLIS = 20;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int sampleRate;
    private final int channelCount;
    private AudioWriter writer;
    private long startUs;
    private long startUptime;
    private boolean running;

    public AudioCapture(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (writer != null) writer.writeSamples(startUs + (SystemClock.uptimeMillis() - startUptime) * 1000,
                    (int) (sampleRate * BLOCK_MILLIS / 1000));
            handler.postDelayed(this, BLOCK_MILLIS);
        }
    };

    public void setStartTime(long startTimeUs) {
        startUs = startTimeUs;
    }

    public void start() {
        startUptime = SystemClock.uptimeMillis();
        running = true;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public AudioWriter getAudioWriter() {
        return writer;
    }

    public void setAudioWriter(AudioWriter writer) {
        this.writer = writer;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
