/*
 * City picker that returns the chosen city's id and name to its caller with result code 2. init
 * builds the lists and puts a CityHeadFragment header above the list; picking a hot city there
 * returns at once. DownLoadData triggers loadData, and CityListCallback flattens the response into
 * the parallel names and ids lists, each group's pinyin row followed by its cities, and shows
 * names in the list. The CitySelect bar scrolls to a matching row. Tapping a row returns that city
 * unless it is a heading, and the GPS button returns the located city.
 */
package com.example.wls.demo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.CityAdapter;

import base.BaseActivity;

import bean.CityBean;

import com.bds.gzs.app.R;

import custem.CitySelect;
import custem.ClickCity;

import fragment.CityHeadFragment;

import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;

public class CityActivity extends BaseActivity {

    /**
     * Shows the text last chosen on the CitySelect bar.
     */
    private ClickCity clickCity;
    private CitySelect citySelect;
    private List<CityBean> cities;
    /**
     * names and ids are parallel: index i in both describes the same list row, and heading rows
     * carry the id "11".
     */
    private List<String> names;
    private List<String> ids;
    private ListView listView;
    private CityAdapter adapter;
    private ArrayAdapter<String> nameAdapter;
    private CityHeadFragment headFragment;
    private LinearLayout loadingLayout;


    @Override
    protected int getViewResid() {
        return R.layout.side_layout;
    }

    @Override
    protected void init() {
        cities=new ArrayList<>();
        // The fragment is added as a list header, so every list position is one more than its
        // index in names and ids.
        headFragment=new CityHeadFragment(this);
        citySelect = (CitySelect) findViewById(R.id.city_select);
        clickCity = (ClickCity) findViewById(R.id.click_city);
        loadingLayout= (LinearLayout) findViewById(R.id.loading_layout);
        cities=new ArrayList<>();
        names=new ArrayList<>();
        ids=new ArrayList<>();
        listView= (ListView) findViewById(R.id.list_city);
        listView.addHeaderView(headFragment);
        adapter=new CityAdapter(this,cities);

           headFragment.setOnTransmitHotCity(new CityHeadFragment.HotCityPickListener() {
               @Override
               public void onHotCityPicked(String hot_cityid, String hot_cityname) {
                   Intent intent = getIntent();
                   intent.putExtra("id", hot_cityid);
                   intent.putExtra("name", hot_cityname);
                   // The caller's own intent is reused as the result, with code 2 meaning a city
                   // was chosen.
                   setResult(2, intent);
                   finish();
               }
           });
    }

    @Override
    protected void DownLoadData() {
        loadData();
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_gps:
                // The located city's id is looked up by its name in the loaded list.
                if (names.contains(headFragment.locatedCity)) {
                    // Example: if the located name sits at index 5 of names, currentCity becomes
                    // ids.get(5); if it is not found, currentCity keeps the header's current
                    // value.
                    headFragment.currentCity = ids.get(names.indexOf(headFragment.locatedCity));
                }
                Intent intent = getIntent();
                intent.putExtra("id", headFragment.currentCity);
                intent.putExtra("name", headFragment.locatedCity);
                setResult(2, intent);
                finish();
                break;
        }
    }

    /**
     * Loads the city list (cityListUrl) into CityListCallback.
     */
    public void loadData(){
        // The city list request sends no parameters.
        new HttpRequests(ApiConfig.Urls.cityListUrl).postParams(new HttpParams(), new CityListCallback(new TypeToken<List<CityBean>>() {
        }.getType()), false);
    }

    private class CityListCallback<T> extends JsonCallback<T>{
        public CityListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            cities = (List<CityBean>) t;
            Log.e("mListCity", cities.toString());
            // Example: a group with pinyin "A" and cities X and Y adds names [A, X, Y] and ids
            // ["11", id of X, id of Y].
            for (int i = 0; i < cities.size(); i++) {
                names.add(cities.get(i).getPinyin().toString());
                ids.add("11");
                for(int j=0;j<cities.get(i).getCity().size();j++) {
                    names.add(cities.get(i).getCity().get(j).getShortname().toString());
                    ids.add(cities.get(i).getCity().get(j).getId());
                }
            }
            adapter.setCities(cities);
            // The list shows the flat names through simple rows, headings included.
            nameAdapter=new ArrayAdapter<String>(CityActivity.this,R.layout.adapter_listcity,R.id.city_text,names);
            listView.setAdapter(nameAdapter);
            citySelect.setOnSelectListener(new CitySelect.OnSelectListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onSelect(int position, String string) {
                    clickCity.setText(string);
                    for(int i=0;i<names.size();i++){
                        if(names.get(i).equals(string)){
                            // The +1 skips the header row, so a matching name at index 4 scrolls
                            // to list position 5.
                            listView.smoothScrollToPositionFromTop(i+1,0);
                        }
                    }
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Subtracting 1 skips the header; the header itself is no city.
                    if (position == 0) return;
                    // Example: a tap at position 3 reads index 2 from both ids and names.
                    String id_city=ids.get(position-1);
                    String city_name=nameAdapter.getItem(position-1);
                    // Heading rows with the id "11" return nothing, and rows whose name is a
                    // single letter from LETTERS are also skipped.
                    if(!id_city.equals("11")) {
                        for (int i = 0; i < LETTERS.length; i++) {
                            if (city_name.equals(LETTERS[i])) {
                                return;
                            }
                        }
                        Intent intent = getIntent();
                        intent.putExtra("id", id_city);
                        intent.putExtra("name", city_name);
                        setResult(2, intent);
                        finish();
                    }

                }
            });

        }
    }


    /**
     * The 26 capital letters; a tapped row whose name equals one of them is treated as a heading,
     * not a city.
     */
    private static String[] LETTERS = {"A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z"};

}
