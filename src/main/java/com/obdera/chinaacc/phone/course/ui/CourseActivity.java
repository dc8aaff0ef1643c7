/*
 * Hosts the My Courses screen: it places a fresh CourseFragment in the container, toggles a login
 * button by session state, and fetches the user's play-history records from the course API.
 * saveCourseInfo copies a Video's fields into UserSession, derives the bought and special-subject
 * flags, and refreshes history for that subject. fetchNextBeginTimes signs the request, and the
 * response listener stores records through HistoryDao when the reply arrives.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.fragment.CourseFragment;
import com.obdera.chinaacc.phone.course.model.CourseInfo;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseActivity extends BaseTitleActivity {
	// 观察者变更通知 URI
	public static final Uri CHANGE_URI = Uri.parse("content://observer/change");
	TextView loginView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removing the saved fragment state stops the support fragment manager from restoring old
		// fragments, so the new CourseFragment placed below is the only one in the container.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		getLeftView().setVisibility(View.GONE);
		loginView = getRightView();
		setTitle("我的课程");
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.container, new CourseFragment());
		// commitAllowingStateLoss lets the transaction go through even if the activity's state was
		// already saved.
		fragmentTransaction.commitAllowingStateLoss();
		loginView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(hostContext, LoginActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from LoginActivity hides the button, and history is
		// fetched again with an empty subject id.
		if (UserSession.isLoggedIn()) {
			loginView.setVisibility(View.GONE);
			loginView.setText("");
		} else {
			loginView.setVisibility(View.VISIBLE);
			loginView.setText("登录");
		}

		// 获取听课记录
		fetchNextBeginTimes("");
	}

	/** The title bar's text. */
	public void setHeaderText(String text) {
		setTitle(text);
	}

	/**
	 * As coded, the Video's title becomes the subject id, keyword the bid and subtitle the subject
	 * name; the title is also the subject id for the history fetch and the purchase lookup.
	 */
	public void saveCourseInfo(Video course, String pageTag) {
		// 获取听课记录
		fetchNextBeginTimes(course.getTitle());
		UserSession.setSubjectId(course.getTitle());
		UserSession.setBid(course.getKeyword());
		UserSession.setSubjectName(course.getSubtitle());
		if (UserSession.isLoggedIn()) {
			// The "tabclassroomClassList" tag marks the course as bought outright; any other tag
			// asks CourseDao whether this user owns the title.
			if ("tabclassroomClassList".equals(pageTag)) {
				UserSession.setBought(true);
			} else {
				UserSession.setBought(CourseDao.hasCourse(course.getTitle(), UserSession.getUid()));
			}
			// 用于判断是否是special
			String special = course.getRemark();
			if (TextUtils.isEmpty(special)) {
				UserSession.setSpecialSubject(false);
			} else {
				// The remark is trimmed and parsed, and only 294 sets the flag: " 294 " gives
				// true, while "abc" fails parsing, stays -1 and gives false.
				int specialInt = -1;
				try {
					specialInt = Integer.parseInt(special.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (specialInt == 294) {
					UserSession.setSpecialSubject(true);
				} else {
					UserSession.setSpecialSubject(false);
				}
			}

		} else {
			UserSession.setSpecialSubject(false);
			UserSession.setBought(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back key-down skips super.onKeyDown and is returned as unhandled; every other key keeps
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void fetchNextBeginTimes(String edusubjectID) {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getVersionName(hostContext);
		String ltime = AppPreferences.getInstance().getLoginTime();
		String key = AppPreferences.getInstance().getSecretKey();
		// The pkey is an MD5 over uid, subject id, the literal "1" matching platformSource, app
		// version, the formatted time, the stored secret key and a configured key, in that order;
		// the same time and version values are sent as parameters.
		String pkey = Md5Util.md5Utf8(UserSession.getUid() + edusubjectID
				+ "1" + version + time + key
				+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));
		params.put("pkey", pkey);
		params.put("ltime", ltime);
		params.put("time", time);
		params.put("userID", UserSession.getUid());
		params.put("eduSubjectID", edusubjectID);
		params.put("platformSource", "1");
		params.put("version", version);
		final String url = StringUtil.buildUrl(ConfigManager.getInstance()
				.getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"), params);
		LogUtil.verbose(logTag, "get next begine time batch\n\turl:" + url);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.verbose(logTag,
								"get next begine time batch\n");
						try {
							JSONObject json = new JSONObject(response);
							String code = json.getString("code");
							// Only code "1" is processed; each history entry becomes a CourseInfo
							// through optString, so missing fields become empty strings.
							if ("1".equals(code)) {
								JSONArray jsonArray = json
										.getJSONArray("history");
								int length = jsonArray.length();
								for (int i = 0; i < length; i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									CourseInfo record = new CourseInfo();
									record.setUid(jsonObject.optString("uid"));
									record.setCwareId(jsonObject
											.optString("cwareid"));
									record.setVideoId(jsonObject
											.optString("videoid"));
									record.setNextBeginTime(jsonObject
											.optString("nextBeginTime"));
									record.setUpdateTime(jsonObject
											.optString("updateTime"));
									record.setCwId(jsonObject.optString("cwid"));
									record.setSubjectId(jsonObject
											.optString("eduSubjectID"));
									Date updateTime = DateUtil
											.parseDateTime(jsonObject
													.optString("updateTime"));
									// A record is saved only when updateTime parses and lies
									// before the current time; unparsable or future times are
									// dropped.
									if (updateTime != null && updateTime.before(new Date())) {
										HistoryDao.saveItem(record);
									}
								}
							}

						} catch (JSONException e) {
							// A parse error ends the loop, but records saved before it stay
							// stored.
							e.printStackTrace();

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						LogUtil.info(logTag,
								"获取听课记录失败" + e.toString());
					}
				});
		// Queued under logTag on the application's request queue; the listeners run when the reply
		// arrives, after this method has returned.
		BaseApplication.getInstance().addRequest(request, logTag);
	}
}
