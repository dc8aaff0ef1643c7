/*
 * Home screen that shows a banner over four fragments and keeps them in step with the user's
 * subjects and courses. Three content observers post numbered messages to one main-thread handler,
 * and the handler refreshes the matching fragment. Each onResume compares the current account with
 * lastAccount to decide whether to reload checked subjects from the local database or fetch them
 * from the server. A scroll listener and a global-layout listener keep the tab indicator pinned
 * and switch pull-to-refresh on only near the top.
 */
package com.obdera.chinaacc.phone.home.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.widget.MyScrollView;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.course.ui.CourseActivity;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;
import com.obdera.chinaacc.phone.home.index.SelectableItem;
import com.obdera.chinaacc.phone.home.ui.banner.HomeFirstFragment;
import com.obdera.chinaacc.phone.home.ui.banner.HomeThirdFragment;
import com.obdera.chinaacc.phone.home.ui.banner.HomeFourthFragment;
import com.obdera.chinaacc.phone.home.ui.banner.HomeSecondFragment;
import com.obdera.chinaacc.phone.home.widget.HomeBannerHolder;
import com.obdera.chinaacc.phone.home.widget.VpSwipeRefreshLayout;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.scan.ui.ScanMainActivity;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener,
        MyScrollView.OnScrollListener, SelectableItem {
    public final static Uri changeUri = Uri.parse("content://observer/change");
    private TextView barLeft;// 扫一扫
    private TextView barTitle;// 标题
    private TextView barRight;// 登录
    /**
     * Empty string marks that no resume has recorded an account yet; onResume stores each account
     * here and compares it on the next resume to spot login, logout or an account switch.
     */
    private String lastAccount = "";// 记录上一次操作的账号
    private Intent intent;
    private RelativeLayout pageLayout;
    private ExamObserver examObserver;
    private SubjectObserver subjectObserver;
    private CourseObserver courseObserver;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private MyScrollView scrollView;
    private FrameLayout secondContainer;
    private RelativeLayout indicatorLayout;
    private HomeFirstFragment firstFragment;
    private HomeSecondFragment secondFragment;
    private HomeThirdFragment thirdFragment;
    // 标记是否请求过科目列表
    private boolean refreshRequested;
    // 标记course表是否发生过改变
    private boolean contentChanged;

    /**
     * Default tab names written by loadDefaultTabs when nothing is subscribed; initData may swap
     * this for one of the shorter per-site arrays below.
     */
    private String[] tabNames = {"兴趣课程推荐", "复习经验", "答疑精华"};
    private String[] siteBTabNames = {"兴趣课程推荐"};
    private String[] siteATabNames = {"兴趣课程推荐", "复习经验"};
    private String[] siteCTabNames = {"兴趣课程推荐"};

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_home_layout);
    }

    @Override
    protected void initData() {
        // The return value is ignored, so this call only makes sure the database helper exists
        // before observers or DAO calls touch it.
        DbHelper.getInstance();
        // 注册科目变化的监听
        examObserver = new ExamObserver(handler);
        getContentResolver().registerContentObserver(
                CareExamActivity.updateAllUri, true, examObserver);
        subjectObserver = new SubjectObserver(handler);
        getContentResolver().registerContentObserver(SubjectSelectActivity.columnUpdateUri, true,
                subjectObserver);
        courseObserver = new CourseObserver(handler);
        getContentResolver().registerContentObserver(
                CourseActivity.CHANGE_URI, true, courseObserver);
        // The email domain picks the tab set: site-a gets two tabs, site-b and site-c one each,
        // and any other domain keeps all three.
        if ("@site-a.example".equals(ModelApplication.emailDomain)) {
            tabNames = siteATabNames;
        } else if ("@site-b.example".equals(ModelApplication.emailDomain)) {
            tabNames = siteBTabNames;
        } else if ("@site-c.example".equals(ModelApplication.emailDomain)) {
            tabNames = siteCTabNames;
        }
    }

    @Override
    protected void initViews() {

        barTitle = (TextView) findViewById(R.id.bar_title);
        barTitle.setText(R.string.site_name);
        barLeft = (TextView) findViewById(R.id.bar_left);
        barLeft.setVisibility(View.GONE);
        barRight = (TextView) findViewById(R.id.bar_right);
        barRight.setText("登录");
        // Widens the touch area of the login button by 80 on every side.
        ViewUtil.expandClickArea(barRight, 80, 80, 80, 80);

        pageLayout = (RelativeLayout) findViewById(R.id.pageLayout);

        secondContainer = (FrameLayout) findViewById(R.id.container2);
        indicatorLayout = (RelativeLayout) findViewById(R.id.top_indicator_layout);
        resetIndicator();
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(this);
        // 布局变化时同步指示条位置
        findViewById(R.id.parent_layout).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onScroll(scrollView.getScrollY());
                    }
                });

        swipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeColors(ThemeColor.themeColor,
                ThemeColor.themeColor, Color.parseColor("#ff9900"),
                Color.parseColor("#FFFFFF"));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; message 1 refreshes the second fragment and
                // message 3 asks the third fragment to refresh if it is visible.
                swipeRefreshLayout.setRefreshing(false);
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(3);
            }
        });
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络不给力哦...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Throws away the old indicator view and inflates a fresh one; message 0 calls this before
     * handing indicatorLayout to the third fragment.
     */
    private void resetIndicator() {
        indicatorLayout.removeAllViews();
        View indicatorView = View.inflate(this, R.layout.home_indicator_layout, null);
        indicatorLayout.addView(indicatorView);
    }

    @Override
    protected void bindListeners() {
        barRight.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

        // The banner view is added directly to pageLayout, and each fragment goes into its own
        // container.
        HomeBannerHolder bannerHolder = new HomeBannerHolder(activity);
        pageLayout.addView(bannerHolder.getView());

        firstFragment = new HomeFirstFragment();
        addFragment(R.id.container, firstFragment);

        secondFragment = new HomeSecondFragment();
        addFragment(R.id.container1, secondFragment);

        thirdFragment = new HomeThirdFragment();
        addFragment(R.id.container2, thirdFragment);

        HomeFourthFragment fourthFragment = new HomeFourthFragment();
        addFragment(R.id.container3, fourthFragment);
    }

    /**
     * Uses replace, so adding to a container that already holds a fragment swaps it out; a null
     * fragment is ignored.
     */
    protected void addFragment(int containerId, Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Default tabs are ensured on every resume, before the guard below can return early.
        loadDefaultTabs();
        String account = UserSession.getUid();
        // While the guard reports a rapid repeat within 3000, the rest is skipped, so no subject
        // check, login handling or lastAccount update happens on this resume.
        if (RapidClickGuard.isRapidClickWithin(3000)) {
            return;
        }
        // With no checked subject for this account, exam selection opens and lastAccount stays
        // unchanged.
        if (!CourseDao.hasCheckedSubject(account)) {
            // 没有科目直接跳转到考试选择
            Intent intent = new Intent(this, CareExamActivity.class);
            startActivity(intent);
        } else {
            if (UserSession.isLoggedIn()) {
                // 登录用户
                barRight.setVisibility(View.GONE);
                // Of the logged-in cases, the first match wins: first resume or a different
                // account reloads with refresh; a course change for the same account refetches
                // from the server; otherwise a pending care-exam click only triggers messages 0
                // and 1.
                if ("".equals(lastAccount)) {
                    // 第一次进入
                    refreshRequested = true;
                    loadSubjects(account, refreshRequested);
                } else if (!account.equals(lastAccount)) {
                    // userName不为空,和上次不同
                    refreshRequested = true;
                    loadSubjects(account, refreshRequested);
                } else if (contentChanged) {
                    contentChanged = false;
                    // userName相同，课程有变化
                    refreshRequested = true;
                    fetchSubjects(refreshRequested);
                } else if (AppPreferences.getInstance().isClickCareExam()) {
                    AppPreferences.getInstance().setClickCareExam(false);
                    handler.sendEmptyMessage(0);
                }
                lastAccount = account;
            } else {
                barRight.setVisibility(View.VISIBLE);
                // A non-empty lastAccount while logged out means an account was recorded before,
                // so subjects reload with refresh; otherwise they load without refreshing
                // fragments.
                if (!"".equals(lastAccount)) {
                    // 注销
                    refreshRequested = true;
                    loadSubjects(account, refreshRequested);
                } else {
                    // 没登录过
                    refreshRequested = false;
                    loadSubjects(account, refreshRequested);
                }
                lastAccount = account;
            }
        }
    }

    /**
     * Uses locally checked topics when at least one exists: with requestFlag it sends 0, which
     * also runs case 1, and then 1, and it always sends 2 to refresh recommendations. With no
     * topics it falls back to fetchSubjects.
     */
    private void loadSubjects(String account, boolean requestFlag) {
        ArrayList<Topic> topics = CourseDao.listCheckedTopics(account);
        if (topics != null && topics.size() >= 1) {
            if (requestFlag) {
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
            }
            handler.sendEmptyMessage(2);
        } else {
            fetchSubjects(requestFlag);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on views not currently shown are ignored.
        if (view.isShown()) {
            switch (view.getId()) {
                case R.id.bar_left:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 6.0及以上首次提示相机权限
                        if (AppPreferences.getInstance().isHintCameraPermission()) {
                            ToastUtil.showToast(activity, "请允许本应用使用照相机权限");
                            AppPreferences.getInstance().setHintCameraPermission(false);
                        }
                    }
                    StatisticsAgent.onEvent(activity, "Main_Scan");
                    intent = new Intent(activity, ScanMainActivity.class);
                    startActivity(intent);
                    break;
                case R.id.bar_right:
                    StatisticsAgent.onEvent(activity, "Main_Login");
                    intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for the back key without calling the superclass, so the base class never
        // handles back here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScroll(int scrollY) {
        // The indicator stays at secondContainer's top until scrolling passes it, then follows
        // scrollY: with the container at 600, scrollY 200 gives 600 and scrollY 900 gives 900.
        int top = Math.max(scrollY, secondContainer.getTop());
        indicatorLayout.layout(0, top,
                indicatorLayout.getWidth(),
                top + indicatorLayout.getHeight());
        // Pull-to-refresh is allowed only near the top of the scroll view, at scrollY 0 to 50.
        // Deeper in the page a downward drag scrolls instead of refreshing.
        // Set only on a change: disabling resets the refresh layout, which asks for a new layout,
        // whose global-layout callback lands here again, so an unconditional call relayouts the
        // page endlessly while it is scrolled down.
        boolean enable = scrollY <= 50;
        if (swipeRefreshLayout.isEnabled() != enable) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    // activityResult回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is by resultCode, not requestCode: 1 goes to the third fragment, 2 to the
        // second, and any other code reaches only the superclass.
        switch (resultCode) {
            case 1:
                thirdFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 2:
                secondFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Message codes: 0 resets the indicator and shows the third fragment's page, then falls
     * through into 1; 1 refreshes the second fragment; 2 refreshes the first; 3 refreshes the
     * third if visible; 4 only flags a course change for onResume.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The null checks cover messages handled before loadData has created the
                    // fragments.
                    if (thirdFragment != null) {
                        resetIndicator();
                        thirdFragment.onPageShown(HomePageActivity.this, indicatorLayout);
                    }
                // Case 0 has no break, so every message 0 also refreshes the second fragment.
                case 1:
                    if (secondFragment != null) {
                        secondFragment.refreshData();
                    }
                    break;
                case 2:
                    // 刷新兴趣课程推荐
                    if (firstFragment != null) {
                        firstFragment.refresh();
                    }
                    break;
                case 3:
                    if (thirdFragment != null) {
                        thirdFragment.refreshIfVisible();
                    }
                    break;
                case 4://course数据发生变化
                    contentChanged = true;
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void setSelected(Boolean selected) {
        // Throws if selected is null, since the Boolean is unboxed.
        if (selected) {
            indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getIndicatorLayout() {
        return indicatorLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters all three observers registered in initData, so none keeps posting to the
        // handler after destroy.
        if (examObserver != null)
            getContentResolver().unregisterContentObserver(examObserver);
        if (subjectObserver != null) {
            getContentResolver().unregisterContentObserver(subjectObserver);
        }
        if (courseObserver != null) {
            getContentResolver().unregisterContentObserver(courseObserver);
        }
    }

    /**
     * 加载已订阅的栏目，没有时保存默认栏目
     */
    private void loadDefaultTabs() {
        // Reads the subscribed topics for the current uid; when the list is null or empty, one
        // checked topic per tab name is saved with ids counting up from 1, so the site-a set
        // yields ids 1 and 2.
        List<Topic> subscribed = SubscribeStore.loadSubscribed(UserSession
                .getUid());
        if (subscribed == null || subscribed.size() == 0) {
            for (int i = 0; i < tabNames.length; i++) {
                Topic topic = new Topic();
                topic.setTopicId("" + (i + 1));
                topic.setTopicName(tabNames[i]);
                topic.setChecked(true);
                // Topics are saved even when the list is null; the list is only appended to when
                // it exists.
                if (subscribed != null) {
                    subscribed.add(topic);
                }
                SubscribeStore.saveSubscribe(UserSession.getUid(), topic);
            }
        }

    }

    /**
     * Requests the subject list from the server; an error, or an empty or null result, opens exam
     * selection instead.
     */
    private void fetchSubjects(final boolean requestFlag) {
        final ListRequest<Video> request = new ListRequest<Video>(
                RequestType.Subject);
        request.setObserver(new DataObserver() {
            @Override
            public void onError(Throwable err) {
                Intent intent = new Intent(HomePageActivity.this,
                        CareExamActivity.class);
                startActivity(intent);
            }

            @Override
            public void onSuccess() {
                List<Video> subjects = request.getData();
                if (subjects != null && subjects.size() > 0) {
                    // Every subject is saved in one transaction; an exception is printed and the
                    // transaction is ended without being marked successful, and endTransaction
                    // runs in finally either way.
                    DbHelper.getInstance().beginTransaction();
                    try {
                        for (Video subject : subjects) {
                            CourseDao.saveUserCourse(UserSession.getUid(), subject);
                        }
                        DbHelper.getInstance().setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        DbHelper.getInstance().endTransaction();
                    }
                    // The session is marked bought once the server returns at least one subject,
                    // whether or not the save succeeded; fragments are refreshed only when
                    // requestFlag is true.
                    UserSession.setBought(true);
                    if (requestFlag) {
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(1);
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    // 没有科目直接跳转到考试选择
                    Intent intent = new Intent(HomePageActivity.this,
                            CareExamActivity.class);
                    startActivity(intent);
                }
            }

        });
        request.execute();
    }

    /**
     * 考试改变
     */
    private class ExamObserver extends ContentObserver {
        private Handler handler;

        public ExamObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(0);
        }

        @Override
        @TargetApi(16)
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }
    }

    /**
     * course数据变化
     */
    private class CourseObserver extends ContentObserver {
        private Handler handler;

        public CourseObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * 科目改变
     */
    private class SubjectObserver extends ContentObserver {
        private Handler handler;

        public SubjectObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(0);
        }

        @Override
        @TargetApi(16)
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }
    }
}
