/*
 * Lists the FAQ categories for one board. initData reads the board id and course name from either
 * a Topic or a FaqCourse extra, depending on the "from" extra. loadData sets the title and calls
 * loadCategories, which sends a FaqTopicListRequest tagged with logTag and shows the result
 * through a new CategoryAdapter. isPullRefreshing decides whether progress shows in the list's
 * pull header or in the full-screen loader, and each finishing path that stops a refresh also
 * clears it. Tapping a category opens SelectChapterActivity for a result. RESULT_OK is passed back
 * to this screen's caller, and the screen closes. releaseResources cancels any requests still
 * pending under logTag.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.adapter.CategoryAdapter;
import com.obdera.chinaacc.phone.faq.entity.FaqCategory;
import com.obdera.chinaacc.phone.faq.entity.FaqCourse;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.task.FaqTopicListRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.List;

/**
 * 类说明: 问答专区的课程类别
 */
public class FaqCategoryActivity extends BaseUIActivity
{
    private XListView categoryListView;
    /**
     * True only while a pull-to-refresh is in progress. It is reset when the refresh stops and by
     * the error-layout retry.
     */
    private boolean isPullRefreshing = false;
    private boolean isCacheLoaded = false;

    /**
     * 来源页面
     */
    public static String fromPage;
    /**
     * 课程的ID
     */
    private String categoryId;
    /**
     * 课程的名字
     */
    private String courseName;

    /**
     * 主体布局
     */
    @Override
    protected View createBodyView()
    {
        return inflater.inflate(R.layout.faq_my_course_layout, null);
    }

    /**
     * 根据来源读取参数
     */
    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        // fromPage is static, so each instance overwrites the value for all. Any other source
        // leaves categoryId and courseName null.
        fromPage = intent.getStringExtra("from");
        //来自选择专业页面
        if ("FaqMajorActivity".equals(fromPage))
        {
            Topic topic = (Topic) intent.getSerializableExtra("topic");
            categoryId = topic.getBoardId();
            courseName = topic.getCourseName();
        }
        else if ("FaqCourseActivity".equals(fromPage))
        {
            FaqCourse course = (FaqCourse) intent.getSerializableExtra("course");
            // The numeric board id is joined with "" to become a string, so 123 becomes "123".
            categoryId = course.getBoardId() + "";
            courseName = course.getBoardName();
        }
        else if ("faq".equals("d"))
        {

        }
    }

    /**
     * 初始化View
     */
    @Override
    protected void initViews()
    {
        categoryListView = (XListView) this.findViewById(R.id.faq_course_grid);
        // Only pull-to-refresh is enabled. Load-more is off, which is why onLoadMore below is
        // empty.
        categoryListView.setPullRefreshEnable(true);
        categoryListView.setPullLoadEnable(false);
    }

    /**
     * 绑定列表点击、下拉刷新和重新加载监听
     */
    @Override
    protected void bindListeners()
    {
        categoryListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id)
            {
                // The cast assumes the list's adapter returns FaqCategory items. The only adapter
                // this class sets is a CategoryAdapter.
                FaqCategory category = (FaqCategory) categoryListView.getItemAtPosition(position);
                openChapterSelect(category);
            }
        });
        categoryListView.setRefreshListener(new XListView.LoadListener()
        {
            @Override
            public void onRefresh()
            {
                // The flag is set before the network check and is cleared again if the network is
                // unavailable, so the next load shows the full-screen loader.
                isPullRefreshing = true;
                if (NetworkUtil.isNetworkAvailable(activity))
                {
                    loadCategories();
                } else
                {
                    ToastUtil.show(activity, "请检查网络");
                    categoryListView.stopRefresh();
                    isPullRefreshing = false;
                }
            }

            @Override
            public void onLoadMore()
            {

            }
        }, new String[]{"200000" + categoryId});

        // 重新加载回调
        setLoadErrRetryListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // The retry resets the pull flag so that the full-screen loader is used, and it
                // goes through loadData so the title is also set again.
                setLoadErrVisible(false);
                isPullRefreshing = false;
                loadData();
            }
        });
    }

    @Override
    protected void loadData()
    {
        // 隐藏右侧文字
        titleView.hideRightButton();
        titleView.setTitle(courseName);
        // 加载数据
        loadCategories();
    }

    @Override
    protected void onBackClick()
    {
        // The same close-and-animate sequence as the back key in onKeyDown.
        finish();
        overridePendingTransition(0, R.anim.activity_left_out);
    }

    /**
     * 加载课程类别
     */
    private void loadCategories()
    {
        boolean hasNetwork = NetworkUtil.isNetworkAvailable(activity);
        if (hasNetwork)
        {

            // During a pull refresh the list header already shows progress, so the full-screen
            // loader is skipped.
            if (!isPullRefreshing)
            {
                showLoading();
            }
            FaqRequest faqRequest = new FaqRequest();
            String categoryURL = faqRequest.getCategoryListUrl(categoryId);
            LogUtil.info(logTag, "categoryURL : " + categoryURL);
            FaqTopicListRequest faqTopicListRequest = new FaqTopicListRequest(categoryURL,
                    new Response.Listener<List<FaqCategory>>()
                    {
                        public void onResponse(List<FaqCategory> list)
                        {
                            // A null list counts as a failure. An empty list only shows a toast
                            // and stops the indicators, and any adapter already on screen stays.
                            if (list == null)
                            {
                                showLoadFailed();
                            } else if (list.size() == 0)
                            {
                                ToastUtil.show(activity, R.string.faq_ask_no_boardid);
                                if (isPullRefreshing)
                                {
                                    categoryListView.stopRefresh();
                                    isPullRefreshing = false;
                                }
                                hideLoading();
                            } else
                            {
                                // Only one indicator is active at a time, so stopping the refresh
                                // and hiding the loader exclude each other here.
                                if (isPullRefreshing)
                                {
                                    categoryListView.stopRefresh();
                                    isPullRefreshing = false;
                                } else
                                {
                                    hideLoading();
                                }
                                showCategories(list);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                public void onErrorResponse(VolleyError error)
                {
                    showLoadFailed();
                }
            }, activity);
            // The logTag tag lets releaseResources cancel this request when the activity is
            // released.
            BaseApplication.getInstance().addRequest(faqTopicListRequest, logTag);
        } else
        {
            // Without a network, a pull refresh is stopped only if isCacheLoaded is set. Otherwise
            // the loader is hidden and the error layout is shown.
            if (isCacheLoaded)
            {
                if (isPullRefreshing)
                {
                    categoryListView.stopRefresh();
                    isPullRefreshing = false;
                }
            } else
            {

                hideLoading();
                setLoadErrVisible(true);
            }
        }
    }

    /**
     * Three cases: during a pull refresh it stops the refresh and shows a server-down toast. With
     * isCacheLoaded set it only hides the loader. Otherwise it hides the loader and shows the
     * retryable error layout.
     */
    private void showLoadFailed()
    {
        if (isPullRefreshing)
        {
            categoryListView.stopRefresh();
            ToastUtil.show(activity, R.string.global_generic_server_down);
            isPullRefreshing = false;
        } else if (isCacheLoaded)
        {
            hideLoading();
        } else
        {

            hideLoading();
            categoryListView.stopRefresh();
            setLoadErrVisible(true);
        }
    }

    private void showCategories(List<FaqCategory> list)
    {
        // Each successful load builds a new adapter, so the list is replaced, not appended to.
        CategoryAdapter adapter = new CategoryAdapter(activity, list);
        categoryListView.setAdapter(adapter);
    }

    /**
     * 打开章节选择
     *
     * @param category
     */
    private void openChapterSelect(FaqCategory category)
    {
        Intent intent = new Intent(activity, SelectChapterActivity.class);
        intent.putExtra("category", category);
        // 传递课程名称
        intent.putExtra("CourseName", courseName);
        // Request code 1 is sent, but onActivityResult checks only the result code.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_left_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // When the chapter screen returns RESULT_OK, the same code is passed back to this screen's
        // caller and this screen closes too, so the chain of selection screens closes together.
        if (resultCode == RESULT_OK)
        {
            // 跳转过去后退出
            setResult(resultCode);
            finish();
        }
    }

    /**
     * 取消网络请求
     */
    @Override
    protected void releaseResources()
    {
        BaseApplication.getInstance().cancelRequests(logTag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key closes the screen like the title-bar back button and consumes the
        // event. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(0, R.anim.activity_left_out);
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
