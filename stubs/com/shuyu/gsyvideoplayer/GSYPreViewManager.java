// Stand-in for the video player library's GSYPreViewManager (GSYVideoPlayer): the seek-preview
// player. The stand-in players open no preview, so there is nothing to release.
package com.shuyu.gsyvideoplayer;

public class GSYPreViewManager {
    private static GSYPreViewManager instance;

    public static synchronized GSYPreViewManager instance() {
        if (instance == null) instance = new GSYPreViewManager();
        return instance;
    }

    public void releaseMediaPlayer() {
    }
}
