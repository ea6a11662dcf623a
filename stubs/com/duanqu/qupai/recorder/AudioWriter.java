// Stand-in for the recording SDK's AudioWriter (qupai recorder): takes the sample blocks of an audio
// capture, up to the duration limit, and adds them to its RecorderTask; counts the samples kept.
package com.duanqu.qupai.recorder;

public class AudioWriter {
    private final RecorderTask task;
    private long durationLimit;
    private int sampleRate = 44100;
    private long samples;
    private boolean ended;

    public AudioWriter(RecorderTask task, boolean enabled) {
        this.task = task;
        task.addWriter();
    }

    public void setDurationLimit(long durationLimitMillis) {
        this.durationLimit = durationLimitMillis;
    }

    public void configure(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        task.write("ACONF " + sampleRate + " " + channelCount);
    }

    public void writeSamples(long ptsUs, int count) {
        if (ended) return;
        if (durationLimit > 0 && (samples + count) * 1000L / sampleRate > durationLimit) return;
        samples += count;
        task.write("A " + ptsUs + " " + count);
    }

    public long getDurationMilli() {
        return samples * 1000L / sampleRate;
    }

    public void writeEOS() {
        if (ended) return;
        ended = true;
        task.writerEnded();
    }
}
