/*
 * Zooms and pans a picture in an ImageView through three matrices: baseMatrix fits the drawable
 * into the view, suppMatrix holds the user's zoom and pan, and drawMatrix is base followed by
 * supp. Each change goes through applyMatrix, which first corrects suppMatrix with checkBounds and
 * then sets the draw matrix on the view. onTouch feeds every event to the scale detector, to the
 * drag detector only while no pinch is in progress, and to the tap detector. Drags, pinches,
 * flings and animated zooms all work by changing suppMatrix. update refits baseMatrix and runs
 * again whenever the view's size changes.
 */
package imagelib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Makes an ImageView zoomable: pinch to scale, drag and fling to pan, double tap to cycle the
 * scales (through {@link DoubleTapZoomListener}), single taps reported to the tap listeners.
 * Call {@link #update()} after the drawable changes.
 */
public class ImageViewAttacher implements View.OnTouchListener, GestureListener,
        ScaleGestureDetector.OnScaleGestureListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Length of an animated zoom, in milliseconds.
     */
    private static final int ZOOM_DURATION = 200;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Reset to identity by update, so each new drawable starts unzoomed.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused by every call of getDrawMatrix instead of allocating a new matrix each frame.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array filled by getScale.
     */
    private final float[] matrixValues = new float[9];
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * These scales are relative to the fitted picture: 1 means fitted, 3 means three times that.
     */
    private float minimumScale = 1.0f;
    private float mediumScale = 1.75f;
    private float maximumScale = 3.0f;

    private final TouchGestureDetector dragDetector;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private FlingRunnable flingRunnable;
    /**
     * Last view size seen, compared in onGlobalLayout.
     */
    private int lastWidth, lastHeight;

    public interface OnPhotoTapListener {
        /**
         * x and y are the tap's place in the picture, from 0 to 1.
         */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public ImageViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        Context context = imageView.getContext();
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The matrix scale type is what makes setImageMatrix take effect on the view.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        dragDetector = new CupcakeGestureDetector(context);
        dragDetector.setGestureListener(this);
        scaleDetector = new ScaleGestureDetector(context, this);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        tapDetector.setOnDoubleTapListener(new DoubleTapZoomListener(this));
        // Fits whatever the view holds now; with no drawable or an unmeasured view, the base
        // matrix stays identity until a later update.
        update();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    /**
     * The user's zoom on top of the fitted picture (1 = fitted).
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // This is the length of the matrix's first column, which equals the scale even when a
        // rotation is present: a plain 2x zoom gives sqrt(4 + 0) = 2.
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (animate) {
            imageView.post(new AnimatedZoom(getScale(), scale, focalX, focalY));
        } else {
            // setScale replaces the whole supp matrix, so any pan is dropped; checkBounds in
            // applyMatrix then re-centres the picture or keeps the view covered.
            suppMatrix.setScale(scale, scale, focalX, focalY);
            applyMatrix();
        }
    }

    /**
     * Where the picture is drawn now, in the view's coordinates; null without a drawable.
     */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Fills and returns the shared displayRect, which the next call overwrites, so a caller
        // that needs it longer must copy it.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * Fits the current drawable into the view and drops the user's zoom.
     */
    public void update() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = imageView.getDrawable();
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        // Without a drawable or before layout, the base matrix stays identity; onGlobalLayout
        // calls update again once the view has a size.
        if (d != null && viewWidth > 0 && viewHeight > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio: a 2000 x 1000 picture in a 1000 x 1000 view is scaled
            // by 0.5 to 1000 x 500 and placed 250 from the top.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private float getViewWidth() {
        // Padding is excluded, so fitting and bounds checks use only the content area.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float getViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private void applyMatrix() {
        // Bounds are corrected before the matrix reaches the view, so a frame that breaks them is
        // not drawn.
        checkBounds();
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Centres the picture on an axis where it is smaller than the view, and keeps the view
     * covered on an axis where it is larger.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        float dx = 0, dy = 0;
        // Example in a 1000 px high view: a 500 px picture with top 100 gets dy = 250 - 100 = 150,
        // which centres it. A 1500 px picture with top 50 gets dy = -50, so no gap shows above it.
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        // The correction goes into suppMatrix, so it carries over into later drags and zooms.
        suppMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // Stops a parent such as a pager from taking the gesture until onDrag hands it
                    // back at an edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Putting a finger down stops a running fling.
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch can leave the scale below minimum (down to about half of it, see
                // onScale); on release it is animated back around the picture's centre.
                if (getScale() < minimumScale) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        v.post(new AnimatedZoom(getScale(), minimumScale, rect.centerX(), rect.centerY()));
                    }
                }
                break;
        }
        // The scale detector runs first, so isInProgress already reflects this event when the drag
        // detector is consulted.
        scaleDetector.onTouchEvent(ev);
        if (!scaleDetector.isInProgress()) {
            dragDetector.onTouchEvent(ev);
        }
        tapDetector.onTouchEvent(ev);
        // Consumes every event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Moves made during a pinch are left to onScale.
        if (scaleDetector.isInProgress()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        // At a horizontal edge the drag is left to the parent (a pager turns the page).
        RectF rect = getDisplayRect();
        ViewParent parent = imageView.getParent();
        if (parent != null && rect != null && !dragDetector.isScaling()) {
            // Example: when the left edge is at or right of the view's left side and the drag
            // moves right by at least 1 px, the parent may take over the gesture.
            boolean atLeft = rect.left >= 0 && dx >= 1f;
            boolean atRight = rect.right <= getViewWidth() && dx <= -1f;
            if (atLeft || atRight) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Each fling gets a new runnable, which cancelFling stops on the next finger down.
        flingRunnable = new FlingRunnable();
        flingRunnable.fling((int) velocityX, (int) velocityY);
        imageView.post(flingRunnable);
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // Rejects factors that would fill the matrix with NaN or infinity.
        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
            return false;
        }
        float scale = getScale();
        // Zooming in is allowed only below maximumScale, and zooming out only above half of
        // minimumScale. A single step can pass these limits, e.g. 2.9 times 1.1 gives 3.19.
        if ((scale < maximumScale || factor < 1f) && (scale > minimumScale / 2 || factor > 1f)) {
            suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            applyMatrix();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Accepting the start lets the detector report onScale for the rest of this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void onGlobalLayout() {
        // Only a real size change refits, because update also discards the user's zoom; layout
        // passes at the same size leave the zoom alone.
        if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            update();
        }
    }

    private class AnimatedZoom implements Runnable {
        private final float fromScale, toScale, focalX, focalY;
        /**
         * Set at construction, so time spent waiting in the queue counts toward ZOOM_DURATION.
         */
        private final long startTime = System.currentTimeMillis();

        AnimatedZoom(float fromScale, float toScale, float focalX, float focalY) {
            this.fromScale = fromScale;
            this.toScale = toScale;
            this.focalX = focalX;
            this.focalY = focalY;
        }

        @Override
        public void run() {
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
            float target = fromScale + interpolator.getInterpolation(t) * (toScale - fromScale);
            // Scale is applied as a ratio to the current one, e.g. a target of 2 on a current 1.5
            // posts 1.333. This way each frame lands on its target even if the scale changed in
            // between.
            float delta = target / getScale();
            suppMatrix.postScale(delta, delta, focalX, focalY);
            applyMatrix();
            // Stops after the frame where t reached 1, which is where the interpolation reaches
            // toScale.
            if (t < 1f) {
                imageView.postOnAnimation(this);
            }
        }
    }

    private class FlingRunnable implements Runnable {
        private final OverScroller scroller = new OverScroller(imageView.getContext());
        private int currentX, currentY;

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            float viewWidth = getViewWidth();
            float viewHeight = getViewHeight();
            // The scroller works in scroll offsets: the offset is how far the picture's left edge
            // lies left of the view, and maxX is the overflow. A picture no wider than the view
            // gets maxX 0.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
            currentX = startX;
            currentY = startY;
            // If the start already equals both maxima, the scroller is left untouched.
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY);
            }
        }

        void cancel() {
            // forceFinished makes the next run return without moving anything.
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // Offsets grow as the picture moves left, so the translation is the negative change:
            // going from 100 to 130 moves the picture by -30.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            applyMatrix();
            currentX = newX;
            currentY = newY;
            // Reposts every frame until the scroller finishes or is cancelled.
            imageView.postOnAnimation(this);
        }
    }
}
