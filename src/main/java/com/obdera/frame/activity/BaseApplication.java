/*
 * Application base that publishes static handles to itself, runs a fixed start-up sequence and
 * owns the shared Volley request queue. onCreate sets instance and both context fields first. It
 * then calls initConfig before the other init steps, so subclass config is ready before frame,
 * network, tools, prefs, cache, push and module setup run, and it finally starts the log upload
 * service. Activities reach the activity cache through getCacheManager. Requests go through
 * addRequest, which tags them so that cancelRequests can drop them by tag.
 */
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.log.AndroidLogger;
import com.obdera.frame.log.DeviceLogWriter;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.log.UpLoadLogService;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.module.LogModule;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.module.NetworkModule;
import com.obdera.frame.module.RecommendModule;
import com.obdera.frame.module.SettingsModule;
import com.obdera.frame.module.StorageModule;
import com.obdera.frame.prefs.AppPrefs;
import com.obdera.frame.tool.ToolManager;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application {
	private static ActivityManager2 activityManager = null;
	public final String logTag = "BaseApplication";
	public static Context appContext;
	// Other names callers read: context is appContext, domain and domainSuffix are emailDomain
	public static Context context;
	public static String domain;
	public static String domainSuffix;
	private static RequestQueue requestQueue;
	private static BaseApplication instance;
	public static String emailDomain = "@mail.example";
	public static String defaultAccount = "kjydkt1";
	public static ArrayList<String> tagList = new ArrayList<String>();
	/**
	 * This is the same list object as tagList, not a copy, so adding through either name changes
	 * both.
	 */
	public static ArrayList<String> errorLogList = tagList;

	/**
	 * Returns null until onCreate has run.
	 */
	public synchronized static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;
		context = this;
		initConfig();
		// Runs after initConfig, so domain and domainSuffix take whatever emailDomain holds after
		// subclass configuration.
		domain = domainSuffix = emailDomain;
		initFrame();
		initNetwork();
		initTools();
		initHelpers();
		initPreferences();
		initCache();
		initPush();
		initCdelUtils();
		initLoaders();
		LogUtil.info(logTag, "创建");
		startLogService();
	}

	/**
	 * 初始化Cdel-Utils工具包
	 */
	protected void initCdelUtils() {
		ViewUtil.init(this);
	}

	/**
	 * 加载Manager
	 */
	protected void initLoaders() {
		// Every module is collected first and handed over in a single loadModules call.
		ModuleManager manager = ModuleManager.getInstance();
		// 添加模块
		List<Module> list = new ArrayList<Module>();
		list.add(new SettingsModule());
		list.add(new NetworkModule());
		list.add(new StorageModule());
		list.add(new LogModule());
		list.add(new RecommendModule());

		// 加载模块
		manager.loadModules(list);
	}

	protected void initCache() {
		// activityManager is static, so it is fetched once per process. getCacheManager() calls this
		// too, which makes it usable even before onCreate runs.
		if (activityManager == null)
			this.activityManager = ActivityManager2.getInstance();
	}

	protected void initPreferences() {
		AppPrefs.getInstance().init(appContext);
	}

	protected void initHelpers() {
		CacheUtils.init(appContext);
	}

	protected void initImageLoader() {

		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				appContext);
		// LIFO order serves the most recently queued image first. The disk cache is capped at 50 *
		// 1024 * 1024 = 52428800 bytes.
		config.threadPriority(1);
		config.denyCacheImageMultipleSizesInMemory();
		config.discCacheFileNameGenerator(new Md5FileNameGenerator());
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.discCacheSize(50 * 1024 * 1024);
		imageLoader.init(config.build());
	}

	/**
	 * 初始化网络加载器
	 */
	protected abstract void initNetwork();

	/**
	 * 初始化系统参数
	 */
	protected abstract void initConfig();

	/**
	 * 获取请求队列
	 */
	public RequestQueue getRequestQueue() {
		// Created on first use and kept in a static field, so every caller shares one queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(appContext);
		}
		return requestQueue;
	}

	/**
	 * 添加请求
	 */
	@SuppressWarnings("unchecked")
	public <T> void addRequest(Request<T> req, String tag) {
		// A null or empty tag falls back to a fixed default, so such requests can only be
		// cancelled together through that default tag.
		req.setTag(TextUtils.isEmpty(tag) ? "VolleyPatterns" : tag);
		LogUtil.info(logTag, "添加请求队列: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	@SuppressWarnings("unchecked")
	public <T> void addRequest(Request<T> req) {
		// This overload tags every request with logTag, so cancelRequests(logTag) cancels all
		// requests added without a tag.
		req.setTag(logTag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		addRequest(req, tag);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addRequest(req);
	}

	/**
	 * 取消请求
	 */
	public void cancelRequests(Object tag) {
		// Before any request is queued the queue does not exist yet, and the call does nothing.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
			LogUtil.info(logTag, "取消请求队列: %s", String.valueOf(tag));
		}
	}

	public void cancelPendingRequests(Object tag) {
		cancelRequests(tag);
	}

	/**
	 * 获取缓存管理
	 */
	public ActivityManager2 getCacheManager() {
		initCache();
		return activityManager;
	}

	public ActivityManager2 getActivityManager() {
		return getCacheManager();
	}

	protected void initFrame() {
		UserPrefs.init(appContext);
	}

	protected void initTools() {
		ToolManager.getInstance().init(appContext);
	}

	/**
	 * 初始化日志器
	 */
	protected void initLogging() {
		LogUtil.register(new DeviceLogWriter(appContext));
		LogUtil.register(new AndroidLogger());
		LogUtil.info(logTag, DeviceInfo.getInfo(appContext));
		LogUtil.info(logTag, AppInfo.getInfo(appContext));
	}

	/**
	 * 初始化推送服务
	 */
	protected void initPush() {
		// Debug output is switched off before init, which uses the application context stored in
		// onCreate.
		JPushInterface.setDebugMode(false);
		JPushInterface.init(BaseApplication.appContext);

	}

	/**
	 * 启动日志上传服务
	 */
	protected void startLogService() {
		startService(new Intent(getApplicationContext(),
				UpLoadLogService.class));
	}

}
