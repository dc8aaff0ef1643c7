/*
 * Shows one subject column as an expandable list of home sections for a chosen CategoryItem.
 * setColumn stores the column and calls loadData, which shows the progress layer and queues a
 * Volley string request. A non-empty response is parsed into sections, and a network error falls
 * back to HomeDataLoader; both paths end in showList or showEmpty. Group and child taps branch on
 * a "0"/"1"/other string to open course, review or Q&A screens, and write subject details into the
 * shared UserSession first where needed. The constructor builds views only for a non-null context.
 */
package com.obdera.chinaacc.phone.home.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.util.MobclickClickListener;
import com.obdera.chinaacc.phone.app.ui.ReviewExperienceActivity;
import com.obdera.chinaacc.phone.app.ui.WebDetailActivity;
import com.obdera.chinaacc.phone.app.ui.widget.LoadLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.ui.CwareActivity;
import com.obdera.chinaacc.phone.course.ui.ChapterActivity;
import com.obdera.chinaacc.phone.faq.base.BaseIndicatorAcitivty;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.faq.ui.FaqEssenceNoChapterActivity;
import com.obdera.chinaacc.phone.home.adapter.HomeExpandableAdapter;
import com.obdera.chinaacc.phone.home.loader.HomeDataLoader;
import com.obdera.chinaacc.phone.home.loader.HomeDataParser;
import com.obdera.frame.data.RequestData;
import com.obdera.chinaacc.phone.home.index.HomeUrlBuilder;
import com.obdera.chinaacc.phone.home.model.HomeSection;
import com.obdera.chinaacc.phone.home.model.HomeSectionItem;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.EListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专栏页面
 */
public class ColumnPageView extends ExpandableItem {

    private Context context;
    private View contentView;
    private EListView listView;
    private LoadingLayout progressLayout;
    private LoadLayout errorLayout;
    /**
     * Assigned only by the error path of requestData; the success path parses into a local list
     * instead, and clear() empties whichever list is held here.
     */
    private List<HomeSection> groups;
    private HomeExpandableAdapter adapter;
    /**
     * The current user's checked topics, re-read on every requestData and searched for the topic
     * matching the column code.
     */
    private ArrayList<Topic> courses;
    /**
     * Must be set through setColumn before loading or clicking, because the request and both click
     * handlers read its code, name and type.
     */
    private CategoryItem column;

    public View getContentView() {
        return contentView;
    }

    public ColumnPageView(Context context) {
        super(null);
        // With a null context the constructor returns before inflating, so contentView and every
        // view field stay null.
        if(context == null) {
            return;
        }
        this.context = context;
        initView();
        setListeners();
    }

    /**
     * Pull-to-refresh and load-more are both turned off, so the list changes only through
     * setColumn or loadData.
     */
    public void initView() {
        contentView = View.inflate(context, R.layout.column_list, null);
        progressLayout = (LoadingLayout) contentView.findViewById(R.id.layerProgress);
        errorLayout = (LoadLayout) contentView.findViewById(R.id.load_err);
        listView = (EListView) contentView.findViewById(R.id.lv);
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setFadingEdgeLength(0);
    }

    /**
     * Every call starts a new load, even when the same column is passed again.
     */
    public void setColumn(CategoryItem column) {
        this.column = column;
        loadData();
    }

    public void setListeners() {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                HomeSection group = (HomeSection) adapter.getGroup(groupPosition);
                // The group id chooses the target: "0" opens the course list, "1" opens review
                // experience, and any other id opens Q&A essence.
                String type = group.getId();
                if ("0".equals(type)) {
                    StatisticsAgent.onEvent(context, "Main_Likecourse");
                    Intent intent = new Intent(context, CwareActivity.class);
                    // Subject name and id go into the shared UserSession and the bought flag is
                    // cleared before the activity starts.
                    UserSession.setSubjectName(column.getName());// 设置科目名
                    UserSession.setSubjectId(column.getType());// 设置科目ID
                    UserSession.setBought(false);
                    context.startActivity(intent);
                } else if ("1".equals(type)) {
                    StatisticsAgent.onEvent(context, "Main_Experience");
                    // These static flags on BaseIndicatorAcitivty are global, so they also hold
                    // for any later screen that reads them.
                    BaseIndicatorAcitivty.expandGroups = false;
                    BaseIndicatorAcitivty.collapseOthers = true;
                    Intent intent = new Intent(context, ReviewExperienceActivity.class);
                    context.startActivity(intent);
                } else {
                    StatisticsAgent.onEvent(context, "tabindexAnswerBest");
                    ArrayList<Topic> bestCourses = CourseDao.listCheckedTopics(UserSession.getUid());
                    // Q&A opens only when the user has at least one checked topic; otherwise the
                    // tap does nothing.
                    if(bestCourses != null && bestCourses.size() > 0) {
                        Intent intent = new Intent(context, FaqEssenceNoChapterActivity.class);
                        intent.putExtra("subjectId", column.getCode());
                        BaseIndicatorAcitivty.expandGroups = false;
                        context.startActivity(intent);
                    }
                }
                // Returning true consumes the tap, so tapping a header never collapses a group
                // that showList expanded.
                return true;
            }
        });
        listView.setOnChildClickListener(new MobclickClickListener(context, "tabclassroomSubjectSourse") {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // adapter stays null until a non-empty load reaches showList, so taps before then
                // only reach the base listener.
                if (adapter != null) {
                    HomeSectionItem item = (HomeSectionItem) adapter.getChild(groupPosition, childPosition);
                    String type = item.getType();
                    // Any exception from an item, such as a missing course or review, is caught
                    // here and only printed; the base listener's result is still returned.
                    try {
                        if ("0".equals(type)) {// 视频
                            // Only an open state of "1" opens the chapter list; any other state
                            // shows a not-yet-available toast.
                            if (item.getCourse().getOpenState().equals("1")) {
                                UserSession.setBought(false);
                                Intent intent = new Intent(context, ChapterActivity.class);
                                intent.putExtra("cware_extra", item.getCourse());
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "课程暂未开通，正在制作中，敬请期待", Toast.LENGTH_SHORT).show();
                            }
                        } else if ("1".equals(type)) {// 复习
                            item.getReview().getUrl();
                            Intent intent = new Intent(context, WebDetailActivity.class);
                            intent.putExtra("url", item.getReview().getUrl());
                            intent.putExtra("shareContent", "复习经验");
                            context.startActivity(intent);
                        } else {// 问答
                            StatisticsAgent.onEvent(context, "tabindexAnswerBest");
                            ArrayList<Topic> bestCourses = CourseDao.listCheckedTopics(UserSession.getUid());
                            if(bestCourses != null && bestCourses.size() > 0) {
                                Intent intent = new Intent(context, FaqEssenceNoChapterActivity.class);
                                intent.putExtra("subjectId", column.getCode());
                                BaseIndicatorAcitivty.expandGroups = false;
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return super.onChildClick(parent, v, groupPosition, childPosition, id);
            }
        });

        listView.setLoadListener(new EListView.LoadListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
            }
        }, 90768);
    }

    /**
     * showLoading must run first so the list and error layer are hidden while the request is in
     * flight.
     */
    public void loadData() {
        showLoading();
        requestData();
    }

    private void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // Hides an empty-state layer left by an earlier load.
        errorLayout.setLoadVisible(false);
    }

    /**
     * Leaves errorLayout alone; when no data follows, showEmpty hides the list again.
     */
    private void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty list falls through to the empty state instead of building an adapter.
     */
    private void showList(List<HomeSection> sections) {
        if (sections == null || sections.isEmpty()) {
            showEmpty();
            return;
        }
        // Each load builds a new adapter over its own sections, so a reload shows the new data.
        adapter = new HomeExpandableAdapter(context, sections);
        listView.setAdapter(adapter);
        // Expands every group so all children show at once; with zero groups the loop never runs.
        if (adapter.getGroupCount() > 0) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    private void requestData() {
        final String code = column.getCode();
        // The session subject is updated on each load, before the request is sent.
        UserSession.setSubjectId(column.getType());// 设置科目ID
        UserSession.setSubjectName(column.getName());
        courses = CourseDao.listCheckedTopics(UserSession.getUid());
        // 循环拿出第一个班级
        for (Topic topic : courses) {
            // The first topic whose id equals the column code sets the session major id; if none
            // matches, the previous major id stays.
            if (code.equals(topic.getTopicId())) {
                UserSession.setMid(String.valueOf(topic.getMajorId()));
                break;
            }
        }

        String url = HomeUrlBuilder.getSubscribeUrl(context, code);
        Log.v("ColumnPager", url);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body goes straight to showEmpty without parsing.
                if (!StringUtil.isEmpty(response)) {
                    Log.v("ColumnPager", response);
                    hideLoading();
                    // The parser is keyed by the column code, the same key the error path passes
                    // to HomeDataLoader.
                    List<HomeSection> groups = new HomeDataParser().parseHomeData(context, new RequestData.Builder().setKey(code).build(), response);
                    if (groups != null && groups.size() > 0) {
                        showList(groups);
                    } else {
                        showEmpty();
                    }
                } else {
                    showEmpty();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("ColumnPager", error.toString());
                // On a failed request, sections come from HomeDataLoader under the same key, so
                // the page can still show data when offline.
                groups = new HomeDataLoader().loadHomeData(context, new RequestData.Builder().setKey(code).build(), null);
                hideLoading();
                if (groups != null && groups.size() > 0) {
                    showList(groups);
                } else {
                    showEmpty();
                }
            }
        });
        // The request goes on the application-wide queue; Volley delivers both callbacks later on
        // the main thread.
        BaseApplication.getInstance().addRequest(request);
    }

    private void showEmpty() {
        // The list is hidden, so only the loading image and the "no data" text stay visible.
        errorLayout.setLoadVisible(true);
        errorLayout.setLoadImage(R.drawable.course_img_jiazaiing);
        errorLayout.setText("暂无数据");
        listView.setVisibility(View.GONE);
    }

    @Override
    public void clear() {
        super.clear();
        if (courses != null) {
            courses.clear();
        }
        if (groups != null) {
            groups.clear();
        }
        if (contentView != null) {
            contentView = null;
        }
    }

}
