/*
 * Builds the study-tools tab of a course: a header of three holder views (study report, continue
 * study, continue exam) above a grid of tool entries, with pull-to-refresh and a button that hides
 * or shows the grid. The constructor wires everything itself in a fixed order. reload is the one
 * refresh path, reached from onResume and from the swipe gesture. It stores the subject and course
 * in the session and activity, then, at most once per minute, refreshes the three holders and
 * fetches the tool list; the latest paper is updated on every call.
 */
package com.obdera.chinaacc.phone.course.classroom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.MyGridView;
import com.obdera.chinaacc.phone.app.util.ApiParamsBuilder;
import com.obdera.chinaacc.phone.course.adapter.StudyToolsAdapter;
import com.obdera.chinaacc.phone.course.model.ChapterItem;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.course.studystate.ContinueExamHolder;
import com.obdera.chinaacc.phone.course.studystate.ContinueStudyHolder;
import com.obdera.chinaacc.phone.course.studystate.StudyReportHolder;
import com.obdera.chinaacc.phone.course.ui.CourseActivity;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.home.widget.VpSwipeRefreshLayout;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程主页相关页面
 *
 */
public class StudyToolsPage extends BaseIndicatorPage {
    private LinearLayout studyReportLayout;
    private LinearLayout continueExamLayout;
    private LinearLayout continueStudyLayout;
    private LinearLayout rootLayout;
    private VpSwipeRefreshLayout refreshLayout;
    private ApiParamsBuilder urlBuilder;
    private MyGridView toolGrid;
    private StudyReportHolder studyReportHolder;
    private ContinueStudyHolder continueStudyHolder;
    private ContinueExamHolder continueExamHolder;

    public String tabTag = "tabclassroomClassList";

    /**
     * Within this class it is only read in initViews during construction, while still false, so
     * each holder starts with setSelected(false); calling setNeedRefresh later does not reach
     * holders already built.
     */
    private boolean needRefresh = false;

    private StudyToolsAdapter toolAdapter;

    /**
     * Millisecond timestamp of the last refresh that shouldRefreshNow allowed; the initial 0 lets
     * the first call pass.
     */
    private long lastRefreshTime = 0l;

    private ImageView toggleButton;

    private int defaultIconRes;
    private Video courseInfo;
    private List<ChapterItem> toolList;

    /**
     * A null context falls back to the application context. The steps run in this order because
     * createView needs context, initViews needs rootView and passes courseInfo to
     * StudyReportHolder, and initData reads courseInfo and the default toolList.
     */
    public StudyToolsPage(Context context, CategoryItem item, Video courseInfo) {
        this.context = context;
        this.item = item;
        if (this.context == null) {
            this.context = BaseApplication.appContext;
        }
        inflater = LayoutInflater.from(this.context);
        // Used as both drawable arguments for every tool built from a server reply.
        defaultIconRes = R.drawable.xxgj_btn_mr_normal;
        rootView = createView();
        this.courseInfo = courseInfo;
        toolList = StudyToolsAdapter.getDefaultTools();
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void initViews() {
        toolGrid = (MyGridView) rootView.findViewById(R.id.gv_study_tools_grid);
        refreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.srl_out_layout);
        refreshLayout.setColorSchemeResources(android.R.color.darker_gray,
                android.R.color.white, android.R.color.darker_gray,
                android.R.color.white);
        toggleButton = (ImageView) rootView.findViewById(R.id.iv_on_off);
        studyReportHolder = new StudyReportHolder(context, "", courseInfo);
        studyReportHolder.setSelected(needRefresh);
        continueStudyHolder = new ContinueStudyHolder(context, item.getCode(), null);
        continueStudyHolder.setSelected(isNeedRefresh());
        continueExamHolder = new ContinueExamHolder(context, item.getCode(), null);
        continueExamHolder.setSelected(isNeedRefresh());

        continueExamLayout = continueExamHolder.getRootView();
        continueStudyLayout = continueStudyHolder.getRootLayout();
        studyReportLayout = studyReportHolder.getRootView();
        rootLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_root_layout);
        // Each view is inserted at index 0, so the final order is study report, continue study, then
        // continue exam, which is the reverse of the insertion order.
        rootLayout.addView(continueExamLayout, 0);
        rootLayout.addView(continueStudyLayout, 0);
        rootLayout.addView(studyReportLayout, 0);

    }

    @Override
    public void initListeners() {
        toggleButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe runs reload, which always ends with setRefreshing(false), even when the
                // one-minute throttle skips the holder refreshes.
                reload();
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        urlBuilder = new ApiParamsBuilder(context);
        // The adapter gets the category code, the course keyword and the current toolList;
        // loadTools later swaps the list in through setTools.
        toolAdapter = new StudyToolsAdapter(context, item.getCode(), courseInfo.getKeyword(), false, toolList);
        toolGrid.setAdapter(toolAdapter);
        // Shows "0" before any reload has run.
        studyReportHolder.setProgressPercent("0");
    }

    @Override
    public void reload() {
        // The subject id and course info are stored before the throttle check, so they update on
        // every reload; the cast requires the page's context to be a CourseActivity.
        UserSession.setSubjectId(item.getCode());
        ((CourseActivity) context).saveCourseInfo(courseInfo, tabTag);
        // shouldRefreshNow also stamps the time: with the stamp at 0 the first reload passes, and
        // a second reload 30 s later skips these four loads.
        if (shouldRefreshNow()) { //每1分钟刷新一次
            studyReportHolder.loadStudyInfo(context);
            continueStudyHolder.refreshPlayState(context);
            continueExamHolder.refreshContinueState();
            loadTools();
        }
//         每次刷新都刷新试卷
        continueExamHolder.updateLastPaper();

        refreshLayout.setRefreshing(false);
    }

    /**
     * 设置学习工具的网络请求
     */
    private void loadTools() {
        if (NetworkUtil.isConnected(context)) {
            String url = urlBuilder.buildStudyToolsUrl(item.getCode());
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply without toolList, or with an empty array, leaves the current
                        // tools and adapter untouched.
                        JSONArray jsonArr = new JSONObject(response).optJSONArray("toolList");
                        if(jsonArr != null && jsonArr.length() != 0){
                            int size = jsonArr.length();
                            // The list restarts from the defaults on each usable reply, so
                            // repeated loads do not stack duplicate tools.
                            toolList = StudyToolsAdapter.getDefaultTools();
                            for (int i = 0; i < size; i++) {
                                JSONObject obj = jsonArr.optJSONObject(i);
                                // Entries whose isDisplay is missing or not "1" are dropped; a
                                // missing value defaults to "2". Each copied field below defaults
                                // to an empty string.
                                if(obj.optString("isDisplay", "2").equals("1")) {
                                    ChapterItem tool = new ChapterItem(obj.optString("name", ""),
                                            defaultIconRes, defaultIconRes);
                                    tool.setCode(obj.optString("columnType", ""));
                                    tool.setVisible(obj.optString("type", ""));
                                    tool.setDescription(obj.optString("descri", ""));
                                    tool.setUrl(obj.optString("iconUrl", ""));
                                    tool.setImagePath(obj.optString("isDisplay", ""));
                                    tool.setIconUrl(obj.optString("order", ""));
                                    tool.setColor(obj.optString("url", ""));
                                    tool.setExtra(obj.optString("displayMsg", ""));
                                    tool.setTextColor(obj.optString("packageName", ""));
                                    // Entries of type "1" are kept only for the column types
                                    // shexer, paperless and liveplayer, at positions 5, 2 and 8;
                                    // other types are added with no position set. For example type
                                    // "1" with columnType "paperless" is added at position 2,
                                    // while type "1" with columnType "exam" is dropped.
                                    if ("1".equals(obj.optString("type", ""))) {
                                        if(obj.optString("columnType", "").equals("shexer")){
                                            tool.setPosition(5);
                                            toolList.add(tool);
                                        } else  if(obj.optString("columnType", "").equals("paperless")){
                                            tool.setPosition(2);
                                            toolList.add(tool);
                                        } else  if(obj.optString("columnType", "").equals("liveplayer")) {
                                            tool.setPosition(8);
                                            toolList.add(tool);
                                        }
                                    } else {
                                        toolList.add(tool);
                                    }
                                }
                            }
                            // The grid only changes here, after a non-empty reply.
                            if (toolAdapter != null) {
                                toolAdapter.setTools(toolList);
                                toolAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            // The request joins the app-wide request queue; a failed request changes nothing on
            // the page.
            BaseApplication.getInstance().addRequest(request);
        } else {
            // Without a connection no request is made and a toast asks the user to connect.
            ToastUtil.show(context, "请连接网络 ");
        }
    }

    @Override
    public View createView() {
        return View.inflate(context, R.layout.pager_course, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the page runs reload, subject to the same one-minute throttle.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_on_off: // 切换网格、文字列表的显示状态
                // Hiding the grid switches the toggle icon to list_text_btn_open; showing it
                // switches to list_text_btn_packup.
                if (toolGrid.getVisibility() == View.VISIBLE) {
                    toolGrid.setVisibility(View.GONE);
                    toggleButton.setImageResource(R.drawable.list_text_btn_open);
                } else {
                    toggleButton.setImageResource(R.drawable.list_text_btn_packup);
                    toolGrid.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否需要刷新界面
     *
     * @return boolean
     */
    public boolean isNeedRefresh() {
        return needRefresh;
    }

    /**
     * 设置是否需要刷新
     *
     * @param needRefresh 是否需要刷新
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Returns true and stamps lastRefreshTime when more than 60000 ms have passed since the last
     * stamp. For example, with a stamp at 10000, a call at 69000 (59000 elapsed) returns false and
     * one at 71000 (61000 elapsed) returns true. A false result leaves the stamp unchanged, so the
     * window counts from the last allowed refresh.
     */
    public boolean shouldRefreshNow() {
        boolean shouldRefreshNow = false;
        long now = System.currentTimeMillis();
        try {
            if (now - lastRefreshTime > 1 * 60 * 1000L) {
                lastRefreshTime = now;
                shouldRefreshNow = true;
            }
        } catch (Exception e) {
        }
        return shouldRefreshNow;
    }

}
