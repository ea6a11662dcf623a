// Stand-in for the video player library's StandardVideoAllCallBack (GSYVideoPlayer): what a player
// tells the app as it plays; here the three events the app listens to.
package com.shuyu.gsyvideoplayer.listener;

public interface StandardVideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
