/*
 * Shows one picture post and lets the user comment on it, praise it, share it and open its author.
 * init wires the author row and the action buttons from intent extras. DownLoadData then posts the
 * id to the picture-detail endpoint, and ArticleResponseCallback stores the returned PictureBean
 * in article, builds the image pager and fills the follow, praise and comment counters. The click
 * handlers read that article and id, and results from the comment list and the author screen
 * return through onActivityResult, which refetches or updates the follow count. A static instance
 * field exposes the live activity to other classes until onDestroy clears it.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.PictureBean;

import com.bds.gzs.app.R;
import com.umeng.socialize.UMShareAPI;

import fragment.MineFragment;
import fragment.RecommendFragment;
import fragment.RefreshPageFragment;

import httputils.callback.ActivityCallback;
import httputils.callback.JsonCallback;

import app.dialog.ShareDialog;

import com.lzy.okhttputils.model.HttpParams;

import httputils.request.HttpRequests;

import imagelib.HackyViewPager;
import imagelib.ImageDetailFragment;
import imagelib.ImageLoader;

import util.ApiConfig;
import util.SettingsStore;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class PictureDetailActivity extends BaseActivity
	implements View.OnClickListener, ShareDialog.ShareListener, LogonDialog.OnSuccessListener{
	private static final String STATE_POSITION = "STATE_POSITION";
	private boolean isChannelMine = false;
	private HackyViewPager viewPager;
	/**
	 * Image URLs copied out of article.getImg_url() in showPictures; its length is the total in
	 * the "n/total" caption.
	 */
	private String[] urls;
	private PictureBean article;
	private TextView number_change;
	private TextView mTextcount;
	private ImageView img_prise;
	/**
	 * Praise count and praise state (0 means not praised, any other value is shown as praised),
	 * loaded from the response and flipped locally by PriseCallback.
	 */
	private int priseCount;
	private int isPrise;
	/**
	 * Seeded in init from the count_comment extra, then overwritten by the response's count_follow
	 * and by the author screen's follow_count result.
	 */
	private int followCount;
	private ImageView avatarView;
	private TextView edit_tv;
	private TextView discuss_num;
	private TextView tv_prise;
	/**
	 * Collect state from the response, updated by ShareDialog through setCollect; while it is 0,
	 * leaving by back key or left image sets a "collect" result.
	 */
	private int isCollect;
	private int isFollow;
	private String id;
	private String shareImg;
	private RelativeLayout relative_layout;
	private LinearLayout discuss;
	public static PictureDetailActivity instance = null;
	private static final String TAG = "print";
	
	/**
	 * Used as the request code for the comment list, and also as the result code that makes
	 * onActivityResult refetch the post.
	 */
	public static final int DISCUSS_RET = 0xb;
	public static final int ISFOLLOW_RESULT = 124;
	private String share_content ="";
	private TextView mTextname;

	@Override
	protected int getViewResid() {
		return R.layout.activity_picturedetail_layout;
	}
	@Override
	protected boolean isSupportSwipeBack() {
		return false;
	}
	@Override
	protected void init() {
		// Published statically so other classes can reach this activity; onDestroy sets it back to
		// null.
		instance = this;
		shareImg = getIntent().getStringExtra("shareImg");
		share_content = getIntent().getStringExtra("share_content");
		relative_layout = (RelativeLayout)findViewById(R.id.relative_layout);
		discuss = (LinearLayout)findViewById(R.id.discuss);
		//属于列表作者显示部分
		avatarView = (ImageView) findViewById(R.id.avatal_url);
		mTextname = (TextView) findViewById(R.id.text_name);
		mTextcount = (TextView) findViewById(R.id.title_view);
		// parseColor reads #AARRGGBB, so this is white at partial opacity.
		mTextcount.setTextColor(Color.parseColor("#90ffffff"));
		
		
		
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		String followCount = intent.getStringExtra("count_comment");
		// A null or empty extra gives 0; a non-numeric one makes parseInt throw
		// NumberFormatException.
		if(TextUtils.isEmpty(followCount)) {
			this.followCount = 0;
		}else {
			this.followCount = Integer.parseInt(followCount);
		}
		// Shows head_icon as the placeholder until the avatar from the extra loads.
		ImageLoader.displayImage(this, intent.getStringExtra("avatal_url"), avatarView, R.drawable.head_icon);
		
		findViewById(R.id.detail_diss).setOnClickListener(this);
		edit_tv = (TextView) findViewById(R.id.detail_edit);
		edit_tv.setOnClickListener(this);
		discuss_num = (TextView) findViewById(R.id.detail_discuss_num);
		
		findViewById(R.id.detail_share).setOnClickListener(this);
		tv_prise = (TextView) findViewById(R.id.detail_prise_num);
		img_prise = (ImageView) findViewById(R.id.detail_prise);
		findViewById(R.id.prise_btn).setOnClickListener(this);
	}
	@Override
	protected void DownLoadData() {
		super.DownLoadData();
		// The post is fetched here, after init has looked up the views that the callback fills.
		getData();
	}
	public void btnClick(View view){
		switch (view.getId()) {
		case R.id.bt_left_img:
			// Mirrors onKeyDown, so leaving by the left image and by the back key report the same
			// result.
			if(isCollect == 0){
				setResult(CollectionActivity.ARTICLE_REQUEST, new Intent().putExtra("collect", true));
			}
			finish();
			break;
			case R.id.avatal_url:
				if(article!=null && !TextUtils.isEmpty(article.getUser_id())) {
					// ISFOLLOW_RESULT is the request code; onActivityResult, however, tests the
					// result code against it, so the opened screen has to return ISFOLLOW_RESULT as
					// its result code.
					startActivityForResult(new Intent(this, OtherPeopleActivity.class)
							.putExtra("id", article.getUser_id())
							.putExtra("isFollow", isFollow)
							.putExtra("followCount", followCount)	
					, ISFOLLOW_RESULT);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Called from DownLoadData, after a login in onSuccess and after a DISCUSS_RET result; each
	 * call ends in ArticleResponseCallback, which rebuilds the pager.
	 */
	private void getData() {
		HttpParams params = new HttpParams();
		params.put("id", id);
		new HttpRequests(ApiConfig.Urls.pictureDetailUrl).postParams(params, new ArticleResponseCallback<PictureBean>(PictureBean.class), false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_diss:
			// article is assigned only once the article response arrives, so until then this and
			// the detail_edit case do nothing.
			if (article == null) break;
			startActivityForResult(new Intent(this, CommentListActivity.class)
			.putExtra("id", id)
			.putExtra("author", article.getUser_id())
					, DISCUSS_RET);
			break;
		case R.id.detail_edit:
			if (article == null) break;
			startActivityForResult(new Intent(this, CommentListActivity.class)
			.putExtra("id", id)
			.putExtra("isOpen", true)
			.putExtra("author", article.getUser_id())
					, DISCUSS_RET);
			break;
		case R.id.prise_btn:
			prise();
			break;
		case R.id.detail_share:
			if (article == null) break;
			// The dialog reports back through the ShareListener methods below: onFollowChanged,
			// setCollect and deleteBack.
			ShareDialog shareDialog = new ShareDialog(this, R.style.no_frame_dialog, isFollow);
			shareDialog.setThreadId(id);
			// Uses the share_content extra as the share text, falling back to the post title when
			// that extra is absent or empty.
			shareDialog.setShareInfo("", TextUtils.isEmpty(share_content) ? article.getTitle() : share_content, shareImg, "", "");
			shareDialog.setUserId(article.getUser_id());
			shareDialog.setCollectState(isCollect);
			shareDialog.setTopFlag("0");
			shareDialog.setListener(this);
			break;
		}
	}
	/**
	 * A logged-out user gets the login dialog instead; its onSuccess refetches the post so the
	 * per-user states are reloaded.
	 */
	private void prise() {
		if (!SettingsStore.getInstance().getIsLogin()) {
			new LogonDialog(this, R.style.Dialog_Fullscreen).setListener(this);
			return;
		}
		HttpParams params = new HttpParams();
		params.put("thread_id", id);
		new HttpRequests(ApiConfig.Urls.praiseThreadUrl).postParams(params, new PriseCallback<String>(this, String.class), false);
	}
	@Override
	public void onSuccess() {
		getData();
		if(MineFragment.instance!=null){
			MineFragment.instance.requestUserInfo();
		}
	}
	/**
	 * Needs article set. With 3 images and a first description "A", the caption reads "1/3A"; one
	 * image shows only its description or the title, and no images shows the title with an empty
	 * pager.
	 */
	private void showPictures() {
		urls=new String[article.getImg_url().size()];
		for(int i=0;i<article.getImg_url().size();i++){
			urls[i]= article.getImg_url().get(i).getUrl();
		}
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		number_change = (TextView)findViewById(R.id.number_change);
		if(urls.length>1){
			if(!TextUtils.isEmpty(article.getImg_url().get(0).getDesc())){
				number_change.setText(1+"/"+urls.length+article.getImg_url().get(0).getDesc());
			}else{
				number_change.setText(1+"/"+urls.length+article.getTitle());
			}
		}else{
			if( article.getImg_url().size()>0){
			if(!TextUtils.isEmpty(article.getImg_url().get(0).getDesc())){
				number_change.setText(article.getImg_url().get(0).getDesc());
			}else{
				number_change.setText(article.getTitle());
			}}else{
				number_change.setText(article.getTitle());
			}
		}
		
		// A new adapter is set on every response, so a refetch rebuilds the pager from the first
		// page.
		viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls));
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	@Override
	public void onFollowChanged(int isFollow) {
		this.isFollow = isFollow;
	}
	@Override
	public void setCollect(int isCollect) {
		this.isCollect = isCollect;
		if(MineFragment.instance!=null){
			MineFragment.instance.requestUserInfo();
		}
	}
	@Override
	public void deleteBack(String threadId) {
		// Reports the deletion to the opener, removes the thread from whichever feed fragments are
		// alive, then closes this screen.
		setResult(ChannelDetailActivity.deleteRequestCode, new Intent().putExtra("isdelete", true));
		setResult(PublishActivity.requestCode, new Intent().putExtra("isdelete", true));
		if(RecommendFragment.instance != null){
			RecommendFragment.instance.removeItem(threadId);
		}
		if(RefreshPageFragment.instance != null){
			RefreshPageFragment.instance.removeArticle(threadId);
		}
		finish();
	}
	@Override
	public void onShareOk() {
	}
	@Override
	public void forumTopBack(String msg) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK receives the result only when data is non-null, since everything below is
		// inside this check.
		if (data != null) {
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
			// The comment list returning DISCUSS_RET means the comments may have changed, so the
			// post is fetched again to refresh the count.
			if(resultCode == DISCUSS_RET){
				getData();
			}else if(resultCode==ISFOLLOW_RESULT){
				isFollow = data.getIntExtra("isFollow", 0);
				followCount = data.getIntExtra("follow_count", 0);
				Log.d(TAG, "onActivityResult: "+isFollow+"-----"+followCount);
				mTextcount.setText(followCount+"人关注");
			}else if(requestCode==PublishActivity.requestCode){
				if(!data.getBooleanExtra("isdelete", false)){
					setResult(PublishActivity.requestCode, new Intent().putExtra("isdelete", false));
				}
			}
		}
	}

	/**
	 * Turns the picture-detail response into UI state; every error closes the screen.
	 */
	private class ArticleResponseCallback <T> extends JsonCallback<T> {
		public ArticleResponseCallback(Class<T> clazz) {
			super(clazz);
		}
		
		@Override
		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			super.onError(isFromCache, call, response, e);
			// Any failure, including a network error, shows the "deleted by its author" message
			// and finishes the activity.
			Toast.makeText(PictureDetailActivity.this, "该图片已被作者删除", Toast.LENGTH_LONG).show();
			PictureDetailActivity.this.finish();
		}
		
		@Override
		public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
			article = (PictureBean) t;
			// Builds the pager before the counters are filled in; it needs article to be set
			// already.
			showPictures();
			// These states are what ShareDialog, PriseCallback and the author screen later read.
			isCollect = article.getCollect_state();
			isFollow = article.getFollow_state();
			mTextcount.setText(article.getCount_follow()+"人关注");
			isPrise = article.getPraise_state();
			priseCount = article.getCount_praise();
			// A praise state of 0 shows the "not praised" icon, and any other value shows the
			// "praised" icon.
			img_prise.setBackgroundResource(isPrise == 0 ? R.drawable.img_dianzan_no : R.drawable.img_dianzan_ok);
			tv_prise.setVisibility(priseCount > 0 ? View.VISIBLE : View.GONE);
			tv_prise.setText(priseCount + "");
			mTextname.setText(article.getUsername());
			followCount = article.getCount_follow();
			// The comment badge is hidden at zero; its text is set either way.
			if(article.getCount_comment()>0){
				discuss_num.setVisibility(View.VISIBLE);
			}else{
				discuss_num.setVisibility(View.GONE);
			}
			discuss_num.setText(""+article.getCount_comment());
		}
	}

	
	/**
	 * Ignores the response body and flips the local state: with isPrise 0 and a count of 4, the
	 * icon turns on, the count becomes 5 and isPrise becomes 1.
	 */
	private class PriseCallback<T> extends ActivityCallback<T>{
		public PriseCallback(Activity activity, Class<T> clazz) {
			super(activity, clazz);
		}
		@Override
		public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
			if(isPrise==0){
				img_prise.setBackgroundResource(R.drawable.img_dianzan_ok);
				Toast.makeText(AppContext.getInstance(), "点赞成功", Toast.LENGTH_SHORT).show();
				priseCount++;
				isPrise = 1;
			}else{
				img_prise.setBackgroundResource(R.drawable.img_dianzan_no);
				Toast.makeText(AppContext.getInstance(), "取消点赞", Toast.LENGTH_SHORT).show();
				priseCount--;
				isPrise = 0;
			}
			// Hides the count at zero, the same as the initial display in ArticleResponseCallback.
			if(priseCount >0){
				tv_prise.setVisibility(View.VISIBLE);
			}else{
				tv_prise.setVisibility(View.GONE);
			}
			tv_prise.setText(priseCount+"");
		}
	}

	/**
	 * Rewrites the caption on each page change; position+1 is added as ints before the string
	 * joins, so position 1 of 3 with an empty description and title "T" gives "2/3T".
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageSelected(int position) {
			if(!TextUtils.isEmpty(article.getImg_url().get(position).getDesc())){
				number_change.setText(position+1+"/"+urls.length+article.getImg_url().get(position).getDesc());
			}else{
				number_change.setText(position+1+"/"+urls.length+article.getTitle());
			}
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

	}
	
	/**
	 * One ImageDetailFragment per URL; FragmentStatePagerAdapter destroys fragments that leave the
	 * window and keeps their saved state.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] imageUrls;

		public ImagePagerAdapter(FragmentManager fm, String[] imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A null array gives an empty pager instead of throwing.
			return imageUrls == null ? 0 : imageUrls.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = imageUrls[position];
			return ImageDetailFragment.newInstance(url);
		}

	}
	/**
	 * number_change is looked up only in showPictures, so this needs the article response to have
	 * arrived; INVISIBLE keeps the views' space, so the layout does not shift.
	 */
	public void setVisibility(boolean hide){
		if(!hide) {
			relative_layout.setVisibility(View.VISIBLE);
			discuss.setVisibility(View.VISIBLE);
			number_change.setVisibility(View.VISIBLE);
		}else {
			relative_layout.setVisibility(View.INVISIBLE);
			discuss.setVisibility(View.INVISIBLE);
			number_change.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the left image before the default key handling finishes the
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isCollect == 0){
				setResult(CollectionActivity.ARTICLE_REQUEST, new Intent().putExtra("collect", true));
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
