/*
 * Handles kick and warning broadcasts for the signed-in user. onReceive first filters on the
 * optional pakagename extra. A KICK action then either tries a silent re-login, when
 * WatchDog_message is SIDOVERTIME, or logs the user out to LoginActivity. A WARNING action opens
 * UserWarningWebActivity, optionally logging out first. A successful re-login refreshes the stored
 * session, then requests the offline use time and saves it in UserPrefs, falling back to 5760.
 */
package com.obdera.chinaacc.phone.app.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.UserWarningWebActivity;
import com.obdera.chinaacc.phone.app.util.EmptyTextStore;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.login.util.WebSessionHelper;
import com.obdera.chinaacc.phone.personal.home.PersonalFragment;
import com.obdera.frame.account.AccountInfo;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.LoginRequest;
import com.obdera.frame.account.OfflineTimeRequest;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.TokenRefresher;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

/**
 * 功能说明: 接收广播判断是被踢下线还是登录警告
 *
 */
public class KickReceiver extends BroadcastReceiver {

    /**
     * These are set on each onReceive. forceLogout, reLogin and the asynchronous Volley and token
     * callbacks read them later, so if this instance receives another broadcast before those run,
     * they use the newer context and intent.
     */
    private Context context;
    private Intent intent;
    private String TAG = "KickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 判断该广播是否由本app发出的,如是,则继续处理,如不是,则不处理
        try {
            this.context = context;
            this.intent = intent;
            // A missing or empty pakagename is accepted. A non-empty one must equal this app's
            // package name, ignoring case, or the broadcast is dropped. If the check throws, the
            // error is logged and handling continues.
            String pakagename = intent.getStringExtra("pakagename");
            boolean ispackageNameRight = false;
            if (StringUtil.isNotEmpty(pakagename)) {
                String appPackageName = ModelApplication.getInstance()
                        .getPackageName();
                LogUtil.info(TAG, appPackageName);
                LogUtil.info(TAG, pakagename);
                if (pakagename.equalsIgnoreCase(appPackageName)) {
                    ispackageNameRight = true;
                }
            } else {
                LogUtil.info(TAG, "intent has no packagename");
                ispackageNameRight = true;

            }
            if (!ispackageNameRight) {
                return;
            }
        } catch (Exception e1) {
            LogUtil.error(TAG, e1.toString());
        }

        // 如果监听到的是KICK的广播,则提示被踢
        if ("android.intent.action.BRAOADCAST_ACTION_KICK".equals(intent.getAction())) {
            Log.i("WatchDog", "kick onReceive");
            String action = intent.getStringExtra("WatchDog_message");
            // Only SIDOVERTIME, in any case, attempts a re-login. A null or any other message logs
            // the user out at once.
            if (action != null && action.equalsIgnoreCase("SIDOVERTIME")) {
                reLogin();
            } else {
                forceLogout();
            }
        }
        // 如果监听到的是WARNING的广播,则打开警告页面
        else if ("android.intent.action.BRAOADCAST_ACTION_WARNING".equals(intent.getAction())) {
            String action = intent.getStringExtra("WatchDog_message");
            // These are read before the optional logout below, so the warning page receives the
            // values that were current when the broadcast arrived.
            String uid = UserSession.getUid();
            String username = UserSession.getCookie();
            // The incoming intent is reused for both activities. All extras it carried, including
            // WatchDog_message, are passed on, and with the flag set both LoginActivity and the
            // warning page are started.
            if (action != null && action.equalsIgnoreCase("flag")) {
                PersonalFragment.clearLoginData(context);
                ((ModelApplication)context.getApplicationContext()).releaseAnalysisTracker();
                intent.setClass(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_LOGOUT", "EXTRA_LOGOUT");
                context.startActivity(intent);
            }
            intent.setClass(context, UserWarningWebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", uid);
            intent.putExtra("username", username);
            context.startActivity(intent);
        }


    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver context
     * rather than an activity. The KICK_LOGOUT extra is added on top of the broadcast's own
     * extras.
     */
    private void forceLogout() {
        PersonalFragment.clearLoginData(context);
        ((ModelApplication)context.getApplicationContext()).releaseAnalysisTracker();
        intent.setClass(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KICK_LOGOUT", "KICK_LOGOUT");
        context.startActivity(intent);
    }

    /**
     * When AccountInfo has no uid, this falls back to the uid saved in AppPreferences. A login is
     * sent only when the uid, the current cookie (passed as the login name) and the saved password
     * are all non-empty; otherwise the user is logged out.
     */
    private void reLogin() {
        String sUid = AccountInfo.getUid();
        if (TextUtils.isEmpty(sUid)) {
            sUid = com.obdera.chinaacc.phone.app.settings.AppPreferences.getInstance().getString("uid",
                    "");
        }
        if (StringUtil.isNotEmpty(sUid)) {
            String currentCookie = UserSession.getCookie();
            String pwd = com.obdera.chinaacc.phone.app.settings.AppPreferences.getInstance()
                    .getUserPassword();
            if (!TextUtils.isEmpty(currentCookie)
                    && !TextUtils.isEmpty(pwd)) {
                reLoginWithAccount(currentCookie, pwd);
            } else {
                forceLogout();
            }
        } else {
            forceLogout();
        }
    }

    /**
     * Queues the login on the shared request queue under TAG. The outcome arrives in loginListener
     * on success or errorListener on failure.
     */
    private void reLoginWithAccount(String name, String pwd) {
        LoginRequest loginRequest = new LoginRequest(context, name,
                pwd, errorListener, loginListener);
        BaseApplication.getInstance().addRequest(loginRequest, TAG);
    }

    private Response.Listener<ContentValues> loginListener = new Response.Listener<ContentValues>() {

        @Override
        public void onResponse(ContentValues response) {
            // A null response logs out. Code 0 refreshes the session. Codes -12 and -18 log out
            // and show a changed-device toast. Code 101 requests a token and calls reLogin again,
            // so each 101 answer starts another token request and login. Any other code logs out.
            if (response != null) {
                String messageCode = (String) response.get("code");
                if ("0".equals(messageCode)) {
                    String uid = (String) response.get("uid");
                    String username = response.getAsString("username");
                    UserSession.saveCookie(username);
                    UserSession.setPhone(uid,
                            (String) response.get("mobilePhone"));
                    UserSession.setEmail(uid,
                            (String) response.get("email"));
                    UserSession.removePreference(response
                            .getAsString("username"));// 去除账号保存
                    UserSession.setUid(uid);
                    UserSession.setSid((String) response.get("sid"));
                    UserSession.setLoggedIn(true);
                    // Removes the cache entry keyed by login.html plus the uid; for uid 12345 that
                    // key is login.html12345.
                    CacheUtils.removeCache("login.html"
                                    + uid);
                    AccountInfo.setUid(UserSession.getUid());
                    com.obdera.chinaacc.phone.app.settings.AppPreferences.getInstance().setImageUrl(
                            uid, (String) response.get("imgurl"));
                    com.obdera.chinaacc.phone.app.settings.AppPreferences.getInstance().setFullName(
                            uid, (String) response.get("fullName"));
                    // This is built only after the new uid has been stored, because the request
                    // reads UserSession.getUid().
                    OfflineTimeRequest offlineTimeRequest = new OfflineTimeRequest(
                            context, UserSession.getUid(), offlineFailListener,
                            offlineTimeListener);
                    BaseApplication.getInstance().addRequest(offlineTimeRequest);
                    WebSessionHelper.loginToWeb(context);// 网站登陆
                    // These steps are kept in their own try, so a failure saving notify or
                    // schoolID is only printed and does not affect the session data already saved
                    // above.
                    try {
                        EmptyTextStore.saveEmptyText(response.getAsString("notify"));
                        UserSession.setSchoolId(response.getAsString("schoolID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (messageCode.equalsIgnoreCase("-12")) {
                    forceLogout();
                    Toast.makeText(context, "您已更换常用设备", Toast.LENGTH_LONG).show();
                } else if ("-18".equalsIgnoreCase(messageCode)) {
                    forceLogout();
                    Toast.makeText(context, "您已更换常用设备", Toast.LENGTH_LONG).show();
                } else if ("101".equals(messageCode)) {
                    TokenRefresher r = new TokenRefresher() {
                        @Override
                        public void onTokenReady() {
                            reLogin();
                        }
                    };
                    r.requestToken(context);
                } else {
                    forceLogout();
                }
            } else {
                forceLogout();
            }

        }
    };
    /**
     * Any Volley error during the re-login request logs the user out.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            forceLogout();
        }
    };

    /**
     * When the offline time request fails, offline_use_time is set to the default 5760.
     */
    private Response.ErrorListener offlineFailListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            LogUtil.error(TAG, "get offlineTime fail,write default value:5760");
            UserPrefs.getInstance().putLong(
                    "offline_use_time", 5760L);
        }
    };
    private Response.Listener<ContentValues> offlineTimeListener = new Response.Listener<ContentValues>() {

        @Override
        public void onResponse(ContentValues response) {

            try {
                // Only code 1 writes a value. A null response or any other code leaves
                // offline_use_time unchanged.
                if (response != null) {
                    String code = (String) response.get("code");
                    if ("1".equals(code)) {
                        String result = (String) response.get("result");
                        String message = (String) response.get("message");
                        if (StringUtil.isNotEmpty(result)) {
                            // Long.valueOf throws for non-numeric text such as 12a, and the catch
                            // below turns that into the 5760 default.
                            long offLineTime = Long.valueOf(result);
                            // 写入获取的离线时间
                            LogUtil.info(TAG, "get offlineTime success,write value:"
                                    + offLineTime);
                            UserPrefs.getInstance()
                                    .putLong(
                                            "offline_use_time", offLineTime);
                        } else {
                            LogUtil.error(TAG,
                                    "get offlineTime fail" + message
                                            + ",write default value:5760");
                            UserPrefs.getInstance()
                                    .putLong(
                                            "offline_use_time", 5760L);
                        }
                    }
                }
            } catch (Exception e) {
                UserPrefs.getInstance()
                        .putLong(
                                "offline_use_time", 5760L);
                LogUtil.info(TAG, "get offlineTime fail,write value:5760");
            }

        }
    };
}
