/*
 * Turns a picture file into a smaller JPEG in the cache folder. compress first decodes only the
 * bounds to pick a power-of-two sample size, then decodes at that size. scaleAndRotate then brings
 * the longest side down to MAX_SIDE and applies the EXIF turn found by readRotation. The JPEG is
 * re-encoded at falling quality until it fits the KB limit and is then written out. On a decode or
 * write failure the caller gets the source file back, and saveBitmap is a separate plain write at
 * quality 90.
 */
package imagelib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.example.wls.demo.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture down and compresses it to a JPEG file no larger than the given size in KB
 * (as far as quality allows), for upload.
 */
public class ImageCompressor {

    /** Longest side of a compressed picture, in pixels. */
    private static final int MAX_SIDE = 1280;
    /**
     * Floor of the quality loop in compress; stepping down by 10 from 90, it is reached after
     * eight re-encodings.
     */
    private static final int MIN_QUALITY = 10;

    /**
     * Compresses the picture at path to at most maxKb kilobytes and returns the new file, which
     * lies in the app's cache folder. A picture that cannot be decoded is returned as it is.
     */
    public static File compress(String path, int maxKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample only while the halved side still reaches MAX_SIDE, so the decoded
        // picture stays at or above it: a 4000 px side gives 2 (2000 px), since 4000 / 4 = 1000 is
        // below 1280. If the bounds could not be read, the side is not positive and the sample
        // stays 1.
        while (longest / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return new File(path);
        }
        // The bitmap may be a different object after this call; the old one is recycled inside
        // scaleAndRotate when it is replaced.
        bitmap = scaleAndRotate(bitmap, readRotation(path));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Size is compared in whole KB by integer division, so 1500 bytes counts as 1 KB. The loop
        // ends when that fits maxKb or when quality reaches MIN_QUALITY, so the result can still
        // be larger than maxKb.
        while (out.size() / 1024 > maxKb && quality > MIN_QUALITY) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        File dir = new File(AppContext.getInstance().getCacheDir(), "compressed");
        dir.mkdirs();
        // The name is the current millis, an underscore and the source name with its last
        // extension cut off, e.g. "a.b.png" becomes "<millis>_a.b.jpg", so repeated compressions
        // of one file get different names unless they fall in the same millisecond.
        File file = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName()
                .replaceAll("\\.[^.]*$", "") + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write hands back the original file, just as an undecodable picture does.
            return new File(path);
        } finally {
            close(fos);
        }
        return file;
    }

    public static File compressImage(String path, int maxKb) {
        return compress(path, maxKb);
    }

    /**
     * Writes bitmap as dir/name.jpg.
     */
    public static void saveBitmap(Bitmap bitmap, String name, File dir) {
        if (bitmap == null) {
            return;
        }
        dir.mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(dir, name + ".jpg"));
            // The file is always named with .jpg and written as JPEG at quality 90, whatever name
            // is passed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }
    }

    private static Bitmap scaleAndRotate(Bitmap bitmap, int degrees) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 2000 px side gives 1280 / 2000 = 0.64; a side at or below 1280 keeps scale 1.
        float scale = longest > MAX_SIDE ? MAX_SIDE / (float) longest : 1f;
        if (scale == 1f && degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself when nothing changes, and recycling it then
        // would hand the caller a recycled bitmap.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain turns map to degrees; mirrored orientations, a missing tag and
            // read errors all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static void close(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
    }
}
