/*
 * Shows one article as a card page. newInstance stores the page index in the arguments, and the
 * caller passes in the article with setArticle before the view exists, so onCreateView can fill
 * the views through bindArticle and bindPraise. Tapping the card opens ArticalDetailActivity with
 * the article; tapping the praise area posts a praise request when logged in, or opens LogonDialog
 * otherwise. PraiseCallback then flips the article's praise flag and count locally, redraws the
 * icon and pushes the article to RefreshPageFragment.instance.
 */
package transformer.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.PlayerCallbackAdapter;

import bean.AritcleListBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.LogonDialog;
import com.lzy.okhttputils.model.HttpParams;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import app.dialog.ShareDialog2;

import fragment.MineFragment;
import fragment.RefreshPageFragment;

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

public class CardFragment extends Fragment implements ShareDialog2.ShareResultListener, LogonDialog.OnSuccessListener {
	/**
	 * bindArticle reads this key through getArguments without a null check, so it needs a fragment
	 * built by newInstance.
	 */
	private static final String INDEX_KEY = "index_key";
	public CardView cardView;
	private LinearLayout titleBg;
	private ImageView coverImage;
	private TextView imageCountText;
	private TextView contentText;
	private ImageView headImage;
	private TextView nameText;
	private TextView commentText;
	private TextView timeText;
	private TextView praiseText;
	private LinearLayout praiseLayout;
	/**
	 * setArticle, bindArticle and bindPraise each replace this; the click handlers and
	 * PraiseCallback read and update it.
	 */
	private AritcleListBean article;
	public StandardGSYVideoPlayer videoPlayer;
	/**
	 * This field is static, so it holds the index from the most recent newInstance call across all
	 * CardFragment instances. bindArticle reads each card's own index from INDEX_KEY instead.
	 */
	private static int currentIndex = -1;
	private ImageView sexImage;
	private LinearLayout sexLayout;
	private TextView ageText;
	private TextView distanceText;
	private boolean fullscreenStarted;

	/**
	 * The framework recreates fragments through this no-argument constructor and restores only the
	 * arguments, not the article field.
	 */
	public CardFragment() {
	}

	public static CardFragment newInstance(int index) {
		currentIndex = index;
		CardFragment f = new CardFragment();
		Bundle args = new Bundle();
		args.putInt(INDEX_KEY, index);
		f.setArguments(args);

		return f;
	}

	public void setArticle(AritcleListBean article) {
		this.article = article;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card, container, false);
		nameText = (TextView) view.findViewById(R.id.headtext);
		coverImage = (ImageView) view.findViewById(R.id.card_image);
		ageText = (TextView) view.findViewById(R.id.card_sex_tv);
		praiseText = (TextView) view.findViewById(R.id.prise_img);
		timeText = (TextView) view.findViewById(R.id.creata_time);
		cardView = (CardView) view.findViewById(R.id.card_view);
		commentText = (TextView) view.findViewById(R.id.read_num);
		headImage = (ImageView) view.findViewById(R.id.card_head);
		contentText = (TextView) view.findViewById(R.id.card_num_tv);
		sexImage = (ImageView) view.findViewById(R.id.card_sex_img);
		titleBg = (LinearLayout) view.findViewById(R.id.title_bg);
		distanceText = (TextView) view.findViewById(R.id.card_distance_tv);
		praiseLayout = (LinearLayout) view.findViewById(R.id.prise_linear);
		imageCountText = (TextView) view.findViewById(R.id.card_image_num);
		sexLayout = (LinearLayout) view.findViewById(R.id.card_sex_linear);
		videoPlayer = (StandardGSYVideoPlayer) view.findViewById(R.id.video_item_player);

		// Moves the avatar to the end of its parent's child list, so it is drawn over overlapping
		// siblings.
		headImage.bringToFront();
		// If setArticle has not run by this point, the views keep their layout defaults until
		// bindArticle and bindPraise are called directly.
		if (getArguments() != null && article != null) {
			bindArticle(article);
			bindPraise(article);
		}

		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ArticalDetailActivity.class);
				Bundle data = new Bundle();
				// The article is sent in whatever praise and share state it has at the moment of
				// the tap.
				data.putSerializable("AritcleListBean", article);
				intent.putExtras(data);
				intent.putExtra("isDetail", true);
				startActivity(intent);

			}
		});
		//点赞
		praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked at tap time. Without a login, this fragment becomes the
				// dialog's success listener, and onSuccess does not retry the praise.
				if (SettingsStore.getInstance().getIsLogin())
					praise(article.getId());
				else
					new LogonDialog(getContext(), R.style.Dialog_Fullscreen).setListener(CardFragment.this);
			}
		});
		return view;
	}

	public void bindPraise(AritcleListBean article) {
		this.article = article;
		//评论数
		commentText.setText(article.getComment_num());
		Drawable iconDraw;
		// "0" selects the unpraised icon and any other value selects the praised one; a null flag
		// would throw here.
		if (article.getIs_praise().equals("0")) {
			iconDraw = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise);
		} else {
			iconDraw = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise_ok);

		}
		// setCompoundDrawables uses the drawable's bounds as they are, so without setting them the
		// icon would not show.
		iconDraw.setBounds(0, 0, iconDraw.getMinimumWidth(), iconDraw.getMinimumHeight());
		praiseText.setCompoundDrawables(iconDraw, null, null, null);
		//点赞数
		praiseText.setText(article.getPraise_num());
	}

	public void bindArticle(AritcleListBean article) {
		this.article = article;
		// Type "3" shows the player instead of the cover, and the title bar is hidden only when
		// the content is empty.
		if (article.getType().equals("3")) {
			videoPlayer.setVisibility(View.VISIBLE);
			coverImage.setVisibility(View.GONE);
			titleBg.setVisibility(TextUtils.isEmpty(article.getContent()) ? View.GONE : View.VISIBLE);
		} else {
			videoPlayer.setVisibility(View.GONE);
			coverImage.setVisibility(View.VISIBLE);
			// Hidden only when the content is empty and there is more than one image; empty
			// content with a single image keeps the bar visible.
			titleBg.setVisibility(TextUtils.isEmpty(article.getContent()) && article.getImage_url().size() > 1 ? View.GONE : View.VISIBLE);
		}
		//背景图
		if (article.getImage_url().size() > 0) {
			// The first URL is used with a fixed suffix appended; an empty list leaves the cover
			// unchanged.
			ImageLoader.loadImage(AppContext.getInstance(), article.getImage_url().get(0) + "-large", coverImage);
		}
		// The count badge appears only with two or more images, but its text is set in every case.
		imageCountText.setVisibility(article.getImage_url().size() > 1 ? View.VISIBLE : View.GONE);
		imageCountText.setText(article.getImage_url().size() + "");

		// setUp runs for every type, and the thumbnail is added only when it succeeds and at least
		// one image exists.
		if (videoPlayer.setUp(article.getVideo_url(), true, null, "")) {
			if (article.getImage_url().size() > 0) {
				// A fresh ImageView is built on each bind and loads the same first image as the
				// cover.
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (imageView.getParent() != null) {
					((ViewGroup) imageView.getParent()).removeView(imageView);
				}
				ImageLoader.loadImage(AppContext.getInstance(), article.getImage_url().get(0) + "-large", imageView);
				videoPlayer.setThumbImageView(imageView);
			}
		}
		//头像
		ImageLoader.loadImage(AppContext.getInstance(), article.getAvatar(), headImage);

		//隐藏标题和返回键
		videoPlayer.getTitleTextView().setVisibility(View.GONE);
		// Both the play tag and the play position come from this card's INDEX_KEY argument.
		videoPlayer.getBackButton().setVisibility(View.GONE);

		//设置旋转
		videoPlayer.setRotateViewAuto(true);

		videoPlayer.setLockLand(true);
		videoPlayer.setPlayTag(String.valueOf(getArguments().getInt(INDEX_KEY)));
		videoPlayer.setPlayPosition(getArguments().getInt(INDEX_KEY));
		// The fullscreen button's click is replaced, so it goes through startFullscreen, which
		// also sets fullscreenStarted.
		videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFullscreen(videoPlayer);
			}
		});
		videoPlayer.setShowFullAnimation(true);
		videoPlayer.setLooping(true);
		videoPlayer.setNeedLockFull(true);

		videoPlayer.setThumbPlay(true);

		// Each of these callbacks turns off mute on the manager returned by instance(); onPrepared
		// does so only outside fullscreen.
		videoPlayer.setStandardVideoAllCallBack(new PlayerCallbackAdapter () {
			@Override
			public void onPrepared(String url, Object... objects) {
				super.onPrepared(url, objects);
				Debuger.printfLog("onPrepared");
				if (!videoPlayer.isIfCurrentIsFullscreen()) {
					GSYVideoManager.instance().setNeedMute(false);
				}
			}

			@Override
			public void onQuitFullscreen(String url, Object... objects) {
				super.onQuitFullscreen(url, objects);
				GSYVideoManager.instance().setNeedMute(false);

			}

			@Override
			public void onEnterFullscreen(String url, Object... objects) {
				super.onEnterFullscreen(url, objects);
				GSYVideoManager.instance().setNeedMute(false);
			}
		});

		videoPlayer.setVideoplayStateCallBack(new GSYVideoPlayer.VideoPlayStateCallBack() {
			@Override
			public void onPlayState(int currentState) {
				Log.e("currentState", currentState + "");
				// Playing hides the title bar and pausing shows it again. All other states leave
				// it as it is.
				if (currentState == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
					titleBg.setVisibility(View.GONE);
				} else if (currentState == GSYVideoPlayer.CURRENT_STATE_PAUSE) {
					titleBg.setVisibility(View.VISIBLE);
				}
			}
		});
		//性别
		if (TextUtils.isEmpty(article.getSex())) {
			// An empty sex value uses the same drawables as any value other than "0".
			sexImage.setBackgroundResource(R.drawable.card_nv);
			sexLayout.setBackgroundResource(R.drawable.card_sex);
		} else {
			if (article.getSex().equals("0")) {
				sexImage.setBackgroundResource(R.drawable.card_nan);
				sexLayout.setBackgroundResource(R.drawable.card_sex_man);

			} else {
				sexImage.setBackgroundResource(R.drawable.card_nv);
				sexLayout.setBackgroundResource(R.drawable.card_sex);

			}
		}

		contentText.setText(article.getContent());
		if (TextUtils.isEmpty(article.getUsername())) {
			// With no username the name falls back to the fixed prefix plus the user id, so user
			// id 42 shows "用户42".
			nameText.setText("用户" + article.getUser_id());
		} else {
			nameText.setText(article.getUsername());
		}
		timeText.setText(article.getCreate_time());
		// After the age, the distance is formatted from the stored location and the article's lat
		// and lng strings, and parseDouble throws if either is null or not numeric.
		ageText.setText(article.getAge());
		//距离
		distanceText.setText(GeoDistance.formatDistance(SettingsStore.getInstance().getLat(), SettingsStore.getInstance().getLng()
				, Double.parseDouble(article.getLat()), Double.parseDouble(article.getLng())));
	}


	/**
	 * 全屏幕按键处理
	 */
	private void startFullscreen(StandardGSYVideoPlayer videoPlayer) {
		videoPlayer.startWindowFullscreen(getActivity(), true, true);
		fullscreenStarted = true;
	}


	private void praise(String id) {
		HttpParams params = new HttpParams();
		params.put("thread_id", id);
		// The String.class passed in fixes PraiseCallback's T, and the response is handled there.
		new HttpRequests(ApiConfig.Urls.praiseThreadUrl).postParams(params, new PraiseCallback(String.class), false);
	}


	@Override
	public void onSuccess() {
		// After a successful login only the MineFragment user info is refreshed, and only when its
		// static instance exists.
		if (MineFragment.instance != null) {
			MineFragment.instance.requestUserInfo();
		}
	}

	/**
	 * This is an inner class, so it reads and writes the enclosing card's article and praiseText.
	 */
	public class PraiseCallback<T> extends JsonCallback<T> {

		public PraiseCallback(Class<T> clazz) {
			super(clazz);
		}

		@Override
		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			super.onError(isFromCache, call, response, e);
			// The toast shows the message that JsonCallback provides after its own error handling.
			ToastUtils.showToast(AppContext.getInstance(), getMessage());
		}

		@Override
		public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
			Drawable iconDraw;
			// The new state comes from local flags, not from the response body. For example,
			// praise_num "7" with is_praise "0" becomes "8" with "1", and the next success turns
			// them back to "7" with "0".
			int num = Integer.parseInt(article.getPraise_num());
			if (Integer.parseInt(article.getIs_praise()) == 0) {
				iconDraw = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise_ok);
				num++;
				article.setIs_praise("1");
			} else {
				iconDraw = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.channel_prise);
				num--;
				article.setIs_praise("0");
			}
			article.setPraise_num(String.valueOf(num));
			iconDraw.setBounds(0, 0, iconDraw.getMinimumWidth(), iconDraw.getMinimumHeight());
			praiseText.setCompoundDrawables(iconDraw, null, null, null);
			praiseText.setText(String.valueOf(num));

			// Sends the changed article back to the list page so that its copy matches this card.
			if (RefreshPageFragment.instance != null)
				RefreshPageFragment.instance.updateArticle(article, false);

		}
	}

	@Override
	public void onFollowChanged(int id) {

	}

	@Override
	public void onShareOk() {
		// The share count is kept as a string and is parsed, incremented and stored back, so a
		// non-numeric value throws.
		article.setShare_num(String.valueOf(Integer.parseInt(article.getShare_num()) + 1));
		if (RefreshPageFragment.instance != null)
			RefreshPageFragment.instance.updateArticle(article, false);
	}

	public void releaseVideos() {
		// Both calls are static, so they act on every video player, not just this card's.
		GSYVideoManager.onPause();
		GSYVideoPlayer.releaseAllVideos();
	}
}
