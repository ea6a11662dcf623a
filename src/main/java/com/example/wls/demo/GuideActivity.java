/*
 * Shows a three-page introduction pager while asking the Baidu location SDK for a position fix.
 * onCreate first writes 0,0 into SettingsStore and then starts location. CityLocationListener
 * later overwrites those coordinates and stores the city name with 市 removed. The close button
 * exists only on the third page. Tapping it records the guide flag in shared preferences, opens
 * MainActivity and finishes. onDestroy stops the location client if one was created.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.update.PermissionChecker;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bds.gzs.app.R;
import com.hyphenate.easeui.ui.StatusBarCompat;

import java.util.ArrayList;

import util.SettingsStore;

/**
 * 引导页
 */
public class GuideActivity extends AppCompatActivity {
    private static final String PREF_FILE_NAME = "my_pref_bds"; //保存到xml中的文件名
    private static final String GUIDE_SHOWN_KEY = "guide_activity";//保存第一次进入程序的标志
    /**
     * Stays null when the permission check fails, which is why onDestroy null-checks it.
     */
    public LocationClient locationClient = null;
    public BDLocationListener locationListener = new CityLocationListener();
    /**
     * The view pager.
     */
    public ViewPager viewPager;
    /**
     * The guide views.
     */
    public ArrayList<View> guideViews;
    /**
     * 记录经纬度
     */
    private double longitude = 0.0;
    private double latitude = 0;
    /**
     * The close click listener.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        // The flag is saved before leaving. Finishing removes the guide from the back stack, so
        // Back from MainActivity does not return here.
        public void onClick(View v) {
            saveGuideShown();
            Intent intent = new Intent();
            intent.setClass(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, R.color.transparent);
        setContentView(R.layout.activity_guide);

        // Resets the stored coordinates to 0,0 so readers see a defined value until the first fix
        // arrives.
        SettingsStore.getInstance().setLat(latitude);
        SettingsStore.getInstance().setLng(longitude);
        startLocation();
        LayoutInflater inflater = LayoutInflater.from(this);
        guideViews = new ArrayList<>();
        guideViews.add(inflater.inflate(R.layout.guide_fragment_0, null));
        guideViews.add(inflater.inflate(R.layout.guide_fragment_1, null));
        guideViews.add(inflater.inflate(R.layout.guide_fragment_2, null));
        viewPager = (ViewPager) findViewById(R.id.guide_viewpage);
        viewPager.setAdapter(new GuidePagerAdapter());
    }

    /**
     * 保存引导页显示标志
     */
    private void saveGuideShown() {
        //获取SharedPreferences对象
        SharedPreferences shared = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        //SharedPreferences可以自动进行IO操作，故无需关闭
        //获取Editor对象
        SharedPreferences.Editor edit = shared.edit();
        //写入键值对
        edit.putString(GUIDE_SHOWN_KEY, "false");
        //提交
        edit.commit();
    }

    /**
     * 根据高级定位手机当前城市
     */
    private void startLocation() {
        PermissionChecker permissionChecker = new PermissionChecker();
        // Location starts only when requestLocationPermission returns true. Otherwise no client is
        // created and the stored coordinates stay at 0,0.
        if (permissionChecker.requestLocationPermission(this)) {
            locationClient = new LocationClient(getApplicationContext());
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
            option.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
            option.setOpenGps(true);//可选，默认false,设置是否使用gps
            option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
            option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
            option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
            option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
            option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
            option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
            locationClient.setLocOption(option);
            locationClient.start();
        }
    }

    /**
     * 监听当前城市的改变
     */
    public class CityLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location leaves the previously stored values untouched.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.e("location", "lat: " + latitude + " lng: " + longitude);
                String cityName = "";
                // Only a city name containing 市 is stored, with every 市 removed. An empty city, or
                // one without that character, stores an empty string, which also replaces any
                // earlier address.
                if (!TextUtils.isEmpty(location.getCity()) && location.getCity().contains("市")) {
                    cityName = location.getCity().replace("市", "");
                }
                SettingsStore.getInstance().setUserLocationAddress(cityName);
                SettingsStore.getInstance().setLat(latitude);
                SettingsStore.getInstance().setLng(longitude);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping before super.onDestroy ends location delivery, so the listener no longer writes
        // to SettingsStore once the screen is gone.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * The Class GuidePagerAdapter.
     */
    class GuidePagerAdapter extends PagerAdapter {

        /**
         * Undoes instantiateItem by removing the same cached view for that position from the
         * pager.
         */
        public void destroyItem(View v, int position, Object object) {
            ((ViewPager) v).removeView(guideViews.get(position));

        }

        public void finishUpdate(View container) {
        }

        public int getCount() {
            return guideViews.size();
        }

        /**
         * Pages are the three views inflated in onCreate, reused rather than inflated again. Each
         * one is added to the pager and returned as its own key.
         */
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(guideViews.get(position));
            // Position 2 is the last page, the only one whose layout holds the close button.
            // Searching from the pager finds it in the page just added.
            if (position == 2) {
                ImageView closeButton = (ImageView) v.findViewById(R.id.btn_close_guide);
                closeButton.setOnClickListener(closeClickListener);
            }
            return guideViews.get(position);
        }

        public boolean isViewFromObject(View v, Object object) {
            // The view matches its key because instantiateItem returns the page view itself as the
            // key.
            return v == object;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            // Nothing is saved, so the pager restores no adapter state.
            return null;
        }

        public void startUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
