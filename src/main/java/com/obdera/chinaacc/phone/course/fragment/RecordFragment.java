/*
 * Shows the user's listening history for the current subject. Rows come first from the local
 * database; the server is then synced and the database is re-read to refresh the list. When the
 * user has bought the course and has local records, unsynced records from HistoryDao are uploaded
 * first, and the online history is fetched once the upload request gets a reply. Otherwise the
 * online history is fetched directly. Tapping a row builds a playlist from cached video data and
 * opens the player. Every resume after the first re-reads the database.
 */
package com.obdera.chinaacc.phone.course.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.fragments.BaseFragment;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.course.adapter.HistoryAdapter;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.dao.VideoCacheDao;
import com.obdera.chinaacc.phone.course.model.CourseInfo;
import com.obdera.chinaacc.phone.course.model.LessonGroup;
import com.obdera.chinaacc.phone.course.player.PlayController;
import com.obdera.chinaacc.phone.course.request.CourseUrls;
import com.obdera.chinaacc.phone.course.request.HistoryRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听课记录
 */
public class RecordFragment extends BaseFragment {

	/**
	 * Serves both as the log tag and as the tag under which Volley requests are queued.
	 */
	private String tag = "RecordFragment";

	XListView listView;
	HistoryAdapter adapter;

	/**
	 * Replaced wholesale by showRecords, possibly with null, which is why the click handler checks
	 * for null.
	 */
	List<CourseInfo> records = new ArrayList<CourseInfo>();
	/**
	 * Lets onResume skip the refresh on the first resume, since onCreateView has just loaded the
	 * records.
	 */
	boolean firstResume = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 只显示视图
		LinearLayout rootView = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		// Built in code and appended to the LinearLayout returned by BaseFragment's onCreateView.
		listView = new XListView(getActivity());
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		rootView.addView(listView);

		initListeners();
		loadRecords();

		return rootView;
	}

	/**
	 * 加载听课记录
	 */
	private void loadRecords() {
		// Local records go on screen before any network work, so the list is visible offline.
		List<CourseInfo> list = HistoryDao.listItemsBySubject(UserSession.getSubjectId(), UserSession.getUid());
		// 先显示本地数据
		showRecords(list);
		// The upload branch needs a purchase and at least one local record. Its success callback
		// calls loadOnlineHistory, so both branches end by fetching the online history when a
		// network is available.
		showEmptyState(list);

		// 再同步服务器
		if (UserSession.isBought() && list != null && !list.isEmpty()) {
			// 上传听课数据,再加载听课历史
			uploadStudyRecords();
		} else {
			// 直接加载听课历史
			loadOnlineHistory();
		}
	}

	/**
	 * 上传听课数据
	 */
	private void uploadStudyRecords() {
		// 上传听课数据
		List<CourseInfo> records = HistoryDao.listRecentUnsynced7Days(
				UserSession.getUid(), UserSession.getSubjectId());
		// The records uploaded here are a separate local list from the field. Without a network,
		// or with nothing to upload, only the list's loading indicator is stopped and no history
		// is fetched.
		if (NetworkUtil.isNetworkAvailable(getActivity())
				&& !records.isEmpty()) {
			if (null != records && records.size() > 0) {
				// The endpoint is the "courseapi" prefix joined with the save-interface path, both
				// read from ConfigManager properties.
				Properties props = ConfigManager.getInstance().getProperties();
				String urlPrefix = props.getProperty("courseapi");
				String urlPath = props
						.getProperty("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE");
				String urlStr = urlPrefix + urlPath;
				PostStringRequest request;
				request = new PostStringRequest(urlStr,
						new Response.Listener<String>() {
							public void onResponse(String result) {
								LogUtil.info("TAG", "学习纪录提交成功\n");
								if (StringUtil.isNotEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										String statusCode = jsonObject
												.getString("code");
										// Records are marked synced only when the reply carries
										// code "1". A parse error or any other code leaves them
										// unsynced for a later upload, and the history is fetched
										// either way.
										if ("1".equals(statusCode)) {
											HistoryDao.markSynced(records);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								loadOnlineHistory();
							}
						}, new Response.ErrorListener() {
					// On an upload failure the online history is not requested, so the list keeps
					// the local rows.
					public void onErrorResponse(VolleyError error) {
						listView.stopLoading();
						LogUtil.error(tag, "学习纪录提交失败" + error.toString());
					}
				}
				);
				try {
					// The fields are written into the map returned by getParams after the request
					// is built and before it is queued.
					Map<String, String> params = request.getParams();
					String time = DateUtil.formatDateTime(new Date());
					String ltime = AppPreferences.getInstance()
							.getLtime();
					String signTime = AppPreferences.getInstance()
							.getToken();
					String hisJson = HistoryDao.toJson(records);
					String version = DeviceInfo.getVersionName(getActivity());

					// The pkey is the UTF-8 MD5 of the history JSON, the platform "1", the
					// version, the time, the token and PERSONAL_KEY3, joined in that order. The
					// same time, version and history values are also sent as plain params, so
					// changing any of them or their order changes the pkey.
					String pkey = hisJson + "1" + version + time + signTime
							+ props.getProperty("PERSONAL_KEY3");
					pkey = Md5Util.md5Utf8(pkey);

					params.put("pkey", pkey);
					params.put("ltime", ltime);
					params.put("time", time);
					params.put("history", hisJson);
					params.put("platformSource", "1");
					params.put("version", version);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				// 使用统一标识
				BaseApplication.getInstance().addRequest(request, tag);
			} else {
				LogUtil.info(tag, "没有听课数据");
			}
		} else {
			// 没有网络
			listView.stopLoading();
		}
	}

	/**
	 * 加载听课记录
	 */
	private void loadOnlineHistory() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			String url = CourseUrls.buildSignedUrl("History_Online", getActivity(),
					UserSession.getSubjectId(), "");
			HistoryRequest request = new HistoryRequest(url,
					new Response.Listener<Object>() {
						// The reply object is not displayed. On any non-null reply the list is
						// re-read from HistoryDao instead.
						public void onResponse(Object object) {
							if (null != object) {
								// 刷新记录
								refreshRecords();
							} else {
								listView.stopLoading();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listView.stopLoading();
				}
			}
			);

			// 使用统一标识
			BaseApplication.getInstance().addRequest(request, tag);
		} else {
			// 没有网络
			listView.stopLoading();
		}
	}

	/**
	 * 播放视屏
	 */
	private void playVideo(LessonGroup lessonGroup, CourseInfo record) {
		if (lessonGroup != null) {
			Intent intent = new Intent(getActivity(), PlayController.class);
			Bundle bundle = new Bundle();
			// The player gets the whole video list plus the index of the chosen video within it,
			// together with the course identifiers from the record.
			bundle.putInt("index", lessonGroup.count);
			bundle.putString("cwID", record.getCwId());
			bundle.putString("cwareID", record.getCwareId());
			bundle.putString("cName", record.getCwareName());
			bundle.putString("cwareUrl", record.getCwareUrl());
			bundle.putString("subjectID", record.getSubjectId());
			bundle.putSerializable("videos",
					(java.io.Serializable) lessonGroup.lessons);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 刷新听课记录
	 */
	private void refreshRecords() {
		listView.stopLoading();
		ArrayList<CourseInfo> list = HistoryDao.listItemsBySubject(UserSession.getSubjectId(), UserSession.getUid());
		showRecords(list);
		showEmptyState(list);
	}

	/**
	 * 显示听课记录
	 */
	private void showRecords(List<CourseInfo> list) {
		// The field is set even when the list is null or empty. The adapter is only created or
		// updated for a non-empty list, so the old rows stay displayed while the click handler
		// sees the new list.
		records = list;
		if (list != null && list.size() != 0) {
			if (adapter == null) {
				adapter = new HistoryAdapter(getActivity(), records);
				listView.setAdapter(adapter);
			} else {
				adapter.setCourses(records);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 显示空记录状态层
	 */
	private void showEmptyState(List<CourseInfo> list) {
		// The retry button is always hidden here. The empty-state text is visible only when the
		// list is null or empty.
		LoadErrLayout errLayout = getErrLayout();
		errLayout.setRetryVisible(false);
		errLayout.setErrVisible(list == null || list.isEmpty());
		errLayout.setErrText("目前还没有听课记录");
	}

	/**
	 * Listeners
	 */
	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (records == null || records.isEmpty()) {
					return;
				}

				// Row positions are offset by one from records. Position 0 does nothing, and
				// position 1 opens records.get(0).
				int index = position - 1;
				if (index < 0) {
					return;
				}

				CourseInfo record = records.get(index);
				if (record == null) {
					return;
				}

				// The network and Wi-Fi-only checks run only when the type is -1. Any other type
				// plays without them.
				int downloadType = DownloadDao.getDownloadType(record.getCwareId(),
						record.getVideoId());
				// 未下载时需要联网播放
				if (downloadType == -1) {
					if (!NetworkUtil.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// When the play-check preference is on, playback that needs the network is
					// refused unless Wi-Fi is connected.
					if (AppPreferences.getInstance().isPlayCheck()
							&& !NetworkUtil.isWifiConnected(getActivity())) {
						Toast.makeText(getActivity(), "请修改只在wifi下播放设置",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				LessonGroup playInfo = new LessonGroup();
				// The playlist comes from VideoCacheDao for this course ware, device, user and
				// subject. findVideoIndex gives the start position, which is stored in count and
				// passed to the player as "index".
				ArrayList videos = VideoCacheDao
						.getDownloadedVideos(record.getCwareId(),
								DeviceIdUtil.getDeviceId(getActivity()),
								UserSession.getUid(), record.getSubjectId());
				int videoIndex = VideoCacheDao.findVideoIndex(videos,
						record.getVideoId());
				playInfo.lessons = videos;
				playInfo.count = videoIndex;
				playVideo(playInfo, record);
			}
		});

		listView.setLoadListener(new XListView.LoadListener() {
			@Override
			public void onLoadMore() {

			}

			@Override
			public void onRefresh() {
				// A refresh repeats the full loadRecords path, including the upload.
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					loadRecords();
				} else {
					listView.stopLoading();
				}
			}
		}, 67567);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 听课后回到播放历史,秒刷新
		if (firstResume) {
			// The first resume follows onCreateView, which has already loaded the records.
			firstResume = false;
		} else {
			refreshRecords();
		}
	}
}
