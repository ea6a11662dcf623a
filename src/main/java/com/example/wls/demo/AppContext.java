/*
 * Application object that sets up the app's libraries and shared state once per process.
 * attachBaseContext installs multidex, and then onCreate stores this object in static fields,
 * initialises the map, share, settings, cache, chat, video and HTTP libraries, and records the
 * screen size minus the status bar. A static block loads three native libraries when the class is
 * first initialised, before any of that runs. Activities register through addActivity so that exit
 * can finish them all. Other code reaches the user bean and forum list through getInstance, which
 * hands back the object that onCreate stored.
 */
package com.example.wls.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import cache.DataCache;

import bean.PersonBeen;

import chat.ChatManager2;

import com.baidu.mapapi.SDKInitializer;
import com.duanqu.qupai.httpfinal.QupaiHttpFinal;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import httputils.util.PackageUtils;

import util.ApiConfig;
import util.SettingsStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppContext extends MultiDexApplication {
	/**
	 * Set to the running application in onCreate, so later getInstance calls return that object.
	 */
	public static AppContext instance = null;
	public static Context applicationContext;

	/**
	 * 屏幕高度
	 */
	public static int screenHeight;
	/**
	 * 屏幕宽度
	 */
	public static int screenWidth;

	public DataCache aCache;
	/**
	 * Created in onCreate; addActivity and exit both work on this list.
	 */
	private List<Activity> activitys = null;

	public PersonBeen personBeen = new PersonBeen();
	public List<String> myForumList = new ArrayList<>();



	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
		// loaded during onCreate.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The list exists before any activity can call addActivity.
		activitys = new LinkedList<Activity>();
		instance = this;
		applicationContext = this;
		UMShareAPI.get(this);
		Config.REDIRECT_URL="http://weibo.com";



		SDKInitializer.initialize(getApplicationContext());
		SettingsStore.init(getApplicationContext());
		// LoggerInterceptorPreference must be initialised here before the getInstance calls two
		// lines below use it.
		LoggerInterceptorPreference.init(getApplicationContext());
		aCache = DataCache.getInstance(getApplicationContext());
		LoggerInterceptorPreference.getInstance().setLoginUrl(ApiConfig.Urls.loginUrl);
		LoggerInterceptorPreference.getInstance().setCurrentLocationId("360700");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		// For example, a 1920-pixel-high display with a 72-pixel status bar gives 1848; if the
		// status bar lookup fails it returns 0 and the full height is kept.
		this.screenHeight = dm.heightPixels - getStatusBarHeight(this);

		ChatManager2.getInstance().init(applicationContext);
		setHttpIntances();

		// Catching Throwable also covers UnsatisfiedLinkError from the native side, so a failed
		// video-library load only prints a message and startup goes on.
		try {
			ApplicationGlue.initialize(getApplicationContext());
		} catch (Throwable e) {
			System.out.println("The load problem");
		}

		QupaiHttpFinal.getInstance().initOkHttpFinal();
// 注册微信
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
// 注册qq
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	static {
		// Runs once when the class is initialised, in the listed order; a missing library throws
		// UnsatisfiedLinkError here, which this block does not catch.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("teltaro-media-thirdparty");
		System.loadLibrary("teltaro-media-jni");
	}


	/**
	 * 获取Application 单例
	 */
	public static AppContext getInstance() {
		if (instance == null) {
			// The lock plus the second null check stop two threads that both see null from each
			// creating an object.
			synchronized (AppContext.class) {
				if (instance == null) {
					instance = new AppContext();
				}
			}
		}

		return instance;
	}

	public void addActivity(Activity activity) {
		// When the list already has entries, the same Activity object is not added twice; the
		// first activity is added without a check.
		if (null != activitys && activitys.size() > 0) {
			if (!activitys.contains(activity)) {
				activitys.add(activity);
			}
		} else {
			activitys.add(activity);
		}
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void exit() {
		if (null != activitys && activitys.size() > 0) {
			// Each registered activity is finished in the order it was added.
			for (Activity activity : activitys) {
				activity.finish();
			}
		}
	}

	/**
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// Reads the status_bar_height id by reflection from the platform's internal dimen
			// class; any failure is printed and leaves the result at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 获取底部虚拟键盘高度
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources rs = context.getResources();
		// The id is looked up by name in the android package, so the result depends on that
		// resource existing on the device.
		int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
		return rs.getDimensionPixelSize(id);
	}

	@SuppressLint("NewApi")
	public static boolean checkDeviceHasNavigationBar(Context context){
		// Returns true when the device reports either a permanent menu key or a back key.
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		if(hasMenuKey || hasBackKey){
			return true;
		}
		else {
			return false;
		}
	}


	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// True only when a running process has this process's pid and is named after the
			// package, that is, when this is the main app process.
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	private void setHttpIntances(){
		//添加公共请求参数
		HttpParams params = new HttpParams();
		HttpHeaders headers = new HttpHeaders();
		// 获取packagInfo
		PackageUtils.getVersionName(getApplicationContext());
		//初始化Okhttputils
		OkHttpUtils.init(this);
		//所有的设置参数都是可选的，此处是全局配置
		OkHttpUtils.getInstance().debug("OkHttpUtils")                                              //是否开打印调试
				.setConnectTimeout(20000)               //全局的连接超时时间
				.setReadTimeOut(20000)                  //全局的读取超时时间
				.setWriteTimeOut(20000)                 //全局的写入超时时间
				.addCommonHeaders(headers) //设置全局公共头
				.addCommonParams(params);
	}

	public PersonBeen getPersonBeen() {
		return personBeen;
	}

	public void setPersonBeen(PersonBeen personBeen) {
		this.personBeen = personBeen;
	}

	public List<String> getMyForumList() {
		return myForumList;
	}

	public void setMyForumList(List<String> myForumList) {
		// Replaces the list reference, so callers holding the old list no longer see updates.
		this.myForumList = myForumList;
	}
}
