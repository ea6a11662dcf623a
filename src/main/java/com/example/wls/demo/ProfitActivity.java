/*
 * Shows an earnings screen whose credit panel is filled with a fixed model built locally, and
 * routes three buttons by view id. buildCreditModel sets a total of 237 on a 50 to 300 scale split
 * into five 50-point bands, with today's date as the update time.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.view.View;

import base.BaseActivity;

import com.bds.gzs.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import panel.SesameCreditPanel;
import panel.SesameItemModel;
import panel.SesameModel;

public class ProfitActivity extends BaseActivity {
	/**
	 * Formats the update time as, for example, "2020.01.31".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected int getViewResid() {
		return R.layout.activity_profit;
	}

	@Override
	protected void init() {
		super.init();
		SesameCreditPanel panel = (SesameCreditPanel) findViewById(R.id.panel);
		panel.setDataModel(buildCreditModel());
		// Scrolls the container back to the top once the panel has its data.
		findViewById(R.id.scrollView).scrollTo(0,0);
	}

	public void btnClick(View view){
		switch (view.getId()) {
			case R.id.bt_left_back:
				finish();
				break;
			case R.id.statistics_linear:
				startActivity(new Intent(ProfitActivity.this,StatisticsActivity.class));
				break;
			case R.id.ad_setting:
				startActivity(new Intent(ProfitActivity.this,ADSettingActivity.class));
				break;
		}
	}

	/**
	 * The bands are contiguous, each min equal to the previous max, covering 50 to 300 to match
	 * the total range; 237 falls in the 200 to 250 band.
	 */
	private SesameModel buildCreditModel() {
		SesameModel sesameModel = new SesameModel();
		sesameModel.setUserTotal(237);
		sesameModel.setAssess("信用良好");
		sesameModel.setTotalMin(50);
		sesameModel.setTotalMax(300);
		sesameModel.setFirstText("BETA");
		sesameModel.setTopText("因为信用 所以简单");
		sesameModel.setFourText("更新时间:"+dateFormat.format(new Date()));
		ArrayList<SesameItemModel> creditItemModels = new ArrayList<>();

		SesameItemModel itemModel = new SesameItemModel();
		itemModel.setArea("较差");
		itemModel.setMin(50);
		itemModel.setMax(100);
		creditItemModels.add(itemModel);

		itemModel = new SesameItemModel();
		itemModel.setArea("中等");
		itemModel.setMin(100);
		itemModel.setMax(150);
		creditItemModels.add(itemModel);

		itemModel = new SesameItemModel();
		itemModel.setArea("良好");
		itemModel.setMin(150);
		itemModel.setMax(200);
		creditItemModels.add(itemModel);

		itemModel = new SesameItemModel();
		itemModel.setArea("优秀");
		itemModel.setMin(200);
		itemModel.setMax(250);
		creditItemModels.add(itemModel);

		itemModel = new SesameItemModel();
		itemModel.setArea("较好");
		itemModel.setMin(250);
		itemModel.setMax(300);
		creditItemModels.add(itemModel);
		sesameModel.setSesameItemModels(creditItemModels);
		return sesameModel;
	}
}
