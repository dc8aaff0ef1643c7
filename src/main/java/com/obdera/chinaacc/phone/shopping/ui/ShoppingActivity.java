/*
 * Lets the user pick courses for one major and sends the picks to the order page. The major id and
 * name come from the launching intent, and loadData and pull-to-refresh fetch the course groups
 * through a CourseListRequest. Each response rebuilds the SubjectCourseAdapter, expands all groups
 * and refreshes the selected-count label. Picked course ids live in the static list
 * ModelApplication.sNameList, which the adapter's add callback toggles and this class never
 * clears. The checkout button requires login, a network connection and at least one pick, then
 * joins the ids into a comma-separated string for OrderWebActivity.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.shopping.adapter.SubjectCourseAdapter;
import com.obdera.chinaacc.phone.shopping.model.CategoryGroup;
import com.obdera.chinaacc.phone.shopping.util.CourseListRequest;
import com.obdera.chinaacc.phone.shopping.util.ExpandListHelper;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.ClickUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShoppingActivity extends BaseActivity {

    private static final String TAG = ShoppingActivity.class.getSimpleName();

    private TextView shoppingButton;
    private TextView backButton;
    private TextView rightButton;
    
    private TextView titleView;
    private TextView selectedCountView;
    private EListView listView;

    private String majorName;
    /**
     * Defaults to -1 when the intent has no Major_Id; it is sent as text in the course request and
     * as an int to the order page.
     */
    private int majorId;
    /**
     * Course groups from the last response, replaced as a whole on each response.
     */
    private List<CategoryGroup> courses= new ArrayList<CategoryGroup>();
    private SubjectCourseAdapter adapter;
    /**
     * Comma-separated course ids built by submitOrder.
     */
    private String selectedCourses;

    /**
     * 活动创建时调用的方法
     */
    @Override
    protected void setupLayout() {
        setContentView(R.layout.shopping_layout);

    }

    /**
     * 进行数据的获取
     */
    @Override
    protected void initData() {
        majorId = getIntent().getIntExtra("Major_Id", -1);
        majorName = getIntent().getStringExtra("Major_Name");
    }

    private void requestCourseList() {
        // Starts the list's refresh indicator; both the response callback and the error callback
        // end it.
        listView.startRefresh();
        // The request is keyed by the device uid and by the major id as a string; majorId 12, for
        // example, becomes "12".
        String uId=DeviceInfo.getUid(activity);
        CourseListRequest request=new CourseListRequest(uId, ""+majorId, new Response.Listener<List<CategoryGroup>>() {

            @Override
            public void onResponse(List<CategoryGroup> courseseList) {
                try {
                    // The adapter keeps the list it was built with, so it is rebuilt with this new list.
                    courses=courseseList;
                    adapter = null;
                    bindAdapter();
                } catch (Exception e) {
                    // An exception while rebinding shows a toast asking the user to restart, and
                    // the refresh indicator is still finished below.
                    e.printStackTrace();
                    ToastUtil.showMessage(activity, "数据获取失败，请尝试退出重新启动应用！");
                }
                listView.finishRefresh();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listView.finishRefresh();
                ToastUtil.showMessage(activity, "数据获取失败，请稍后重试！");
            }
        });
        // Added to the application's request queue, tagged with this class's simple name.
        BaseApplication.getInstance().addRequest(request, TAG);
    }

    /**
     * With a null adapter, a new one is built over the current courses; otherwise the existing
     * adapter is notified. In both cases the shared selection is reapplied, the add listener set,
     * the adapter reattached and every group expanded.
     */
    private void bindAdapter(){
        if (adapter == null) {
            adapter = new SubjectCourseAdapter(activity, courses, majorId);
            adapter.setSelected(ModelApplication.sNameList);
        } else {
            adapter.notifyDataSetChanged();
            adapter.setSelected(ModelApplication.sNameList);
        }
        adapter.setOnAddListener(adapterListener );
        listView.setAdapter(adapter);
        ExpandListHelper.expandAll(listView, adapter);

        // The label counts the shared selection; three picked ids, for example, show 已选课程(3).
        selectedCountView.setText("已选课程(" + ModelApplication.sNameList.size() + ")");
    }
    /**
     * 初始化ui
     */
    @Override
    protected void initViews() {
        titleView=(TextView) findViewById(R.id.bar_title);
        backButton = (TextView) findViewById(R.id.bar_left);
        rightButton = (TextView) findViewById(R.id.bar_right);
        ViewUtil.expandTouchArea(backButton,80,80,80,80);
        selectedCountView = (TextView) findViewById(R.id.numTextView);
        shoppingButton = (TextView) findViewById(R.id.shoppingButton);
        listView = (EListView) findViewById(R.id.shoppingEListView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // Returning true consumes group clicks, so the groups expanded by bindAdapter cannot be
        // collapsed by tapping.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 消掉group的点击事件
                return true;
            }
        });        
        titleView.setText("选课中心");
    }

    /**
     * 绑定监听事件
     */
    @Override
    protected void bindListeners() {
        // 去结算界面
        shoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 2000 ms of the previous one are ignored, so a double tap opens
                // only one page.
                if (ClickUtil.isFastClickWithin(2000)) {
                    return;
                }
                // Checks run in order: not logged in opens the login screen; otherwise no network
                // warns; then an empty selection warns; only if all pass is the order submitted.
                if (!UserSession.isLoggedIn()) { // 登录
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    // 如果没网
                    if (!NetworkUtil.isConnected(activity)) {
                        ToastHelper.showWarn(activity, ToastHelper.WarnType.NET_WARN);
                        return;
                    }
                    // 如果没有选择课程
                    if (ModelApplication.sNameList == null || ModelApplication.sNameList.size() == 0) {
                        ToastHelper.showWarn(activity, ToastHelper.WarnType.NO_SELECT_COURSE);
                    } else{
                        submitOrder();
                }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            /**
             * 点击事件
             */
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pull-to-refresh re-requests the course list when online, and offline it cancels the
        // refresh and shows a toast.
        listView.setRefreshListener(new EListView.LoadListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                if (!NetworkUtil.isConnected(activity)) {
                    listView.cancelRefresh();
                    ToastUtil.showMessageRes(activity, R.string.global_no_internet);
                } else {
                    requestCourseList();
                }
            }
        }, UserSession.getUid(), "MOBILE_MAJOR_URL");
    }

    /**
     * 加载数据的方法
     */
    @Override
    protected void loadData() {
        // Initial load; offline it only shows a toast, and the list stays empty until a
        // pull-to-refresh succeeds.
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.showMessageRes(activity, R.string.global_no_internet);
        } else {
            requestCourseList();
        }
    }

    /**
     * 当Activity获取到焦点时调用的方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows and the count from the shared list; this is skipped before the first
        // successful load because the adapter is still null.
        if ((adapter != null) && (selectedCountView != null)) {
            adapter.notifyDataSetChanged();
            selectedCountView.setText("已选课程(" + ModelApplication.sNameList.size() + ")");
        }
    }

    /**
     * 释放资源的方法
     */
    @Override
    protected void releaseResources() {

    }

    /**
     * Joins the selected ids with commas and drops the trailing one: ["12","34"] becomes "12,34,"
     * and then "12,34". It is called only after the selection has been checked to be non-empty.
     */
    private void submitOrder() {
        StringBuilder sb = new StringBuilder();
        for (String s : ModelApplication.sNameList) {
            sb.append(s).append(",");
        }
        selectedCourses = sb.toString();
        if (selectedCourses.endsWith(",")) {
            selectedCourses = selectedCourses.substring(0, selectedCourses.length() - 1);
        }
        Intent intent = new Intent(this, OrderWebActivity.class);
        intent.putExtra("selectCourse", selectedCourses);
        intent.putExtra("majorId", majorId);
        startActivity(intent);
    }
    
    /**
     * Toggles a course id in the shared selection: a first tap adds it, a second tap on the same
     * id removes it, and then the rows and the count are redrawn.
     */
    private SubjectCourseAdapter.OnCourseAddListener adapterListener = new SubjectCourseAdapter.OnCourseAddListener() {

        @Override
        public void onAdd(String courseId) {
            // 选中的课程
            if (ModelApplication.sNameList.contains(courseId)) {
                ModelApplication.sNameList.remove(courseId);
            }else{
                ModelApplication.sNameList.add(courseId);
            }

            adapter.notifyDataSetChanged();
            selectedCountView.setText("已选课程(" + ModelApplication.sNameList.size() + ")");
        }
    };

}
