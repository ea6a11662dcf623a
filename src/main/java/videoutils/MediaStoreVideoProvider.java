/*
 * Queries the external MediaStore video table for each video's file path, title, duration and
 * size. Rows come sorted by date added, descending, and each becomes one Video in that order, so
 * the newest video is first. Every call runs a new query and returns a new list.
 */
package videoutils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's videos from MediaStore, newest first.
 */
public class MediaStoreVideoProvider {
    private final Context context;

    public MediaStoreVideoProvider(Context context) {
        this.context = context;
    }

    public List<Video> getVideos() {
        List<Video> videos = new ArrayList<>();
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            // A null cursor from the resolver gives an empty list rather than an error.
            if (cursor == null) {
                return videos;
            }
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is
                // absent; the finally block still closes the cursor on that path.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                videos.add(new Video(path, title, duration, size));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }
}
