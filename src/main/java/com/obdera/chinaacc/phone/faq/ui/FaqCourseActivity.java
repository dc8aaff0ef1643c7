/*
 * Shows the current user's question-board courses, fetched over the network, in a pull-to-refresh
 * list. Tapping a course opens the category screen, and this screen closes itself when that screen
 * returns RESULT_OK. Loading starts in loadData, which reads the intent extras, creates the URL
 * builder and calls loadCourses; pull-to-refresh and the error retry button also lead back to
 * loadCourses. The isRefreshing flag decides whether a response ends the pull-refresh animation or
 * hides the full-screen loading view, so each path resets it before the next load.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.adapter.CourseAdapter;
import com.obdera.chinaacc.phone.faq.entity.FaqCourse;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.task.FaqPointListRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.List;

public class FaqCourseActivity extends BaseUIActivity {
	/**
	 * Created in loadData; loadCourses needs it, so it must not run before loadData has.
	 */
	private FaqRequest faqUrlBuilder;
	private XListView courseList;
	private boolean isFromCenter;
	/**
	 * True only while a pull-refresh is in progress; it selects stopRefresh over the full-screen
	 * loading view.
	 */
	private boolean isRefreshing = false;
    private boolean isLoaded = false;
    private String subjectId;
	
	@SuppressLint("InflateParams") 
	@Override
	protected View createBodyView() {
		return inflater.inflate(R.layout.faq_my_course_layout, null);
	}

    @Override
	protected void initData() {
		
	}

	@Override
	protected void initViews() {
		courseList = (XListView) findViewById(R.id.faq_course_grid);
        courseList.setPullRefreshEnable(true);
        // Paging is off, so the whole list arrives in one response and onLoadMore has nothing to
        // do.
        courseList.setPullLoadEnable(false);
	}
	

	@Override
	protected void bindListeners() {
		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FaqCourse course = (FaqCourse) courseList.getItemAtPosition(position);
				Intent intent = new Intent(activity,FaqCategoryActivity.class);
				intent.putExtra("course", course);
				intent.putExtra("from", "FaqCourseActivity");
				// onActivityResult closes this screen on RESULT_OK whatever the request code, so
				// the 0 here is not checked.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.activity_left_in, 0);
			}
			
		});
		courseList.setXListViewListener(new XListView.LoadListener() {
			@Override
			public void onLoadMore() {

			}

			@Override
			public void onRefresh() {

				// Set before the network check so loadCourses skips showLoading and ends the pull
				// animation instead.
				isRefreshing = true;
				if (NetworkUtil.isNetworkAvailable(activity)) {
					loadCourses();
				} else {
					courseList.stopRefresh();
					ToastUtil.showToast(getApplicationContext(), "请检查网络");
				}

			}
		},new String[]{"200000"+UserSession.getUid()});
		setLoadErrRetryListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setLoadErrVisible(false);
                // Cleared so the retry shows the full-screen loading view; loadData also re-reads
                // the extras and rebuilds the URL builder.
                isRefreshing = false;
                loadData();
			}
		});
	}

	@Override
	protected void loadData() {
		/** 获取传过来的intent */
		isFromCenter = getIntent().getBooleanExtra("isFromCenter", false);
		subjectId = getIntent().getStringExtra("subjectId");
        faqUrlBuilder = new FaqRequest();
		titleView.setTitle("提问");
		titleView.hideRightButton();
		loadCourses();
	}
	
	@Override
	protected void onBackClick() {
		FaqCourseActivity.this.finish();
		overridePendingTransition(0, R.anim.activity_down_out);
	}
	
	private void loadCourses() {
		if(NetworkUtil.isNetworkAvailable(activity)) {
			if (!isRefreshing) {
				showLoading();
			}
            String url;
            // With isFromCenter true and subjectId "s1" the board URL is built for subject "s1";
            // otherwise an empty subject is passed.
            if (isFromCenter) {
                url=faqUrlBuilder.getSubjectBoardUrl(UserSession.getUid(),subjectId);
            }else{
                url=faqUrlBuilder.getSubjectBoardUrl(UserSession.getUid(),"");
            }
			FaqPointListRequest request = new FaqPointListRequest(
					url, new Response.Listener<List<FaqCourse>>() {
				@Override
				public void onResponse(List<FaqCourse> courses) {
					// A null list counts as a failure, while an empty list is a valid answer that
					// only shows a toast and ends the loading indicators.
					if (courses == null) {
						showLoadError();
					} else if (courses.size() == 0) {
		                ToastUtil.showLongToast(activity, "无此用户答疑板信息");
		                if (isRefreshing) {
	                        courseList.stopRefresh();
	                        isRefreshing = false;
	                    }
                        hideLoading();
					} else {
						if (isRefreshing) {
	                        courseList.stopRefresh();
	                        isRefreshing = false;
	                    } else {
	                        hideLoading();
	                    }
                        showCourses(courses);
				}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showLoadError();
				}
			}, activity);
			// Tagged with logTag so releaseResources can cancel it if the screen goes away first.
			BaseApplication.getInstance().addToRequestQueue(request, logTag);
		} else if (isLoaded) {
            if (isRefreshing) {
                courseList.stopRefresh();
                isRefreshing = false;
            }
		} else {
			hideLoading();
			setLoadErrVisible(true);
		}
	}
	
	/**
	 * Three cases: during a refresh, a toast and a stopped animation; with isLoaded set, only the
	 * loading view is hidden; otherwise the full error layout with retry is shown.
	 */
	private void showLoadError() {
        if (isRefreshing) {
            courseList.stopRefresh();
            ToastUtil.showToast(activity, R.string.global_generic_server_down);
            isRefreshing = false;
        } else if (isLoaded) {
			hideLoading();
		} else {
            courseList.stopRefresh();
			hideLoading();
			setLoadErrVisible(true);
		}
	}
	
	private void showCourses(List<FaqCourse> courses) {
		if(courses != null){
			// A new adapter is made on each load, replacing the previous list instead of merging
			// into it.
			CourseAdapter adapter = new CourseAdapter(activity, courses);
			courseList.setAdapter(adapter);
		}
	}
	
	/**
     * 下级界面返回成功结果时关闭当前界面
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			finish();
		}
	}
	
	@Override
	protected void releaseResources() {
		BaseApplication.getInstance().cancelPendingRequests(logTag);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back like onBackClick with the same exit animation; returning true stops the
		// default back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FaqCourseActivity.this.finish();
			overridePendingTransition(0, R.anim.activity_down_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
