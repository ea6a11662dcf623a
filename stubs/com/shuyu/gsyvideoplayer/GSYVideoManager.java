// Stand-in for the video player library's GSYVideoManager (GSYVideoPlayer): the one playing player
// of the app, its list tag and position, the mute flag, and pause/resume of the playing video.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import java.io.File;

public class GSYVideoManager {
    private static GSYVideoManager instance;
    private GSYVideoPlayer current;
    private String playTag = "";
    private int playPosition = -1;
    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) instance = new GSYVideoManager();
        return instance;
    }

    void setCurrent(GSYVideoPlayer player) {
        if (current != null && current != player) current.release();
        current = player;
        playTag = player.getPlayTag();
        playPosition = player.getPlayPosition();
    }

    void clearCurrent(GSYVideoPlayer player) {
        if (current != player) return;
        current = null;
        playTag = "";
        playPosition = -1;
    }

    GSYVideoPlayer getCurrent() {
        return current;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getPlayTag() {
        return playTag;
    }

    /** Pauses the playing video. */
    public static void onPause() {
        GSYVideoPlayer player = instance().current;
        if (player != null && player.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING)
            player.setState(GSYVideoPlayer.CURRENT_STATE_PAUSE);
    }

    /** Resumes the video paused by onPause. */
    public static void onResume() {
        GSYVideoPlayer player = instance().current;
        if (player != null && player.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PAUSE)
            player.setState(GSYVideoPlayer.CURRENT_STATE_PLAYING);
    }

    /** Deletes the players' default video cache folder. */
    public static void clearAllDefaultCache(Context context) {
        delete(new File(context.getCacheDir(), GSYVideoPlayer.CACHE_DIR));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
