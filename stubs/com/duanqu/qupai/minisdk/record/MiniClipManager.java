// Stand-in for the recording SDK's MiniClipManager (qupai mini SDK): the list of recorded parts
// (clip files and their durations) of one recording, and the joining of the parts, in order, into
// the output file, with a cover picture written beside it.
package com.duanqu.qupai.minisdk.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MiniClipManager {

    public static class Clip {
        private final String path;
        private long duration;

        Clip(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    private final File dir;
    private final List<Clip> clips = new ArrayList<>();
    private String thumbnailPath;
    private int width;
    private int height;
    private int sequence;

    public MiniClipManager(Context context) {
        dir = new File(context.getCacheDir(), "teltaro_clips");
    }

    /** 0 when the clip folder exists or was made, -1 otherwise. */
    public int checkPath() {
        return dir.isDirectory() || dir.mkdirs() ? 0 : -1;
    }

    public void clipClear() {
        for (Clip clip : clips) new File(clip.path).delete();
        clips.clear();
    }

    public void setThumbnailPath(String path) {
        thumbnailPath = path;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A new clip with a path of its own; it joins the list through pushClip. */
    public Clip getClip() {
        return new Clip(new File(dir, "clip_" + System.currentTimeMillis() + "_" + (sequence++) + ".mov").getPath());
    }

    public void pushClip(Clip clip) {
        clips.add(clip);
    }

    /** Removes the part at index (0 = first) and its file; -1 when there is no such part. */
    public int deletePart(int index) {
        if (index < 0 || index >= clips.size()) return -1;
        new File(clips.remove(index).path).delete();
        return 0;
    }

    /** Sum of the durations of the closed parts, in milliseconds. */
    public long getCountTime() {
        long total = 0;
        for (Clip clip : clips) total += clip.duration;
        return total;
    }

    public int getClipCount() {
        return clips.size();
    }

    /** Closes the newest part with its recorded duration. */
    public void stopCurClip(long duration) {
        if (!clips.isEmpty()) clips.get(clips.size() - 1).duration = duration;
    }

    /** Writes the parts one after another into output; 0 on success, -1 on failure. */
    public int joinMp4(String output) {
        if (clips.isEmpty() || output == null) return -1;
        File out = new File(output);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        byte[] buffer = new byte[8192];
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                for (Clip clip : clips) {
                    InputStream in = new FileInputStream(clip.path);
                    try {
                        int n;
                        while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
                    } finally {
                        in.close();
                    }
                }
            } finally {
                os.close();
            }
            if (thumbnailPath != null) writeThumbnail(new File(thumbnailPath));
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    private void writeThumbnail(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        OutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
            bitmap.recycle();
        }
    }
}
