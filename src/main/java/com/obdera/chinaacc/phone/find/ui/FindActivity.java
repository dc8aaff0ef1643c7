/*
 * Builds the discovery tab: a pull-to-refresh screen with three entry tiles, a live-class tile
 * that starts hidden, a banner carousel and a grid of classroom courses. onCreate sets up the
 * views and then calls onRefresh, which runs loadData when the network is up. The banner images
 * are fetched through DiscoverImageRequest, whose callback stores bannerItems and calls
 * showBanner. The course list is reloaded on every refresh by an AsyncTask that fills the grid
 * adapter and turns the spinner off. Grid and banner taps open FindWebActivity with "Title" and
 * "Url" extras, and onDestroy cancels the pending task and empties both banner lists.
 */
package com.obdera.chinaacc.phone.find.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.analytics.agent.StatisticsAgent;
import com.obdera.acc.classroom.sdk.ClassroomSdk;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.find.adapter.FindGridAdapter;
import com.obdera.chinaacc.phone.find.model.DiscoverImage;
import com.obdera.chinaacc.phone.find.model.PromptData;
import com.obdera.chinaacc.phone.find.request.DiscoverImageRequest;
import com.obdera.chinaacc.phone.find.view.BannerCycleViewPager;
import com.obdera.chinaacc.phone.find.view.BannerLoader;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.classroom.listen.CourseItem;
import com.obdera.classroom.listen.CourseList;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.webcast.activity.StartActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * 发现主页的Activity
 */
public class FindActivity extends BaseTitleActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    // 三个一级模块的布局
    private LinearLayout studentListLayout, shakeLayout, nearUserLayout;
    // 同步互动学习布局，初始化隐藏
    private LinearLayout webcastLayout;
    private SwipeRefreshLayout refreshLayout;
    private GridView gridView;
    private FindGridAdapter adapter;
    // 轮播图标加载
    private BannerCycleViewPager bannerViewPager;
    /**
     * Created lazily by the first loadData and reused after that, so its callback is registered
     * only once.
     */
    private DiscoverImageRequest dataLoader;
    /**
     * Holds the carousel image views, including the two extra wrap-around copies that showBanner
     * adds.
     */
    private List<ImageView> bannerImages = new ArrayList<ImageView>();
    private Intent intent;
    /**
     * Replaced by the fetch result; loadData fetches banners only while this list is empty.
     */
    private List<DiscoverImage> bannerItems = new ArrayList<DiscoverImage>();
    /**
     * Keeps the last value parsed in onClick; it stays empty if parsing never succeeds.
     */
    private String domain = "";

    /**
     * 旁听中的异步查询数据任务
     */
    private AsyncTask<String, String, List<PromptData>> dataTask;

    /**
     * initViews must run before onRefresh, because onRefresh uses refreshLayout; that call
     * performs the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_find);
        titleBar.setTitle("发现");
        titleBar.hideLeftButton();
        titleBar.hideRightButton();
        initViews();
        onRefresh();
    }

    /**
     * Looks up the views and wires the listeners. The grid starts with an empty adapter, which
     * loadClassroomData later fills through updateItems.
     */
    private void initViews() {
        studentListLayout = (LinearLayout) findViewById(R.id.ll_find_student_dlist);
        shakeLayout = (LinearLayout) findViewById(R.id.ll_find_shake);
        nearUserLayout = (LinearLayout) findViewById(R.id.ll_find_near_user);

        //设置一级模块的点击事件
        studentListLayout.setOnClickListener(this);
        shakeLayout.setOnClickListener(this);
        nearUserLayout.setOnClickListener(this);

        webcastLayout = (LinearLayout) findViewById(R.id.ll_find_webcast);
        // Because the tile starts hidden, its branch in onClick runs only once the tile has been
        // made visible.
        webcastLayout.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        int white = getResources().getColor(R.color.white);
        // The spinner cycles through the theme colour three times and then white.
        refreshLayout.setColorSchemeColors(ThemeColor.primaryColor, ThemeColor.primaryColor, ThemeColor.primaryColor, white);
        refreshLayout.setOnRefreshListener(this);

        gridView = (GridView) findViewById(R.id.mGridView);
        // 设置adapter
        if (adapter == null) {
            List<PromptData> dataList = new ArrayList<PromptData>();
            adapter = new FindGridAdapter(this, dataList);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), FindWebActivity.class);
                // Grid items come from loadClassroomData, where title holds the course name and
                // note holds the course's startTime, so that value is what FindWebActivity loads
                // as its URL.
                intent.putExtra("Title", ((PromptData) parent.getAdapter().getItem(position)).title);
                intent.putExtra("Url", ((PromptData) parent.getAdapter().getItem(position)).note);
                // String.valueOf turns a null title into "null", so the checks below never throw.
                // Only exact title matches log an analytics event, and the page opens either way.
                String title = String.valueOf(((PromptData) parent.getAdapter().getItem(position)).title);
                if(!"".equals(title)) {
                    if ("梦想成真电子书".equals(title)) {
                        StatisticsAgent.onEvent(FindActivity.this, "DiscoverEBook");
                    } else if ("会计移动班".equals(title)) {
                        StatisticsAgent.onEvent(FindActivity.this, "DiscoverMobileClass");
                    } else if ("会计网校题库".equals(title)) {
                        StatisticsAgent.onEvent(FindActivity.this, "DiscoverQuestions");
                    } else if ("会计继续教育".equals(title)) {
                        StatisticsAgent.onEvent(FindActivity.this, "DiscoverContinuingEducation");
                    }
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 页头轮播图列表显示
     */
    private void showBanner() {
        // An empty list hides the banner fragment completely instead of showing an empty carousel.
        if (bannerItems.size() == 0) {
            findViewById(R.id.fg_find_banner).setVisibility(View.GONE);
        } else {
            bannerViewPager = (BannerCycleViewPager) getSupportFragmentManager().findFragmentById(R.id.fg_find_banner);

            // The image loader is configured before BannerLoader creates any views.
            initImageLoader();
            // 超过三个时只保留最后三个
            if (bannerItems.size() > 3){
                //删除最前面的几个
                int num = bannerItems.size();
                for (int i = 0; i < num - 3; i++){
                    bannerItems.remove(0);
                }
            }
            //首尾各多添加一张，用于循环
            bannerImages.add(BannerLoader.load(this, bannerItems.get(bannerItems.size()-1).getImgUrl()));
            for (int i = 0; i < bannerItems.size(); i++){
                bannerImages.add(BannerLoader.load(this, bannerItems.get(i).getImgUrl()));
            }
            bannerImages.add(BannerLoader.load(this, bannerItems.get(0).getImgUrl()));
            // 是否循环
            bannerViewPager.setCycle(bannerItems.size() == 1 ? false : true);
            // 是否显示指示点
            bannerViewPager.setIndicatorVisible(bannerItems.size() == 1 ? false : true);
            // 绑定数据
            bannerViewPager.setData(bannerImages, bannerItems, bannerClickListener);
            // 是否自动轮播
            bannerViewPager.setAutoScroll(bannerItems.size() == 1 ? false : true);
            // 轮播间隔
            bannerViewPager.setInterval(5000);

        }
    }


    /**
     * 初始化图片加载器
     */
    private void initImageLoader() {
        // 创建配置图片加载及显示选项
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.find_banner)
                .showImageForEmptyUri(R.drawable.find_banner)
                .showImageOnFail(R.drawable.find_banner)
                .cacheInMemory()
                .cacheOnDisc().build();

        // 创建配置图片加载器配置参数
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(options).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // 初始化图片加载器
        ImageLoader.getInstance().init(config);
    }

    /**
     * Each case starts one screen, and the shared intent field is overwritten on every tap.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_find_student_dlist:
                StatisticsAgent.onEvent(this, "Discover_XB");
                // The good-student list needs the network. When offline, the tap shows a toast and
                // returns without starting anything.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    StatisticsAgent.onEvent(this, "Discover_XB");
                    intent = new Intent(this, GoodStudentActivity.class);
                    startActivity(intent);
                } else {
                    // 提示网络出现故障
                    ToastUtil.showToast((this),
                            R.string.please_online_fault);
                    return;
                }
                break;
            case R.id.ll_find_shake:
                intent = new Intent(this, ShakeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_find_near_user:
                StatisticsAgent.onEvent(this, "tabindexNearby");
                intent = new Intent(this, NearbyUserActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_find_webcast:
                // The live class starts only if the network is up and both the cookie and the sid
                // are non-empty; otherwise a toast explains what is missing.
                String userName = UserSession.getCookie();
                String sid = UserSession.getSid();
               if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastHelper.showText(this, "当前网络不可用，请检查网络设置!");
               }else if(StringUtil.isNotEmpty(userName) && StringUtil.isNotEmpty(sid)){
                   StatisticsAgent.onEvent(this, "DiscoverLive");

                   //获取domain
                   try {
                       Properties props = ConfigManager.getInstance().getConfig();
                       if (props != null) {
                           String configDomain = props.getProperty("domain");
                           if (StringUtil.isNotEmpty(configDomain)) {
                               // Takes the text from the second character up to the first dot, so
                               // "abc.def" gives "bc". With no dot, indexOf returns -1, substring
                               // throws, the catch absorbs it, and domain keeps its previous
                               // value.
                               domain = configDomain.substring(1, configDomain.indexOf("."));
                           }
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                   }


                   // The session values, the parsed domain, the device ID and the main colour are
                   // passed to the live-class screen as extras.
                   intent = new Intent(this, StartActivity.class);
                   intent.putExtra("uname", UserSession.getCookie());
                   intent.putExtra("sid", UserSession.getSid());
                   intent.putExtra("domain", domain);
                   intent.putExtra("deviceId", DeviceInfo.getDeviceId(this));
                   int mainColor = getResources().getColor(R.color.main_color);
                   intent.putExtra("titleColor", mainColor);
                   startActivity(intent);
               }else{
                   ToastHelper.showText(this, "请先登录!");
               }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not handed to the superclass, so its default back handling does not run
        // on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dataTask != null) {
            // cancel(true) interrupts the task, and AsyncTask then calls onCancelled instead of
            // onPostExecute, so the adapter and spinner are not touched after destroy.
            dataTask.cancel(true);
        }
        dataTask = null;

        if (bannerImages != null) {
            bannerImages.clear();
        }
        if (bannerItems != null) {
            bannerItems.clear();
        }
    }

    /**
     * Runs both on pull-to-refresh and from onCreate. When offline, it stops the spinner and shows
     * a network warning without loading anything.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            loadData();
        } else {
            refreshLayout.setRefreshing(false);
            // 网络不可用，显示错误提示
            ToastHelper.showWarn(getApplicationContext(), ToastHelper.WarnType.NET_WARN);
        }
    }

    /**
     * 查询数据
     */
    private void loadData() {
        // The spinner is turned off only in the course task's onPostExecute, not by the banner
        // fetch.
        refreshLayout.setRefreshing(true);
        // 查询轮播图片
        if (dataLoader == null) {
            dataLoader = new DiscoverImageRequest(this, new ScanCallback() {
                @Override
                public void handleResult(Message msg) {
                    // A what value of 0 is treated as success with a List<DiscoverImage> in obj.
                    // Any other value hides the banner.
                    if (msg.what == 0) {
                        bannerItems = (List<DiscoverImage>) msg.obj;
                        showBanner();
                    } else {
                        findViewById(R.id.fg_find_banner).setVisibility(View.GONE);
                    }
                }
            });
        }
        // 查询旁听班课程操作
        loadClassroomData();

        // Banners are fetched only while none are loaded, so later pull-to-refresh calls reload
        // only the course grid.
        if (bannerItems.isEmpty()) {
            dataLoader.fetch();
        }
    }

    /**
     * 旁听班课程异步加载
     */
    private void loadClassroomData() {
        // Any running task is cancelled first, so only the newest result reaches the adapter.
        if (dataTask != null) {
            dataTask.cancel(true);
        }
        dataTask = null;
        dataTask = new AsyncTask<String, String, List<PromptData>>() {
            @Override
            protected List<PromptData> doInBackground(String... params) {
                List<PromptData> promptItems = new ArrayList<PromptData>();
                // params[0] and params[1] are the app key and the version name passed to execute
                // below.
                CourseList courseList = ClassroomSdk.getInstance().getCourseList(
                        params[0], params[1]);
                // A null list, a disabled list or a null items list produces an empty result. Null
                // entries are skipped, so the result may be shorter than items.
                if (courseList != null) {
                    if (courseList.enabled && courseList.items != null) {
                        int num = courseList.items.size();
                        for (int i = 0; i < num; i++) {
                            PromptData promptData = new PromptData();
                            CourseItem courseItem = courseList.items.get(i);
                            if (courseItem != null) {
                                // Each course field is copied into a PromptData field; the grid
                                // click relies on the title and note fields.
                                promptData.type = courseItem.sortOrder;
                                promptData.label = courseItem.endTime;
                                promptData.title = courseItem.courseName;
                                promptData.message = courseItem.imageUrl;
                                promptData.note = courseItem.startTime;
                                // The teacher field is the string that getTimeStatus parses as a
                                // date-time.
                                promptData.level = getTimeStatus(courseItem.teacher);
                                promptItems.add(promptData);
                            }
                        }
                    }
                }
                return promptItems;
            }

            @Override
            protected void onPostExecute(List<PromptData> promptItems) {
                refreshLayout.setRefreshing(false);
                // An empty list is still passed to the adapter, because only null is filtered out.
                if (promptItems != null) {
                    adapter.updateItems(promptItems);
                }
            }

            @Override
            protected void onCancelled() {
                Log.v("FindActivity", "Cancelled");
            }
        };
        dataTask.execute(DeviceInfo.getAppKey(getApplicationContext()), DeviceInfo.getVersionName(getApplicationContext()));
    }

    /**
     * 获取运营位对应的时间段状态
     *
     * @param liveTime 时间字符串，格式为yyyy-MM-dd HH:mm:ss
     * @return 时间段状态    0：默认（解析失败）  1：时间未到   2：时间已到
     */
    @SuppressLint("SimpleDateFormat")
    protected int getTimeStatus(String liveTime) {
        // 直播时间
        int status = 0;
        // A new formatter is created on each call, and it parses in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date liveDate = sdf.parse(liveTime);
            Calendar calendar = Calendar.getInstance();
            // Date.compareTo returns only -1, 0 or 1, so the second test holds whenever liveDate
            // is at or before now. A future time gives 1, the present or a past time gives 2, and
            // a parse failure leaves 0.
            if (liveDate.compareTo(calendar.getTime()) > 0) {
                status = 1;
            } else if (liveDate.compareTo(calendar.getTime()) > -10) {
                status = 2;
            }
        } catch (ParseException e) {
            Log.e("FindActivity", e.toString());
        }
        return status;
    }

    /**
     * 轮播图点击监听事件
     */
    private BannerCycleViewPager.OnBannerClickListener bannerClickListener = new BannerCycleViewPager.OnBannerClickListener() {

        @Override
        public void onBannerClick(DiscoverImage item, int currentPosition, View view) {

            String linkUrl;
            // showBanner enables cycling only when there is more than one banner, so tapping a
            // lone banner only logs its image URL.
            if (bannerViewPager.isCycle()) {
                linkUrl = item.getLinkUrl();
                if (StringUtil.isNotEmpty(linkUrl)) {
                    // 跳转到相应链接
                    Intent intent = new Intent(
                            getApplicationContext(),
                            FindWebActivity.class);
                    // The page title is the site-name string resource, not anything taken from the
                    // banner.
                    intent.putExtra("Title", getResources().getText(R.string.site_name));
                    intent.putExtra("Url", linkUrl);
                    LogUtil.debug("FindActivity", "linkUrl = " + linkUrl);
                    startActivity(intent);
                }
            }
            LogUtil.debug("FindActivity", item.getImgUrl());

        }
    };
}
