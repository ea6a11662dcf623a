// Stand-in for the video player library's GSYVideoPlayer: a player view (a FrameLayout) that keeps
// its video address, title, list tag and position, and its play state. A tap on the start button
// prepares and plays it (it becomes GSYVideoManager's playing player, and the others stop); a tap
// while playing pauses, another resumes. No frames are decoded: this is a renderer stand-in.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

public class GSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    static final String CACHE_DIR = "video-cache";

    /** Told of every change of the play state (the CURRENT_STATE_ values). */
    public interface VideoPlayStateCallBack {
        void onPlayState(int currentState);
    }

    protected String url = "";
    protected String title = "";
    protected boolean cacheWithPlay;
    protected File cachePath;
    protected int currentState = CURRENT_STATE_NORMAL;
    protected String playTag = "";
    protected int playPosition = -1;
    protected VideoPlayStateCallBack stateCallBack;
    protected final ImageView startButton;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick();
            }
        });
    }

    /** Sets the video; false when there is no address. The player goes back to its normal state. */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        if (url == null || url.length() == 0) return false;
        if (GSYVideoManager.instance().getCurrent() == this) release();
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.cachePath = cachePath;
        this.title = title;
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    protected void onStartClick() {
        if (url.length() == 0) return;
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
                setState(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                setState(CURRENT_STATE_PLAYING);
                break;
            default:
                GSYVideoManager.instance().setCurrent(this);
                setState(CURRENT_STATE_PREPAREING);
                onPrepared();
                setState(CURRENT_STATE_PLAYING);
        }
    }

    protected void onPrepared() {
    }

    protected void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (stateCallBack != null) stateCallBack.onPlayState(state);
    }

    public int getCurrentState() {
        return currentState;
    }

    /** Stops playing and leaves GSYVideoManager. */
    void release() {
        GSYVideoManager.instance().clearCurrent(this);
        if (currentState != CURRENT_STATE_NORMAL) setState(CURRENT_STATE_NORMAL);
    }

    public void setVideoplayStateCallBack(VideoPlayStateCallBack callBack) {
        this.stateCallBack = callBack;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    /** Stops the playing video, whichever player plays it. */
    public static void releaseAllVideos() {
        GSYVideoPlayer current = GSYVideoManager.instance().getCurrent();
        if (current != null) current.release();
    }
}
