/*
 * Runs the account login screen. Values entered in the embedded LoginView arrive through the
 * LoginListener onError callback as a LoginResult. They are checked and sent online through
 * LoginDataController when a network is up, or checked offline against stored data otherwise. An
 * online reply is routed by its "code" field: success saves the session, starts services, sends
 * login broadcasts and navigates, error codes show tips or open the device reset screen, and
 * unknown codes or failed requests fall back to the offline check. Both success paths end in
 * navigateAfterLogin, which picks the next screen from the CLASS_EXTRA target, the stored recent
 * course and the stored course list, fetching courses when none are stored. A receiver registered
 * in initViews sends a WeChat login to the binding screen instead.
 */
package com.obdera.chinaacc.phone.login;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.cdel.datamanager.CdelDataService;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.service.JpushService;
import com.obdera.chinaacc.phone.app.service.SyncService;
import com.obdera.chinaacc.phone.app.service.UpdateUserLocationService;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.TabMainActivity;
import com.obdera.chinaacc.phone.app.util.ExamListLoader;
import com.obdera.chinaacc.phone.app.model.LoginTimesApi;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.course.ui.ReportActivity;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.chinaacc.phone.login.controller.LoginDataController;
import com.obdera.chinaacc.phone.login.util.LoginDialogs;
import com.obdera.chinaacc.phone.login.util.LoginListener;
import com.obdera.chinaacc.phone.login.util.LoginTipper;
import com.obdera.chinaacc.phone.login.util.WebSessionHelper;
import com.obdera.chinaacc.phone.login.model.LoginResult;
import com.obdera.chinaacc.phone.login.model.SessionToken;
import com.obdera.chinaacc.phone.login.widget.LoginView;
import com.obdera.chinaacc.phone.personal.profile2.UserDataFetcher;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.chinaacc.phone.shopping.ui.MajorAreaListActivity;
import com.obdera.frame.account.AccountPreferences;
import com.obdera.frame.activity.ActivityManager2;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.TokenFetcher;
import com.obdera.frame.analysis.TokenRefresher;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetworkUtil;

import java.util.Date;
import java.util.List;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseTitleActivity implements
        LoginListener {
    private LoginView loginView;
    private LoginDataController loginManager;
    private LoginTipper loadingHelper;
    private WXLoginReceiver wxLoginReceiver;
    /**
     * These hold the launching intent's extras and are filled in initViews. from selects the
     * credit-page shortcut after login and the personal-page broadcast on exit. key picks the
     * destination in goToDefault. A non-empty kick_logout opens the offline prompt with
     * watchDog_message.
     */
    private String from, key, logout, kick_logout = null,
            watchDog_message = null;

    /**
     * 挤下线提示
     */
    private LoginDialogs kickOutHelper;

    /**
     * 日志标签
     */
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Set by serverTimeCallback only with a non-null value, so it stays null until a server time
     * arrives; releaseResources acts on it only when it holds the empty string.
     */
    private String serverResponseTime;
    /**
     * Captured in validateInput and reused by the online login, the offline check, credential
     * storage and the userName extra for the device reset screen.
     */
    private String username;
    private String password;

    /**
     * Activity class passed as CLASS_EXTRA. When it is set and the user has stored courses,
     * navigateAfterLogin opens it instead of the main tabs.
     */
    private Class<?> targetClass;

    /**
     * Listens for the WeChat openid action, which initViews registers. When the broadcast carries
     * a non-empty token, it leaves this screen for the binding screen using the enclosing
     * activity's startActivity and finish.
     */
    public class WXLoginReceiver extends BroadcastReceiver {
        private final String tag = "WXLoginReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"android.intent.action.WX_OPENID_SUCSS".equals(intent.getAction())) {
                return;
            }
            // The token comes from the wxdate extra. An empty openid is only logged, and the login
            // screen stays open.
            SessionToken token = (SessionToken) intent.getSerializableExtra("wxdate");
            String openId = token.getToken();
            if (!TextUtils.isEmpty(openId)) {
                startBinding(context);
            } else {
                LogUtil.error(tag, "openid is empty");
            }

        }

        private void startBinding(Context context) {
            Intent intent = new Intent(context, LoginBindingActivity.class);
            // NEW_TASK is added before the binding screen starts, and finish then removes the
            // login screen from the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Callback of the online login request
     */
    private ResultCallback<ContentValues> loginCallback = new ResultCallback<ContentValues>() {

        @Override
        public void onSuccess(ContentValues data) {
            // releaseResources nulls loadingHelper, so a reply that arrives after onDestroy is
            // dropped here before any UI work.
            if (loadingHelper == null) {
                return;
            }
            loadingHelper.dismiss();
            handleLoginResponse(data);
        }

        @Override
        public void onFailure(String message) {
            // Does nothing once the screen is finishing. Otherwise a failed request is treated
            // like an unreachable server: the loading tip closes and tryLogin runs the offline
            // check.
            if (hostContext == null || isFinishing()) {
                return;
            }
            loadingHelper.dismiss();
            tryLogin();
        }
    };

    @Override
    public void onSuccess(Object result) {
        onLoginCompleted((LoginResult) result);

    }


    /**
     * The LoginListener error callback carries the view's entered values. They are cast to
     * LoginResult and start the login through submitLogin and validateInput; any other type would
     * throw ClassCastException.
     */
    @Override
    public void onError(Object error) {
        submitLogin((LoginResult) error);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginView = new LoginView();
        getTitleView().setText(getResources().getString(R.string.site_name));
        getTitleView().setTextSize(20);

        // The right title button becomes the register entry. It records the tabregister analytics
        // event and then calls openRegister.
        getRightView().setText(R.string.register_title);
        getRightView().setBackgroundDrawable(null);
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.analytics.agent.StatisticsAgent.onEvent(hostContext, "tabregister");
                openRegister();
            }
        });
        replaceFragment(loginView);
    }

    @Override
    protected void initViews() {
        // The helpers are built before the extras are read, because kickOutHelper must exist when
        // a kick-out extra opens its prompt at the end of this method.
        loadingHelper = new LoginTipper(hostContext);
        loginManager = new LoginDataController(hostContext);
        wxLoginReceiver = new WXLoginReceiver();
        kickOutHelper = new LoginDialogs(hostContext);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.WX_OPENID_SUCSS");
        registerReceiver(wxLoginReceiver, intentFilter);

        // 读取Intent参数
        from = getIntent().getStringExtra("from");
        key = getIntent().getStringExtra("key_intent");
        logout = getIntent().getStringExtra("EXTRA_LOGOUT");
        kick_logout = getIntent().getStringExtra("KICK_LOGOUT");
        watchDog_message = getIntent().getStringExtra(
                "WatchDog_message");
        // When CLASS_EXTRA is absent, targetClass stays null and navigation falls to goToMain or
        // goToDefault.
        this.targetClass = (Class<?>) getIntent().getSerializableExtra(
                "CLASS_EXTRA");

        // A non-empty KICK_LOGOUT opens the offline prompt with the WatchDog_message extra, which
        // may be null if that extra was not sent.
        if (!TextUtils.isEmpty(kick_logout)) {
            kickOutHelper.showOfflinePrompt(watchDog_message);
        }
    }

    @Override
    protected void initListeners() {
    }

    /**
     * validate user and password text. User need input both user and password
     * text
     */
    private void validateInput(LoginResult loginResultCache) {
        // The username is taken from the result's session id and the password from its user name.
        // Both are kept in fields for the later login steps.
        username = loginResultCache.getSessionId();
        password = loginResultCache.getUserName();
        // The username is checked first. If both fields are empty, only the username tip shows,
        // focus moves to the username field, and no loading dialog opens.
        if ((username == null) || (username.equals(""))) {
            loginView.focusUsername();
            loadingHelper.showTip(R.string.login_input_username);
            return;
        }
        if ((password == null) || (password.equals(""))) {
            loginView.focusPassword();
            loadingHelper.showTip(R.string.login_input_password);
            return;
        }
        loadingHelper.showLoading(getString(R.string.login_being_now));

        // With no network, the online attempt is skipped and the stored offline check runs at
        // once.
        if (NetworkUtil.isNetworkAvailable(hostContext)) {
            loginOnline();
        } else {
            tryLogin();
        }
    }

    private void loginOnline() {
        // A token is requested alongside the login. This method is also rerun when a 101 reply has
        // refreshed the token.
        TokenFetcher.requestToken(this);
        // The callback is set before the request goes out so the controller's reply reaches
        // loginCallback and then handleLoginResponse.
        loginManager.setLoginCallback(loginCallback);
        loginManager.login(this, username, password, loadingHelper);
    }

    /**
     * This callback get invoked when the whole login process is finished, but
     * local login is trying to perform because login to remote server is failed
     */
    private LoginDataController.LoginCallback loginResultListener = new LoginDataController.LoginCallback() {

        @Override
        public void onLoginSuccess(LoginResult loginResult) {
            // Offline success does less than the online path. The uid and cookie go into
            // UserSession and AccountPreferences, navigation uses type 0 so no course sync starts,
            // and the watchdog is set to repeat instead of receiving the warning key.
            loadingHelper.showTipWithIcon(R.drawable.course_label02zc, R.string.login_success_local);
            //将用户uid保存到内存
            UserSession.setUid(loginResult.getUid());
            UserSession.saveCookie(username);
            UserSession.setLoggedIn(true);
            AccountPreferences.setUid(loginResult.getUid());
            navigateAfterLogin(0);
            // 开启watchdog
            WatchDogThread watchDog = ((ModelApplication) getApplication())
                    .getAnalysisTracker();
            watchDog.schedule(120000L);
            watchDog.setRepeatEnabled(true);
            watchDog.start();
            sendBroadcast(new Intent("com.obdera.chinaacc.phone.Login"));

            startJpushService();

        }

        @Override
        public void onLoginFailed() {
            if (NetworkUtil.isNetworkAvailable(hostContext)) {
                loadingHelper.showTip(R.string.login_error_local);
            } else {
                loadingHelper.showTipWithIcon(R.drawable.course_labelzy, R.string.global_no_internet);
            }
        }
    };


    private void handleLoginResponse(ContentValues data) {
        if (data == null) {
            //网络异常、请求失败的情况下
            tryLogin();
            return;
        }
        // A missing code gives null, which matches no branch and falls to the final offline check.
        // A non-String value would throw ClassCastException here.
        String code = (String) data.get("code");
        if ("0".equals(code)) {
            //成功的情况

            //保存登录信息
            loginManager.saveLoginInfo(data, username);
            // 获取服务器时间
            loginManager.fetchServerTime(hostContext);
            // The server-time callback is set after fetchServerTime has been called, so it only
            // works if that request answers after this line runs.
            loginManager.setServerTimeCallback(serverTimeCallback);
            // 存储用户名,uid,密码到共享首选项
            loginManager
                    .storeCredentials((String) data.get("uid"), password, username);
            // 存储密码到 AppPreferences
            AppPreferences.getInstance().setUserPassword(password);
            // After the credentials are stored, the success path notifies the rest of the app
            // before navigating. It requests the login count, sends the Login broadcast, starts
            // push, loads exams, starts the watchdog, refreshes the personal page, fetches the
            // profile, may start the location service and sends the course data login broadcast.
            LoginTimesApi.requestLoginTimes(ModelApplication.appContext);
            sendBroadcast(new Intent("com.obdera.chinaacc.phone.Login"));
            startJpushService();
            // 获取用户的考试列表
            ExamListLoader.loadMyExams(hostContext, null);


            // 开启watchdog
            WatchDogThread watchDog = ((ModelApplication) getApplication())
                    .getAnalysisTracker();
            watchDog.schedule(120000L);
            // Unlike the offline path, this watchdog receives the stored private key for user
            // warnings and is not set to repeat.
            watchDog.enableUserWarning(AppPreferences.getInstance()
                    .getPrivateKey());
            watchDog.start();
            Intent intent = new Intent("personalActivity");
            sendBroadcast(intent);
            // 获取用户信息
            UserDataFetcher.fetchUserProfile(LoginActivity.this);

            if (NetworkUtil.isNetworkAvailable(getApplicationContext()))
                startService(new Intent(getApplicationContext(),
                        UpdateUserLocationService.class));


        //同步课程
        Intent syncIntent  = new Intent(CdelDataService.loginAction);
        sendBroadcast(syncIntent);
            // When the user came from CreditActivity, the duiba broadcast is sent and the screen
            // closes with no web login or navigation. Any other origin logs into the web session
            // and navigates with type 1, which also starts course sync.
            if ("CreditActivity".equals(from)) {
                Intent i = new Intent("com.obdera.chinaacc.phone.duiba");
                sendBroadcast(i);
                finish();
            } else {
                // 登录到网站
                WebSessionHelper.loginToWeb(this);
                navigateAfterLogin(1);
            }


        } else if ("-4".equals(code)) {

            // Every server error tip passes 0 as the second showTip argument. Codes -4, -1 and -5
            // also move focus to the username field.
            loginView.focusUsername();
            loadingHelper.showTip(R.string.login_error_pass, 0);
        } else if ("-1".equals(code)) {//返回-1，提示密码错误
            loginView.focusUsername();
            loadingHelper.showTip(R.string.login_error_psw, 0);
        } else if ("-5".equals(code)) {//返回-5，提示用户名错误
            loginView.focusUsername();
            loadingHelper.showTip(R.string.login_error_username, 0);
        } else if ("-14".equals(code)) {
            loadingHelper.showTip(R.string.login_accont_lock, 0);
        } else if ("-12".equals(code)) {//提示该设备下线，需要重置才能登录
            // Codes -12 and -18 both open the device reset screen for this username and leave the
            // login screen open behind it.
            Intent intent = new Intent(this,
                    ResetDeviceActivity.class);
            intent.putExtra("userName", username);
            startActivity(intent);
        } else if ("-18".equalsIgnoreCase(code)) {
            Intent intent = new Intent(this,
                    ResetDeviceActivity.class);
            intent.putExtra("userName", username);
            startActivity(intent);
        } else if ("-19".equals(code)) {
            loadingHelper.showTip(R.string.login_error, 0);
        } else if ("101".equals(code)) {
            // A 101 reply fetches a fresh token and, once it is ready, resends the whole online
            // login with the same username and password. A further 101 reply repeats this refresh.
            new TokenRefresher() {
                @Override
                public void onTokenReady() {
                    loginOnline();
                }
            }.requestToken(this);
        } else {//其他未定义的情况采用离线登录
            tryLogin();
        }
    }

    /**
     * login to server success. need save some user information to local
     * after login success, navigate to main page
     */
    private void navigateAfterLogin(int loginType) {

        // 判断本地是否有比当前日期大的课程
        ContentValues courseValues = loginManager.getCourseValues();
        // Example: a stored course that is not expired, with no CLASS_EXTRA, puts its subject,
        // board, name and bought flag into UserSession and runs goToMain; type 1 then also starts
        // sync. With no stored course and no target, an online login starts sync first and
        // goToDefault decides.
        if (courseValues != null) {
            String subjectId = courseValues.getAsString("subjectid");
            String boardId = courseValues.getAsString("boardid");
            String subjectName = courseValues.getAsString("subjectname");
            // A false result keeps the stored course as the session subject. A true result leaves
            // the session subject unchanged.
            boolean result = loginManager.isTimeExpired(subjectId, UserSession.getUid());
            if (!result) {
                UserSession.setSubjectId(subjectId);
                UserSession.setBid(boardId);
                UserSession.setSubjectName(subjectName);
                boolean isBuy = CourseDao.hasCourse(subjectId,UserSession.getUid());
                UserSession.setBought(isBuy);
                if (hasTargetClass()) {//直接返回指定的类
                    if (hasCourses()) {
                        Intent intent = new Intent(hostContext, targetClass);
                        startActivity(intent);
                        finish();
                    } else {
                        goToMain();
                    }
                } else {
                    goToMain();
                }
                if (loginType == 1) {//在线登录的情况
                    startSync();
                }
            } else {
                // For an expired course, a target class behaves as in the other branch. Without
                // one, the key extra decides in goToDefault rather than goToMain.
                if (hasTargetClass()) {
                    if (hasCourses()) {
                        Intent intent = new Intent(hostContext, targetClass);
                        startActivity(intent);
                        finish();
                    } else {
                        goToMain();
                    }
                } else {
                    goToDefault();
                }
            }
        } else {//本地无最近更新的课程
            if (loginType == 1) {//在线登录的情况
                startSync();
            }
            if (hasTargetClass()) {
                if (hasCourses()) {
                    Intent intent = new Intent(hostContext, targetClass);
                    startActivity(intent);
                    finish();
                } else {
                    goToMain();
                }
            } else {
                goToDefault();

            }
        }
    }

    private boolean hasTargetClass() {
        if (targetClass != null) {
            return true;
        }
        return false;
    }

    /**
     * Started from hostContext; navigateAfterLogin calls this only when loginType is 1, the online
     * path.
     */
    private void startSync() {
        Intent syncService = new Intent(hostContext, SyncService.class);
        hostContext.startService(syncService);
    }

    private void goToMain() {
        if (hasCourses()) {
            // Closes the activities above this one before opening the tabs, so the main screen
            // replaces the stack. Result 131075 is set for whoever launched the login.
            ActivityManager2.getInstance().finishActivitiesUntil(LoginActivity.class);
            Intent intent = new Intent();
            intent.putExtra("fromSplash", true);
            intent.setClass(this, TabMainActivity.class);
            setResult(131075);
            startActivity(intent);
            finish();
        } else {
            // With no stored courses, the list is fetched first, and loadCoursesAndEnter then
            // picks the main tabs or the exam choice screen.
            loadCoursesAndEnter();

        }
    }

    private void goToDefault() {
        // A key extra overrides the main screen. value_course_buy opens shopping and
        // value_course_report opens ReportActivity, both leaving this screen open; any other key
        // value opens nothing.
        if (key != null) {
            if ("value_course_buy".equals(key)) {
                openShopping();
            } else if ("value_course_report".equals(key)) {
                openActivity(ReportActivity.class);
            }
        } else {
            // 默认进入主页面
            List<?> myCourseEdu = CourseDao
                    .getMyCourses(UserSession.getUid());
            // Repeats goToMain's course check inline, using the course list for the session uid.
            if (myCourseEdu.size() > 0) {
            	ActivityManager2.getInstance().finishActivitiesUntil(LoginActivity.class);
                Intent intent = new Intent();
                intent.putExtra("fromSplash", true);
                intent.setClass(this, TabMainActivity.class);
                setResult(131075);
                startActivity(intent);
                finish();
            } else {
                loadCoursesAndEnter();

            }
        }
    }

    // 进入指定的界面
    private void openActivity(Class<?> clazz) {
        Intent intent = new Intent(hostContext, clazz);
        startActivity(intent);
    }

    // 取消请求并释放引用
    protected void releaseResources() {
        // Called from onDestroy: it cancels requests tagged with this class's name and drops view
        // and tip references.
        BaseApplication.getInstance().cancelRequests(TAG);
        // Only an empty-string server time is replaced with the current local time and saved for
        // this uid. A null time, the value before any server reply, is left alone.
        if ("".equals(serverResponseTime)) {
            serverResponseTime = DateUtil.formatDateTime(new Date());
            AppPreferences.getInstance().setLastFreshTime(
                    UserSession.getUid(), serverResponseTime);
            LogUtil.info(TAG, "time sp:"
                    + AppPreferences.getInstance().getLastFreshTime(
                    UserSession.getUid()));
        }

        // With these nulled, a late online reply stops at the loadingHelper check in
        // loginCallback.
        loginView = null;
        loadingHelper = null;
    }

    /**
     * 点击手机物理返回键退出登录界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through exitLogin so the personal-page broadcast and the
        // slide-down animation apply.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exitLogin();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

	public void onScaleChanged() {

	}

    /**
     * Push is started only with a network. Both the online and the offline success paths call
     * this.
     */
    private void startJpushService() {
        if (NetworkUtil
                .isNetworkAvailable(getApplicationContext()))
            startService(new Intent(
                    getApplicationContext(), JpushService.class));
    }

    public void submitLogin(LoginResult  loginResultCache) {
        validateInput(loginResultCache);
    }

    /**
     * The password retry screen opens on top, and this screen is not finished.
     */
    @Override
    public void onFinish() {
        Intent retryIntent = new Intent(hostContext, LoginRetryPwsActivity.class);
        startActivity(retryIntent);

    }

    private void tryLogin() {
        // While the logout flag is set, no offline login is tried. The only feedback is the
        // no-internet tip when there is no network.
        if (AppPreferences.getInstance().isLogout()) {
            if (!NetworkUtil.isNetworkAvailable(hostContext)) {
                loadingHelper
                        .showTipWithIcon(R.drawable.course_labelzy, R.string.global_no_internet);
            }
            return;
        } else {
            // The offline check uses the uid stored in AccountPreferences with the entered
            // credentials, and its outcome arrives in loginResultListener.
            loginManager.setCallback(loginResultListener);
            loginManager.loginOffline(
                    AccountPreferences.getUid(), username, password);
            return;
        }

    }

    public void exitLogin() {
        // from is read again from the intent and cleared after use. When it is personal, the
        // personalActivity broadcast is sent before closing.
        from = getIntent().getStringExtra("from");
        if (from != null && "personal".equals(from)) {
            from = null;
            Intent intent = new Intent("personalActivity");
            sendBroadcast(intent);
        }
        finish();
        overridePendingTransition(0, R.anim.activity_down_out);
    }

    private ResultCallback<String> serverTimeCallback = new ResultCallback<String>() {

        @Override
        public void onSuccess(String serverResponseTime) {
            // A non-null time is kept for releaseResources and saved as this uid's last refresh
            // time. A null time and a failed request are only logged.
            if (serverResponseTime != null) {
                LoginActivity.this.serverResponseTime = serverResponseTime;
                LogUtil.info(TAG, "response_time:"
                        + LoginActivity.this.serverResponseTime);
                AppPreferences.getInstance().setLastFreshTime(
                        UserSession.getUid(),
                        LoginActivity.this.serverResponseTime);
                LogUtil.info(
                        TAG,
                        "response_time sp:"
                                + AppPreferences.getInstance()
                                .getLastFreshTime(
                                        UserSession.getUid()));
            } else {
                LogUtil.error(TAG, "获取服务器时间失败");
            }

        }

        @Override
        public void onFailure(String message) {
            LogUtil.error(TAG, "获取服务器时间失败");
        }
    };

    public void onLoginCompleted(LoginResult loginResultCache) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters before the cleanup in releaseResources, matching the registration done in
        // initViews.
        if (wxLoginReceiver != null) {
            unregisterReceiver(wxLoginReceiver);
        }
        releaseResources();
        super.onDestroy();
    }

    // 跳转到购买界面
    private void openShopping() {
        String majorId = UserSession.getMid();
        int mid;
        // Example: a major id of 65 opens the area list, 12 opens the subject and course chooser,
        // and a non-number or null id becomes -1 and is only logged.
        try {
            mid = Integer.valueOf(majorId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mid = -1;
        }
        if (65 == mid) {
            Intent intent = new Intent(hostContext, MajorAreaListActivity.class);
            intent.putExtra("Major_Id", mid);
            startActivity(intent);
        } else if (-1 != mid){
            Intent intent = new Intent(hostContext,
                    ChooseSubjectAndCourseActivity.class);
            intent.putExtra("Major_Id", mid);
            startActivity(intent);
        }else
            Log.e("shop","major id 错误!");
    }

    private void openRegister() {
        Intent intent = new Intent(hostContext, RegisterWebActivity.class);
        // Sets result 131075 and slides the registration screen in from the left; this screen
        // stays open underneath.
        setResult(131075);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_left_in, 0);
    }

    public void loadCoursesAndEnter() {
        // 加载"我的课程"
        ListRequest<Video> listRequest = new ListRequest<Video>(
                RequestType.Subject);
        // The observer decides the destination, and every outcome finishes this screen. A failed
        // load or an empty list opens CareExamActivity with EXTRA_FLAG; a non-empty list is stored
        // and opens the main tabs.
        listRequest.setObserver( new DataObserver() {

            @Override
            public void onLoadFailed(Throwable msg) {
                Intent intent = new Intent(LoginActivity.this,
                        CareExamActivity.class);
                intent.putExtra("EXTRA_FLAG", "登录");
                startActivity(intent);
                LoginActivity.this.finish();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onLoaded() {
                List<Video> cachedData = (List<Video>) listRequest.getResult();

                if (cachedData != null && cachedData.size() > 0) {
                    // All courses are saved inside one transaction. An exception is printed and
                    // endTransaction still runs in finally, after which the user is still marked
                    // as bought and the main tabs open.
                    DbHelper.getInstance().beginTransaction();
                    try {
                        for (Video video : cachedData) {
                            CourseDao.saveUserCourse(UserSession.getUid(), video);
                        }
                        DbHelper.getInstance().setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        DbHelper.getInstance().endTransaction();
                    }
                    UserSession.setBought(true);
                    Intent intent = new Intent();
                    intent.putExtra("fromSplash", true);
                    intent.setClass(LoginActivity.this, TabMainActivity.class);
                    setResult(131075);
                    startActivity(intent);
                    LoginActivity.this.finish();
                } else {// 没有课程

                    Intent intent = new Intent(LoginActivity.this,
                            CareExamActivity.class);
                    intent.putExtra("EXTRA_FLAG", "登录");
                    startActivity(intent);
                    LoginActivity.this.finish();
                }

            }
        });
        listRequest.start();
    }


    /**
     * Queries stored courses for the session uid on each call, so one pass through
     * navigateAfterLogin can run this query more than once.
     */
    private boolean hasCourses() {
        if (CourseDao.getMyCourses(UserSession.getUid()).size() > 0) {
            return true;
        }
        return false;
    }
}
