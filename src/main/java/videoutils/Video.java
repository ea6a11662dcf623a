package videoutils;

/**
 * A video on the device: file path, title, duration (ms), size (bytes) and, once made, the path
 * of its thumbnail picture.
 */
public class Video {
    private String path;
    private String title;
    private long duration;
    private long size;
    private String videopng;

    public Video(String path, String title, long duration, long size) {
        this.path = path;
        this.title = title;
        this.duration = duration;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getVideopng() {
        return videopng;
    }

    public void setVideopng(String videopng) {
        this.videopng = videopng;
    }
}
