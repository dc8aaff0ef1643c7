/*
 * Drives login, registration, server-time and user-existence requests through the application's
 * shared Volley queue, and saves or reads login data through UserSession, UserDao and the
 * preference stores. Each request reports through its own callback field, so the matching setter
 * must run before a reply arrives, or the listener dereferences null. A successful online login
 * chains more work: it queues the offline-time request, whose listeners write offline_use_time,
 * and starts SyncService. The context held in the field is used for device ids, that request and
 * the service, and prepareUsernameCheck can replace it.
 */
package com.obdera.chinaacc.phone.login.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.tracking.TrackingAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.SyncService;
import com.obdera.chinaacc.phone.app.util.EmptyTextStore;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.app.util.ToastHelper.ToastType;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.chinaacc.phone.login.dao.UserDao;
import com.obdera.chinaacc.phone.login.util.LoginTipper;
import com.obdera.chinaacc.phone.login.model.LoginResult;
import com.obdera.chinaacc.phone.single.request.ResultRequest;
import com.obdera.frame.account.AppPreferences;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.LoginRequest;
import com.obdera.frame.account.OfflineTimeRequest;
import com.obdera.frame.account.RegisterRequest;
import com.obdera.frame.account.RegisterRequest2;
import com.obdera.frame.account.UserExistRequest;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * @Description: 登录、注册请求及登录数据的保存与读取
 */
public class LoginDataController {
	/**
	 * Set by the constructor and replaced by prepareUsernameCheck; the per-call context parameters
	 * of login, register and the other request methods do not touch it.
	 */
	private Context context;
    private static String TAG = "LoginDataController";
	public void setLoginCallback(ResultCallback<ContentValues> loginCallback) {
		this.loginCallback = loginCallback;
	}

	public void setRegisterCallback(ResultCallback<ContentValues> registerCallback) {
		this.registerCallback = registerCallback;
	}

	public void setServerTimeCallback(ResultCallback<String> serverTimeCallback) {
		this.serverTimeCallback = serverTimeCallback;
	}

	public void setUserExistCallback(ResultCallback<String> userExistCallback) {
		this.userExistCallback = userExistCallback;
	}

	public void setCallback(LoginCallback callback) {
		this.callback = callback;
	}
	/**
	 * Used by login: onSuccess gets every non-null reply whatever its code, and onFailure(null)
	 * covers network errors and null replies.
	 */
	private ResultCallback<ContentValues> loginCallback;
	/**
	 * Used by register, with the same split as loginCallback.
	 */
	private ResultCallback<ContentValues> registerCallback;
	/**
	 * Used by fetchServerTime; onSuccess gets the raw reply string.
	 */
	private ResultCallback<String> serverTimeCallback;
	/**
	 * Used by requestUserExists and replaced on every checkUsername call.
	 */
	private ResultCallback<String> userExistCallback;
	/**
	 * Used only by loginOffline, which calls it synchronously.
	 */
	private LoginCallback callback;
	public LoginDataController(Context context) {
		this.context = context;
	}

	/**
	 * 获取保存的登录信息
	 * 
	 * @return null表示没有保存信息
	 */
	public LoginResult getSavedLoginInfo() {
		// Only the last user to log in is looked up, and the lookup also takes this device's id;
		// an empty or missing last user id gives null.
		String userId = UserDao.getLastLoginUserId();
		if (StringUtil.isNotEmpty(userId)) {
			return UserDao.getUser(userId, DeviceIdUtil.getDeviceId(context));
		} else {
			return null;
		}
	}

	public static void collectLoginInfo(String uid, String name) {
		// Tracking failures are caught and printed, so they never propagate into the login flow.
		try {
			Log.d("test", "collectLoginInfo=" + uid);
			TrackingAgent.loginUser(uid, name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void collectRegisterInfo(String uid,String schoolId,String sessionId) {
		try {
            Log.d("test", "collectRegisterInfo=" + uid);
			TrackingAgent.registerUser(uid, schoolId, sessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//普通登录
	public void login(Context context, String userName, String password,LoginTipper tipper){
		// The error listener and the null-reply branch both report onFailure(null), so the caller
		// cannot tell them apart.
		LoginRequest request = new LoginRequest(context, userName, password, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loginCallback.onFailure(null);
			}
		}, new Response.Listener<ContentValues>() {

			@Override
			public void onResponse(ContentValues info) {
				//登录返回信息
				if (info != null) {
					String code = (String) info.get("code");
					LogUtil.info(TAG, "code is :" + code);
					try {
						// Code "0" is the only reply that triggers the follow-up work below.
						if ("0".equals(code)) {
							// The notify text and school id are stored before onSuccess, so the
							// callback already sees them.
							EmptyTextStore
									.saveEmptyText(info.getAsString("notify"));
							UserSession.setSchoolId(info.getAsString("schoolID"));
                            // onSuccess runs before the offline-time request is built, so a uid
                            // the callback stores (for example through saveLoginInfo) is the one
                            // sent; if onSuccess throws, the catch below skips both the
                            // offline-time request and the sync.
                            loginCallback.onSuccess(info);
							OfflineTimeRequest offlineTimeRequest = new OfflineTimeRequest(
									LoginDataController.this.context,
									UserSession.getUid(), offlineTimeErrorListener,
									offlineTimeListener);
							BaseApplication.getInstance().addRequest(
									offlineTimeRequest);
							Intent intent = new Intent(LoginDataController.this.context,
									SyncService.class);
							// Starts SyncService with the COURSE command, using the field context
							// rather than the login parameter.
							intent.putExtra("cmd", "COURSE");
							LoginDataController.this.context.startService(intent);
						} else {
                            // Failed logins also arrive through onSuccess; the caller must read
                            // the code itself.
                            loginCallback.onSuccess(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.error(TAG, "获取登录信息失败");
					loginCallback.onFailure(null);
				}
			}
		});
		BaseApplication.getInstance().addRequest(request);
	}
	//注册
	public void register (Context context, final String regName, final String regPsw, final String regPhone, final String regRegcode) {
		// The email domain chooses the request type: RegisterRequest with its two extra "1"
		// arguments for this domain, RegisterRequest2 otherwise; both replies are handled the same
		// way.
		if (BaseApplication.emailDomain.equals("@chinaacc.com")) {
			RegisterRequest registerRequest = new RegisterRequest(context, "1",
					regName, regPsw, regRegcode, regPhone, "1",
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
                            registerCallback.onFailure(null);
						}
					}, new Response.Listener<ContentValues>() {
				@Override
				public void onResponse(ContentValues info) {
					if (info != null) {
						// Tracking is reported only for code "0", passing uid, regRegcode and
						// regName to collectRegisterInfo.
						if ("0".equals(info.get("code"))) {
							collectRegisterInfo((String)info.get("uid"), regRegcode, regName);
						}
                        registerCallback.onSuccess(info);
					} else {
                        registerCallback.onFailure(null);
					}
				}
			});
			BaseApplication.getInstance().addRequest(registerRequest);
		} else {
			RegisterRequest2 registerRequest = new RegisterRequest2(
					context, regName, regPsw, regRegcode, regPhone,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
                            registerCallback.onFailure(null);
						}
					}, new Response.Listener<ContentValues>() {
				@Override
				public void onResponse(ContentValues info) {
					if (info != null) {
						if ("0".equals(info.get("code"))) {
							collectRegisterInfo((String)info.get("uid"), regRegcode, regName);
						}
                        registerCallback.onSuccess(info);
					} else {
                        registerCallback.onFailure(null);
					}
				}
			});
			BaseApplication.getInstance().addRequest(registerRequest);
		}
	}
	//获取当前网络时间
	public void fetchServerTime(Context context){
		// With no network a toast is shown and no callback fires, so the caller gets neither
		// onSuccess nor onFailure.
		if (isNetworkAvailable(context)) {
			String productCode = ConfigManager.getInstance().getProperties()
					.getProperty("domain");
			// The key joins the uid with the "domain" property, e.g. uid "123" and domain "abc"
			// give "123abc".
			String key = UserSession.getUid() + productCode;
			FaqRequest faqRequest = new FaqRequest();
			String timeUrl = faqRequest.getServerTimeUrl(key);
			ResultRequest request = new ResultRequest(timeUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String serverTime) {
                            serverTimeCallback.onSuccess(serverTime);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
                            serverTimeCallback.onFailure(null);
						}
					});
			BaseApplication.getInstance().addRequest(request);
		} else {
			ToastHelper.showToastResource(context, ToastType.WARNING, R.string.global_no_internet);
		}
	}
	//根据输入的手机号和邮箱判断用户是否存在
	public void requestUserExists(Context context, final String account){
		// As in fetchServerTime, no network means a toast and no callback at all.
		if (isNetworkAvailable(context)) {
			UserExistRequest userExistRequest = new UserExistRequest(
					account, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					userExistCallback.onFailure(null);
				}
			}, new Response.Listener<String>() {
				@Override
				public void onResponse(String code) {
					userExistCallback.onSuccess(code);
				}
			});
			BaseApplication.getInstance().addRequest(userExistRequest);
		} else {
			ToastHelper.showToastResource(context, ToastType.WARNING, R.string.global_no_internet);
		}
	}

	/**
	 * Name stored by prepareUsernameCheck and sent by checkUsername.
	 */
	private String checkedName;

	/** The name that checkUsername asks about. */
	public void prepareUsernameCheck(Context context, String account) {
		// This also replaces the context field, which later device-id lookups, the offline-time
		// request and SyncService use.
		this.context = context;
		this.checkedName = account;
	}

	/**
	 * Alias of prepareUsernameCheck.
	 */
	public void setUserName(Context context, String account) {
		prepareUsernameCheck(context, account);
	}

	/** Asks whether the prepared name exists; the callback gets the reply code ("-2": no such user). */
	public void checkUsername(ResultCallback<String> callback) {
		// Replaces any callback set earlier, so only the latest check's caller is told.
		setUserExistCallback(callback);
		requestUserExists(context, checkedName);
	}

	/**
	 * Alias of checkUsername.
	 */
	public void checkUserName(ResultCallback<String> callback) {
		checkUsername(callback);
	}

	private Response.ErrorListener offlineTimeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Any failure stores the default 4 * 24 * 60 = 5760, the value named in the log line.
			UserPrefs.getInstance().putLong("offline_use_time", 4 * 24 * 60L);
			LogUtil.error(TAG, "get offlineTime fail,write default value:5760");
		}
	};
	private Response.Listener<ContentValues> offlineTimeListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues result) {
			try {
				if (result != null) {
					// Only code "1" with a non-empty result stores the server value, e.g. result
					// "1200" stores 1200; every other path stores 5760.
					if ("1".equals((String) result.get("code"))) {
						String remainingTime = (String) result.get("result");
						if (StringUtil.isNotEmpty(remainingTime)) {
							// A non-numeric result throws NumberFormatException, which the outer
							// catch turns into the 5760 default.
							long time = Long.valueOf(remainingTime);
							LogUtil.info(TAG, "get offlineTime success,write value:" + time);
							UserPrefs.getInstance().putLong("offline_use_time", time);
						} else {
							LogUtil.error(TAG, "get offlineTime fail,write default value:5760");
							UserPrefs.getInstance().putLong("offline_use_time", 4 * 24 * 60L);
						}
					} else {
						LogUtil.error(TAG, "get offlineTime fail,write default value:5760");
						UserPrefs.getInstance().putLong("offline_use_time",	4 * 24 * 60L);
					}
				} else {
					LogUtil.error(TAG, "get offlineTime fail,write default value:5760");
					UserPrefs.getInstance().putLong("offline_use_time", 4 * 24 * 60L);
				}
			} catch (Exception e) {
				UserPrefs.getInstance().putLong("offline_use_time", 4 * 24 * 60L);
				LogUtil.error(TAG, "get offlineTime fail,write default value:5760");
			}
		}
	};
	
	public void saveLoginInfo(ContentValues info, String cookies) {
		// The reply must carry uid, since phone, email, image URL, full name and the cache key are
		// all keyed by it.
		String uid = (String) info.get("uid");
		// Phone and email take the uid explicitly, so they can be written before setUid changes
		// the session.
		UserSession.setPhone(uid, (String) info.get("mobilePhone"));
		UserSession.setEmail(uid, (String) info.get("email"));
		UserSession.saveCookie(cookies);
		UserSession.setUid(uid);
		UserSession.setSid((String) info.get("sid"));
		UserSession.setLoggedIn(true);
		// 把之前老数据中的原始用户名删除
		UserSession
				.removePreference(info.getAsString("username"));
		// Reads back the uid just set, so both preference stores hold the same uid.
		AppPreferences.setUid(UserSession.getUid());
		com.obdera.chinaacc.phone.app.settings.AppPreferences.getInstance()
				.setImageUrl(uid, (String) info.get("imgurl"));
		com.obdera.chinaacc.phone.app.settings.AppPreferences.getInstance()
				.setFullName(uid, (String) info.get("fullName"));
		// Clears the cached page keyed by uid, e.g. "login.html123" for uid "123".
		CacheUtils.clearCache("login.html" + uid);
	}

	/**
	 * 记录用户数据
	 */
	public void storeCredentials(String uid, String pwd, String userName) {
		// The row is found and written by the session uid, not the uid argument, so saveLoginInfo,
		// which sets it, should run first.
		boolean isExist = UserDao.exists(UserSession.getUid());
		String password = "";
		if (StringUtil.isNotEmpty(pwd)) {
			try {
				// The password is encrypted with the uid argument as key, and the
				// changed-encryption flag is set only when encryption succeeds.
				password = AesUtil.encrypt(uid, pwd);
				com.obdera.chinaacc.phone.app.settings.AppPreferences
						.getInstance().setChangeEncryptPsw(uid, true);
			} catch (Exception e2) {
				e2.printStackTrace();
				// An empty pwd or a failed encryption stores "" in place of a password.
				password = "";
			}
		}

		if (isExist) {
			UserDao.updatePassword(UserSession.getUid(), password);
		} else {
			UserDao.insert(UserSession.getUid(), userName, password);
		}
		// The last-login time is refreshed on both the update and the insert path.
		UserDao.updateLastLoginTime(UserSession.getUid(),
				DateUtil.formatDateTime(new Date()));
	}
	
    /**
     * 返回最近观看数据
     *  
     */
	public ContentValues getCourseValues() {
		// Returns null when the session user has no viewing history; otherwise maps the latest
		// record's title, keyword and subtitle into the keys the caller reads.
		Video video = HistoryDao.findLatestRecord(UserSession.getUid());
		ContentValues values = null;
		if (video != null) {
			values = new ContentValues();
			values.put("subjectid", video.getTitle());
			values.put("courseid", video.getTitle());
			values.put("boardid", video.getKeyword());
			values.put("subjectname", video.getSubtitle());
		}
		return values;
	}

	/**
	 * @Description: 网络是否可用
	 */
	public boolean isNetworkAvailable(Context ctx) {
		return NetworkUtil.isAvailable(ctx);
	}

	/**
	 * @Description: 判断当前课程是否过期
	 */
	public boolean isTimeExpired(String cwareExpire, String subjectId) {
		// True when CourseDao's end date for this courseware and subject lies before now.
		String expireTime = CourseDao.getEndDate(cwareExpire, subjectId);
		boolean isTrialTime = DateUtil.isBeforeNow(expireTime);
        return isTrialTime;
	}


	//离线登录验证
	public void loginOffline(final String uid,
			final String inputName, final String inputPwd) {
		// Candidate rows are fetched by uid and this device's id; a null list counts as failure.
		List<LoginResult> users = UserDao.getUserList(uid, DeviceIdUtil.getDeviceId(context));
		LoginResult matchedUser = null;
        boolean isLoginSucess = false;
		if (users != null) { // 如果用户存在
			for (LoginResult user : users) {
				// The first row whose user name and password both equal the typed values wins; the
				// typed password is compared as given.
				if(user.getUserName().equals(inputName) && (user.getPassword().equals(inputPwd))){
					isLoginSucess = true;
					matchedUser = user;
					break;
				}
			}
			// Success is tracked before the callback runs; a missing match and a null list both
			// end in onLoginFailed.
			if(isLoginSucess){
			collectLoginInfo(uid, inputName);
			callback.onLoginSuccess(matchedUser);
			}else{
				callback.onLoginFailed();
			}
		}else{
			callback.onLoginFailed();
		}
	}

    /**
     * Receives the result of loginOffline: the matched row on success, nothing on failure.
     */
    public interface LoginCallback{
		void onLoginSuccess(LoginResult result);
        void onLoginFailed();
    }
}
