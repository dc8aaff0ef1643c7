/*
 * Sets up app-wide services when the process starts. attachBaseContext installs MultiDex. onCreate
 * starts the X5 web core and installs the web navigation handler, then sets up logging, image
 * loading, the site code, tracking and the analysis watchdog. It also starts fetching area info,
 * adds extra error-log tags and starts a vendor clipboard manager when that class exists. The
 * overrides supply the base class with request modules and upload callbacks, choose the site
 * configuration file, and create the SD-card directory tree from that configuration. initNetwork
 * reads the properties that initConfig loads.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.obdera.chinaacc.phone.app.parser.AreaInfoHandler;
import com.obdera.chinaacc.phone.app.parser.AreaInfoQueryHandler;
import com.obdera.chinaacc.phone.app.parser.BannerHandler;
import com.obdera.chinaacc.phone.app.parser.CenterHandler;
import com.obdera.chinaacc.phone.app.parser.CourseParser;
import com.obdera.chinaacc.phone.app.parser.CourseQuery;
import com.obdera.chinaacc.phone.app.parser.LoginTimesParser;
import com.obdera.chinaacc.phone.app.parser.PaperListParser;
import com.obdera.chinaacc.phone.app.parser.PaperQuery;
import com.obdera.chinaacc.phone.app.parser.QueryCenterHandler;
import com.obdera.chinaacc.phone.app.parser.RequestKeyParser;
import com.obdera.chinaacc.phone.app.parser.SubmitCountParser;
import com.obdera.chinaacc.phone.app.service.DataRefreshCallback;
import com.obdera.chinaacc.phone.app.service.ExamSyncResponseHandler;
import com.obdera.chinaacc.phone.app.service.StudyBehaviorDeleteCallback;
import com.obdera.chinaacc.phone.app.service.StudyBehaviorUploadCallback;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.util.AreaInfoLoader;
import com.obdera.chinaacc.phone.course.request.CourseListParser;
import com.obdera.chinaacc.phone.course.request.CourseStatusTask;
import com.obdera.chinaacc.phone.course.request.MajorCoursesTask;
import com.obdera.chinaacc.phone.course.request.QueryMajorTask;
import com.obdera.chinaacc.phone.course.request.StudyInfoTask;
import com.obdera.chinaacc.phone.home.loader.HomeDataLoader;
import com.obdera.chinaacc.phone.home.loader.HomeDataParser;
import com.obdera.chinaacc.phone.personal.parser.CachedUserDataParser;
import com.obdera.chinaacc.phone.personal.parser.ModifyUserDataParser;
import com.obdera.chinaacc.phone.personal.parser.StudyStateParser;
import com.obdera.chinaacc.phone.personal.parser.UserDataParser;
import com.obdera.cdel.datamanager.UploadManager;
import com.obdera.cdel.datamanager.analysis.AnalysisConfig;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.web.X5Initializer;
import com.obdera.web.bridge.WebCallbackHolder;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ModelApplication extends com.obdera.frame.activity.BaseApplication {

	public static List<String> sNameList = new ArrayList<String>();


	/**
	 * Only stored and returned here; callers keep it current through setCurrentActivity.
	 */
	private Activity currentActivity;



    /**
     * Created lazily by getAnalysisTracker and dropped by releaseAnalysisTracker.
     */
    private com.obdera.frame.analysis.WatchDogThread analysisTracker;

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity a) {
		currentActivity = a;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // 初始化腾讯X5
        initX5Sdk();
		// A logging setup failure is caught, so startup continues after writing one error line.
		try {
			initLogging();
		} catch (Exception e) {
			LogUtil.error("Logger", "写日志失败");
		}
        // 初始化图像加载框架
        initImageLoader();
        // 设置当前网校网站代码
        CurrentSiteCode.code = DeviceIdUtil.getSiteCode(this);
        // 启动用户行为统计
        com.obdera.tracking.TrackingAgent.init(this, com.obdera.play.model.SiteType.CURRENT, com.obdera.play.model.DeviceType.ANDROID_PHONE);
		// 启动analysis监控
        analysisTracker = getAnalysisTracker();
        // getAnalysisTracker creates the watchdog if needed. The private key from preferences is
        // then passed to enableUserWarning.
        analysisTracker.enableUserWarning(AppPreferences.getInstance().getPrivateKey());
		// 开始加载网校地址信息
		AreaInfoLoader.fetchAreaInfoFromNetwork(this, null);
        //加载以#分隔的错误日志路径信息
        loadExtraPaths();
        //通过反射初始化ClipboardUIManager（如存在）
        initClipboardManager();
	}


    /**
     * Splits the saved error-log setting on '#' and adds each part to BaseApplication.tagList. For
     * example, "a#b" adds "a" and "b", and an empty setting adds nothing.
     */
    public void loadExtraPaths(){
        String errorLogPath = AppPreferences.getInstance().getErrorLog();
        if(StringUtil.isNotEmpty(errorLogPath)){
            String[] split = errorLogPath.split("#");
            for (String s : split) {
                BaseApplication.tagList.add(s);
            }
        }
    }

    /**
     * 初始化x5内核
     */
    private void initX5Sdk() {
        try {
            // X5 setup is wrapped so that a failure is only logged; the callback just logs when
            // the core finishes initializing.
            X5Initializer.init(appContext, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    LogUtil.debug("X5init", "X5 init finish");
                }

                @Override
                public void onViewInitFinished(boolean b) {

                }
            });
        } catch (Exception e) {
            // Even when X5 setup throws, execution continues, so the web navigation handler below
            // is still installed.
            e.printStackTrace();
            LogUtil.error("X5", e.toString());
        }
        //注入web跳转实现
        WebCallbackHolder.setHandler(new WebActivityNavigator());
    }


    public com.obdera.frame.analysis.WatchDogThread getAnalysisTracker() {
		// Returns the same instance until releaseAnalysisTracker clears it.
		if (analysisTracker == null) {
			analysisTracker = new com.obdera.frame.analysis.WatchDogThread();
		}
		return analysisTracker;
	}

	public void releaseAnalysisTracker() {
		if (analysisTracker != null) {
			// The watchdog is stopped and the field set to null, so the next getAnalysisTracker
			// call creates a new one.
			analysisTracker.stopWatchDog();
			analysisTracker = null;
		}
	}

	/**
	 * 初始化请求加载器
	 */
	@Override
	protected void initLoaders() {
		super.initLoaders();
		// Every request module is collected into one list and handed to ModuleManager in a single
		// registerModules call.
		ModuleManager moduleManager = ModuleManager.getInstance();
		List<Module> moduleLoaders = new ArrayList<Module>();
		moduleLoaders.add(new MajorCoursesTask());
		moduleLoaders.add(new QueryMajorTask());
		moduleLoaders.add(new CourseListParser());
        moduleLoaders.add(new BannerHandler());
		moduleLoaders.add(new CourseQuery());
		moduleLoaders.add(new CourseParser());
		moduleLoaders.add(new StudyStateParser());
		moduleLoaders.add(new CenterHandler());
		moduleLoaders.add(new QueryCenterHandler());
		moduleLoaders.add(new PaperListParser());
		moduleLoaders.add(new PaperQuery());
		moduleLoaders.add(new SubmitCountParser());
		moduleLoaders.add(new UserDataParser());
		moduleLoaders.add(new CachedUserDataParser());
        moduleLoaders.add(new ModifyUserDataParser());
		moduleLoaders.add(new AreaInfoHandler());
		moduleLoaders.add(new AreaInfoQueryHandler());
        moduleLoaders.add(new CourseStatusTask());
        moduleLoaders.add(new RequestKeyParser());
        moduleLoaders.add(new LoginTimesParser());
        moduleLoaders.add(new StudyInfoTask());
        //课程表
        moduleLoaders.add(new HomeDataParser());
        moduleLoaders.add(new HomeDataLoader());
		// After the modules are registered, result callbacks are added under the keys qz, cware
		// and cwareNew, and qz also gets a progress callback.
		moduleManager.registerModules(moduleLoaders);
        // register result callback of submitting exam
        UploadManager.getInstance().registerResultCallback("qz", new ExamSyncResponseHandler());
        // 注册视频学习行为同步的结果回调
        UploadManager.getInstance().registerResultCallback("cware", new StudyBehaviorDeleteCallback());
        // 注册新版学习行为同步的结果回调
        UploadManager.getInstance().registerResultCallback("cwareNew", new StudyBehaviorUploadCallback());

        // 注册考试同步进度回调
        UploadManager.getInstance().registerProgressCallback("qz", new DataRefreshCallback());

        //初始化统计模块的参数
        AnalysisConfig.getInstance().setAppKey(DeviceInfo.getAppKey(appContext));
        // The statistics config receives the app key and version name from device info, with the
        // platform source fixed at "1".
        AnalysisConfig.getInstance().setPlatformSource("1");
        AnalysisConfig.getInstance().setVersion(DeviceInfo.getVersionName(appContext));

	}

	/**
	 * 地址及其他相关配置初始化
	 * 
	 */
	@Override
	protected void initConfig() {
		// Chooses the site configuration by comparing the fixed key wyydkt1 with each site key.
		// The branch that matches sets emailDomain and defaultAccount and loads the properties
		// file named emailDomain plus ".properties". With the key as written, the only equals test
		// that matches is the wyydkt1 one.
		if (StringUtil.isEmpty("wyydkt1") || "wyydkt1".equals("kjydkt1")) {
			emailDomain = "@site1.example";
			defaultAccount = "kjydkt1";
			ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
		} else if ("wyydkt1".equals("yxydkt1")) {
			emailDomain = "@site2.example";
			defaultAccount = "yxydkt1";
			ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
		} else if ("wyydkt1".equals("jzydkt1")) {
			emailDomain = "@site3.example";
			defaultAccount = "jzydkt1";
            ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
		} else if ("wyydkt1".equals("flydkt1")) {
			emailDomain = "@site4.example";
			defaultAccount = "flydkt1";
            ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
		} else if ("wyydkt1".equals("zjydkt1")) {
			emailDomain = "@site5.example";
			defaultAccount = "zjydkt1";
            ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
		} else if ("wyydkt1".equals("zxxydkt1")) {
			emailDomain = "@site6.example";
			defaultAccount = "zxxydkt1";
            ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
		} else if ("wyydkt1".equals("wyydkt1")) {
			emailDomain = "@site7.example";
			defaultAccount = "wyydkt1";
            ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
		} else if ("wyydkt1".equals("zkydkt1")) {
			emailDomain = "@site8.example";
			defaultAccount = "zkydkt1";
            ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
		}

	}

    @Override
    protected void initNetwork() {

        // Directories are created only when the SD card is available; otherwise a single info line
        // is logged.
        if (FileSpaceUtil.isSdCardAvailable()) {
            String sdRootPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            // Each property value is a path relative to the SD root and is joined to it with
            // File.separator.
            Properties properties = ConfigManager.getInstance().getProperties();
            String rootPath = properties.getProperty("rootpath");
            String dbPath = properties.getProperty("dbpath");
            String downloadPath = properties.getProperty("downloadpath");
            String imagePath = properties.getProperty("imagepath");
            String zipPath = properties.getProperty("zippath");
            String imageNoMediaPath = properties
                    .getProperty("imagenomediapath");
            String downloadNoMediaPath = properties
                    .getProperty("downloadnomediapath");
            String audiopath = properties.getProperty("audiopath");
            // 创建SD卡的目录
            createSdDirectory(sdRootPath, rootPath);
            createSdDirectory(sdRootPath, dbPath);
            createSdDirectory(sdRootPath, downloadPath);
            createSdDirectory(sdRootPath, imagePath);
            createSdDirectory(sdRootPath, zipPath);
            createSdDirectory(sdRootPath, imageNoMediaPath);
            createSdDirectory(sdRootPath, downloadNoMediaPath);
            createSdDirectory(sdRootPath, audiopath);

            // rootpath is read again and joined to the SD root; DownloadConfig.getDownloadPath
            // derives the download directory from that base.
            String downloadRootPath = properties.getProperty("rootpath");
            FileUtil.createDir(DownloadConfig.getDownloadPath(sdRootPath + File.separator
                    + downloadRootPath));

        } else {
            LogUtil.info("BaseApplication", "没有SD卡!");
        }
    }

    private void createSdDirectory(String rootPath, String path) {
        // Logs only when createDir reports success; a false result is not logged.
        if (FileUtil.createDir(rootPath + File.separator + path)) {
            LogUtil.debug("BaseApplication", "成功创建SD卡目录" + path);
        }
    }

    private void initClipboardManager() {

        try {
            // Looks up the class by name at runtime, since it may not exist on the device.
            Class<?> clazz = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method  method = clazz.getDeclaredMethod("getInstance", Context.class);
            method.setAccessible(true);
            // invoke is called with a null receiver, which works only for a static method; the
            // application is passed as the Context argument.
            method.invoke(null, this);
        } catch (ClassNotFoundException e) {
            // Each reflection failure, such as the class not existing on this device, is printed
            // and startup continues.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed right after super.attachBaseContext, before onCreate runs, so
		// classes in secondary dex files can be loaded by the startup code.
		MultiDex.install(this);

	}
}
