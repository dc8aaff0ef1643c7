/*
 * Fills a tab indicator with the subjects that have wrong questions or favorites, with one page
 * per subject, for subclasses that pick the list through getType and may lock a single subject.
 * loadCourses is the entry point, also reached through refreshData. A locked subject becomes one
 * tab with an edit button and no request. Otherwise a Volley request fetches the subject list, its
 * items fill indicatorItems, and initIndicators turns them into pages inside pageContainer. The
 * inherited errLayout carries every empty, failure and retry state.
 */
package com.obdera.chinaacc.phone.exam.ui.base;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.ui.ErrorOrStoreEditActivity;
import com.obdera.chinaacc.phone.exam.view.ErrorOrStorePager;
import com.obdera.chinaacc.phone.faq.base.BaseIndicatorAcitivty;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorPanel;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题/收藏父Activity
 */
public abstract class BaseErrorOrStoreActivity extends BaseIndicatorAcitivty {

	/**
	 * "0" picks the wrong-question endpoint and array and "1" the favorite endpoint; when parsing
	 * and in messages, any value other than "0" is handled as favorites.
	 */
	abstract protected String getType();

    /**
     * 判断科目是否已锁定
     */
    public abstract boolean hasFixedSubject();

    /**
     * 获取锁定的科目
     */
    public abstract String getFixedSubject();

	@Override
	protected void loadCourses() {
        if(hasFixedSubject()){
            setupEditButton();
        }
        else if (NetworkUtil.isNetworkAvailable(this)) {

            // Items are cleared before the request so a refresh does not append the new subjects
            // to the old ones.
            indicatorItems.clear();
            showLoading();

            ExamApiParams examApi = new ExamApiParams(this);
            String url = null;
            if ("0".equals(getType())) {
                // 错题列表
                Map<String, String> params = examApi.buildSiteCourseRangeParams("", "0", "0");
                url = StringUtil.buildUrl(ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_GET_MY_ERROR_QUESTIONS"), params);

            } else if ("1".equals(getType())) {
                // 收藏列表
                Map<String, String> params = examApi.buildSiteCourseRangeParamsAlt("", "0", "0");
                url = StringUtil.buildUrl(ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_GET_MY_FAVORITE"), params);
            }
            LogUtil.debug("addSubjects", "url = " + url);
            StringRequest strRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        hideLoading();
                        // The error layer from an earlier failure is hidden as soon as any
                        // response arrives, before the body is parsed.
                        errLayout.setErrorVisible(false);
                        // A body that is not JSON lands in the catch below, which only prints the
                        // trace, so loading is hidden but no page or message is shown.
                        JSONObject jb = new JSONObject(result);
                        String code = jb.optString("code");
                        // 如果接口返回的状态为成功，则解析数据
                        if ("1".equals(code)) {
                            JSONArray courses;
                            if ("0".equals(getType())) {
                                courses = jb.optJSONArray("errorSiteCourses");
                            } else {
                                courses = jb.optJSONArray("favInfoList");
                            }
                            if (courses != null && courses.length() > 0) {
                                // Each course becomes a CategoryItem with siteCourseID as code and
                                // siteCourseName as name, so two courses give two tabs in array
                                // order.
                                for (int i = 0; i < courses.length(); i++) {
                                    JSONObject course = courses.optJSONObject(i);
                                    CategoryItem subjectItem = new CategoryItem();
                                    subjectItem.setCode(course.optString("siteCourseID"));
                                    subjectItem.setName(course.optString("siteCourseName"));
                                    indicatorItems.add(subjectItem);
                                }
                                initIndicators();
                                if (indicatorItems.size() == 0) {
                                    showEmptyState();
                                }
                            }
                            // A missing or empty array is not treated as a failure: the no-data
                            // text for the list type is shown with retry hidden.
                            if (courses == null || courses.length() == 0) {
                                if ("0".equals(getType())) {
                                    errLayout.setErrText("暂无错题信息");
                                } else {
                                    errLayout.setErrText("暂无收藏信息");
                                }
                                errLayout.setRetryVisible(false);
                                errLayout.setErrorVisible(true);
                            }
                        } else {
                            // Any code other than "1" is handled like an empty list and also
                            // clears the pages.
                            showEmptyState();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport failures, unlike empty results, show the retry view so the user
                    // can request again.
                    hideLoading();
                    showRetryView();
                    errLayout.setErrorVisible(true);
                }
            });

            BaseApplication.getInstance().addRequest(strRequest);
        } else {
            // Offline, only a toast is shown; items and pages from an earlier load stay as they
            // were.
            ToastUtil.show(this, "请连接网络");
        }
    }

    /**
     * 如果已经加锁，提供直接修改按钮
     */
    private void setupEditButton() {
        // The fixed subject string serves as both tab code and tab name, so its page is built just
        // as for a fetched subject.
        CategoryItem mSubjectItem = new CategoryItem();
        mSubjectItem.setCode(getFixedSubject());
        mSubjectItem.setName(getFixedSubject());
        indicatorItems.clear();
        indicatorItems.add(mSubjectItem);
        initIndicators();
        // With a single subject the tab strip is hidden.
        if (indicatorView != null)
            indicatorView.hideTabs();
        rightView.setVisibility(View.VISIBLE);
        rightView.setBackgroundColor(Color.TRANSPARENT);
        rightView.setVisibility(View.VISIBLE);
        rightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_right_button, 0, 0, 0);
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first page view is read as an ErrorOrStorePager. The editor opens only when
                // that page reports at least one question, and it receives the list type;
                // otherwise a toast for the type is shown.
                if (((ErrorOrStorePager) indicatorViews.get(0)).getTotalCount() > 0) {
                    Intent intent = new Intent(activity, ErrorOrStoreEditActivity.class);
                    intent.putExtra("type", getType());
                    startActivityForResult(intent, 147);

                } else {
                    if ("1".equals(getType())) {
                        Toast.makeText(activity, "暂无收藏题", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "暂无错题", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 显示空信息
     */
    private void showEmptyState(){
        // Old pages are removed first so the message is not drawn next to a stale subject list.
        pageContainer.removeAllViews();
        if ("0".equals(getType())) {
            errLayout.setErrText("暂无错题信息");
        } else {
            errLayout.setErrText("暂无收藏信息");
        }
        errLayout.setRetryVisible(false);
        errLayout.setErrorVisible(true);
    }

    @Override
    protected void refreshData() {
        loadCourses();
    }

    @Override
    protected void initIndicators() {
        // With no items this reports a fetch failure and offers retry, unlike showEmptyState,
        // which hides retry.
        if (indicatorItems == null || indicatorItems.isEmpty()) {
            errLayout.setErrorVisible(true);
            errLayout.setRetryVisible(true);
            errLayout.setErrText("数据获取失败");
        } else {
            errLayout.setErrorVisible(false);
            // A fresh list of page views is built on each call, one per item in the same order, so
            // indicatorViews.get(0) belongs to the first tab.
            indicatorViews = new ArrayList<>();
            for (int i = 0; i < indicatorItems.size(); i++) {
                indicatorViews.add(createIndicatorView(this, indicatorItems.get(i)));
            }
            // hasAddButton returning false keeps the panel from offering to add a subject, and the
            // panel's text field is hidden next.
            indicatorView = new IndicatorPanel(this, indicatorViews, indicatorItems) {
                @Override
                public boolean hasAddButton() {
                    return false;
                }
            };
            indicatorView.getEditText().setVisibility(View.GONE);
            // The panel replaces whatever pageContainer held, including views left by an earlier
            // load.
            pageContainer.removeAllViews();
            pageContainer.addView(indicatorView.getRootView());
        }
    }
}
