/*
 * Splash screen that schedules two inactivity reminders, starts background services, and then
 * chooses how to sign the user in. When the splash finishes, a user who logged out on purpose goes
 * straight to logoutToMain. Otherwise, with a network connection autoLogin sends the saved
 * credentials to the server; without one, offlineLogin trusts the stored offline allowance.
 * loginListener turns server codes into a full session setup, a forced logout, a token refresh and
 * retry, or a plain logout, and a network error falls back to offlineLogin. Each route ends in a
 * navigation helper that opens GuideActivity while the guide is still pending, otherwise its
 * target screen, and then finishes the splash.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.analytics.agent.StatisticsAgent;
import com.obdera.cdel.datamanager.CdelDataService;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.LoginTimesApi;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.receiver.AlarmScheduler;
import com.obdera.chinaacc.phone.app.receiver.AlarmScheduler.AlarmInfo;
import com.obdera.chinaacc.phone.app.request.CourseApi;
import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.ObjectRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.service.JpushService;
import com.obdera.chinaacc.phone.app.service.SyncService;
import com.obdera.chinaacc.phone.app.service.UpdateUserLocationService;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.util.EmptyTextStore;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.fragment.CourseFragment;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.login.controller.LoginDataController;
import com.obdera.chinaacc.phone.login.util.WebSessionHelper;
import com.obdera.chinaacc.phone.personal.clock.PersonalClockService;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.frame.account.AccountPreferences;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.LoginRequest;
import com.obdera.frame.account.OfflineTimeRequest;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.analysis.NoticeManager;
import com.obdera.frame.analysis.TokenFetcher;
import com.obdera.frame.analysis.TokenRefresher;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.ConfigUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;

/**
 * 开始界面
 * 
 */
public class SplashActivity extends BaseSplashActivity {
	
	/**
	 * On a failed request, writes the default 5760 under "offline_use_time", the key that
	 * offlineLogin reads.
	 */
	private Response.ErrorListener offlineTimeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.error(logTag, "get offlineTime fail,write default value:5760");
			UserPrefs.getInstance().putLong("offline_use_time", 5760);
		}
	};
	
	/**
	 * Only code "1" writes a value, so any other code leaves the stored allowance unchanged. A
	 * non-numeric "result" makes Long.valueOf throw, and the catch then writes 5760.
	 */
	private Response.Listener<ContentValues> offlineTimeListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues result) {
			try {
				if (result != null && "1".equals((String) result.get("code"))) {
					String time = (String) result.get("result");
					String msg = (String) result.get("message");
					if (StringUtil.isNotEmpty(time)) {
						long offlineTime = Long.valueOf(time);
						LogUtil.info(logTag, "get offlineTime success,write value:" + offlineTime);
						UserPrefs.getInstance().putLong("offline_use_time", offlineTime);
					} else {
						LogUtil.error(logTag, "get offlineTime fail" + msg + ",write default value:5760");
						UserPrefs.getInstance().putLong("offline_use_time", 5760);
					}
				}
			} catch (Exception e) {
				UserPrefs.getInstance().putLong("offline_use_time", 5760);
				LogUtil.info(logTag, "get offlineTime fail,write value:5760");
			}
		}
	};

	private Response.Listener<ContentValues> loginListener = new Response.Listener<ContentValues>() {

		@Override
		public void onResponse(ContentValues result) {
			if (result != null) {
				// Runs for every non-null response, before the code is checked.
				recordLaunch();
				String code = (String) result.get("code");
				if ("0".equals(code)) {
					// 登陆成功
					String uid = (String) result.get("uid");
					// The username is stored as the cookie. autoLogin and offlineLogin later read
					// it back through getCookie as the username.
					UserSession.saveCookie(result.getAsString("username"));
					
					UserSession.setPhone(uid, (String) result.get("mobilePhone"));
					UserSession.setEmail(uid, (String) result.get("email"));
					
					UserSession.removePreference(result.getAsString("username"));
					
					UserSession.setUid(uid);
					UserSession.setSid((String) result.get("sid"));
					UserSession.setLoggedIn(true);
					// The login cache key is tied to the uid, so each account has its own entry.
					CacheUtils.setCacheKey("login.html" + uid);
					AccountPreferences.setUid(UserSession.getUid());
					// 保存头像
					AppPreferences.getInstance().setImageUrl(uid, (String) result.get("imgurl"));
					// 保存全称
					AppPreferences.getInstance().setFullName(uid, (String) result.get("fullName"));
					
					// 更新用户离线时长
					OfflineTimeRequest offlineTimeRequest = new OfflineTimeRequest(activity, UserSession.getUid(),offlineTimeErrorListener,offlineTimeListener);
					BaseApplication.getInstance().addRequest(offlineTimeRequest);
					
					WatchDogThread dog = ((ModelApplication) getApplication()).getAnalysisTracker();
					// The tracker is scheduled with 2 * 60 * 1000 = 120000 ms. Unlike
					// offlineLogin, this path does not call setRepeatEnabled.
					dog.schedule(2 * 60 * 1000);
					dog.start();
					// 开启推送服务
					startPushService();
					// 开启同步数据服务
					sendBroadcast(new Intent(CdelDataService.loginAction));
					//登录web服务器
					WebSessionHelper.loginToWeb(SplashActivity.this);
					// A failure in these two fields is only printed, so login still continues. The
					// schoolID saved here is replaced below when a recent subject is found.
					try{
						EmptyTextStore.saveEmptyText(result.getAsString("notify"));
						UserSession.setSchoolId(result.getAsString("schoolID"));
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// Restores the subject from the latest watch record. Both subject id and board
					// id must be non-empty; otherwise the code falls through to gotoTabMain.
					ContentValues subjectValue = getSubjectValues();
					if (subjectValue != null) {
						String pid = subjectValue.getAsString("subjectid");
						String bid = subjectValue.getAsString("boardid");
						String pname = subjectValue.getAsString("subjectname");
						if (StringUtil.isNotEmpty(pid) && StringUtil.isNotEmpty(bid)) {
							UserSession.setSubjectId(pid);
							UserSession.setBid(bid);
							UserSession.setSubjectName(pname);
							String schoolId = CourseDao.querySchoolId(pid, UserSession.getUid());
							UserSession.setSchoolId(schoolId);
							
							//统计登录次数
							LoginTimesApi.requestLoginTimes(activity);
							
							// Navigation starts before the location service. The return below
							// keeps gotoTabMain from also running.
							gotoMainAfterLogin();
							if(NetworkUtil.isNetworkAvailable(activity)){
								//更新用户位置
								Intent intent = new Intent(activity,UpdateUserLocationService.class);
								activity.startService(intent);
							}
							return;
						}
					}
					gotoTabMain();

				} else if ("-12".equalsIgnoreCase(code)) {
					// 被顶号
					clearLoginState();
					Toast.makeText(activity, "您已更换常用设备", Toast.LENGTH_LONG).show();
					gotoLoginOrInit();
					return;
				}else if("-18".equalsIgnoreCase(code)){
					clearLoginState();
					Toast.makeText(activity, "您已更换常用设备", Toast.LENGTH_LONG).show();
					gotoLoginOrInit();
					return;
				} else if("101".equals(code)){
					//当前accesstoken过期
					new TokenRefresher(){
						@Override
						public void onTokenReady() {
							autoLogin();
						}
					}.requestToken(SplashActivity.this);
				}else{
					//登录失败
					logoutToMain();
				}
			}else{
				// A null response is treated like a failed login.
				logoutToMain();
			}
		}

	};
	
	/**
	 * Any Volley error, for example no reachable server, falls back to the stored offline
	 * allowance.
	 */
	private Response.ErrorListener loginErrorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError error) {
        	offlineLogin();
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AlarmScheduler alarmScheduler = new AlarmScheduler(getApplicationContext());
			// 168 and 336 hours are 7 and 14 days. Both alarms are cancelled and scheduled again
			// on every launch.
			AlarmInfo alarmInfoA = new AlarmInfo("一周未登录", AlarmScheduler.requestCodeA, 168);// 一周未登陆的小时数
			AlarmInfo alarmInfoB = new AlarmInfo("两周未登录", AlarmScheduler.requestCodeB, 336);// 两周未登陆的小时数
			alarmScheduler.cancel(alarmInfoA);
			alarmScheduler.cancel(alarmInfoB);
			alarmScheduler.schedule(alarmInfoA);
			alarmScheduler.schedule(alarmInfoB);
			
			//启动个人时钟
			Intent startServiceIntent = new Intent(getApplicationContext() ,  PersonalClockService.class);
			startService(startServiceIntent);
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
    
	@Override
	protected void setupLayout() {
		// requestWindowFeature must run before setContentView; Android throws if a feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_layout);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// 启动同步服务
		Intent intent = new Intent(this, SyncService.class);
		intent.putExtra("cmd", "");
		setPlatformSource("1");
		startService(intent);
		
		try {
			// getExternalFilesDir returns null when external storage is unavailable. mkdirs
			// returns false when the directory already exists, so a logged false does not always
			// mean failure.
			File file = getExternalFilesDir(null);
			if (file != null) {
				boolean flag = file.mkdirs();
				LogUtil.info(logTag, String.valueOf(flag));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 开启数据服务
		startDataService();
		
		checkSdCard();
	}
	
	/**
	 * 检查是否有SD卡
	 */
	private void checkSdCard(){
		if(!DownloadHelper.isStorageReady()){
			ToastUtil.show(activity, "没有SD卡或可用空间影响正常使用，请检查SD卡或释放空间");
		}
	}

	@Override
	protected void initViews() {
		if (AppPreferences.getInstance().isShowGuide()) {
			ConfigUtil.setValue("1", activity);
		}
	}
	
	/**
     * 有网络时启动数据服务
     */
    private void startDataService() {
        try {
            if (NetworkUtil.isNetworkAvailable(this)) {
                startService(new Intent(this, CdelDataService.class));
            }
        } catch (Exception e) {
        }
    }

	@Override
	protected void bindListeners() {
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void loadData() {
	}
	
	/**
	 * Back is ignored, so the user cannot leave while the routing below is still in progress.
	 */
	@Override
	public void onBackPressed() {
		// nothing to do
	}

	@Override
	protected void onSplashFinished() {
        NoticeManager.getInstance().fetchNotice();
        initHandler();
		// The cache key is the MD5 of the key endpoint with an empty timestamp. The key is fetched
		// again only when the network is up and isCacheValid accepts this key.
		String keyUrl = encodeCredentials(CourseApi.getInstance().getEndpoint(RequestType.REQUEST_KEY), "");
		if (NetworkUtil.isNetworkAvailable(this) && CacheUtils.isCacheValid(0, keyUrl)) {
			parseAdResponse(keyUrl);
		}

        // The explicit-logout flag is checked first, so saved credentials are not used after the
        // user has logged out.
        if (AppPreferences.getInstance().isLogout()) {
            // 已经主动退出登录
            logoutToMain();
        } else {
			if (NetworkUtil.isNetworkAvailable(activity)) {
				autoLogin();
			} else {
				offlineLogin();
			}
		}
	}

	public void initHandler() {
		TokenFetcher.requestToken(this);
	}
	
	/**
	 * Hashes the plain concatenation; with an empty timestamp this is the MD5 of actionCode alone.
	 */
	public String encodeCredentials(String actionCode, String timestamp) {
		return Md5Util.md5Utf8(actionCode + timestamp);
	}
	
	private void parseAdResponse(final String cacheKey) {
		final ObjectRequest<ContentValues> request = new ObjectRequest<ContentValues>(RequestType.REQUEST_KEY);
		request.setObserver(new DataObserver() {
			@Override
			public void onError(Throwable e) {
				LogUtil.error(logTag, e.toString());
			}

			@Override
			public void onSuccess() {
				try {
					ContentValues values = request.getResult();
					// getAsInteger returns null when "code" is missing or not a number. Unboxing
					// it then throws, and the catch below logs the exception.
					if (values != null && values.getAsInteger("code") == 1) {
						String key = values.getAsString("privateKey");
						if (StringUtil.isNotEmpty(key)) {
							AppPreferences.getInstance().setPrivateKey(key);
							CacheUtils.setCacheKey(cacheKey);
						}
					}
				} catch (Exception e) {
					LogUtil.error(logTag, e.toString());
				}
			}
		});
		request.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns null when the user has no history record. The video title fills both subjectid and
	 * courseid, the keyword fills boardid, and the subtitle fills subjectname.
	 */
	private ContentValues getSubjectValues() {
		ContentValues subject = null;
		Video video = HistoryDao.findLatestRecord(UserSession.getUid());
		if (video != null) {
			subject = new ContentValues();
			subject.put("subjectid", video.getTitle());
			subject.put("courseid", video.getTitle());
			subject.put("boardid", video.getKeyword());
			subject.put("subjectname", video.getSubtitle());
		}
		return subject;
	}
	
	private void autoLogin() {
		// The uid comes from AccountPreferences and falls back to the "uid" value in
		// AppPreferences. A missing uid, username or password leads to logoutToMain.
		String uid = AccountPreferences.getUid();
		if (TextUtils.isEmpty(uid)) {
			uid = AppPreferences.getInstance().getStringValue("uid", "");
		}
		if (StringUtil.isNotEmpty(uid)) {
			String userName = UserSession.getCookie();
			String password = AppPreferences.getInstance().getUserPassword();
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
				loginWithAccount(userName, password);
			} else {
				logoutToMain();
			}
		} else {
			logoutToMain();
		}
	}
	
	private void offlineLogin() {
		String uid = AccountPreferences.getUid();
		if (TextUtils.isEmpty(uid)) {
			uid = AppPreferences.getInstance().getStringValue("uid", "");
		}
		// -1 means no allowance has ever been stored, and the user goes to login without a toast.
		// Zero or less means the allowance is used up, and a toast is shown; a stored 5760 passes
		// both checks.
		long offlineUseTime = UserPrefs.getInstance().getLong("offline_use_time", -1);
		if(offlineUseTime==-1){
			clearLoginState();
			gotoLoginOrInit();
			return;
		}else if (offlineUseTime <= 0) {// 离线时长已用完
			clearLoginState();
			Toast.makeText(activity, "您的离线时长已用完，请联网后重新认证", Toast.LENGTH_LONG).show();
			gotoLoginOrInit();
			return;
		}
		if (StringUtil.isNotEmpty(uid)) {
			String userName = UserSession.getCookie();
			String password = AppPreferences.getInstance().getUserPassword();
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
				logoutToMain();
				return;
			}
			WatchDogThread dog = ((ModelApplication) getApplication()).getAnalysisTracker();
			// The tracker is scheduled with the same 120000 ms as online login, with repeating
			// turned on here.
			dog.schedule(2 * 60 * 1000);
			dog.setRepeatEnabled(true);
			dog.start();
			// The session is rebuilt only from local data; no server is contacted and no sid is
			// set.
			UserSession.setUid(uid);
			UserSession.setLoggedIn(true);
			UserSession.saveCookie(userName);
			AccountPreferences.setUid(UserSession.getUid());
			// The same subject restore as online login follows, except that it looks up the school
			// id with the local uid.
			LoginDataController.collectLoginInfo(uid, userName);

			ContentValues subjectValue = getSubjectValues();

			// 开启推送服务
			startPushService();
			if (subjectValue != null) {
				String pid = subjectValue.getAsString("subjectid");
				String bid = subjectValue.getAsString("boardid");
				String pname = subjectValue.getAsString("subjectname");
				if (StringUtil.isNotEmpty(pid) && StringUtil.isNotEmpty(bid)) {
					UserSession.setSubjectId(pid);
					UserSession.setBid(bid);
					UserSession.setSubjectName(pname);
					String schoolId = CourseDao.querySchoolId(pid, uid);
					UserSession.setSchoolId(schoolId);
					gotoMainAfterLogin();
					return;
				}
			}
			gotoTabMain();
		} else {
			logoutToMain();
		}
	}
	
	private void loginWithAccount(String userName, String password) {
		// The request is tagged with logTag so that releaseResources can cancel it.
		LoginRequest loginRequest = new LoginRequest(activity, userName, password, loginErrorListener, loginListener);
		BaseApplication.getInstance().addRequest(loginRequest, logTag);
	}
	
	private void clearLoginState() {
		// Clears fewer fields than logoutToMain: mid, major name, subject id and tid are kept. It
		// also resets the static CourseFragment.userId.
		CourseFragment.userId = "";
		UserSession.setBought(false);
		UserSession.setSid("");
		UserSession.setUid("");
		UserSession.setLoggedIn(false);
	}
	
	private void startPushService() {
        boolean netAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());
        if (netAvailable) {
            startService(new Intent(getApplicationContext(), JpushService.class));
        }
    }
	
	/**
	 * After a forced logout this opens LoginActivity, while logoutToMain opens TabMainActivity.
	 */
	private void gotoLoginOrInit(){
		if (AppPreferences.getInstance().isShowGuide()) {
			startGuideActivity(InitializeActivity.class);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void logoutToMain() {
		// clear
		UserSession.setBought(false);
		UserSession.setMid("");
		UserSession.setMajorName("");
		UserSession.setSid("");
		UserSession.setSubjectId("");
		UserSession.setUid("");
		UserSession.setTid("");
		UserSession.setLoggedIn(false);

		if (AppPreferences.getInstance().isShowGuide()) {
			startGuideActivity(InitializeActivity.class);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, TabMainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void gotoMainAfterLogin() {
		// Both shown callers set logged-in to true first, so from them the "registered user" event
		// is the one sent.
		if (UserSession.isLoggedIn()) {
			StatisticsAgent.onEvent(activity, "registered user");
		} else {
			StatisticsAgent.onEvent(activity, "Unregistered Accounts");
		}
		if (AppPreferences.getInstance().isShowGuide()) {
			ConfigUtil.setValue("1", activity);
			startGuideActivity(InitializeActivity.class);
		} else {
			Intent intent = new Intent();
			// The "fromSplash" extra tells TabMainActivity that it was opened from here after
			// login.
			intent.putExtra("fromSplash", true);
			intent.setClass(this, TabMainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void gotoTabMain() {
		if (AppPreferences.getInstance().isShowGuide()) {
			startGuideActivity(InitializeActivity.class);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, TabMainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void startGuideActivity(Class<?> activityClazz) {
		Intent intent = new Intent();
		// The target class is passed to GuideActivity as a Serializable extra under
		// "goto_activity".
		intent.putExtra("goto_activity", activityClazz);
		intent.setClass(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void releaseResources() {
		super.releaseResources();
		// Cancels only the requests tagged with logTag, such as the login request; the
		// offline-time request was added without a tag.
		BaseApplication.getInstance().cancelRequests(logTag);
	}

    /**
     * Fetches the user's subject list only when a network is available, and only logs whether it
     * succeeded; the result is not read here.
     */
    public void recordLaunch() {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            ListRequest subjectRequest = new ListRequest<>(RequestType.Subject);
            subjectRequest.setObserver(new DataObserver() {
                @Override
                public void onError(Throwable e) {
                    LogUtil.error(logTag, "get user subject error");
                }
                @Override
                public void onSuccess() {
                    LogUtil.error(logTag, "get user subject");
                }
            });
            subjectRequest.execute();
        }
    }
}
