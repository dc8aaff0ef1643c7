/*
 * A background thread checks the server-side session and turns the answers into kick or warning
 * broadcasts for this app. A Handler on the constructing thread reposts intervalTask every
 * periodMillis; each tick queues a SessionCheckRequest when the queue is empty and, when user
 * warnings are on, a UserWarningRequest every fourth tick. run() takes queued requests and passes
 * them to the application's Volley queue while online, charging each period against a stored
 * offline allowance. Volley delivers parsed responses to handleCode or handleWarning. Construct on
 * a thread with a Looper, then call start() and schedule(period); stopWatchDog ends both loops.
 */
package com.obdera.frame.analysis;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.account.AnalysisRequestBuilder;
import com.obdera.frame.account.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class WatchDogThread extends Thread {

	/**
	 * The default is two minutes and schedule replaces it; the same value is also the time charged
	 * to the offline allowance on each request.
	 */
	private long periodMillis = 2 * 60 * 1000;

	/**
	 * When true, offline time is also charged after every request dispatched while online.
	 */
	private boolean repeatEnabled = false;
	private boolean userWarningEnabled = false;

	/**
	 * Counts ticks that queued a session check. Example: with a 2-minute period and an empty
	 * queue, a warning request goes out every 8 minutes.
	 */
	private int tickCount = 0;

	private Properties config;
	private Map<String, String> requestParams;
	/**
	 * Salt for the warning signature in buildWarningParams, replaced by enableUserWarning;
	 * buildSessionUrl signs with its own local key instead.
	 */
	public String signSalt = "WATCHDOG_SIGN_KEY";

	private static String userWarningPath = "/mapi/versionm/classroom/member/getUsserWaring";
	/**
	 * Static and overwritten by every loadUrls call, so this literal only holds until the first
	 * instance is constructed.
	 */
	public static String logWarningUrl = "http://member.example/mobilewap/wap/moniexam/login/logWarning.shtm";
	private static String userWarningUrl;

	/**
	 * Runs on the handler's thread. It enqueues only when the queue is empty, so requests don't
	 * pile up while the worker is blocked offline. It reposts itself on every run, so it keeps
	 * going until stopWatchDog removes it.
	 */
	private Runnable intervalTask = new Runnable() {
		@Override
		public void run() {
			if (requestQueue != null && requestQueue.isEmpty()) {
				Log.i("WatchDog", "WatchDog addInterval");
				requestQueue.add(new SessionCheckRequest(buildSessionUrl()));
				tickCount++;
				if (userWarningEnabled && tickCount == 4) {
					tickCount = 0;
					// Null means no session time was stored; buildWarningUrl has then started a
					// token fetch that enqueues the request itself.
					String warningUrl = buildWarningUrl();
					if (warningUrl != null) {
						requestQueue.add(new UserWarningRequest(warningUrl));
					}
				}
			}
			if (handler != null) {
				handler.postDelayed(this, periodMillis);
			}
		}
	};


	/**
	 * Volatile because stopWatchDog writes it from another thread and run() reads it after the
	 * interrupt.
	 */
	private volatile boolean stopped = false;
	/**
	 * Hands requests from the handler thread and token callbacks to this worker thread.
	 */
	private final BlockingQueue<Request<?>> requestQueue = new LinkedBlockingQueue<Request<?>>();
	private Handler handler;
	/**
	 * Static, so the 10-second throttle in requestImmediately is shared by all instances.
	 */
	private static long lastImmediateTime = 0;

	/**
	 * A no-argument Handler binds to the calling thread's Looper and throws on a thread that has
	 * none; intervalTask runs on that thread.
	 */
	public WatchDogThread() {
		handler = new Handler();
		config = ConfigManager.getInstance().getProperties();
		loadUrls();
	}

	/**
	 * When USER_WARNING_URL is valid it is a path appended to the courseapi domain; otherwise a
	 * fixed path is used. Both results go into static fields shared by all instances.
	 */
	private void loadUrls() {
		String apiDomain = config.getProperty("courseapi");
		userWarningUrl = apiDomain + userWarningPath;
		String logUrl = config.getProperty("USER_WARNING_URL");
		if (StringUtil.isValid(logUrl)) {
			logWarningUrl = apiDomain + logUrl;
		} else {
			logWarningUrl = apiDomain + "/mobilewap/wap/moniexam/login/logWarning.shtm";
		}
	}

	public void enableUserWarning(String signSalt) {
		userWarningEnabled = true;
		this.signSalt = signSalt;
	}

	public void setRepeatEnabled(boolean enabled) {
		repeatEnabled = enabled;
	}

	public void stopWatchDog() {
		try {
			// The flag is set before the interrupt, so the catch in run() already sees it and
			// returns.
			stopped = true;
			if (handler != null) {
				handler.removeCallbacks(intervalTask);
			}
			interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			Request<?> request = null;
			try {
				request = requestQueue.take();
			} catch (InterruptedException e) {
				// An interrupt ends the loop only after stopped has been set.
				if (stopped) {
					return;
				}
			}
			Log.i("WatchDog", "WatchDog take");
			try {
				// Online, the request goes to the app-wide queue. Offline, it is dropped and one
				// period is charged against the offline allowance.
				if (NetworkUtil.isConnected(BaseApplication.appContext)) {
					Log.i("WatchDog", "WatchDog run");
					BaseApplication.getInstance().addRequest(request);
					if (repeatEnabled) {
						checkOfflineTime(periodMillis);
					}
				} else {
					checkOfflineTime(periodMillis);
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("WatchDog", "WatchDog exception");
			}

		}
	}

	/**
	 * Runs at most once per 10 seconds across all instances, and skips when a request is already
	 * waiting.
	 */
	public void requestImmediately() {
		if (System.currentTimeMillis() - lastImmediateTime < 10 * 1000) {
			return;
		}
		lastImmediateTime = System.currentTimeMillis();
		if (requestQueue != null && requestQueue.isEmpty()) {
			Log.i("WatchDog", "WatchDog addImmediately");
			requestQueue.add(new SessionCheckRequest(buildSessionUrl()));
		}
	}

	/**
	 * The first tick comes 30 seconds after this call; each tick then reposts itself every period.
	 */
	public void schedule(long period) {
		if (period <= 0) {
			Log.i("WatchDog", "WatchDog period<=0 return ");
			return;
		}
		periodMillis = period;
		try {
			if (handler != null) {
				handler.postDelayed(intervalTask, 30 * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whole minutes are charged, truncated: 120000 ms charges 2, 90000 ms charges 1. Example: a
	 * stored 5 becomes 3; a stored 2 is reset to 0 and a kick broadcast is sent.
	 */
	private void checkOfflineTime(long periodTime) {
		
			try {
				long usstime = periodTime/1000/60; // 使用时间
				long offtime = UserPrefs.getInstance().getLong("offline_use_time", 0);
				LogUtil.debug("WatchDog", "offtime"+String.valueOf(offtime));
				LogUtil.debug("WatchDog", "usstime"+String.valueOf(usstime));
				if (offtime <= usstime) { // 结束
					//时间用完
					UserPrefs.getInstance().putLong("offline_use_time", 0);
					sendBroadcast("android.intent.action.BRAOADCAST_ACTION_KICK", "您的离线时长已用完，请联网后重新认证");
					
				} else if((offtime - usstime) <= 0) {
					UserPrefs.getInstance().putLong("offline_use_time", 0);
				}
				else{
					//减时间
					UserPrefs.getInstance().putLong("offline_use_time", offtime-usstime);
				}
			} catch (Exception e) {
				LogUtil.error("WatchDog", e.toString());
			}
		
	}
	private void sendBroadcast(String action, String message) {
	Intent intent = new Intent();
	intent.setAction(action);
	intent.putExtra("WatchDog_message", message);
	intent.putExtra("pakagename", BaseApplication.appContext.getPackageName());
	// SDK 26+ hands an implicit broadcast to no manifest receiver: it goes to this app's KickReceiver
	intent.setPackage(BaseApplication.appContext.getPackageName());
	BaseApplication.appContext.sendBroadcast(intent);

}
	/**
	 * sid is "" when none is stored. pkey is the MD5 of the local key, time, cmd, sid and ssouid
	 * in that order; selfsid carries "0".
	 */
	private String buildSessionUrl() {
		String url;
		Map<String, String> requestParams = new HashMap<String, String>();
		String sid = UserPrefs.getInstance().getString("sid", "");
		String uid = AppPreferences.getUid();
		String cmd = "ucChkUserLogin";
		String ssouid = uid;
		String timestamp = DateUtil.formatDateTime(new Date());
		String platform_source = "0";
		String signKey = "WATCHDOG_SIGN_KEY";
		String sid_pkey = Md5Util.md5Utf8(signKey + timestamp + cmd + sid + ssouid);

		requestParams.put("sid", sid);
		requestParams.put("cmd", cmd);
		requestParams.put("ssouid", ssouid);
		requestParams.put("selfsid", platform_source);
		requestParams.put("time", timestamp);
		requestParams.put("pkey", sid_pkey);
		requestParams.put("mid", DeviceInfo.getMid(BaseApplication.appContext));
		url = AnalysisRequestBuilder.appendParams("http://portal.example/api/index.php", requestParams);
		Log.i("WatchDog", "url=" + url);
		return url;
	}

	/**
	 * Reloads the URLs on each call. With no stored session time it requests a token and returns
	 * null, so callers must check for null; both callers here do.
	 */
	public String buildWarningUrl() {
		String url;
		loadUrls();
		final String ltime = UserPrefs.getInstance().getSessionTime();
		if(ltime.equals("")){
			new TokenRefresher() {
				@Override
				public void onTokenReady() {
					requestQueue.add(new UserWarningRequest(AnalysisRequestBuilder.appendParams(userWarningUrl,
							buildWarningParams(UserPrefs.getInstance().getSessionTime()))));
						}
				}.requestToken(BaseApplication.appContext);
			// the request goes once the token has come; none goes before it
			return null;
		}
		else{
		// Stored in the field requestParams, not a local, and then used to build the URL below.
		requestParams = buildWarningParams(ltime);
		}
		url = AnalysisRequestBuilder.appendParams(userWarningUrl, requestParams);
		Log.i("WatchDog", "url=" + url);
		return url;
	}

	/**
	 * platform_source defaults to "1" and is replaced by the last character of defaultAccount (for
	 * "abc2" that gives "2"); if that throws, the error is logged and the default stays. stoken
	 * goes into the signature but is not sent as a parameter.
	 */
	private Map<String, String> buildWarningParams(String ltime) {
		Map<String, String> requestParams = new HashMap<String, String>();
		String ssouid = AppPreferences.getUid();
		String timestamp = DateUtil.formatDateTime(new Date());
		String platform_source = "1";
		try {
			platform_source = BaseApplication.defaultAccount.substring(BaseApplication.defaultAccount.length() - 1);
		} catch (Exception e) {
			LogUtil.error("WatchDog", e.toString());
		}
		String version = DeviceInfo.getVersionName(BaseApplication.appContext);
		String stoken = UserPrefs.getInstance().getSecret();
		String sig = Md5Util.md5Utf8(ssouid + platform_source + version + timestamp + signSalt + stoken);
		requestParams.put("ltime", ltime);
		requestParams.put("userID", ssouid);
		requestParams.put("platformSource", platform_source);
		requestParams.put("version", version);
		requestParams.put("time", timestamp);
		requestParams.put("pkey", sig);
		return requestParams;
	}


	/**
	 * The response body is XML; deliverResponse hands the extracted code to handleCode.
	 */
	class SessionCheckRequest extends Request<String> {

		public SessionCheckRequest(String url) {
			super(Method.GET, url, null);
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String code;
			try {
				code = parseXmlCode(new ByteArrayInputStream(response.data));
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError());
			}
			return Response.success(code, HttpHeaderParser.parseCacheHeaders(response));
		}

		/**
		 * -7 sends a kick with a message for the user, -19 sends a kick carrying the marker
		 * "SIDOVERTIME", and any other code does nothing.
		 */
		protected void handleCode(String code) {
			// 在线心跳
			if ("-7".equals(code)) {
			    Log.i("WatchDog", "WatchDog sendBroadcast");
				sendBroadcast("android.intent.action.BRAOADCAST_ACTION_KICK", "您的账号已在其它终端登录，当前终端即将下线。");
				// 超时
			} else if ("-19".equals(code)) {
				sendBroadcast("android.intent.action.BRAOADCAST_ACTION_KICK", "SIDOVERTIME");
			}
		}

		@Override
		protected void deliverResponse(String response) {
			handleCode(response);
		}

		/**
		 * The tag name is matched case-insensitively and a later <code> overwrites an earlier one.
		 * Parse errors are swallowed, so a bad body returns whatever was read, or "", and
		 * handleCode ignores that.
		 */
		private String parseXmlCode(InputStream in) {
			XmlPullParser pullParser;
			int event;
			String code = "";
			try {
				pullParser = Xml.newPullParser();
				pullParser.setInput(in, "UTF-8");
				event = pullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (pullParser.getName().equalsIgnoreCase("code")) {
							code = pullParser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					event = pullParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("WatchDog", "code=" + code);
			return code;
		}

	}

	class UserWarningRequest extends Request<ContentValues> {

		public UserWarningRequest(String url) {
			super(Method.GET, url, null);
		}

		@Override
		protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
			ContentValues cv;
			try {
				// The body is decoded with the charset named in the response headers.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				if(json!=null){
					LogUtil.debug("WatchDog", "UsserWaringRequest"+json);
				}
				cv = parseJson(json);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError());
			}
			return Response.success(cv, HttpHeaderParser.parseCacheHeaders(response));
		}

		/**
		 * Code 2 sends a warning with an empty message. Code 1 with flag "1" sends a warning
		 * carrying "flag"; code 1 otherwise sends a kick with the server's msg. Code 101 fetches a
		 * token and then queues a fresh warning request. With no code, getAsString returns null
		 * and nothing happens.
		 */
		protected void handleWarning(ContentValues cv) {
			if (cv == null) {
				return;
			}
			try {
				String code = cv.getAsString("code");
				if ("2".equalsIgnoreCase(code)) {
					sendBroadcast("android.intent.action.BRAOADCAST_ACTION_WARNING", "");
				} else if ("1".equalsIgnoreCase(code)) { // 踢人
					String flag = cv.getAsString("flag");
					String msg = cv.getAsString("msg");
					if (flag != null && flag.equalsIgnoreCase("1")) {
						sendBroadcast("android.intent.action.BRAOADCAST_ACTION_WARNING", "flag");
					} else { // 踢人
						sendBroadcast("android.intent.action.BRAOADCAST_ACTION_KICK", msg);
					}
				} else if ("101".equals(code)) {
					new TokenRefresher() {
						@Override
						public void onTokenReady() {
							String warningUrl = buildWarningUrl();
							if (warningUrl != null) {
								requestQueue.add(new UserWarningRequest(warningUrl));
							}
						}
					}.requestToken(BaseApplication.appContext);
				}
			} catch (Exception e) {
				LogUtil.error("WatchDog", e.toString());
			}
		}

		/**
		 * Calls inside this class use this copy, which builds the same package-scoped intent as
		 * the outer method.
		 */
		private void sendBroadcast(String action, String message) {
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("WatchDog_message", message);
			intent.putExtra("pakagename", BaseApplication.appContext.getPackageName());
			intent.setPackage(BaseApplication.appContext.getPackageName());
			BaseApplication.appContext.sendBroadcast(intent);
		}

		@Override
		protected void deliverResponse(ContentValues response) {
			handleWarning(response);
		}

		/**
		 * Copies only code, msg and flag as strings; invalid JSON gives empty values, which
		 * handleWarning treats as having no code.
		 */
		private ContentValues parseJson(String json) {
			ContentValues cv = new ContentValues();
			try {
				JSONObject jso = new JSONObject(json);
				if (jso.has("code")) {
					cv.put("code", jso.getString("code"));
				}
				if (jso.has("msg")) {
					cv.put("msg", jso.getString("msg"));
				}
				if (jso.has("flag")) {
					cv.put("flag", jso.getString("flag"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("WatchDog", "code=");
			return cv;
		}
	}

	/**
	 * The isAlive check makes a repeated start on a running thread do nothing. A finished thread
	 * isn't alive, so super.start throws there, and that exception is caught and printed.
	 */
	@Override
	public synchronized void start() {
		try {
			if (!isAlive()) {
				super.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
