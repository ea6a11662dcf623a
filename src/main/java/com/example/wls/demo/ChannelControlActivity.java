/*
 * Hosts two swipeable pages for managing a channel, an article page and a member page, under a
 * pair of radio-button tabs with a sliding indicator image. Tab clicks and page swipes keep each
 * other in step: onCheckedChanged moves the pager, and the page listener added in DownLoadData
 * checks the matching tab. Both paths reposition the indicator through moveIndicator. The channel
 * id from the intent is kept in channelId, and the running activity is exposed through the static
 * instance field until onDestroy clears it. The right title button opens ChannelEditActivity, and
 * its toChange flag is passed back to this activity's caller under result code 203.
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

import fragment.ChannelControlArticleFragment;
import fragment.ChannelControlMemberFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelControlActivity extends BaseActivity
                     implements RadioGroup.OnCheckedChangeListener{

    /**
     * Page list shared with the adapter: index 0 is the article page and index 1 the member page,
     * matching radio1 and radio2.
     */
    public ArrayList<Fragment> fragments;
    private RadioGroup tabGroup;
    private RadioButton articleTab, memberTab;
    private ImageView indicator;
    private ViewPager viewPager;
    /**
     * Left margin computed by the most recent moveIndicator call.
     */
    private int indicatorOffset;
    /**
     * Decoded again on every moveIndicator call; onDestroy recycles the one held at that time.
     */
    private Bitmap indicatorBitmap;
    /**
     * Read from the intent in init; it is null when the caller sent no channelId.
     */
    public String channelId = "";

    /**
     * Points at the latest instance that ran init; onDestroy sets it back to null.
     */
    public static ChannelControlActivity instance = null;

    @Override
    protected int getViewResid() {
        return R.layout.activity_channel_control;
    }

    @Override
    protected void init() {
        super.init();
        instance = this;
        channelId = getIntent().getStringExtra("channelId");
        fragments = new ArrayList<>();
        fragments.add(new ChannelControlArticleFragment());
        fragments.add(new ChannelControlMemberFragment());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ChannelPagerAdapter(getSupportFragmentManager(), fragments));

        tabGroup = (RadioGroup) findViewById(R.id.group);
        articleTab = (RadioButton) findViewById(R.id.radio1);
        memberTab = (RadioButton) findViewById(R.id.radio2);
        tabGroup.setOnCheckedChangeListener(this);
        indicator = (ImageView) findViewById(R.id.indicator);
        // Runs after init has returned, placing the indicator under the first tab.
        indicator.post(new Runnable() {
            @Override
            public void run() {
                moveIndicator(0);
            }
        });

        ((TextView) findViewById(R.id.title_view)).setText(R.string.channel_control);
        ((TextView) findViewById(R.id.bt_right_tv)).setText("编辑");
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    public void btnClick(View v){
        switch (v.getId()){
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // Request code 203 matches the check in onActivityResult. The description and logo
                // are forwarded unchanged from this activity's own intent.
                startActivityForResult(new Intent(this, ChannelEditActivity.class)
                        .putExtra("channelId", channelId)
                        .putExtra("channelDesc", getIntent().getStringExtra("channelDesc"))
                        .putExtra("channelLogo", getIntent().getStringExtra("channelLogo")), 203);
                break;

        }
    }
    @Override
    protected void DownLoadData() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        moveIndicator(0);
                        // If the tab was not already checked, setChecked makes the RadioGroup call
                        // onCheckedChanged, which repeats the indicator move and page selection
                        // for the same index.
                        articleTab.setChecked(true);
                        memberTab.setChecked(false);
                        break;
                    case 1:
                        moveIndicator(1);
                        memberTab.setChecked(true);
                        articleTab.setChecked(false);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Ids other than the two tabs are ignored.
        switch (checkedId){
            case R.id.radio1:
                moveIndicator(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.radio2:
                moveIndicator(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }
    /**
     * Centers the indicator under tab tabIndex, each tab taking half the screen. For example, with
     * screenWidth 1080 and an indicator 100 wide, tab 1 gives a left margin of 540 + 220 = 760.
     */
    private void moveIndicator(int tabIndex){
        int tabWidth = screenWidth/2;// 单个水平线条宽度

        indicatorBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.indicator);
        int indicatorWidth = indicatorBitmap.getWidth();

        indicatorOffset = tabWidth * tabIndex + (tabWidth - indicatorWidth)/2;

        // New WRAP_CONTENT params replace any previous ones, so the left margin alone sets the
        // indicator's position.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(indicatorOffset, 0, 0, 0);
        indicator.setLayoutParams(params);
    }

    /**
     * Serves pages straight from the supplied list, so the list order is the page order.
     */
    public class ChannelPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        public ChannelPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // A null or empty list gives null here and a count of 0.
            if (fragments == null || fragments.size() ==0){
                return null;
            }else{
                return fragments.get(position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return fragments==null ? 0 : fragments.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the edit screen's toChange flag, or false when it is absent, to this activity's
        // caller under result code 203. The edit screen's own resultCode plays no part.
        if (data != null&&203 == requestCode) {
            setResult(203, new Intent().putExtra("toChange",data.getBooleanExtra("toChange", false)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field stops other classes from reaching a destroyed activity through it.
        instance = null;
        if (indicatorBitmap != null){
            // Frees the pixel memory of the most recently decoded indicator bitmap.
            indicatorBitmap.recycle();
        }
    }
}
