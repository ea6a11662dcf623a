// Stand-in for the recording SDK's VideoWriter (qupai recorder): takes the encoder settings and the
// frames of a video source and adds them to its RecorderTask.
package com.duanqu.qupai.recorder;

public class VideoWriter {
    private final RecorderTask task;
    private boolean ended;

    public VideoWriter(RecorderTask task) {
        this.task = task;
        task.addWriter();
    }

    public void miniConfigure(int srcW, int srcH, int cropLeft, int cropTop, int outW, int outH,
                              int reserved, int orientation, int cropMode, int colorRange,
                              int quality, int bps, int bitrateMode) {
        task.write("VCONF " + outW + "x" + outH + " src " + srcW + "x" + srcH + " crop " + cropLeft + ","
                + cropTop + " rot " + orientation + " range " + colorRange + " bps " + bps);
    }

    public void writeFrame(long ptsUs) {
        if (!ended) task.write("V " + ptsUs);
    }

    public void writeEOS() {
        if (ended) return;
        ended = true;
        task.writerEnded();
    }
}
