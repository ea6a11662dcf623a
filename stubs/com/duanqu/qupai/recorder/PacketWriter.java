// Stand-in for the recording SDK's PacketWriter (qupai recorder): takes encoded packets from a
// MediaCodec recorder and adds them to its RecorderTask.
package com.duanqu.qupai.recorder;

public class PacketWriter {
    private final RecorderTask task;
    private boolean ended;

    public PacketWriter(RecorderTask task) {
        this.task = task;
        task.addWriter();
    }

    public void writePacket(long ptsUs) {
        if (!ended) task.write("P " + ptsUs);
    }

    public void writeEOS() {
        if (ended) return;
        ended = true;
        task.writerEnded();
    }
}
