// Stand-in for the recording SDK's RecorderTask (qupai recorder): the muxer of one clip. Its writers
// (video, audio, packets) add their records; when every writer has ended, the task writes the clip
// file and reports status 4 (finished) or -12 (write error) on the main looper.
package com.duanqu.qupai.recorder;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class RecorderTask {
    static final Charset ASCII = Charset.forName("US-ASCII");

    public interface OnFeedbackListener {
        void OnStatusChange(RecorderTask task, int status);

        void OnNetworkBandwidth(RecorderTask task, int bandwidth);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private OnFeedbackListener listener;
    private String path;
    private String format;
    private int openWriters;
    private boolean started;
    private boolean finished;
    private boolean disposed;

    public void setFeedbackListener(OnFeedbackListener listener) {
        this.listener = listener;
    }

    public void setOutPut(String path, String format) {
        this.path = path;
        this.format = format;
    }

    public void start(Object unused) {
        started = true;
        if (openWriters == 0) finish();
    }

    /** Ends the clip now, whether or not every writer has ended. */
    public void stop() {
        if (!finished) {
            openWriters = 0;
            finish();
        }
    }

    public void dispose() {
        disposed = true;
        data.reset();
    }

    synchronized void addWriter() {
        openWriters++;
    }

    synchronized void write(String record) {
        if (finished || disposed) return;
        byte[] b = (record + "\n").getBytes(ASCII);
        data.write(b, 0, b.length);
    }

    synchronized void writerEnded() {
        if (openWriters > 0) openWriters--;
        if (openWriters == 0 && started) finish();
    }

    private void finish() {
        if (finished) return;
        finished = true;
        int status = 4;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(("CLIP " + format + " " + file.getName() + "\n").getBytes(ASCII));
                data.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            status = -12;
        }
        final int s = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.OnStatusChange(RecorderTask.this, s);
            }
        });
    }
}
