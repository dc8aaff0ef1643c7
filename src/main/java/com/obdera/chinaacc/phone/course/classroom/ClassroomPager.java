/*
 * Builds one classroom tab page: it inflates pager_course, puts the study report, continue-study
 * and continue-exam holder views at the top of its root layout, and binds a grid of study tools to
 * a StudyToolsAdapter. The constructor runs in a fixed order: fields, then createView, then
 * dataSource, then initViews, initData and initListeners. Later steps read what earlier ones set.
 * Both onResume and pull-to-refresh go through reload. reload marks the three holders selected
 * every time, but it only asks them to load fresh data when shouldRefresh allows it, which
 * throttles loads through the shared lastRefreshTime.
 */
package com.obdera.chinaacc.phone.course.classroom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.MyGridView;
import com.obdera.chinaacc.phone.app.util.ApiParamsBuilder;
import com.obdera.chinaacc.phone.course.adapter.StudyToolsAdapter;
import com.obdera.chinaacc.phone.course.model.ChapterItem;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.studystate.ContinueExamHolder;
import com.obdera.chinaacc.phone.course.studystate.ContinueStudyHolder;
import com.obdera.chinaacc.phone.course.studystate.StudyReportHolder;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.home.widget.VpSwipeRefreshLayout;

import java.util.List;

/**
 * 课堂页面
 */
public class ClassroomPager extends BaseIndicatorPage {

    public String tabKey = "tabclassroomClassList"; // 标签key
    private LinearLayout rootLayout; // 根布局
    private LinearLayout continueExamLayout;
    private LinearLayout continueStudyLayout;
    private LinearLayout studyReportLayout;
    private ContinueExamHolder continueExamHolder;
    private ContinueStudyHolder continueStudyHolder;
    private StudyReportHolder studyReportHolder;
    private ImageView switchButton; // 隐藏/显示学习工具按钮
    private MyGridView studyToolsGrid; // 学习工具区域
    private StudyToolsAdapter adapter; // 学习工具适配器
    private List<ChapterItem> toolItems; // 学习工具集合
    private int defaultIconRes; // 默认图标
    private VpSwipeRefreshLayout refreshLayout; // 下拉刷新布局
    private ApiParamsBuilder apiParamsBuilder;
    private Topic dataSource; // 数据源
    private String subjectId; // 科目ID
    /**
     * Starting at 0 makes the first shouldRefresh call succeed, because any current clock value
     * minus 0 is far above 60000.
     */
    private long lastRefreshTime = 0; // 刷新时间

    public ClassroomPager() {
    }

    /**
     * item must be non-null because getCode is called on it at once. dataSource is assigned after
     * createView but before initViews, and that order matters because initViews passes dataSource
     * to the holders and reads its topic id.
     */
    public ClassroomPager(Context context, CategoryItem item, Topic dataSource) {
        this.context = context;
        this.item = item;
        subjectId = item.getCode();
        inflater = LayoutInflater.from(context);
        // toolItems must be filled before initData, which hands this list to the adapter.
        toolItems = StudyToolsAdapter.getDefaultTools();
        defaultIconRes = R.drawable.xxgj_btn_mr_normal;
        rootView = createView();
        this.dataSource = dataSource;
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void initViews() {
        studyToolsGrid = (MyGridView) rootView.findViewById(R.id.gv_study_tools_grid);
        refreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.srl_out_layout);
        refreshLayout.setColorSchemeResources(android.R.color.darker_gray,
                android.R.color.white, android.R.color.darker_gray, android.R.color.white);
        switchButton = (ImageView) rootView.findViewById(R.id.iv_on_off);
        // The holders are created here, not in initData, because their root views must exist
        // before they are added to rootLayout a few lines below.
        studyReportHolder = new StudyReportHolder(context, dataSource.getTopicId(), null);
        continueStudyHolder = new ContinueStudyHolder(context, subjectId, dataSource);
        continueExamHolder = new ContinueExamHolder(context, subjectId, dataSource);
        continueExamLayout = continueExamHolder.getRootView();
        continueStudyLayout = continueStudyHolder.getRootLayout();
        studyReportLayout = studyReportHolder.getRootView();
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root_layout);
        // Each view is inserted at index 0, so the last one added ends up on top. The final order
        // is studyReportLayout, continueStudyLayout, continueExamLayout, followed by whatever the
        // layout already holds.
        rootLayout.addView(continueExamLayout, 0);
        rootLayout.addView(continueStudyLayout, 0);
        rootLayout.addView(studyReportLayout, 0);
    }

    @Override
    public void initListeners() {
        switchButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    @Override
    public void initData() {
        apiParamsBuilder = new ApiParamsBuilder(context);
        // The adapter uses the subject id, the board id of the data source and the default tool
        // list set in the constructor. It needs studyToolsGrid, which initViews has already looked
        // up.
        adapter = new StudyToolsAdapter(context, subjectId, dataSource.getBoardId(), true, toolItems);
        studyToolsGrid.setAdapter(adapter);
        // The report starts at "0" and shows that until loadStudyInfo runs on the first reload.
        studyReportHolder.setProgressPercent("0");
    }

    /**
     * 创建页面
     */
    @Override
    public View createView() {
        return View.inflate(context, R.layout.pager_course, null);
    }

    /**
     * Session subject and holder selection are updated on every call, even when throttled, so the
     * page can become active again without a network load.
     */
    @Override
    public void reload() {
        UserSession.setSubjectId(item.getCode());
        continueExamHolder.setSelected(true);
        continueStudyHolder.setSelected(true);
        studyReportHolder.setSelected(true);
        // 距上次刷新超过一分钟才重新加载
        if (shouldRefresh()) {
            studyReportHolder.loadStudyInfo(context);
            continueStudyHolder.refreshPlayState(context);
            continueExamHolder.refreshContinueState();
        }
        // This runs whether or not a load happened, so the pull-to-refresh spinner stops even when
        // the one-minute throttle skipped the reload.
        refreshLayout.setRefreshing(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, and shouldRefresh limits this to one real load per minute.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 隐藏/显示学习工具
            case R.id.iv_on_off:
                // Clicking toggles between two states: visible becomes GONE with the open icon,
                // and anything else (GONE or INVISIBLE) becomes VISIBLE with the pack-up icon.
                if (studyToolsGrid.getVisibility() == View.VISIBLE) {
                    studyToolsGrid.setVisibility(View.GONE);
                    switchButton.setImageResource(R.drawable.list_text_btn_open);
                } else {
                    switchButton.setImageResource(R.drawable.list_text_btn_packup);
                    studyToolsGrid.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * This is a check and a mark at once: a true result also stores the current time, so two quick
     * callers cannot both get true. For example, with lastRefreshTime 100000, a call at 150000
     * gives a difference of 50000 and returns false with the field unchanged. A call at 160001
     * gives 60001, which is over 60000, so it returns true and stores 160001. A difference of
     * exactly 60000 still returns false.
     */
    public boolean shouldRefresh() {
        long currentTime = System.currentTimeMillis();
        boolean refresh = false;
        try {
            if (currentTime - lastRefreshTime > 60 * 1000) {
                lastRefreshTime = currentTime;
                refresh = true;
            }
        } catch (Exception e) {
        }
        return refresh;
    }

}
