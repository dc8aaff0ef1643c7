/*
 * Shows a paged list of top students for the subject the user follows, and lets them switch
 * subject from the title bar. initData picks the saved subject, or the first checked course, and
 * asks GoodStudentRequest for the first page. Results come back through resultCallback, which
 * merges and sorts rows and moves the paging window forward. A subject chosen in
 * SubjectSelectActivity, or one no longer checked, resets paging, clears the list and fetches
 * again. startPos, endPos, hasMore and subjectChanged are shared by the load-more listener, the
 * retry button and the result handler.
 */
package com.obdera.chinaacc.phone.find.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.find.adapter.GoodStudentAdapter;
import com.obdera.chinaacc.phone.find.model.GoodStudent;
import com.obdera.chinaacc.phone.find.request.GoodStudentRequest;
import com.obdera.chinaacc.phone.home.ui.SubjectSelectActivity;
import com.obdera.chinaacc.phone.personal.ui.FangDaRaoActivity;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 发现学霸
 */
public class GoodStudentActivity extends BaseTitleActivity {

    private XListView listView;

    private GoodStudentRequest dataLoader;
    private GoodStudentAdapter adapter;
    private List<GoodStudent> users;

    /**
     * Set to false when a page comes back empty or leaves the list shorter than endPos. Once
     * false, load-more and retry stop asking for data until a subject reset sets it true again.
     */
    private boolean hasMore = true;// 是否有数据
    /**
     * startPos and endPos bound the next page requested. They both move forward by pageSize after
     * each non-empty page, so the requests go 1–20, then 21–40.
     */
    private int startPos = 1;// 开始位置
    private int pageSize = 20;// 页面条数
    private int endPos = pageSize;

    // 页面状态加载，重试
    private LoadingLayout loadingLayout;
    private LoadErrLayout errLayout;

    // 科目
    private TextView titleView;
    private List<Video> subjects = null;
    private String subjectId;
    private String subjectName;
    /**
     * Each checked course becomes one item: its title is used as the subject code and its subtitle
     * as the display name.
     */
    private List<CategoryItem> subjectItems = new ArrayList<CategoryItem>();
    /**
     * Set when the subject is reset, so the next non-empty page replaces the list instead of being
     * appended to it.
     */
    private boolean subjectChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_good_student);
        initTitleBar();
        initViews();
        initData();
        // 重试
        initErrorRetry();
    }

    private void initTitleBar() {
        // 设置科目
        titleView = (TextView) titleBar.findViewById(R.id.titlebarTextView);
        titleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodStudentActivity.this, SubjectSelectActivity.class);
                intent.putExtra("flag", "0");
                intent.putExtra("category", "1");
                // Request code 1. onActivityResult acts on the result code returned by the picker,
                // not on this request code.
                startActivityForResult(intent, 1);
            }
        });
        Drawable dw = getResources().getDrawable(R.drawable.title_btn_openup_normal);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, dw, null);
        titleView.setCompoundDrawablePadding(DeviceInfo.dp2px(this, 5));

        // 右侧按钮
        titleBar.setBtnRight(R.drawable.titlebar_right_button);
        titleBar.setRightOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodStudentActivity.this, FangDaRaoActivity.class);
                startActivity(intent);
            }
        });

    }

    private void initViews() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        errLayout = (LoadErrLayout) findViewById(R.id.loading_err);

        listView = (XListView) findViewById(R.id.lv_good_student);
        // 默认支持下拉
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // Pull-to-load asks for the current startPos/endPos window. When hasMore is false it shows
        // the end-of-list footer and turns loading off instead.
        listView.setPullListener(new XListView.LoadListener() {
            // 加载更多
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    dataLoader.fetch(startPos, endPos, subjectId);
                } else {
                    listView.setFootText("亲, 没有更多的数据了");
                    listView.setPullLoadEnable(false);
                }
                // Stops the footer animation right away, before the request returns.
                // resultCallback calls stopRefreshing again when the data arrives.
                stopRefreshing();
            }

            // 刷新
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the indicators and updates the time. It does not
                // fetch again.
                stopRefreshing();
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(GoodStudentActivity.this, NearUserInfoActivity.class);
                // The clicked position is one ahead of the users index, so position 1 opens
                // users[0].
                GoodStudent user = users.get(position - 1);
                intent.putExtra("uid", user.getUserId());
                intent.putExtra("user_name", user.getUserName());
                intent.putExtra("user_location", user.getCity());
                intent.putExtra("user_icon_url", user.getIconUrl());
                intent.putExtra("city", user.getCity());
                intent.putExtra("sex", user.getSex());
                intent.putExtra("from", GoodStudentActivity.class.getSimpleName());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // 数据准备
        subjects = CourseDao.listCheckedVideos(UserSession.getUid());
        for (Video video : subjects) {
            CategoryItem item = new CategoryItem();
            item.setCode(video.getTitle());
            item.setName(video.getSubtitle());
            subjectItems.add(item);
        }

        // Comes from the subject saved in AppPreferences, which is also updated whenever the
        // subject changes elsewhere in this class.
        subjectId = AppPreferences.getInstance().getCareSubjectId();
        subjectName = AppPreferences.getInstance().getCareSubjectName();
        // 如果科目id为空，则科目选取第一个，并记录
        if ("".equals(subjectId) && subjectItems != null && !subjectItems.isEmpty()) {
            subjectId = subjectItems.get(0).getCode();
            subjectName = subjectItems.get(0).getName();
            AppPreferences.getInstance().setCareSubjectId(subjectId);
            AppPreferences.getInstance().setCareSubjectName(subjectName);
        }
        titleView.setText(subjectName);

        users = new ArrayList<GoodStudent>();
        if (adapter == null) {
            // The adapter holds the same users list, so clearing or adding to users and then
            // calling notifyDataSetChanged is all the list view needs.
            adapter = new GoodStudentAdapter(GoodStudentActivity.this, users);
        }
        listView.setAdapter(adapter);
        dataLoader = new GoodStudentRequest(resultCallback);
        // 数据的初始化，有更多数据并且还有网络的 情况下去加载数据
        if (hasMore) {
            // 先判断是否有网络，在向远程获取数据
            if (NetworkUtil.isNetworkAvailable(this)) {
                errLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                dataLoader.fetch(startPos, endPos, subjectId);
            } else {
                // Offline: only a hint dialog is shown and nothing is fetched. The retry button
                // asks again only after the error layout has been shown.
                new HintDialogBuilder(this).setIcon(R.drawable.course_labelzy).setMessage(R.string.global_no_internet).show();
            }
        }

    }

    // 错误重试
    private void initErrorRetry() {
        errLayout.setRetryClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry asks again for the same window, because startPos and endPos only move on a
                // successful non-empty page.
                if (hasMore) {
                    dataLoader.fetch(startPos, endPos, subjectId);
                }
            }
        });
    }

    // 停止加载 刷新
    private void stopRefreshing() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The pull header shows the time of the last stop, as hours:minutes:seconds.
        String time = DateUtil.format(new Date(), "HH:mm:ss");
        listView.setRefreshTime(time);
    }

    ScanCallback resultCallback = new ScanCallback() {
        
        @Override
        public void handleResult(Message msg) {
            // msg.arg1 carries the outcome: 0 for data in msg.obj, -1 for "no data, try later"
            // with no retry button, -2 for a load failure with retry shown. Any other value only
            // hides the indicators.
            stopRefreshing();
            loadingLayout.setVisibility(View.INVISIBLE);
            switch (msg.arg1) {
            case 0:
                List<GoodStudent> pageUsers = (List<GoodStudent>) msg.obj;
                if (pageUsers == null || pageUsers.isEmpty()) {
                    // An empty result while the list is still empty means there are no students at
                    // all. The error layout shows this without a retry button, and hasMore stays
                    // unchanged.
                    if (users.isEmpty()) {
                        listView.setVisibility(View.INVISIBLE);
                        errLayout.setVisibility(View.VISIBLE);
                        errLayout.setErrText("暂时没有数据");
                        errLayout.setRetryVisible(false);
                        return;
                    }
                    hasMore = false;
                    // 没有更多数据时弹窗提醒
                    new HintDialogBuilder(GoodStudentActivity.this).setIcon(R.drawable.course_labelzy)
                            .setMessage(R.string.lbs_nearby_no_more_user).show();
                    listView.setFootText("亲, 没有更多的数据了");
                    listView.setPullLoadEnable(false);
                } else {
                    // The first window, or the first page after a subject switch, replaces any
                    // rows already held. Later pages are appended.
                    if (subjectChanged || startPos == 1) {
                        users.clear();
                        subjectChanged = false;
                    }
                    users.addAll(pageUsers);
                    // The list is sorted again after every merge, so rows stay in rowNum order no
                    // matter which page they came from.
                    Collections.sort(users, new RankComparator());
                    // Example: the first window is 1–20 (endPos 20). If it returns 15 users, 15 <
                    // 20, so hasMore becomes false. If it returns 20, paging moves on to 21–40.
                    if (users.size() < endPos) {
                        hasMore = false;
                    }
                    adapter.notifyDataSetChanged();
                    // 满足条件的情况下去更新 开始取后续数据的位置
                    startPos += pageSize;
                    endPos += pageSize;
                }
                errLayout.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                break;
            case -1:
                listView.setVisibility(View.INVISIBLE);
                errLayout.setVisibility(View.VISIBLE);
                errLayout.setErrText("暂时没有数据,请稍后重试");
                errLayout.setRetryVisible(false);
                break;
            case -2:
                listView.setVisibility(View.INVISIBLE);
                errLayout.setVisibility(View.VISIBLE);
                errLayout.setErrText("数据加载失败");
                errLayout.setRetryVisible(true);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 科目选择返回
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns result code 1 with a "position" extra. Any other result code, and a
        // code-1 result without data, goes to resetToFirstSubject.
        if (resultCode == 1) {
            if (data != null) {
                try {
                    Bundle bundle = data.getExtras();
                    int selectSubject = bundle.getInt("position");
                    // The checked courses are read again, so "position" indexes the list the
                    // picker just showed. An index out of range, or missing extras, ends up in the
                    // catch block below.
                    subjects = CourseDao.listCheckedVideos(UserSession.getUid());
                    subjectItems.clear();
                    for (Video video : subjects) {
                        CategoryItem item = new CategoryItem();
                        item.setCode(video.getTitle());
                        item.setName(video.getSubtitle());
                        subjectItems.add(item);
                    }
                    String selectedSubjectId = subjectItems.get(selectSubject).getCode();
                    // Only a different subject resets paging and fetches from the first window.
                    // Picking the current subject leaves the list as it is.
                    if (!subjectId.equals(selectedSubjectId)) {
                        subjectId = selectedSubjectId;
                        subjectName = subjectItems.get(selectSubject).getName();
                        AppPreferences.getInstance().setCareSubjectId(subjectId);
                        AppPreferences.getInstance().setCareSubjectName(subjectName);
                        subjectChanged = true;
                        titleView.setText(subjectName);
                        startPos = 1;
                        endPos = pageSize;
                        hasMore = true;
                        loadingLayout.show();
                        users.clear();
                        adapter.notifyDataSetChanged();
                        dataLoader.fetch(startPos, endPos, subjectId);
                        return;
                    } else {
                        subjectChanged = false;
                    }
                } catch (Exception e) {
                    LogUtil.error("GoodStudentActivity", e.toString());
                    e.printStackTrace();
                }
            } else {
                resetToFirstSubject();
            }
        } else {
            resetToFirstSubject();
        }
    }

    /**
     * Reloads the checked courses after the picker is left without a choice. It returns early if
     * the current subject is still among them. Otherwise it switches to the first course, unless
     * there are none, and reloads from the first window.
     */
    private void resetToFirstSubject() {
        subjects = CourseDao.listCheckedVideos(UserSession.getUid());
        subjectItems.clear();
        for (Video video : subjects) {
            CategoryItem item = new CategoryItem();
            item.setCode(video.getTitle());
            item.setName(video.getSubtitle());
            subjectItems.add(item);
        }
        for (CategoryItem item : subjectItems) {
            if (TextUtils.equals(item.getCode(), subjectId)) {// 科目仍存在，不需要重置科目
                return;
            }
        }
        if (subjectItems != null && !subjectItems.isEmpty()) {
            subjectId = subjectItems.get(0).getCode();
            subjectName = subjectItems.get(0).getName();
            AppPreferences.getInstance().setCareSubjectId(subjectId);
            AppPreferences.getInstance().setCareSubjectName(subjectName);
        }
        // These steps run even when no course is checked, so the current subjectId is fetched
        // again from the first window.
        subjectChanged = true;
        titleView.setText(subjectName);
        startPos = 1;
        endPos = pageSize;
        hasMore = true;
        loadingLayout.show();
        users.clear();
        adapter.notifyDataSetChanged();
        dataLoader.fetch(startPos, endPos, subjectId);
    }

    /**
     * 根据rank排序
     */
    class RankComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return compareRank((GoodStudent) object1, (GoodStudent) object2);
        }

        public int compareRank(GoodStudent first, GoodStudent second) {
            // Sorts in ascending order by parsed rowNum: rows "3" and "7" give -4, so rank 3 comes
            // first. rowNum must hold a decimal integer string, or Integer.parseInt throws.
            return Integer.parseInt(first.getRowNum())
                    - Integer.parseInt(second.getRowNum());
        }

    }
}
