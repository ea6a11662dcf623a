/*
 * Shows one picture of the pager. newInstance stores the URL in the arguments and onCreate reads
 * it back. onCreateView builds the view and hooks an ImageViewAttacher to the image, and
 * onActivityCreated starts the Glide load into that image. The load uses the progress bar and the
 * attacher, so it relies on onCreateView having run first. On both success and failure the spinner
 * is hidden and the attacher is refitted to the new drawable.
 */
package imagelib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bds.gzs.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * One zoomable picture of a pager, loaded from its URL.
 */
public class ImageDetailFragment extends Fragment {
    private static final String ARG_URL = "url";

    private String url;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ImageViewAttacher attacher;

    public static ImageDetailFragment newInstance(String url) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL is null when the fragment has no arguments, e.g. when it is made by the plain
        // constructor instead of newInstance.
        url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        imageView = (ImageView) view.findViewById(R.id.image);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        attacher = new ImageViewAttacher(imageView);
        // In the full-screen pager a tap on the picture closes it.
        attacher.setOnPhotoTapListener(new ImageViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View v, float x, float y) {
                // Under any other host the tap does nothing.
                if (getActivity() instanceof ImagePagerActivity) {
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        // dontAnimate shows the picture without a transition; error puts the pin background in
        // place when the load fails.
        Glide.with(this).load(url).dontAnimate().error(R.drawable.img_pinbg)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        progressBar.setVisibility(View.GONE);
                        // The drawable has just changed, so the attacher must recompute its fit;
                        // without this it keeps the matrix fitted to the old drawable.
                        attacher.update();
                    }

                    @Override
                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        // The error drawable is refitted the same way as a loaded picture.
                        attacher.update();
                    }
                });
    }
}
