/*
 * Turns single-pointer touch events into drag and fling callbacks on a GestureListener.
 * ACTION_DOWN obtains a VelocityTracker and records the start point. Moves are ignored until their
 * distance from that point reaches the system touch slop; after that, each move reports its delta
 * since the previous one. ACTION_UP computes the velocity and reports a fling when either axis
 * meets the minimum fling velocity, and both UP and CANCEL release the tracker. A listener must be
 * set before a drag begins, because onDrag and onFling are called on it without a null check.
 */
package imagelib;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class CupcakeGestureDetector implements TouchGestureDetector {

    private static final String TAG = "CupcakeGestureDetector";
    /**
     * Both thresholds come from ViewConfiguration, already scaled for the screen density.
     */
    final float minFlingVelocity;
    final float touchSlop;
    protected GestureListener listener;
    /**
     * Holds the down point until dragging starts, then the position of the last reported drag
     * step.
     */
    float lastX;
    float lastY;
    private VelocityTracker velocityTracker;
    /**
     * Cleared on each ACTION_DOWN; once set, it stays true for the rest of the gesture.
     */
    private boolean dragging;

    @Override
    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    public CupcakeGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Package-private hooks, so a subclass can read coordinates differently.
     */
    float getEventX(MotionEvent ev) {
        return ev.getX();
    }

    float getEventY(MotionEvent ev) {
        return ev.getY();
    }

    /**
     * Reports false because this detector handles only dragging, not pinch scaling.
     */
    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                    Log.i(TAG, "Velocity tracker is null");
                }
                lastX = getEventX(ev);
                lastY = getEventY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getEventX(ev);
                final float y = getEventY(ev);
                final float dx = x - lastX;
                final float dy = y - lastY;
                // lastX and lastY are not advanced before dragging starts, so the slop test
                // measures the total distance from the down point. With a slop of 8, moves of 5 px
                // and then 10 px to the right give 5 < 8 and then 10 >= 8, so the first drag
                // reports dx = 10.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                    // The tracker is fed only moves that belong to a drag, plus the down and up
                    // events.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (dragging && null != velocityTracker) {
                    lastX = getEventX(ev);
                    lastY = getEventY(ev);
                    velocityTracker.addMovement(ev);
                    // A unit of 1000 makes the velocities pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity();
                    final float vY = velocityTracker.getYVelocity();
                    // Only the faster axis must pass the threshold; a drag that ends slower than
                    // minFlingVelocity produces no fling.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        // The velocities are passed negated, so a rightward swipe at 1200 px/s
                        // reaches onFling as -1200.
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Always claims the event so that the caller keeps delivering the rest of the gesture.
        return true;
    }
}
