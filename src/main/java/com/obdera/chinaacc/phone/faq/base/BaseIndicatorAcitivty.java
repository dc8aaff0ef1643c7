/*
 * Base activity that builds a category indicator panel from the user's checked topics. initViews
 * finds the title bar, page container, error and loading views. When the network is available it
 * then calls refreshData, which runs loadCourses and then initIndicators. loadCourses fills
 * indicatorItems from the local course store, or starts a network fetch when that store is empty.
 * initIndicators rebuilds the panel from indicatorItems, or shows the error layout when there are
 * none. The retry button and the content observer both lead back to refreshData, and subclasses
 * supply the title text and one page per category.
 */
package com.obdera.chinaacc.phone.faq.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.app.util.ExamListLoader;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorPanel;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带指示条的Activity基类
 * 页面展示逻辑：先读取本地课程列表生成类目，没有则从网络获取，获取失败时显示重试
 */
public abstract class BaseIndicatorAcitivty extends BaseActivity {

    /**
     * Both flags are static, so every instance of every subclass shares them. Each panel rebuild
     * passes expandGroups to setEditable and collapseOthers to setCategoryMode.
     */
    public static boolean expandGroups = true;
    public static boolean collapseOthers = false;

    protected TextView titleView;// 标题
    protected TextView leftView;// 左边按钮
    protected TextView rightView;// 右边按钮
    protected List<Topic> courses; // 课程列表
    protected List<CategoryItem> indicatorItems; // 类目展示的数据列表
    protected ArrayList<BaseIndicatorPage> indicatorViews;// 指示条所展示的页面列表
    protected IndicatorPanel indicatorView;// 指示条对象
    protected FrameLayout pageContainer;// 包裹指示条View的容器
    protected LoadErrLayout errLayout;// 页面加载情况提示
    protected LoadingLayout loadingLayout;
    /**
     * Null until initData runs; onDestroy checks for null before unregistering.
     */
    protected DataObserver observer;

    @Override
    protected void setupLayout() {
        this.setContentView(R.layout.faq_essence_baseactivity);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void releaseResources() {

    }

    /**
     * Registers the observer for CareExamActivity.updateAllUri and its descendants; any change
     * there posts message 0 to indicatorHandler, which reloads courses and rebuilds the indicator.
     * onDestroy unregisters it, so both must stay paired.
     */
    @Override
    protected void initData() {
        observer = new DataObserver(indicatorHandler);
        this.getContentResolver().registerContentObserver(
                CareExamActivity.updateAllUri, true, observer);
        // 初始化数据
        indicatorItems = new ArrayList<CategoryItem>();
    }

    /**
     * 初始化指示条
     */
    protected void initIndicators() {
        // Returning here leaves any existing panel in pageContainer untouched and only shows the
        // failure text with retry.
        if (indicatorItems == null || indicatorItems.isEmpty()) {
            errLayout.setErrVisible(true);
            errLayout.setRetryVisible(true);
            errLayout.setErrText("数据获取失败");
            return;
        }
        errLayout.setErrVisible(false);
        // A new page list and panel are built on every call; the previous panel's root view is
        // removed from pageContainer before the new one is added.
        indicatorViews = new ArrayList<BaseIndicatorPage>();
        for (int i = 0; i < indicatorItems.size(); i++) {
            indicatorViews.add(createIndicatorView(this, indicatorItems.get(i)));
        }

        if (indicatorView != null) {
            pageContainer.removeView(indicatorView.getRootView());
        }
        // The anonymous subclass makes hasAddButton return true for every panel this activity
        // builds.
        indicatorView = new IndicatorPanel(BaseIndicatorAcitivty.this,
                indicatorViews, indicatorItems) {
            @Override
            public boolean hasAddButton() {
                return true;
            }
        };
        indicatorView.setEditable(expandGroups);
        indicatorView.setCategoryMode(collapseOthers);
        pageContainer.addView(indicatorView.getRootView());
    }

    /**
     * Runs synchronously. If loadCourses only started a network fetch, indicatorItems is still
     * empty when initIndicators runs, so the failure text shows until the fetch's onSuccess
     * rebuilds the panel.
     */
    protected void refreshData() {
        Log.v(logTag, "update");
        loadCourses();
        initIndicators();
    }

    protected abstract String getTitleText();

    protected abstract BaseIndicatorPage createIndicatorView(Context context,
                                                             CategoryItem item);

    protected void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
    }

    protected void hideLoading(){
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Calls clear on indicatorItems, so initData must have run first, and a reload never appends
     * to the previous list. Each checked topic becomes one item whose code is its id as a string,
     * e.g. topic id 42 gives code "42".
     */
    protected void loadCourses() {
        indicatorItems.clear();
        // 获取课程列表
        courses = CourseDao.listCheckedTopics(UserSession.getUid());
        if (courses == null || courses.isEmpty()) {
            showLoading();
            fetchCourses();
        } else {
            for (Topic topic : courses) {
                CategoryItem item = new CategoryItem();
                item.setCode(String.valueOf(topic.getTopicId()));
                item.setName(topic.getTopicName());
                indicatorItems.add(item);
            }
        }
        Log.v(logTag, String.format("publicObjects size is %d.",
                indicatorItems == null ? 0 : indicatorItems.size()));
    }

    /**
     * 课程信息获取失败时显示重试
     */
    protected void showRetryView(){
        // Only sets the retry look; every caller makes the layout visible afterwards with
        // setErrVisible(true).
        errLayout.setLoadImage(R.drawable.expression_cry);
        errLayout.setErrText("点击刷新，重新加载");
        errLayout.setRetryImage(R.drawable.btn_refresh);
        errLayout.setRetryVisible(true);
        errLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
        errLayout.setRetryText("刷新");
    }

    /**
     * 从网络获取课程信息
     */
    protected void fetchCourses(){
        // onSuccess does not read subjectsList. It rereads the checked topics from CourseDao and
        // appends them to indicatorItems without clearing, relying on loadCourses having cleared
        // the list before starting the fetch.
        ExamListLoader.loadMyExams(this, new ResultCallback<List<Subject>>() {
            @Override
            public void onSuccess(List<Subject> subjectsList) {
                hideLoading();
                ArrayList<Topic> topics = CourseDao.listCheckedTopics(UserSession.getUid());
                // Only a null result shows retry. An empty list adds no items and shows no retry.
                if(topics != null) {
                    for (Topic topic : topics) {
                        CategoryItem item = new CategoryItem();
                        item.setCode(String.valueOf(topic.getTopicId()));
                        item.setName(topic.getTopicName());
                        indicatorItems.add(item);
                    }
                    // With no topics added, initIndicators takes its empty branch and shows the
                    // failure message.
                    initIndicators();
                }else{
                    // 课程获取失败，显示重试
                    showRetryView();
                    errLayout.setErrVisible(true);
                }
                Log.v(logTag,
                        String.format("publicObjects size is %d.",
                                indicatorItems == null ? 0
                                        : indicatorItems.size()));
            }

            @Override
            public void onFailure(String s) {
                // Hides the spinner shown by loadCourses; the retry button then leads back to
                // refreshData, which checks local courses again before fetching.
                hideLoading();
                showRetryView();
                errLayout.setErrVisible(true);
            }

            @Override
            public void onStart() {

            }
        });

    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the activity, so
     * refreshData triggered by the observer runs there. Message 0 reloads, and message 1 expects a
     * String tab name in obj. For example, title "X" with tab "Y" becomes "X Y", while an empty or
     * null tab restores the plain title.
     */
    @SuppressLint("HandlerLeak")
    protected Handler indicatorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 刷新课程信息
                    refreshData();
                    break;
                case 1:
                    // 根据tab更新标题
                    String tab = (String) msg.obj;

                    if (!StringUtil.isEmpty(tab)) {
                        titleView.setText(getTitleText() + " " + tab);
                    } else {
                        titleView.setText(getTitleText());
                    }

                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.bar_title);
        leftView = (TextView) findViewById(R.id.bar_left);
        rightView = (TextView) findViewById(R.id.bar_right);
        pageContainer = (FrameLayout) findViewById(R.id.pageLayout);
        errLayout = (LoadErrLayout) findViewById(R.id.load_err);
        loadingLayout = (LoadingLayout) findViewById(R.id.layerProgress);

        titleView.setText(getTitleText());
        leftView.setCompoundDrawablePadding(10);
        leftView.setText("  ");
        ViewUtil.expandTouchArea(leftView, 100, 100, 100, 100);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightView.setVisibility(View.GONE);
        // When offline at start, retry is hidden and nothing loads; only a content change reported
        // to the observer can call refreshData afterwards.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            refreshData();
        } else {
            ToastHelper.showWarn(getApplicationContext(),
                    ToastHelper.WarnType.NET_WARN);
            errLayout.setErrVisible(true);
            errLayout.setRetryVisible(false);
            errLayout.setErrText("请检查您的网络是否连接");
        }
    }

    @Override
    protected void bindListeners() {
        // Calls refreshData without a network check, so local courses are tried first and the
        // fetch decides online failures.
        errLayout.setRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(observer != null){
            this.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Passing the handler to super makes onChange run on that handler's thread. Both overloads
     * post message 0, so a change is handled the same way whichever overload the platform calls.
     * Each notification posts its own message, so several changes cause several refreshes.
     */
    protected class DataObserver extends ContentObserver {
        private Handler handler;

        public DataObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(0);
        }

    }
}
