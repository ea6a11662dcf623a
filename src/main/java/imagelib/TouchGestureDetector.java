package imagelib;

import android.view.MotionEvent;

/**
 * A detector that turns touch events into drags and flings for a {@link GestureListener}.
 */
public interface TouchGestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setGestureListener(GestureListener listener);
}
