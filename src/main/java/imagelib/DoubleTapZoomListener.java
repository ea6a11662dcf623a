/*
 * Handles single and double taps for an ImageViewAttacher. A confirmed single tap inside the
 * displayed image's rectangle goes to the photo-tap listener as fractions of that rectangle.
 * Otherwise the tap goes to the view-tap listener in view pixels. A double tap cycles the zoom
 * through medium, maximum and minimum scale, anchored at the tap point. With no attacher set, both
 * callbacks return false.
 */
package imagelib;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTapZoomListener implements GestureDetector.OnDoubleTapListener {
    private ImageViewAttacher attacher;

    public DoubleTapZoomListener(ImageViewAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(ImageViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // res stays false, so the method returns true only on the early return after a photo tap.
        boolean res = false;
        if (attacher != null) {
            ImageView imageView = attacher.getImageView();
            if (attacher.getOnPhotoTapListener() != null) {
                final RectF displayRect = attacher.getDisplayRect();
                if (null != displayRect) {
                    final float x = e.getX(), y = e.getY();
                    if (displayRect.contains(x, y)) {
                        // The tap becomes a 0..1 fraction of the displayed image, e.g. left 100
                        // and width 400 with x = 300 give 0.5.
                        float xResult = (x - displayRect.left)
                                        / displayRect.width();
                        float yResult = (y - displayRect.top)
                                        / displayRect.height();
                        attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                        return true;
                    }
                }
            }

            // Reached when there is no photo-tap listener, no display rect, or the tap falls
            // outside the image.
            if (attacher.getOnViewTapListener() != null) {
                attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
            }
        }

        return res;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        boolean handled = true;
        if (null == attacher) {
            return false;
        }
        // An ArrayIndexOutOfBoundsException from the scale calls is swallowed, and the double tap
        // still counts as handled.
        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Cycles the zoom: below medium goes to medium, from medium up to below maximum goes
            // to maximum, and anything else goes back to minimum. With scales 1, 1.75 and 3 and a
            // current scale of 2, the next scale is 3.
            if (scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }
        return handled;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Returns false so that the individual events inside a double tap are not consumed here.
        return false;
    }

}
