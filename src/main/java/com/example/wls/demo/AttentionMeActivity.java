/*
 * Screen showing locally stored records of users who followed the current user, read once from
 * TuiFollowCacheHelper in init and shown in reverse order. The right title button, after a
 * confirmation dialog, deletes all stored rows and empties the shown list. The back button closes
 * the screen, and tapping a row opens that user's profile.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.FollowAdapter;

import base.BaseActivity;

import com.bds.gzs.app.R;
import com.hyphenate.easeui.db.TuiFollowCache;
import com.hyphenate.easeui.db.TuiFollowCacheHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerDivider;
import util.recyclerUtils.RecyclerListeners;

public class AttentionMeActivity extends BaseActivity implements RecyclerListeners.ItemClickListener {

	private TextView titleView;
	private MyRecyclerView listView;
	private FollowAdapter meAdapter;
	private TextView rightView;
	private TuiFollowCacheHelper tuiFollowCacheHelper;
	private LinearLayout content_null;
	private List<TuiFollowCache> list;

	@Override
	protected int getViewResid() {
		return R.layout.activity_message_layout;
	}

	@Override
	public void init() {
		list = new ArrayList<>();
		tuiFollowCacheHelper = new TuiFollowCacheHelper(getApplicationContext());
		// The query result replaces the empty list made just above, and this is the list the
		// adapter is given.
		list = tuiFollowCacheHelper.queryList();
		// Reversed in place, so the row the query returns last is shown first.
		Collections.reverse(list);
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText("关注我的");
		rightView = (TextView) findViewById(R.id.bt_right_tv);
		rightView.setText(getString(R.string.clear));
		content_null = (LinearLayout) findViewById(R.id.content_null);
		content_null.setVisibility(View.GONE);
		listView = (MyRecyclerView) findViewById(R.id.attention_list);
		listView.setLayoutManager(new LinearLayoutManager(this));
		listView.addItemDecoration(new RecyclerDivider(this, LinearLayoutManager.HORIZONTAL));
		// The adapter holds this same list object, so clearing it later empties the adapter's data
		// too.
		meAdapter = new FollowAdapter(getApplicationContext(), list);
		listView.setAdapter(meAdapter);
		meAdapter.setOnItemClickListener(this);
		// The empty view is only updated here and after clearing; the list is not reloaded while
		// the screen is open.
		if (list.size() == 0) {
			content_null.setVisibility(View.VISIBLE);
		}
	}

	public void btnClick(View v) {
		switch (v.getId()) {
			case R.id.bt_left_back:
				finish();
				break;
			case R.id.bt_right_to:
				// Clearing is only offered when there are rows; with an empty list the tap does
				// nothing.
				if (list.size() > 0) {
					new AlertDialog.Builder(this)
							.setTitle("确定清空数据?")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											// The stored rows are deleted first, and then the
											// on-screen list is emptied to match.
											tuiFollowCacheHelper.deleteAllPush();
											content_null.setVisibility(View.VISIBLE);
											list.clear();
											meAdapter.notifyDataChanged();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();

				}

				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(View view, int position, Object object) {
		// The adapter passes the clicked row as the object, so it is cast back to the cached
		// record.
		TuiFollowCache tuiFollowCache  = (TuiFollowCache) object;
		// The user id is sent as a String extra, and the profile screen is started without a
		// request code, so no result comes back here.
		startActivity(new Intent(AttentionMeActivity.this, OtherPeopleActivity.class)
				.putExtra("id", tuiFollowCache.getUser_id()+""));
	}

	@Override
	public void onItemLongClick(View view, int position, Object object) {

	}
}
