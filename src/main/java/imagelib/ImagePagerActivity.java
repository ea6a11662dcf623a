/*
 * Shows an array of picture URLs full-screen. start packs the URLs and the first index into the
 * intent, and onCreate reads them back and clamps the index. The array goes to an adapter that
 * makes one ImageDetailFragment per URL. A page listener keeps the indicator text, built from
 * index + 1 and the count, in step with the pager. The current page is saved across recreation, so
 * a rebuilt activity returns to it.
 */
package imagelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bds.gzs.app.R;

/**
 * Full-screen pager over pictures: swipe between them, pinch or double-tap to zoom, tap to close.
 */
public class ImagePagerActivity extends FragmentActivity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String STATE_POSITION = "STATE_POSITION";

    private HackyViewPager pager;
    private TextView indicator;

    public static void start(Context context, int position, String[] urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(EXTRA_IMAGE_URLS, urls);
        intent.putExtra(EXTRA_IMAGE_INDEX, position);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startImagePagerActivity(Activity activity, int position, String[] urls) {
        start(activity, position, urls);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // A missing array becomes empty, so the length reads below never meet null.
        final String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS) != null
                ? getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS) : new String[0];
        int position = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        if (savedInstanceState != null) {
            // After recreation, the saved page takes precedence over the intent's index.
            position = savedInstanceState.getInt(STATE_POSITION, position);
        }
        // Clamps to the valid range, e.g. index 7 with 5 URLs becomes 4. With an empty array the
        // upper bound is -1, and the max with 0 brings the index back to 0.
        position = Math.max(0, Math.min(position, urls.length - 1));

        pager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                showIndicator(index, urls.length);
            }
        });
        pager.setCurrentItem(position);
        // Sets the indicator for the first page directly instead of waiting for a page change.
        showIndicator(position, urls.length);
    }

    private void showIndicator(int index, int count) {
        // Page numbers shown to the user start at 1, while pager indexes start at 0.
        indicator.setText(getString(R.string.image_pager_indicator, index + 1, count));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    /**
     * The state adapter drops off-screen fragments and rebuilds them through newInstance, so a
     * fragment's only input is its URL argument.
     */
    private static class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final String[] urls;

        ImagePagerAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(urls[position]);
        }
    }
}
