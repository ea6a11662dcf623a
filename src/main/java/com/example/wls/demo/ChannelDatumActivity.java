/*
 * Shows a channel (group) profile: logo, name, description, location with distance from the user,
 * follower count and follower avatars. It also has buttons to view members, invite, manage, and
 * follow or leave. init creates a GroupDetailLoader for the groupId extra and registers this
 * activity as its listener; onLoaded stores the returned GroupDetailBean and fills the views. The
 * join button posts a follow or unfollow request. FollowCallback then updates the shared
 * groupDetail and pushes the new state to other screens through their static instance fields, when
 * those screens are alive.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseTitleActivity;
import base.GroupDetailLoader;

import bean.GroupDetailBean;
import bean.MoreChannelBean;
import bean.SuggestChannelBean;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.model.HttpParams;

import fragment.CaegoryFragment;
import fragment.ChannelMoreLeftFragment;
import fragment.ChannelMoreRightFragment;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.ImageLoader;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.GeoDistance;
import util.SettingsStore;
import util.ToastUtils;

public class ChannelDatumActivity extends BaseTitleActivity implements GroupDetailLoader.GroupDetailListener{

	private RelativeLayout headLayout;
	private ImageView logoView;
	private TextView nameView, descView, locationView, joinButton, numberView;
	private LinearLayout memberLayout, controlLayout;
	/**
	 * Shared by the click handlers, onLoaded and FollowCallback. onLoaded replaces it and
	 * FollowCallback edits it in place.
	 */
	private GroupDetailBean groupDetail;
	/**
	 * Taken from the intent and sent with the member, control and follow actions.
	 */
	private String groupId;

	@Override
	protected int getViewResid() {
		return R.layout.activity_channel_datum;
	}

	@Override
	protected void init() {
		super.init();
		// On KitKat and later, the header's top margin is set to the status bar height, pushing
		// the header down by that amount.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			headLayout = (RelativeLayout) findViewById(R.id.head_linear);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)headLayout.getLayoutParams();
			lp.topMargin = AppContext.getStatusBarHeight(this);
		}
		logoView = (ImageView) findViewById(R.id.channel_logo);
		nameView = (TextView) findViewById(R.id.channel_name);
		descView = (TextView) findViewById(R.id.channel_desc);
		locationView = (TextView) findViewById(R.id.channel_location);
		numberView = (TextView) findViewById(R.id.channel_number);
		memberLayout = (LinearLayout) findViewById(R.id.channel_member);
		joinButton = (TextView) findViewById(R.id.btn_join);
		controlLayout = (LinearLayout) findViewById(R.id.btn_control);
		// Placeholder until onLoaded runs. Its fields may be null before then.
		groupDetail = new GroupDetailBean();
		groupId = getIntent().getStringExtra("groupId");
		// The loader is held only in a local variable; its result arrives through onLoaded.
		GroupDetailLoader loader = new GroupDetailLoader(groupId);
		loader.setListener(this);
	}

	public void btnClick(View v){
		switch (v.getId()){
			case R.id.bt_left_back:
				finish();
				break;
			// Opens the member list for this group. The extra key here is group_id, not the
			// groupId key this activity reads.
			case R.id.btn_chengyuan:
				startActivity(new Intent(this, ChannelMemberActivity.class)
				.putExtra("group_id", groupId));
				break;
			case R.id.btn_invite:
				Intent toInvite = new Intent(this, ChannelInvitationActivity.class);
				Bundle bundle = new Bundle();
				// Passes the whole bean; before onLoaded runs, this is the empty placeholder.
				bundle.putSerializable("GroupDetailBean", groupDetail);
				toInvite.putExtras(bundle);
				startActivity(toInvite);
				break;
			case R.id.btn_control:
				// The description and logo may still be null if onLoaded has not run.
				startActivity(new Intent(this, ChannelControlActivity.class)
						.putExtra("channelDesc", groupDetail.getDesc())
						.putExtra("channelLogo", groupDetail.getLogo())
						.putExtra("channelId", groupId));
				break;
			case R.id.btn_join:
				// The group master may never leave. This check runs before the label is read,
				// whatever state the label shows.
				if ("1".equals(groupDetail.getIs_group_master())){
					ToastUtils.showToast(AppContext.getInstance(), "你是群主，不能退出该社群！");
				}else {
					// The current label decides the request: the follow label sends type 1 at
					// once, and the leave label asks for confirmation before sending type 0.
					if (joinButton.getText().toString().equals("关注社群")){
						setFollowState(groupId,"1");
					}else {
						new AlertDialog.Builder(ChannelDatumActivity.this)
								.setMessage("退出之后不能发帖子了，你确定退出该社群？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								setFollowState(groupId,"0");
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}
						}).show();
					}
				}
				break;
		}
	}

	@Override
	public void onLoaded(GroupDetailBean group) {
		groupDetail = group;
		ImageLoader.loadLogo(AppContext.getInstance(), groupDetail.getLogo(), logoView, R.drawable.pic_lvyou);
		nameView.setText(groupDetail.getName());
		if (TextUtils.isEmpty(groupDetail.getDesc())){
			descView.setText("这个群主很懒，什么也没有介绍");
		}else {
			descView.setText(groupDetail.getDesc());
		}
		// Double.parseDouble throws if the group's lat or lng is null or not numeric.
		String distance = GeoDistance.formatDistance(SettingsStore.getInstance().getLat(),
				SettingsStore.getInstance().getLng(),
				Double.parseDouble(groupDetail.getLat()),
				Double.parseDouble(groupDetail.getLng()));
		locationView.setText(groupDetail.getLocal() + " (" + distance + ")");
		numberView.setText(groupDetail.getFollow_num());
		// An is_follow value of "0" shows the follow label and any other value shows the leave
		// label; likewise, an is_group_master of "0" hides the control entry.
		joinButton.setText(groupDetail.getIs_follow().equals("0") ? "关注社群" : "退出社群");
		controlLayout.setVisibility(groupDetail.getIs_group_master().equals("0") ? View.GONE : View.VISIBLE);
		refreshFollowers();
	}

	private void refreshFollowers(){
		// Clears earlier avatars so that repeated loads do not stack, then inflates one datum_img
		// view per entry in follow_list.
		memberLayout.removeAllViews();
		int memberNumber = groupDetail.getFollow_list().size();
		for (int i = 0; i < memberNumber; i++){
			View childView = LayoutInflater.from(this).inflate(R.layout.datum_img, null);
			ImageView headImg = (ImageView) childView.findViewById(R.id.img_d);
			headImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.loadImageWithPlaceholder(AppContext.getInstance(),groupDetail.getFollow_list().get(i).getAvatar(), headImg, R.drawable.head_icon);
			memberLayout.addView(childView);
		}
	}

	/**
	 * The state is "1" to follow and "0" to leave. It is sent as type and also handed to the
	 * callback.
	 */
	private void setFollowState(String groupId, String state){
		HttpParams params = new HttpParams();
		params.put("group_id", groupId);
		params.put("type", state);
		new HttpRequests(ApiConfig.Urls.followGroupUrl)
				.postParams(params, new FollowCallback(String.class, state), false);
	}

	/**
	 * Carries the requested state so the reply can update the views without reading them.
	 */
	private class FollowCallback<T> extends JsonCallback<T> {
		private final String state;
		public FollowCallback(Class<T> clazz, String state) {
			super(clazz);
			this.state = state;
		}
		@Override
		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			super.onError(isFromCache, call, response, e);
			ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
		}

		@Override
		public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
			// Decides the new state from the request that was sent, not from the label, which an
			// earlier reply may have flipped. The label and the is_follow flag change together.
			if (state.equals("1")){
				// On follow, a SuggestChannelBean is built from the current details and added to
				// CaegoryFragment's list, if that fragment is alive.
				groupDetail.setIs_follow("1");
				joinButton.setText("退出社群");
				if (CaegoryFragment.instance != null){
					SuggestChannelBean bean = new SuggestChannelBean();
					bean.setId(groupId);
					bean.setLogo(groupDetail.getLogo());
					bean.setName(groupDetail.getName());
					bean.setDesc(groupDetail.getDesc());
					CaegoryFragment.instance.addChannel(bean);
				}
			}else {
				// On leave, the channel is removed from CaegoryFragment by id.
				groupDetail.setIs_follow("0");
				joinButton.setText("关注社群");
				if (CaegoryFragment.instance != null) {
					CaegoryFragment.instance.removeChannel(groupId);
				}
			}

			// ChannelDetailActivity refreshes in either direction.
			if (ChannelDetailActivity.instance != null){
				ChannelDetailActivity.instance.refresh();
			}

			// Both More fragments get an identical MoreChannelBean. It holds the new is_follow
			// value plus the follow and thread counts from groupDetail, which this callback leaves
			// unchanged.
			if (ChannelMoreLeftFragment.instance != null){
				MoreChannelBean bean = new MoreChannelBean();
				bean.setId(groupId);
				bean.setIs_follow(groupDetail.getIs_follow());
				bean.setFollow_num(groupDetail.getFollow_num());
				bean.setThread_num(groupDetail.getThread_num());
				ChannelMoreLeftFragment.instance.updateChannel(bean);
			}
			if (ChannelMoreRightFragment.instance != null){
				MoreChannelBean bean = new MoreChannelBean();
				bean.setId(groupId);
				bean.setIs_follow(groupDetail.getIs_follow());
				bean.setFollow_num(groupDetail.getFollow_num());
				bean.setThread_num(groupDetail.getThread_num());
				ChannelMoreRightFragment.instance.updateChannel(bean);
			}
		}
	}
}
