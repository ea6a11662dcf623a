// Stand-in for the video player library's StandardGSYVideoPlayer: the player view with its title,
// back and fullscreen buttons and thumbnail, its behaviour settings, the app's event callback, and
// fullscreen: a copy of the player laid over the activity's content until backFromWindowFull.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    private static final String FULLSCREEN_TAG = "gsy_fullscreen_player";
    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final FrameLayout thumbContainer;
    private StandardVideoAllCallBack callBack;
    private StandardGSYVideoPlayer original;
    private StandardGSYVideoPlayer fullCopy;
    private boolean ifCurrentIsFullscreen;
    private boolean statusBarHidden;
    /**
     * In this stub these settings are only stored, and looping is only copied to the fullscreen
     * player; in GSYVideoPlayer setLooping(true) makes the video start again when it ends, which
     * nothing here does.
     */
    private boolean rotateViewAuto, lockLand, showFullAnimation, looping, needLockFull, thumbPlay;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbPlay) onStartClick();
            }
        });
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, java.io.File cachePath, String title) {
        boolean ok = super.setUp(url, cacheWithPlay, cachePath, title);
        if (ok) titleTextView.setText(title);
        return ok;
    }

    @Override
    protected void onPrepared() {
        if (callBack != null) callBack.onPrepared(url, title);
    }

    /** A fullscreen copy plays and pauses the player it was opened from. */
    @Override
    protected void onStartClick() {
        if (original != null) original.onStartClick();
        else super.onStartClick();
    }

    @Override
    protected void setState(int state) {
        super.setState(state);
        thumbContainer.setVisibility(state == CURRENT_STATE_NORMAL ? VISIBLE : INVISIBLE);
        if (fullCopy != null) fullCopy.showState(state);
    }

    private void showState(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        thumbContainer.setVisibility(state == CURRENT_STATE_NORMAL ? VISIBLE : INVISIBLE);
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public void setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    /** True for a fullscreen player, and for a player while its fullscreen copy is open. */
    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen || fullCopy != null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Lays a fullscreen copy of this player, with its video, state and settings, over the
     * activity's content; with statusBar the status bar is hidden meanwhile.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The actionBar argument is ignored in this stub, so the action bar stays shown; in
        // GSYVideoPlayer passing true hides the action bar while the fullscreen player is open.
        Activity activity = activityOf(context);
        if (activity == null) return null;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content.findViewWithTag(FULLSCREEN_TAG) != null) return null;
        StandardGSYVideoPlayer full = new StandardGSYVideoPlayer(activity);
        full.setTag(FULLSCREEN_TAG);
        full.original = this;
        full.ifCurrentIsFullscreen = true;
        full.url = url;
        full.title = title;
        full.titleTextView.setText(title);
        full.playTag = playTag;
        full.playPosition = playPosition;
        full.callBack = callBack;
        full.thumbPlay = thumbPlay;
        full.looping = looping;
        full.showState(currentState);
        fullCopy = full;
        full.fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backFromWindowFull(v.getContext());
            }
        });
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            full.statusBarHidden = true;
        }
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (callBack != null) callBack.onEnterFullscreen(url, title);
        return full;
    }

    /** Closes the fullscreen player of the activity, if one is open; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = activityOf(context);
        if (activity == null) return false;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View view = content.findViewWithTag(FULLSCREEN_TAG);
        if (!(view instanceof StandardGSYVideoPlayer)) return false;
        StandardGSYVideoPlayer full = (StandardGSYVideoPlayer) view;
        content.removeView(full);
        if (full.original != null) full.original.fullCopy = null;
        if (full.statusBarHidden) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (full.callBack != null) full.callBack.onQuitFullscreen(full.url, full.title);
        return true;
    }
}
