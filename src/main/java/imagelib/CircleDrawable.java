/*
 * Draws a bitmap clipped to a circle: a clamped BitmapShader on an anti-aliased paint fills a
 * circle centred in the drawable. When the bounds change, onBoundsChange rescales the shader and
 * recomputes the radius, so draw only reads the cached radius and the shared paint. Alpha and
 * colour filter go straight to that paint.
 */
package imagelib;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {
    public static final String NAME = "CircleDrawable";
    protected final BitmapShader shader;
    protected final int borderWidth;
    protected final Paint paint;
    protected float radius;
    protected Bitmap bitmap;

    public CircleDrawable(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public CircleDrawable(Bitmap bitmap, int borderWidth) {
        this.borderWidth = borderWidth;
        this.bitmap = bitmap;
        // CLAMP repeats the bitmap's edge pixels wherever the scaled image does not reach.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
        updateRadius();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The centre is half the bounds' width and height, measured from the canvas origin rather
        // than from the bounds' left and top.
        canvas.drawCircle(bounds.width() / 2.0f, bounds.height() / 2.0f, radius, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /**
     * Scales uniformly by the larger of the width and height ratios so the bitmap covers the
     * bounds, with no translation, so any excess spills past the right or bottom edge. Example:
     * 200x100 bounds over a 100x100 bitmap give ratios 2 and 1, so the scale is 2 and the bitmap
     * covers 200x200.
     */
    public void updateShaderMatrix() {
        Rect bounds = getBounds();
        if (bounds == null) {
            return;
        }
        Matrix shaderMatrix = new Matrix();
        float scale;
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float obj_ratio = bounds.width() * 1f / bitmapWidth;
        float bmp_ratio = bounds.height() * 1f / bitmapHeight;
        if (obj_ratio > bmp_ratio) {
            scale = obj_ratio;
        } else {
            scale = bmp_ratio;
        }
        shaderMatrix.postScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * The radius is half the shorter side minus the border, e.g. 200x100 bounds with borderWidth 4
     * give 50 - 4 = 46.
     */
    public void updateRadius() {
        Rect bounds = getBounds();
        if (bounds.width() < bounds.height()) {
            radius = bounds.width() / 2f - borderWidth;
        } else {
            radius = bounds.height() / 2f - borderWidth;
        }
    }

}
