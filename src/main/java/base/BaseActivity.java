package base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * Base of the app's screens. onCreate sets the layout named by getViewResid(), then runs init()
 * (find views, wire listeners) and DownLoadData() (first requests). Unless isSupportSwipeBack()
 * says no, a swipe from the left edge to the right closes the screen. Layout controls call the
 * subclass's public btnClick(View) through android:onClick.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** A spare Intent that subclasses fill with setClass and extras to start other screens. */
    protected Intent intent = new Intent();

    /** The screen's width in pixels. */
    protected int screenWidth;

    /** Where a swipe-back gesture started, or -1 when the touch did not start at the left edge. */
    private float swipeStartX = -1;
    private float swipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        setContentView(getViewResid());
        init();
        DownLoadData();
    }

    /**
     * The layout resource of this screen.
     */
    protected abstract int getViewResid();

    /**
     * Finds the views and sets up the screen; runs right after the layout is set.
     */
    protected void init() {
    }

    /**
     * Starts the screen's first requests; runs after init().
     */
    protected void DownLoadData() {
    }

    /**
     * Whether a swipe from the left edge closes this screen; true unless a subclass says no.
     */
    protected boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSupportSwipeBack()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    swipeStartX = ev.getX() < screenWidth / 20f ? ev.getX() : -1;
                    swipeStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipeStartX >= 0) {
                        float dx = ev.getX() - swipeStartX;
                        float dy = Math.abs(ev.getY() - swipeStartY);
                        swipeStartX = -1;
                        if (dx > screenWidth / 3f && dy < dx / 2) {
                            finish();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeStartX = -1;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
