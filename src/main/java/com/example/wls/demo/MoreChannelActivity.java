/*
 * Shows two channel fragments in a ViewPager, with a two-button RadioGroup above it and an image
 * indicator that slides under the chosen tab. Checking a button moves the indicator and turns the
 * pager. Swiping the pager does the reverse, moving the indicator and checking the matching
 * button, but only once DownLoadData has attached its page listener. Both paths end in
 * moveIndicator with the same 0 or 1 index. The area_city view opens CityActivity, and the
 * returned city updates the stored location id, the city label and, through its static instance,
 * the right-hand fragment.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import base.BaseActivity;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;

import fragment.ChannelMoreLeftFragment;
import fragment.ChannelMoreRightFragment;

import java.util.ArrayList;
import java.util.List;

public class MoreChannelActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Holds the bitmap last decoded by moveIndicator; onDestroy recycles it, and it stays null if
     * moveIndicator never ran.
     */
    private Bitmap indicatorBitmap;
    /**
     * Left margin in pixels last applied to the indicator.
     */
    private int indicatorOffset;
    private ImageView indicator;
    /**
     * Page list with index 0 on the left and 1 on the right; the adapter holds this same list, so
     * page indices match the tab indices that moveIndicator uses.
     */
    public ArrayList<Fragment> fragments;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton leftButton, rightButton;

    @Override
    protected int getViewResid() {
        return R.layout.more_channel_layout;
    }

    @Override
    protected void init() {
        fragments = new ArrayList<>();
        fragments.add(new ChannelMoreLeftFragment());
        fragments.add(new ChannelMoreRightFragment());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ChannelPagerAdapter(getSupportFragmentManager(), fragments));
        leftButton = (RadioButton) findViewById(R.id.left_bt);
        rightButton = (RadioButton) findViewById(R.id.right_bt);
        radioGroup = (RadioGroup) findViewById(R.id.group);
        // Whenever a button becomes checked, this activity's onCheckedChanged turns the pager to
        // match.
        radioGroup.setOnCheckedChangeListener(this);

        indicator = (ImageView) findViewById(R.id.indicator);
        // Posted rather than called directly, so the first placement runs on a later turn of the
        // UI thread after init returns; it puts the indicator under the left tab.
        indicator.post(new Runnable() {
            @Override
            public void run() {
                moveIndicator(0);
            }
        });

        ((TextView) findViewById(R.id.title_view)).setText(R.string.more_channel);
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
    }

    /**
     * Dispatches on the clicked view's id; any other id does nothing.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.area_city:
                startActivityForResult(new Intent(this, CityActivity.class), CITY_REQUEST_CODE);
                break;
        }
    }

    private static final int CITY_REQUEST_CODE = 1;

    /**
     * A city picked in CityActivity (result code 2, "id" and "name") becomes the area of the hot
     * list, which reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CITY_REQUEST_CODE && resultCode == 2 && data != null) {
            LoggerInterceptorPreference.getInstance().setCurrentLocationId(data.getStringExtra("id"));
            ((TextView) findViewById(R.id.area_city)).setText(data.getStringExtra("name"));
            if (ChannelMoreRightFragment.instance != null) ChannelMoreRightFragment.instance.onRefresh();
        }
    }

    @Override
    protected void DownLoadData() {
        super.DownLoadData();
        // Attached here rather than in init, so page swipes update the tabs only after
        // DownLoadData has run. Only onPageSelected acts, and positions other than 0 and 1 are
        // ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        moveIndicator(0);
                        // Checking a button also fires onCheckedChanged, which asks the pager for
                        // the page it already shows.
                        leftButton.setChecked(true);
                        rightButton.setChecked(false);
                        break;
                    case 1:
                        moveIndicator(1);
                        rightButton.setChecked(true);
                        leftButton.setChecked(false);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Serves the activity's fragment list by position; getCount is 0 for a null list, and getItem
     * returns null for a null or empty list.
     */
    public class ChannelPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public ChannelPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return null == fragments || fragments.size() == 0 ? null : fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return null == fragments ? 0 : fragments.size();
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two tab ids act; any other checked id is ignored.
        switch (checkedId) {
            case R.id.left_bt:
                moveIndicator(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.right_bt:
                moveIndicator(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * tabIndex is 0 or 1; the indicator is centred within that tab's half of the
     * screen.
     */
    private void moveIndicator(int tabIndex) {
        // Decodes the indicator drawable on every call and keeps the latest one in the field for
        // onDestroy to recycle.
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator);
        // The integer divisions truncate, so with an odd screenWidth such as 1081 each half counts
        // as 540. If bmpW is wider than half the screen, the offset for tab 0 goes negative.
        int bmpW = indicatorBitmap.getWidth();
        // Example: screenWidth 1080, bmpW 100, tabIndex 1 gives 540 + (540 - 100) / 2 = 760.
        indicatorOffset = screenWidth / 2 * tabIndex + (screenWidth / 2 - bmpW) / 2;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the left margin positions the indicator; a fresh wrap-content LayoutParams replaces
        // whatever parameters the view had before.
        params.setMargins(indicatorOffset, 0, 0, 0);
        indicator.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != indicatorBitmap) {
            indicatorBitmap.recycle();
        }
    }
}
