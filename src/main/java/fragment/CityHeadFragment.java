/*
 * Builds the header view of the city list. From the constructor it inflates its layout into
 * itself, starts a single Baidu location request and fetches the hot city list. The location
 * result writes the city name into hotCityText and locatedCity, or writes a failure message when
 * no city is known. The hot cities fill a grid; tapping one also writes its short name into
 * hotCityText and passes its id and name to the registered HotCityPickListener. Both paths write
 * hotCityText, so the later of them is what shows.
 */
package fragment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.HotCityAdapter;

import bean.HotCityBean;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bds.gzs.app.R;

import custem.CitySelect;
import custem.ClickCity;

import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import myview.GridViewForScrollView;

import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;

/**
 * 城市管理界面最上方的头布局
 */

public class CityHeadFragment extends LinearLayout {
    private static final String LOG_TAG = "print";
    private Context context;

    private ClickCity clickCity;
    private CitySelect citySelect;
    private GridViewForScrollView hotCityGrid;
    private HotCityAdapter hotCityAdapter;
    private TextView hotCityText;
    /**
     * Created and started in startLocation.
     */
    public LocationClient locationClient = null;
    /**
     * Field initializers run before the constructor body, so this listener exists when
     * startLocation registers it.
     */
    public BDLocationListener locationListener = new LocationReceiver();
    /**
     * Set only by a fix that has a city; stays null otherwise.
     */
    public String locatedCity;
    public String currentCity;

    /**
     * May stay null; picks are still shown in hotCityText but reported to no one.
     */
    private HotCityPickListener transmitListener;
    private List<String> cityNames;
    /**
     * Replaced by the list from the hot city response.
     */
    private List<HotCityBean> hotCities;

    public CityHeadFragment(Context context) {
        super(context);
        // Kept for its application context, which startLocation uses.
        this.context = context;
        initViews();
    }

    public void setOnTransmitHotCity(HotCityPickListener transmitListener) {
        this.transmitListener = transmitListener;
    }

    private void initViews() {
        // Attaching to this view makes the layout's children its own, which the findViewById calls
        // below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.citylist_head, this, true);
        citySelect = (CitySelect) findViewById(R.id.city_select);
        clickCity = (ClickCity) findViewById(R.id.click_city);
        cityNames = new ArrayList<>();
        hotCities = new ArrayList<>();
        hotCityGrid = (GridViewForScrollView) findViewById(R.id.gridview_city);
        // Starts empty; the hot city callback supplies the data.
        hotCityAdapter = new HotCityAdapter(hotCities);
        hotCityText = (TextView) findViewById(R.id.text_hotcity);
        // Location starts before the grid listener is bound and the hot city request is sent;
        // neither result is awaited.
        startLocation();
        bindHotCityClick();
        // No parameters are posted; the TypeToken keeps List<HotCityBean> at runtime for parsing.
        new HttpRequests(ApiConfig.Urls.hotCityListUrl).postParams(new HttpParams(), new HotCityCallback(new TypeToken<List<HotCityBean>>() {
        }.getType()), false);
    }

    private void bindHotCityClick() {
        hotCityGrid.setAdapter(hotCityAdapter);
        hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped bean from the adapter, whose list is the latest response.
                HotCityBean bean = (HotCityBean) hotCityAdapter.getItem(position);
                String cityId = bean.getId();
                String cityName = bean.getShortname();
                hotCityText.setText(cityName);
                if (transmitListener != null) {
                    transmitListener.onHotCityPicked(cityId, cityName);
                }
            }
        });
    }

    private void startLocation() {
        // Built on the application context rather than the view's own context.
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setScanSpan(0);//设置发起定位请求的间隔时间，0表示只定位一次
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位服务进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        // Options are set before start, so the first and only request uses them.
        locationClient.setLocOption(option);
        locationClient.start();
    }

    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Both the location and its city must be non-null; otherwise locatedCity keeps its
            // previous value.
            if (location != null && location.getCity() != null) {
                double lat = location.getLatitude();//纬度
                double lng = location.getLongitude();//经度
                // Every "市" in the city name is removed, so "北京市" becomes "北京".
                String address = location.getCity().replace("市", "");//地址信息
                hotCityText.setText(address);
                CityHeadFragment.this.locatedCity = address;
            } else {
                hotCityText.setText("定位失败");
            }
        }
    }

    /**
     * Implemented by the host to receive a tapped hot city's id and short name.
     */
    public interface HotCityPickListener {
        void onHotCityPicked(String cityId, String cityName);
    }

    /**
     * 获取热门城市
     */
    private class HotCityCallback<T> extends JsonCallback<T> {
        public HotCityCallback(Type type) {
            super(type);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The reference is swapped for the parsed list, which is then handed to the adapter.
            hotCities = (List<HotCityBean>) t;
            hotCityAdapter.setCities(hotCities);
        }

    }

}
