/*
 * Fetches the list of teacher categories from the server with Volley and shows one web-page tab
 * per category. loadCourses clears indicatorItems, shows the loading state and calls fetchCourses.
 * That method parses the response into Subject objects and hands them to dataHandler as a message.
 * On success the handler turns each subject into a CategoryItem and calls initIndicators, which
 * rebuilds the IndicatorPanel. On failure it shows the retry view. The loading flag keeps
 * initIndicators from building tabs while a request is still pending.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.util.ApiParamsBuilder;
import com.obdera.chinaacc.phone.app.web.TeacherWebPage;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.faq.base.BaseIndicatorAcitivty;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorPanel;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网校名师列表页
 */
public class FamousTeacherListActivity extends BaseIndicatorAcitivty {

	/**
	 * Set from the handler's success message; it holds the parsed subjects that the tabs are built
	 * from.
	 */
	private List<Subject> teacherList;
	private ApiParamsBuilder urlBuilder;
	/**
	 * True while a request is pending; initIndicators returns without doing anything while it is
	 * set.
	 */
	private boolean loading;

	/**
	 * Bound to the looper of the thread that constructed the activity, so callbacks pass results
	 * here by message: what 0 carries the parsed List<Subject> in obj, and what 1 signals a
	 * failure.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				teacherList = (List<Subject>) msg.obj;
				// Each subject becomes one CategoryItem, with its id as the code and its name as
				// the tab title, appended to the indicatorItems list that loadCourses cleared.
				for (Subject subject : teacherList) {
					CategoryItem item = new CategoryItem();
					item.setCode(subject.getId());
					item.setName(subject.getName());
					indicatorItems.add(item);
				}
				// The flag must be cleared before initIndicators, or that method returns without
				// building anything.
				loading = false;
				initIndicators();
				break;
			}
			case 1:
				// Failure path: clear the flag so a retry can rebuild, then show the retry view
				// with the error visible.
				loading = false;
				showRetryView();
				errLayout.setErrVisible(true);
				break;
			}
		};
	};

	@Override
	protected String getTitleText() {
		return "网校名师";
	}

	@Override
	protected BaseIndicatorPage createIndicatorView(Context c, CategoryItem item) {
		return new TeacherWebPage(c, item);
	}

	@Override
	protected void loadCourses() {
		// Clearing first means a reload does not append a second copy of every tab.
		indicatorItems.clear();
		urlBuilder = new ApiParamsBuilder(this);
		showLoading();

		fetchCourses();
		// This runs after fetchCourses has only queued its work. Handler messages are processed
		// later on the looper, so the flag is set before the handler clears it, even in the
		// offline branch that sends its failure message at once.
		loading = true;
		int size = indicatorItems == null ? 0 : indicatorItems.size();
		Log.v(logTag, String.format("publicObjects size is %d.", size));
	}

	@Override
	protected void fetchCourses() {
		if (NetworkUtil.isNetworkAvailable(activity)) {
			String url = urlBuilder.buildTeachEduListUrl();
			StringRequest strRequest = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The loading view is hidden before parsing, so it disappears on every
					// response, including one that fails to parse.
					hideLoading();
					final JSONObject json;
					try {
						json = new JSONObject(response);
						String code = json.optString("code");
						// Only code "1" is treated as success. Any other code or an empty
						// coursesMsg sends a failure message; a JSONException sends no message,
						// so the retry view is not shown in that case.
						if ("1".equals(code)) {
							// coursesMsg holds one object per teacher category, each with
							// courseEduID and courseEduName; an empty array is handled as a
							// failure.
							JSONArray subJsonArray = json.getJSONArray("coursesMsg");
							if (subJsonArray != null && subJsonArray.length() > 0) {

								List<Subject> list = new ArrayList<Subject>();
								for (int index = 0; index < subJsonArray.length(); index++) {
									JSONObject teacherJson = subJsonArray.getJSONObject(index);
									Subject subject = new Subject();
									subject.setId(teacherJson.getString("courseEduID"));
									subject.setName(teacherJson.getString("courseEduName"));
									list.add(subject);
								}

								if (list.size() > 0) {
									Message msg = Message.obtain();
									msg.what = 0;
									msg.obj = list;
									dataHandler.sendMessage(msg);
								} else {
									dataHandler.sendEmptyMessage(1);
								}
							} else {
								dataHandler.sendEmptyMessage(1);
							}
						} else {
							dataHandler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoading();
					dataHandler.sendEmptyMessage(1);
				}
			});
			// The request goes into the application-wide request queue; both listeners fire later
			// with the result.
			BaseApplication.getInstance().addRequest(strRequest);
		} else {
			// Offline: show a toast, hide loading and take the same failure path as a network
			// error.
			ToastUtil.showToast(activity, "请连接网络 ");
			hideLoading();
			dataHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void initIndicators() {
		if (loading) {
			return;
		}
		// An empty item list shows the "data fetch failed" text with the retry control instead of
		// tabs.
		if (indicatorItems == null || indicatorItems.isEmpty()) {
			errLayout.setErrVisible(true);
			errLayout.setRetryVisible(true);
			errLayout.setErrText("数据获取失败");
		} else {
			errLayout.setErrVisible(false);
			indicatorViews = new ArrayList<BaseIndicatorPage>();
			for (int i = 0; i < indicatorItems.size(); i++) {
				indicatorViews.add(createIndicatorView(this, indicatorItems.get(i)));
			}
			// The previous panel's view is removed so that a reload replaces the tabs instead of
			// stacking a second panel in pageContainer.
			if (indicatorView != null) {
				pageContainer.removeView(indicatorView.getRootView());
			}
			// The panel gets one page per item, in the same order, and hasAddButton returns false
			// so no add control is shown.
			indicatorView = new IndicatorPanel(this, indicatorViews, indicatorItems) {
				@Override
				public boolean hasAddButton() {
					return false;
				}

			};
			indicatorView.setEditable(expandGroups);
			pageContainer.addView(indicatorView.getRootView());
		}
	}

}
