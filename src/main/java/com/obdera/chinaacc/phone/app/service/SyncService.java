/*
 * Pushes locally stored learning data to the server: course study records, practice scores,
 * favorited questions, courseware behavior records, course build records, and analytics through
 * BigDataAgent. Syncing starts in two ways: onStartCommand runs every category or the one chosen
 * by the cmd extra, and a connectivity receiver registered on the first start reruns the full set
 * when a network comes up. Each category has its own lazily created helper, kept in a field until
 * onDestroy clears it. Each runs inside its own try block, so an exception thrown in one does not
 * stop the next.
 */
package com.obdera.chinaacc.phone.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.obdera.analytics.BigDataAgent;
import com.obdera.analytics.constants.Platform;
import com.obdera.analytics.constants.Site;
import com.obdera.analytics.util.TextUtil;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.ExamRecordItem;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.analysis.AppService;
import com.obdera.frame.analysis.TokenRefresher;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.task.TaskRunnable;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.tracking.TrackingAgent;

import java.util.List;

/**
 * 同步服务，用来将本地数据同步到服务器
 * 
 */
public class SyncService extends AppService {
	/**
	 * 当前服务的上下文环境
	 */
	private Context context;

	/**
	 * 同步课程学习记录数据
	 */
	private LearningHistorySync courseSync;
	/**
	 * 上传用户学习行为数据
	 */
	private CwareRecordSaver behaviorSync;
	/**
	 * 提交用户的做题数据
	 */
	private PaperScoreSync practiceSync;
	/**
	 * 上传用户收藏过的题目
	 */
	private FavoriteUploader favoriteSync;
	/**
	 * 提交用户专业共建记录
	 */
	private CourseRecordSync publicBuildSync;
	/**
	 * 接收网络状态的广播
	 */
	private BroadcastReceiver connectivityReceiver;
	/**
	 * 是否为新版本的视频，由启动参数isNew传入
	 */
	private boolean isNew = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// context is set here before any sync method runs, since every helper and every network
		// check uses it.
		context = this;
		if (ConfigManager.getInstance().getProperties().getProperty("isAcc")
				.equals("true")) {
			startDefaultSync();
		} else if (AppPreferences.getInstance().isPlayVitamio()) {
			startDefaultSync();
		}
		// Database upgrade work runs on its own thread so onCreate does not block on it.
		DatabaseUpgrader upgrader = new DatabaseUpgrader(context);
		new Thread(new TaskRunnable(upgrader)).start();
	}

	/**
	 * 默认同步，目前为空实现
	 */
	private void startDefaultSync() {
	}

	/**
	 * 同步大数据
	 */
	public void submitBigData() {
		// Analytics are submitted only over Wi-Fi. This check also covers the full sync in
		// onStartCommand, which does not test Wi-Fi itself.
		if (NetworkUtil.isWifiConnected(context)) {
			Site site = null;
			String domain = ConfigManager.getInstance().getConfigValue("domain");
			if (TextUtil.isEmpty(domain)) {
				LogUtil.error("analysis", "域名为空，请设置域名");
				return;
			}
			// The configured domain selects the analytics site; a domain matching none of these
			// leaves site null when init is called.
			if (domain.equals("@chinaacc.com")) {
				site = Site.CHINAACC;
			} else if (domain.equals("@chinalawedu.com")) {
				site = Site.CHINALAWEDU;
			} else if (domain.equals("@chinatat.com")) {
				site = Site.CHINATAT;
			} else if (domain.equals("@cnedu.cn")) {
				site = Site.CNEDU;
			} else if (domain.equals("@for68.com")) {
				site = Site.FOR68;
			} else if (domain.equals("@g12e.com")) {
				site = Site.G12E;
			} else if (domain.equals("@jianshe99.com")) {
				site = Site.JIANSHE99;
			} else if (domain.equals("@med66.com")) {
				site = Site.MED66;
			} else if (domain.equals("@zikao365.com")) {
				site = Site.ZIKAO;
			} else if (domain.equals("@itatedu.com")) {
				site = Site.ITAT;
			}
			// Exceptions from init or submit are printed and do not reach the caller.
			try {
				BigDataAgent.init(context, site, Platform.ANDROID_MOBILE);
				BigDataAgent.setEnabled(true);
				LogUtil.info("SyncService", "开始提交大数据");
				LogUtil.info("SyncService", "开始提交大大数据");
				BigDataAgent.submit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开启专业共建同步服务 依赖网络
	 */
	protected void syncPublicBuildData() {
		try {
			if (publicBuildSync == null) {
				publicBuildSync = new CourseRecordSync(context);
			}
			LogUtil.verbose("SyncService", "开始同步专业共建数据");
			publicBuildSync.syncCourseRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传收藏题目
	 * 
	 * 依赖网络
	 */
	protected void syncFavoriteQuestions() {
		try {
			if (favoriteSync == null) {
				favoriteSync = new FavoriteUploader(context);
			}
			// The upload runs only when the query returns a non-empty list; otherwise only a log
			// line is written.
			List<ExamRecordItem> favorites = ExamDao.getUnsyncFavorites("1");
			if (favorites != null && favorites.size() > 0) {
				LogUtil.info("SyncService", "开始同步收藏题数据");
				favoriteSync.uploadFavorites(favorites);
			} else {
				LogUtil.info("SyncService", "没有收藏题数据");
			}
		} catch (Exception e) {
			LogUtil.error("SyncService", e.toString());
		}
	}

	/**
	 * 任务开始时同步课程数据 依赖网络
	 */
	private void syncCourseData() {
		try {
			if (courseSync == null) {
				courseSync = new LearningHistorySync(context);
			}
			LogUtil.verbose("SyncService", "开始同步听课数据");
			courseSync.syncLearningRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 任务开始时同步上传做题数据 依赖网络
	 */
	private void syncPracticeData() {
		try {
			if (practiceSync == null) {
				practiceSync = new PaperScoreSync(context);
			}
			LogUtil.verbose("SyncService", "开始同步做题数据");
			// The helper is copied into a final local so the token callback keeps this instance
			// even if onDestroy clears the field first.
			final PaperScoreSync sync = practiceSync;
			// Online score sync waits for onTokenReady, so it runs only once TokenRefresher
			// supplies a token for this context.
			new TokenRefresher() {
				@Override
				public void onTokenReady() {
					sync.syncOnlinePaperScores();
				}
			}.requestToken(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步用户在课件中的学习行为数据，包括学习统计和交互信息 依赖网络
	 * 
	 * @param isNew
	 *            是否为新版本的视频
	 */
	private void syncBehaviorData(final boolean isNew) {
		try {
			new TokenRefresher() {
				@Override
				public void onTokenReady() {
					// Here the helper is created inside the callback. Records are uploaded before
					// saveCwareRecords is called with the isNew flag, and the tracking upload
					// comes last.
					if (behaviorSync == null) {
						behaviorSync = new CwareRecordSaver(context);
					}
					behaviorSync.uploadCwareRecords();
					behaviorSync.saveCwareRecords(isNew);
					// 用户行为统计（登录、看视频、下载、笔记等）
					TrackingAgent.uploadAsync();
				}
			}.requestToken(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered and every helper is dropped, so a later start registers a
		// fresh receiver and builds new helpers.
		unregisterReceiver(connectivityReceiver);
		connectivityReceiver = null;
		practiceSync = null;
		favoriteSync = null;
		publicBuildSync = null;
		behaviorSync = null;
		courseSync = null;
	}

	/**
	 * 注册接收网络变化的广播器 该接收器在这里开启，方便在开启服务的同时接收网络状态的变化
	 */
	private void registerNetworkReceiver() {
		if (connectivityReceiver == null) {
			// Unlike onStartCommand, this path also skips roaming networks and submits analytics
			// before the other syncs rather than last.
			connectivityReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equalsIgnoreCase(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
						if (TextUtil.isEmpty(UserSession.getUid())) {
							LogUtil.verbose("SyncService", "游客无需同步数据");
							return;
						}
						if (NetworkUtil.isNetworkAvailable(context)) {
							LogUtil.info("SyncService", "接收到连网状态");
							// 只有在网络可以并且不是漫游网络的情况下进行同步
							if (!NetworkUtil.isRoaming(context)) {
								// 只有在Wifi状态下才提交大数据
								if (NetworkUtil.isWifiConnected(context)) {
									submitBigData();
								}
								syncCourseData();
								syncPracticeData();
								syncFavoriteQuestions();
								// isNew is read when the broadcast arrives, so it holds the value
								// from the latest start command.
								syncBehaviorData(isNew);
								syncPublicBuildData();
							}
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectivityReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without the isNew extra sets the flag to false, replacing its initial true. A
		// null intent throws here, and the flag keeps its previous value.
		try {
			// 是否为新版本
			isNew = intent.getBooleanExtra("isNew", false);
		} catch (Exception e) {

		}
		// The first start only registers the receiver and returns, so this call runs no sync;
		// syncing begins with a later connectivity broadcast or start command.
		if (connectivityReceiver == null) {
			registerNetworkReceiver();
			return super.onStartCommand(intent, flags, startId);
		}
		if (TextUtil.isEmpty(UserSession.getUid())) {
			LogUtil.verbose("SyncService", "游客无需同步数据");
			return super.onStartCommand(intent, flags, startId);
		}
		boolean isConnected = NetworkUtil.isNetworkAvailable(context);
		if (!isConnected) {
			return super.onStartCommand(intent, flags, startId);
		}
		final String cmd = intent.getStringExtra("cmd");
		// No cmd means a full sync of all six categories in a fixed order, with analytics last.
		if (TextUtil.isEmpty(cmd)) {
			LogUtil.verbose("SyncService", "同步开始");
			syncCourseData();
			syncPublicBuildData();
			syncBehaviorData(isNew);
			syncPracticeData();
			syncFavoriteQuestions();
			// 数据同步完毕,与专业无关,也与用户无关,只和wifi有关
			submitBigData();
		} else {
			// Each cmd value runs only its matching sync, COURSE_STUDY_BEHAVIOR runs course then
			// behavior, and an unknown value does nothing.
			switch (cmd) {
			case "COURSE":
				syncCourseData();
				break;
			case "STUDY_BEHAVIOR":
				syncBehaviorData(isNew);
				break;
			case "COURSE_STUDY_BEHAVIOR":
				syncCourseData();
				syncBehaviorData(isNew);
				break;
			case "EXAM":
				syncPracticeData();
				break;
			case "FAVORATE_QUESTION":
				syncFavoriteQuestions();
				break;
			case "GONGJIAN":
				syncPublicBuildData();
				break;
			case "BIG_DATA":
				submitBigData();
				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
