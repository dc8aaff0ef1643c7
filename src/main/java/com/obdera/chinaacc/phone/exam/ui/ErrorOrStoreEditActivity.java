/*
 * Shows the signed-in user's favorite or wrong-answer questions in a paged list and lets the user
 * select some and delete them. onResume and the list's refresh hooks call loadQuestions, which
 * picks the favorites or error loader by the "type" extra. The loader parses the server JSON into
 * CourseExam rows in questionList, and refreshAdapter then rebuilds the adapter over questionList
 * and selectedMap. The adapter reports selections back through setQuestionSelected, which fills
 * selectedMap (siteCourseID, then questionID, to ExamState) and selectedQuestionIds. The delete
 * button turns the locked entries into a JSON request, and a response then removes the same IDs
 * from the local tables and reloads the list.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.exam.adapter.ErrorStoreEditAdapter;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.CourseExam;
import com.obdera.chinaacc.phone.exam.entity.ExamState;
import com.obdera.chinaacc.phone.exam.entity.PointWithCount;
import com.obdera.chinaacc.phone.exam.newexam.data.database.QuestionDao;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.request.JsonBuilder;
import com.obdera.chinaacc.phone.exam.view.ConfirmDeleteDialog;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XListView.LoadListener, so the list calls onRefresh on pull-down and onLoadMore on
 * pull-up.
 */
public class ErrorOrStoreEditActivity extends BaseActivity implements
		XListView.LoadListener {

	// 当前展示页
	private int pageIndex = 1;
	// 每页展示多少条
	private int pageSize = 20;
	// 判断是否加载更多
	private boolean isLoadingMore = false;
	// 标记收藏或错题
	private String type;
	private XListView listView;
	// 视图list
	private ArrayList<CourseExam> questionList;
	// 当前已选中的id集合
	private Map<String, Map<String, ExamState>> selectedMap;
	/**
	 * Created on the first delete click with a selection and reused afterwards; each click sets a
	 * new confirm listener on it.
	 */
	public ConfirmDeleteDialog deleteDialog;
	/**
	 * Replaced by a new instance on every refreshAdapter call, so it is null until the first load
	 * or select-all click.
	 */
	private ErrorStoreEditAdapter questionAdapter;
	private TextView typeCountText, pointCountText;
	// 收藏
	private List<PointWithCount> favoritePoints = new ArrayList<PointWithCount>();
	// 错题
	private List<PointWithCount> errorPoints = new ArrayList<PointWithCount>();
	private LoadingLayout loadingLayout;
	private LoadErrLayout errLayout;
	private String subjectId;
	// 当前已选中的id
	private String selectedIds = "";
	// 封装json
	private List<Map<String, String>> deleteParams = new ArrayList<Map<String, String>>();
	private TextView leftBarButton;
	private TextView titleText;
	private TextView deleteButton;
	/**
	 * Holds only the most recently built group, because each group in deleteParams gets its own
	 * new map.
	 */
	private Map<String, String> siteParams;
	private ExamApiParams paramBuilder;
	private CheckBox checkAllBox;
	private TextView selectedCountText;
	/**
	 * Set once a delete is confirmed, before the server answers; exitWithResult reads it.
	 */
	boolean hasChanged = false;
	/**
	 * Flat list of the selected question IDs, kept beside selectedMap; deleteQuestions hands it to
	 * the local-table deletes and then clears it.
	 */
	private ArrayList<String> selectedQuestionIds = new ArrayList();

	@Override
	protected void setupLayout() {
		setContentView(R.layout.exam_course_error_store_edit_activity);
		// Created here, before the loaders and click handlers run; they all read it without
		// creating it.
		selectedMap = new HashMap<String, Map<String, ExamState>>();
	}

	@Override
	protected void initData() {
		paramBuilder = new ExamApiParams(activity);
		// "1" shows favorites and "0" shows wrong answers; any other value loads nothing, though
		// the title falls back to the wrong-answer text.
		type = getIntent().getStringExtra("type");
		questionList = new ArrayList<CourseExam>();
	}

	@Override
	protected void initViews() {
		listView = (XListView) findViewById(R.id.lv_point_ques);
		// Pull-up loading starts enabled; updatePullLoadState resets it after every server
		// response.
		listView.setPullLoadEnable(true);
		typeCountText = (TextView) findViewById(R.id.tv_typeques_count);
		pointCountText = (TextView) findViewById(R.id.tv_point_count);
		errLayout = (LoadErrLayout) findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) findViewById(R.id.layerProgress);
		leftBarButton = (TextView) findViewById(R.id.bar_left);
		titleText = (TextView) findViewById(R.id.bar_title);
		deleteButton = (TextView) findViewById(R.id.bar_right);
		checkAllBox = (CheckBox) findViewById(R.id.error_or_store_check_all);
		selectedCountText = (TextView) findViewById(R.id.error_or_store_select_txt);
	}

	@Override
	protected void loadData() {
		if ("1".equals(type)) {
			titleText.setText("我的收藏题");
		} else {
			titleText.setText("错题集");
		}

		// 删除收藏、错题
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset on every click, so IDs from an earlier, unconfirmed attempt are not sent
				// again.
				selectedIds = "";
				if (deleteParams != null) {
					deleteParams.clear();
				}
				if (selectedMap != null && selectedMap.size() > 0) {
					Set<Map.Entry<String, Map<String, ExamState>>> entries = selectedMap
							.entrySet();
					Iterator<Map.Entry<String, Map<String, ExamState>>> iterator = entries
							.iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Map<String, ExamState>> entry = iterator
								.next();
						// Collects the IDs for one siteCourseID group; a new group starts with an
						// empty string, so its first ID gets no leading comma.
						String questionIds = "";
						Set<Map.Entry<String, ExamState>> stateEntries = entry
								.getValue().entrySet();
						Iterator<Map.Entry<String, ExamState>> stateIterator = stateEntries
								.iterator();
						while (stateIterator.hasNext()) {
							Map.Entry<String, ExamState> item = stateIterator.next();
							// Only entries with the locked flag count; setQuestionSelected and
							// select-all set it, while setQuestionChecked sets only the submitted
							// flag.
							boolean locked = item.getValue().getLocked();
							if (locked) {
								if (questionIds.equalsIgnoreCase("")) {
									questionIds = questionIds + item.getKey();
								} else {
									questionIds = questionIds + ","
											+ item.getKey();
								}
							}
						}
						// Each entry of deleteParams pairs one siteCourseID key of selectedMap
						// with the comma-separated question IDs collected for that key. For
						// example, questions "11" and "12" give questionIDs "11,12".
						if (StringUtil.isNotEmpty(questionIds)) {
							siteParams = new HashMap<String, String>();
							siteParams.put("siteCourseID", entry.getKey());
							siteParams.put("questionIDs", questionIds);
							deleteParams.add(siteParams);
							// Joins the IDs of all groups; for example, groups "11,12" and "20"
							// give "11,12,20". The confirm listener uses it only as a check that
							// something is selected.
							selectedIds = selectedIds.equalsIgnoreCase("") ? questionIds
									: selectedIds + "," + questionIds;
						}

					}
				} else {
					Toast.makeText(activity, "请选中需要删除的题目", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// The map can hold groups with no locked entry, for example when every question
				// was deselected and only empty inner maps remain. That case ends here with the
				// same toast.
				if (deleteParams != null && deleteParams.size() > 0) {
					if (deleteDialog == null) {
						deleteDialog = new ConfirmDeleteDialog(activity);
					}
					deleteDialog.show();
					// The listener is set after show() on the shared dialog, and it captures
					// deleteParams as they are when the user confirms.
					deleteDialog
							.setConfirmListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (StringUtil.isNotEmpty(selectedIds)) {
										deleteDialog.dismiss();
										DialogUtil.showProgress(activity,
												"操作中...");
										hasChanged = true;
										// JsonBuilder turns the list of siteCourseID/questionIDs
										// maps into the JSON array string that deleteQuestions
										// sends.
										deleteQuestions(JsonBuilder
												.toJsonArray(deleteParams));

									}
								}
							});
				} else {
					Toast.makeText(activity, "请选中需要删除的题目",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		Drawable drawableRight = getResources().getDrawable(
				R.drawable.btn_title_delete_selector);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
		// here they take the drawable's minimum size.
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
				drawableRight.getMinimumHeight()); // 设置边界
		deleteButton.setCompoundDrawables(null, null, drawableRight, null);
	}

	@Override
	protected void bindListeners() {
		listView.setXListViewListener(this, 1112211);
		// Retry reloads with the current pageIndex and pageSize, not from the first page.
		errLayout.setRetryClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadQuestions();
			}
		});

		leftBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow takes the same exit path as the system back key.
				exitWithResult();
			}
		});
		// 全选
		checkAllBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox box = (CheckBox) v;
				// The click is delivered after the box toggles, so isChecked is the new state.
				boolean checked = box.isChecked();
				if (checked) {
					// 遍历题目都添加到selectedMap中
					if (questionList != null) {
						for (CourseExam courseExam : questionList) {
							ExamState questionState = new ExamState();
							questionState.setLocked(true);
							selectedQuestionIds.add(courseExam.getPaperId());
							// Grouped the way the loaders store the data: getSummary holds
							// siteCourseID and getPaperId holds questionID, matching the keys that
							// the delete handler reads.
							if (selectedMap.get(courseExam.getSummary()) == null) {
								selectedMap.put(courseExam.getSummary(),
										new HashMap<String, ExamState>());
							}
							selectedMap.get(courseExam.getSummary()).put(
									courseExam.getPaperId(), questionState);
						}
					}
				} else {
					// Unchecking drops every selection, including questions selected one by one.
					selectedMap.clear();
					selectedQuestionIds.clear();
				}
				refreshAdapter(questionList);
				// Brings the box back in line with the real count; with an empty questionList, for
				// example, nothing is selected and the box is unchecked again.
				updateCheckAllState();
				if (questionAdapter != null) {
					questionAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Stops both the header and the footer animation, whichever one started the load.
	 */
	public void stopListRefresh() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	public void loadQuestions() {
		if (type != null) {
			if ("0".equals(type)) {
				// 错题
				loadErrorQuestions();
			} else if ("1".equals(type)) {
				// 收藏
				loadFavoriteQuestions();
			}

		}
	}

	@Override
	protected void onResume() {
		// Reloads each time the activity returns to the foreground, using the current page values.
		loadQuestions();
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wraps text in a font tag with the theme color for Html.fromHtml; for example, "3" becomes a
	 * font tag whose color is the theme hex, around 3.
	 */
	private String colorText(String text) {
		StringBuilder sb = new StringBuilder();
		sb.append("<font color=").append(ThemeColor.getThemeColorHex())
				.append(">").append(text).append("</font>");
		return sb.toString();

	}

	/**
	 * Sets the retry text, image and colors of the error layout; the error callbacks call it.
	 */
	private void showRetryError() {
		errLayout.setErrText("点击刷新，重新加载");
		errLayout.setRetryImage(R.drawable.btn_refresh);
		errLayout.setRetryVisible(true);
		errLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		errLayout.setRetryText("刷新");
	}

	@Override
	public void onRefresh() {
		// Starts again from the first page with the default size, and the next successful response
		// replaces the list instead of appending to it.
		pageIndex = 1;
		pageSize = 20;
		isLoadingMore = false;
		loadQuestions();
	}

	/**
	 * 加载收藏
	 */
	private void loadFavoriteQuestions() {
		// Without a network connection only a toast is shown and no request is queued.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			errLayout.setErrVisible(false);
			// Same endpoint as the error loader; only the second argument differs, "1" here and
			// "2" there.
			Map<String, String> params = paramBuilder.buildPointParamsAltCourse(
					UserSession.getSubjectId(), "1", pageIndex + "", pageSize
							+ "");
			String url = StringUtil.buildUrl(
					ExamApiUrls.getApiUrl("examapi",
							"EXAM_GET_QUESTION_BY_EDUSUBJECTID"), params);
			// Volley's two-listener StringRequest sends a GET, and its listeners run on the main
			// thread, so they can touch views directly.
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String code = jsonObject.optString("code");
								if ("1".equals(code)) {
									JSONArray questionsArray = jsonObject
											.optJSONArray("questionsList");
									if (questionsArray != null
											&& questionsArray.length() > 0) {
										// A load-more response appends and clears the flag. Any
										// other response replaces the list and clears the
										// selection, because the old selections can refer to
										// questions that are gone.
										if (isLoadingMore) {
											isLoadingMore = false;
										} else {
											questionList.clear();
											selectedMap.clear();
											updateCheckAllState();
										}
										for (int i = 0; i < questionsArray
												.length(); i++) {
											JSONObject quesObject = questionsArray
													.optJSONObject(i);
											// CourseExam fields are reused for question data:
											// title holds quesType, paperId holds questionID, and
											// summary holds siteCourseID, which select-all and the
											// delete handler use as keys.
											CourseExam courseEntity = new CourseExam();
											courseEntity.setSubject(quesObject
													.optString("content"));
											courseEntity.setTitle(quesObject
													.optString("quesType"));
											courseEntity.setPaperId(quesObject
													.optString("questionID"));
											courseEntity.setStartTime(quesObject
													.optString("errorTimes"));
											courseEntity.setEndTime(quesObject
													.optString("rightAnswer"));
											courseEntity.setDuration(quesObject
													.optString("lastTime"));
											courseEntity
													.setTotalScore(quesObject
															.optString("analysis"));
											courseEntity.setPassScore(quesObject
													.optString("currStatus"));
											courseEntity.setRemark(quesObject
													.optString("parentID"));
											courseEntity
													.setUpdateTime(quesObject
															.optString("parentContent"));
											courseEntity.setCreator(quesObject
													.optString("score"));
											courseEntity
													.setCreateTime(quesObject
															.optString("splitScore"));
											courseEntity.setType(quesObject
													.optString("quesViewType"));
											courseEntity.setSummary(quesObject
													.optString("siteCourseID"));
											// Only favorite rows are marked finished and given a
											// view type; the error loader sets neither.
											courseEntity.setFinished(true);
											JSONArray optionArray = quesObject
													.optJSONArray("optionList");
											// Each option becomes an AnswerItem; a question with
											// no optionList gets an empty list.
											List<AnswerItem> options = new ArrayList<AnswerItem>();
											if (optionArray != null
													&& optionArray.length() > 0) {
												for (int j = 0; j < optionArray
														.length(); j++) {
													AnswerItem item = new AnswerItem();
													JSONObject option = optionArray
															.optJSONObject(j);
													item.setScore(option
															.optInt("sequence"));
													item.setUserId(option
															.optInt("questionID"));
													item.setAnalysis(option
															.optString("quesValue"));
													item.setAnswer(option
															.optString("quesOption"));
													options.add(item);
												}
											}
											courseEntity.setQuestions(options);

											// Questions of quesType "5" are left out, and
											// List.contains skips any row that CourseExam.equals
											// reports as already present.
											if (!"5".equals(courseEntity
													.getTitle())
													&& !questionList
															.contains(courseEntity)) {
												questionList.add(courseEntity);
											}
										}
										refreshAdapter(questionList);
									} else {
										// A success code with an empty list shows the "no
										// favorites" message and hides the delete button.
										errLayout.setErrVisible(true);
										errLayout.setRetryVisible(false);
										errLayout.setErrText("暂无收藏题");
										deleteButton.setVisibility(View.GONE);
									}
								} else {
									// A failure code shows the empty message only on the first
									// page; with a later page the rows already shown stay.
									if (pageIndex == 1) {
										errLayout.setErrVisible(true);
										errLayout.setRetryVisible(false);
										errLayout.setErrText("暂无收藏题");
										deleteButton.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after success and after a parse failure alike, so the list
							// animation always ends.
							updatePullLoadState();
							stopListRefresh();

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							hideLoading();
							stopListRefresh();
							showRetryError();
							// The error callback leaves questionList and the current selection as
							// they were.
							errLayout.setRetryVisible(true);
						}
					});
			// Queued on the application's shared request queue; the response arrives later, so
			// questionList is unchanged when this method returns.
			BaseApplication.getInstance().addRequest(stringRequest);
		} else {
			ToastUtil.showToast(activity, "请连接网络");
		}
	}

	private void refreshAdapter(ArrayList<CourseExam> courseList) {
		questionAdapter = new ErrorStoreEditAdapter(type, courseList, this,
				selectedMap);
		// Setting a new adapter makes the list show the current questionList and selection state.
		listView.setAdapter(questionAdapter);
	}

	/**
	 * 加载错题
	 */
	private void loadErrorQuestions() {
		// Same flow as the favorites loader, with "2" as the request argument and the wrong-answer
		// empty text.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			errLayout.setErrVisible(false);
			Map<String, String> params = paramBuilder.buildPointParamsAltCourse(
					UserSession.getSubjectId(), "2", pageIndex + "", pageSize
							+ "");
			String url = StringUtil.buildUrl(
					ExamApiUrls.getApiUrl("examapi",
							"EXAM_GET_QUESTION_BY_EDUSUBJECTID"), params);
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String code = jsonObject.optString("code");
								if ("1".equals(code)) {
									JSONArray questionsArray = jsonObject
											.optJSONArray("questionsList");
									if (questionsArray != null
											&& questionsArray.length() > 0) {
										// Appending or replacing follows the same isLoadingMore
										// rule as in the favorites loader.
										if (isLoadingMore) {
											isLoadingMore = false;
										} else {
											questionList.clear();
											selectedMap.clear();
											updateCheckAllState();
										}
										for (int i = 0; i < questionsArray
												.length(); i++) {
											JSONObject quesObject = questionsArray
													.optJSONObject(i);
											CourseExam courseEntity = new CourseExam();
											courseEntity.setSubject(quesObject
													.optString("content"));
											courseEntity.setTitle(quesObject
													.optString("quesType"));
											courseEntity.setPaperId(quesObject
													.optString("questionID"));
											courseEntity.setStartTime(quesObject
													.optString("errorTimes"));
											courseEntity.setEndTime(quesObject
													.optString("rightAnswer"));
											courseEntity.setDuration(quesObject
													.optString("lastTime"));
											courseEntity
													.setTotalScore(quesObject
															.optString("analysis"));
											courseEntity.setPassScore(quesObject
													.optString("currStatus"));
											courseEntity.setRemark(quesObject
													.optString("parentID"));
											courseEntity
													.setUpdateTime(quesObject
															.optString("parentContent"));
											courseEntity.setCreator(quesObject
													.optString("score"));
											courseEntity
													.setCreateTime(quesObject
															.optString("splitScore"));
											// siteCourseID is stored as the summary, the same as
											// for favorites, so selection and delete grouping work
											// the same way.
											courseEntity.setSummary(quesObject
													.optString("siteCourseID"));
											JSONArray optionArray = quesObject
													.optJSONArray("optionList");
											List<AnswerItem> options = new ArrayList<AnswerItem>();
											if (optionArray != null
													&& optionArray.length() > 0) {
												for (int j = 0; j < optionArray
														.length(); j++) {
													AnswerItem item = new AnswerItem();
													JSONObject option = optionArray
															.optJSONObject(j);
													item.setScore(option
															.optInt("sequence"));
													item.setUserId(option
															.optInt("questionID"));
													item.setAnalysis(option
															.optString("quesValue"));
													item.setAnswer(option
															.optString("quesOption"));

													options.add(item);
												}
											}
											courseEntity.setQuestions(options);

											// Same filter as the favorites loader: quesType "5"
											// and rows already present are not added.
											if (!"5".equals(courseEntity
													.getTitle())
													&& !questionList
															.contains(courseEntity)) {
												questionList.add(courseEntity);
											}
										}
										refreshAdapter(questionList);
									} else {
										errLayout.setErrVisible(true);
										errLayout.setRetryVisible(false);
										errLayout.setErrText("暂无错题");
										deleteButton.setVisibility(View.GONE);
									}
								} else {
									// As with favorites, the empty message appears only when the
									// first page fails.
									if (pageIndex == 1) {
										errLayout.setErrVisible(true);
										errLayout.setRetryVisible(false);
										errLayout.setErrText("暂无错题");
										deleteButton.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							updatePullLoadState();
							stopListRefresh();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							hideLoading();
							stopListRefresh();
							showRetryError();
							errLayout.setRetryVisible(true);

						}
					});
			BaseApplication.getInstance().addRequest(stringRequest);
		} else {
			ToastUtil.showToast(activity, "请连接网络");
		}
	}

	private void updatePullLoadState() {
		// Compares the whole list with pageSize, which onLoadMore grows by 20. For example, with
		// pageSize 40 after one load-more and 35 rows kept, pull-up loading is switched off. Rows
		// skipped by the "5" filter also lower the count.
		if (questionList.size() < pageSize) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}

	}

	public void hideLoading() {
		loadingLayout.hide();
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 删除
	 */
	public void deleteQuestions(final String resultParam) {
		// resultParam is the JSON array built from deleteParams; the type picks the favorites or
		// the wrong-answer removal endpoint.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			Map<String, String> params = paramBuilder.buildQuestionIdsParams(
					resultParam, subjectId);
			final String url = StringUtil.buildUrl(
					type.equalsIgnoreCase("1") ? ExamApiUrls.getApiUrl(
							"examapi", "EXAM_REMOVE_MY_FAVORITES")
							: ExamApiUrls.getApiUrl("examapi",
									"EXAM_REMOVE_ERROR_QUESTIONS"), params);
			final StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String code = jsonObject.optString("code");
								String msg = jsonObject.optString("msg");
								if ("1".equals(code)) {
									// On success the list is fetched again from the server with
									// the current page values.
									selectedIds = "";
									loadQuestions();
								} else {
									Toast.makeText(activity, msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							DialogUtil.dismissProgress(activity);
							// Runs whatever code the server returned, removing the same IDs from
							// the local favorite or error table.
							if (type.equalsIgnoreCase("1")) {
								deleteFavoriteQuestions(selectedQuestionIds);
							} else {
								deleteErrorQuestions(selectedQuestionIds);
							}
							// Cleared right after the background delete starts; that is why both
							// local delete methods copy the list before starting their thread.
							selectedQuestionIds.clear();

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// On a network error the local tables and selectedQuestionIds are not
							// touched, so the user can retry with the same selection.
							DialogUtil.dismissProgress(activity);
							Toast.makeText(activity, "删除失败，请检查网络后重试",
									Toast.LENGTH_SHORT).show();
						}
					});
			BaseApplication.getInstance().addRequest(stringRequest);
		} else {
			// Dismisses the progress dialog that the confirm listener opened before calling this
			// method.
			DialogUtil.dismissProgress(activity);
			ToastUtil.showToast(activity, "请连接网络");
		}
	}

	/**
	 * 设置题目选中或取消选择
	 */
	public void setQuestionChecked(String questionId, String pointId,
			boolean selected) {
		if (selectedMap != null) {
			if (selectedMap.get(pointId) == null) {
				selectedMap.put(pointId, new HashMap<String, ExamState>());
			}
			if (selected) {
				ExamState state = selectedMap.get(pointId).get(questionId);
				if (state == null) {
					state = new ExamState();
					state.setSubmitted(selected);
					selectedMap.get(pointId).put(questionId, state);
				}
				state.setSubmitted(selected);
			} else {
				selectedMap.get(pointId).remove(questionId);
			}
		}
		// Redraws the rows from selectedMap.
		questionAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置题目选中或取消选择
	 */
	public void setQuestionSelected(String questionId, String pointId,
			boolean selected) {
		if (selectedMap != null) {
			if (selectedMap.get(pointId) == null) {
				selectedMap.put(pointId, new HashMap<String, ExamState>());
			}
			if (selected) {
				ExamState state = selectedMap.get(pointId).get(questionId);
				if (state == null) {
					state = new ExamState();
					state.setLocked(selected);
					selectedMap.get(pointId).put(questionId, state);
				}
				state.setLocked(selected);
				selectedQuestionIds.add(questionId);
			} else {
				selectedMap.get(pointId).remove(questionId);
				// List.remove(Object) removes only the first match, and only the entry is removed
				// from the group map, which stays even if empty.
				selectedQuestionIds.remove(questionId);
			}
		}
		// Only the select-all box and the count text are updated here; rows are not redrawn.
		updateCheckAllState();

	}

	/**
	 * 获取当前已选中数量
	 */
	public int getSelectedCount() {

		// Adds up locked entries across all groups. For example, {A:{1 locked, 2 locked}, B:{3
		// submitted only}} gives 2. Empty groups add nothing.
		if (selectedMap != null && selectedMap.size() > 0) {
			Set<Map.Entry<String, Map<String, ExamState>>> entries = selectedMap
					.entrySet();
			Iterator<Map.Entry<String, Map<String, ExamState>>> iterator = entries
					.iterator();
			Map.Entry<String, Map<String, ExamState>> entry;
			Map<String, ExamState> states;
			Set<Map.Entry<String, ExamState>> stateEntries;
			Iterator<Map.Entry<String, ExamState>> stateIterator;
			Map.Entry<String, ExamState> item;
			int selectedCount = 0;
			for (; iterator.hasNext();) {
				entry = iterator.next();
				states = entry.getValue();
				stateEntries = states.entrySet();
				stateIterator = stateEntries.iterator();
				while (stateIterator.hasNext()) {
					item = stateIterator.next();
					boolean isLocked = item.getValue().getLocked();
					if (isLocked) {
						selectedCount++;
					}
				}
			}
			return selectedCount;
		}
		return 0;
	}

	/**
	 * 更新全选状态
	 */
	private void updateCheckAllState() {
		if (selectedMap != null && selectedMap.size() > 0) {
			int selectedCount = getSelectedCount();
			int totalCount = questionList.size();
			// Compares with questionList.size(). For example, 3 selected of 5 leaves the box
			// unchecked and shows the colored count 3, while 5 of 5 checks it. If the count is
			// above the list size, no branch runs and the UI keeps its previous state.
			if (selectedCount > 0 && selectedCount < totalCount) {
				checkAllBox.setChecked(false);
				selectedCountText.setText(Html.fromHtml("已选中"
						+ colorText(selectedCount + "") + "道"));
			} else if (selectedCount == totalCount) {
				checkAllBox.setChecked(true);
				selectedCountText.setText(Html.fromHtml("已选中"
						+ colorText(selectedCount + "") + "道"));
			} else if (selectedCount == 0) {
				checkAllBox.setChecked(false);
				selectedCountText.setText("");
			}
		} else {
			checkAllBox.setChecked(false);
			selectedCountText.setText("");
		}
	}

	@Override
	public void onLoadMore() {
		// Both values grow by 20. From the start values 1 and 20, the first load-more asks for
		// index 21 with size 40, and the set flag makes that response append to the list.
		pageIndex = pageIndex + 20;
		pageSize = pageSize + 20;
		isLoadingMore = true;
		loadQuestions();
	}

	private void exitWithResult() {
		if (!hasChanged) {
			finish();
		}
		// The result intent names the list activity that matches the type and goes back to the
		// caller with result code 365.
		Intent intent = "0".equals(type) ? new Intent(this,
				ErrorExamActivity.class) : new Intent(this,
				StoreExamActivity.class);
		setResult(365, intent);
		finish();

	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the title bar's back arrow.
		exitWithResult();
	}

	/**
	 * 同步删除错题表
	 */
	private void deleteErrorQuestions(final ArrayList<String> questionIdList) {
		// Copied because deleteQuestions clears the shared list as soon as this thread has been
		// started.
		final ArrayList<String> ids = new ArrayList();
		ids.addAll(questionIdList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The deletes run on a background thread, so the database is not used on the main
				// thread, and inside one transaction, so all of them commit together.
				DbHelper.getInstance().beginTransaction();
				for (String questionId : ids) {
					// Rows are matched on both the question ID and the current user's ID.
					QuestionDao.deleteQuestion(questionId,
							UserSession.getUid());
				}
				DbHelper.getInstance().setTransactionSuccessful();
				DbHelper.getInstance().endTransaction();
			}
		}).start();
	}

	/**
	 * 同步删除收藏表
	 */
	private void deleteFavoriteQuestions(final ArrayList<String> questionIdList) {
		// Same copy, thread and transaction pattern as deleteErrorQuestions, but it removes the
		// IDs from the favorites table.
		final ArrayList<String> ids = new ArrayList();
		ids.addAll(questionIdList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DbHelper.getInstance().beginTransaction();
				for (String questionId : ids) {
					ExamDao.deleteFavorite(questionId, UserSession.getUid());
				}
				DbHelper.getInstance().setTransactionSuccessful();
				DbHelper.getInstance().endTransaction();
			}
		}).start();
	}
}
