package imagelib;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bds.gzs.app.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads a picture (an http URL or a local file path) into an ImageView with Glide, showing the
 * placeholder while it loads and when it fails. All the names below do the same load; they differ
 * only in placeholder and in whether the picture is cropped to fill the view.
 */
public class ImageLoader {

    private static void show(Context context, String url, ImageView imageView, int placeholder, boolean crop) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Nothing to load: clear any earlier load of a recycled view and show the placeholder,
            // or else leave the layout's own image.
            Glide.clear(imageView);
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            return;
        }
        // The application context keeps a load from failing on an activity that is finishing.
        DrawableRequestBuilder<String> request = Glide.with(context.getApplicationContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        if (placeholder != 0) {
            request = request.placeholder(placeholder).error(placeholder);
        }
        if (crop) {
            request = request.centerCrop();
        }
        request.into(imageView);
    }

    public static void display(Context context, String url, ImageView imageView) {
        show(context, url, imageView, 0, false);
    }

    public static void display(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, false);
    }

    public static void displayDetail(Context context, String url, ImageView imageView) {
        show(context, url, imageView, 0, false);
    }

    public static void displayThumb(Context context, String url, ImageView imageView) {
        show(context, url, imageView, 0, true);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        show(context, url, imageView, 0, true);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, true);
    }

    public static void displayImageWithDefault(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, true);
    }

    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, false);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        show(context, url, imageView, 0, true);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, true);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, true);
    }

    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, true);
    }

    public static void loadLocalImage(Context context, String path, ImageView imageView) {
        show(context, path, imageView, 0, false);
    }

    public static void loadLogo(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, true);
    }

    public static void loadAvatar(Context context, String url, ImageView imageView) {
        show(context, url, imageView, R.drawable.head_icon, true);
    }

    public static void loadAvatar(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, true);
    }

    public static void loadThumbnail(Context context, String url, ImageView imageView, int placeholder) {
        show(context, url, imageView, placeholder, true);
    }
}
