package imagelib;

/**
 * Receives the drags and flings a {@link TouchGestureDetector} finds.
 */
public interface GestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);
}
