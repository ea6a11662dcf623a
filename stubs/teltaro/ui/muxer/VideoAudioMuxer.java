// Stand-in for the short-video SDK's VideoAudioMuxer: joins the recorded video (its audio is already
// in the recording stand-in's file) into one output file beside it, and hands the output back to the
// publishing screen through PushVideoActivity.setVideoPath (path and file URI), on the main looper.
package teltaro.ui.muxer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.wls.demo.PushVideoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoAudioMuxer {
    private static VideoAudioMuxer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized VideoAudioMuxer instance() {
        if (instance == null) instance = new VideoAudioMuxer();
        return instance;
    }

    public void startVideoAudioMuxer(Context context, String videoPath, String coverPath) {
        final File out;
        try {
            File in = new File(videoPath);
            String name = in.getName();
            int dot = name.lastIndexOf('.');
            out = new File(in.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_muxed.mp4");
            copy(in, out);
        } catch (IOException | RuntimeException e) {
            Log.e("VideoAudioMuxer", "mux failed for " + videoPath, e);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (PushVideoActivity.instance != null)
                    PushVideoActivity.instance.setVideoPath(out.getPath(), Uri.fromFile(out).toString());
            }
        });
    }

    private static void copy(File from, File to) throws IOException {
        byte[] buffer = new byte[8192];
        InputStream in = new FileInputStream(from);
        try {
            OutputStream os = new FileOutputStream(to);
            try {
                int n;
                while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
    }
}
