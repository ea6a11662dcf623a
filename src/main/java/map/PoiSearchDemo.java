/*
 * Finds the device's place for a caller. init disables confirm and starts a Baidu LocationClient
 * that asks for one fix with address, in bd09ll coordinates. The listener passes each result to
 * the UI thread, where showLocation stores the city and coordinates and enables confirm. btnClick
 * either returns these with RESULT_OK or just closes, and onDestroy stops the client.
 */
package map;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bds.gzs.app.R;

import base.BaseActivity;

/**
 * Place picker: locates the device once, shows the place found, and on confirm returns it to the
 * caller as the extras "address" (String), "lat" and "lng" (double).
 */
public class PoiSearchDemo extends BaseActivity {
    private TextView addressText;
    private TextView coordinateText;
    private Button confirmButton;
    private LocationClient locationClient;
    private String address;
    private double lat, lng;

    @Override
    protected int getViewResid() {
        return R.layout.activity_poi_search;
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.title_view)).setText(R.string.poi_title);
        addressText = (TextView) findViewById(R.id.poi_address);
        coordinateText = (TextView) findViewById(R.id.poi_coordinate);
        confirmButton = (Button) findViewById(R.id.poi_confirm);
        // Confirm is enabled only by showLocation after a non-null location, so a confirmed result
        // always carries received values.
        confirmButton.setEnabled(false);
        startLocation();
    }

    private void startLocation() {
        addressText.setText(R.string.poi_locating);
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation location) {
                // Views are changed only on the UI thread, whichever thread delivers the fix.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLocation(location);
                    }
                });
            }
        });
        LocationClientOption option = new LocationClientOption();
        // bd09ll is Baidu's latitude/longitude system, so lat and lng come back in it.
        option.setCoorType("bd09ll");
        // A span of 0 asks for a single fix instead of periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private void showLocation(BDLocation location) {
        // A null result shows the failure text and leaves confirm disabled.
        if (location == null) {
            addressText.setText(R.string.poi_failed);
            return;
        }
        // Only the city is kept as "address", not the street address.
        address = location.getCity();
        lat = location.getLatitude();
        lng = location.getLongitude();
        addressText.setText(address);
        coordinateText.setText(getString(R.string.poi_coordinate, lat, lng));
        confirmButton.setEnabled(true);
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            // The back button closes without setting a result.
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.poi_confirm:
                Intent data = new Intent();
                // These extras are what the caller reads from the result intent.
                data.putExtra("address", address);
                data.putExtra("lat", lat);
                data.putExtra("lng", lng);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            // Stops the location client when the screen is destroyed.
            locationClient.stop();
        }
        super.onDestroy();
    }
}
