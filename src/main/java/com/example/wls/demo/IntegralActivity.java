/*
 * Shows the points screen: a two-tab ViewPager (daily tasks and exchange) kept in step with a
 * two-button RadioGroup and a sliding indicator image, plus the avatar, score and task counts. Tab
 * changes flow both ways. Checking a radio moves the pager through onCheckedChanged, and a swipe
 * reaches onPageSelected, registered in DownLoadData, which moves the indicator and checks the
 * matching radio. The static instance field exposes the live activity so other classes can update
 * the task texts or close it; onDestroy clears it. Intent extras "avatar", "isOpen" and
 * "currentId" supply the avatar, an open flag and the starting tab.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import base.BaseActivity;

import com.bds.gzs.app.R;

import fragment.DayTaskFragment;
import fragment.ExchangeFragment;

import imagelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import util.SettingsStore;

public class IntegralActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    public ArrayList<Fragment> fragmentList;
    private RadioButton radio1Button, radio2Button;
    private ImageView indicatorImage, headImage;
    private int indicatorOffset;
    private TextView taskNumText, taskAllText, integralNumText;
    /**
     * Null before init and after onDestroy, so callers must check it before use.
     */
    public static IntegralActivity instance = null;
    private String avatarUrl;
    /**
     * When present, it must be a numeric page index, since init passes it to Integer.parseInt and
     * a non-number throws NumberFormatException.
     */
    public String currentId = "";
    private Bitmap indicatorBitmap;
    public boolean isOpen = false;

    @Override
    protected int getViewResid() {
        return R.layout.activity_integral;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void init() {
        super.init();
        instance = this;
        fragmentList = new ArrayList<>();
        fragmentList.add(new DayTaskFragment());
        fragmentList.add(new ExchangeFragment());

        avatarUrl = getIntent().getStringExtra("avatar");
        isOpen = getIntent().getBooleanExtra("isOpen", false);
        currentId = getIntent().getStringExtra("currentId");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new IntegralPagerAdapter(getSupportFragmentManager(), fragmentList));
        radioGroup = (RadioGroup) findViewById(R.id.group);
        radio1Button = (RadioButton) findViewById(R.id.radio1);
        radio2Button = (RadioButton) findViewById(R.id.radio2);
        radioGroup.setOnCheckedChangeListener(this);
        indicatorImage = (ImageView) findViewById(R.id.indicator);
        // Posted so the first placement runs once the view is attached, with tab 0 as the default.
        indicatorImage.post(new Runnable() {
            @Override
            public void run() {
                moveIndicator(0);
            }
        });
        taskNumText = (TextView) findViewById(R.id.task_num);
        taskAllText = (TextView) findViewById(R.id.task_all_tv);
        headImage = (ImageView) findViewById(R.id.image_head);
        headImage.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.display(AppContext.getInstance(), avatarUrl, headImage, R.drawable.head_icon);
            }
        });
        integralNumText = (TextView) findViewById(R.id.id_integral_num);
        // The score comes from the person bean held by AppContext, so that bean must already be
        // loaded when this screen opens.
        integralNumText.setText(AppContext.getInstance().getPersonBeen().getScore_1());

        // Radio 2 is checked whatever the index is, so this path is built for currentId "1".
        // Checking it also fires onCheckedChanged, which moves the pager and indicator to tab 1
        // before the posted call runs.
        if (!TextUtils.isEmpty(currentId)) {
            viewPager.setCurrentItem(Integer.parseInt(currentId));
            radio2Button.setChecked(true);
            radio1Button.setChecked(false);
            indicatorImage.post(new Runnable() {
                @Override
                public void run() {
                    moveIndicator(Integer.parseInt(currentId));
                }
            });
        }
        ((TextView) findViewById(R.id.title_view)).setText(R.string.my_integral);
        ImageView rightImage = (ImageView) findViewById(R.id.bt_right_img);
        // The explanation icon is set only for logged-in users. Otherwise the view keeps whatever
        // the layout gives it.
        if (SettingsStore.getInstance().getIsLogin()) {
            rightImage.setImageResource(R.drawable.img_shouming);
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
                // Positions other than 0 and 1 are ignored, matching the two fragments in
                // fragmentList.
                switch (position) {
                    case 0:
                        moveIndicator(0);
                        radio1Button.setChecked(true);
                        radio2Button.setChecked(false);
                        break;
                    case 1:
                        moveIndicator(1);
                        radio2Button.setChecked(true);
                        radio1Button.setChecked(false);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Public so other classes can reach it through instance. Both counts are shown exactly as
     * passed, with no formatting.
     */
    public void setTaskText(String finishNum, String taskAllString) {
        taskNumText.setText(finishNum);
        taskAllText.setText(taskAllString);
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // Reuses AboutActivity, passing a titleName extra for the points explanation page.
                startActivity(new Intent(this, AboutActivity.class).putExtra("titleName", "积分说明"));
                break;
        }
    }

    public void close() {
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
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

    public class IntegralPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public IntegralPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a null or empty list. Otherwise an out-of-range position throws
            // from List.get.
            return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

    }

    /**
     * Centres the indicator under one half of the screen by setting its left margin. For
     * screenWidth 1080 and a 60-pixel bitmap, tab 0 gives (540 - 60) / 2 = 240 and tab 1 gives 240
     * + 540 = 780. The bitmap is decoded only to read its width.
     */
    private void moveIndicator(int tabIndex) {
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator);
        int bitmapWidth = indicatorBitmap.getWidth();
        indicatorOffset = (screenWidth / 2 - bitmapWidth) / 2 + (screenWidth / 2) * tabIndex;
        android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fresh LayoutParams replace the old ones each time, so the offset is absolute rather than
        // added to the previous one.
        linearParams.setMargins(indicatorOffset, 0, 0, 0);
        indicatorImage.setLayoutParams(linearParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so other classes no longer reach a destroyed activity through the static
        // field.
        instance = null;
        if (indicatorBitmap != null)
            indicatorBitmap.recycle();
    }
}
