/*
 * Shows the exam schedule web page for one major, whose id and name come from the launching
 * intent. loadCountDown asks the server for the page link and posts the outcome to
 * countDownHandler, which either loads the link or shows a notice. Tapping the title opens
 * SubjectSelectActivity, and a result with code 2 switches the major and reloads. After such a
 * pick, leaving by the back key or the left button reports selectedPosition to the caller with
 * result code 2.
 */
package com.obdera.chinaacc.phone.home.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.home.index.HomeUrlBuilder;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.web.widget.X5ProgressWebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamTimeActivity extends BaseActivity {
	private TextView titleView, rightButton, leftButton;
	private X5ProgressWebView webView;
	private LoadErrLayout loadErrLayout;
	private String majorIdValue = "", majorName;
	/**
	 * selectedPosition is the current major's index in the user's checked majors. subjectPicked is
	 * set when the title is tapped and tells the exit paths to report that index.
	 */
	private int selectedPosition;
	private boolean subjectPicked;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_exam_time_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.title_tview);
		rightButton = (TextView) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);
		leftButton = (TextView) findViewById(R.id.leftButton);
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		webView = (X5ProgressWebView) findViewById(R.id.detail);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.load_err);
		// Overrides the "" default; the title and the first request use these values.
		majorIdValue = getIntent().getStringExtra("majorID");
		majorName = getIntent().getStringExtra("majorName");
		titleView.setText(majorName);
	}

	@Override
	protected void bindListeners() {
		titleView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		loadErrLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCountDown();
			}
		});
	}

	@Override
	protected void loadData() {
		loadCountDown();
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_tview:
			subjectPicked = true;
			intent = new Intent(activity, SubjectSelectActivity.class);
			intent.putExtra("flag", "0");
			intent.putExtra("category", "0");
			startActivityForResult(intent, 0);
			break;
		// This is the same exit path as the back key in onKeyDown, so keep the two in step.
		case R.id.leftButton: {
			if (subjectPicked) {
				subjectPicked = false;
				Intent i = new Intent();
				i.putExtra("position", selectedPosition);
				setResult(2, i);
			}
			finish();
		}
			break;
		}
	}

	private void loadCountDown() {
		String requestUrl = HomeUrlBuilder.getCountDownUrl(activity, majorIdValue);
		StringRequest request = new StringRequest(requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String code = json.getString("code");
					if ("1".equals(code)) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = json.optString("countDownLink");
						countDownHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "";
						countDownHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					System.out.print("e--->" + e.toString());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogUtil.info(logTag, "获取倒计时失败" + volleyError.toString());
				// Message 0 is the network failure case and, unlike an empty link, offers a retry.
				countDownHandler.sendEmptyMessage(0);
			}
		});
		BaseApplication.getInstance().addRequest(request, null);
	}

	private Handler countDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String countDownLink = (String) msg.obj;
				// Returns early so the web view is never given an empty URL.
				if (countDownLink == null || "".equals(countDownLink)) {
					webView.setVisibility(View.GONE);
					loadErrLayout.setErrVisible(true);
					loadErrLayout.setRetryVisible(false);
					loadErrLayout.setErrText("考试相关时间计划还未发布哦，请耐心等待。");
					return;
				}
				webView.setVisibility(View.VISIBLE);
				loadErrLayout.setErrVisible(false);
				webView.webView.loadUrl(countDownLink);
				break;
			case 0:
				webView.setVisibility(View.GONE);
				loadErrLayout.setErrVisible(true);
				loadErrLayout.setRetryVisible(true);
				loadErrLayout.setErrText("很抱歉,数据加载失败,请稍后重试");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			// Result code 1 keeps the current major but records its index among the checked
			// majors; for example, a match at the third entry gives selectedPosition 2. The loop
			// returns at the first match.
			if (!"".equals(majorIdValue)) {
				ArrayList<Subject> subjects = CourseDao.listCheckedMajors(UserSession.getUid()); // 获取
				for (int i = 0; i < subjects.size(); i++) {
					if (majorIdValue.equals(subjects.get(i).getSubjectCode())) {
						selectedPosition = i;
						return;
					}
				}
			}
			break;
		case 2:// 跟换科目
			if (data != null) {
				// Without a connection the new pick is ignored and a toast is shown, so the title
				// and the page keep the old major.
				if (NetworkUtil.isConnected(activity)) {
					// position defaults to 0 and is used as an index into the user's checked
					// majors from CourseDao.
					selectedPosition = data.getIntExtra("position", 0); // 取得position
					ArrayList<Subject> subjects = CourseDao.listCheckedMajors(UserSession.getUid()); // 获取
					majorIdValue = subjects.get(selectedPosition).getSubjectCode();
					majorName = subjects.get(selectedPosition).getSubjectName();
					titleView.setText(majorName);
					loadCountDown();
				} else {
					Toast.makeText(activity, R.string.global_no_internet, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed here so the result is set before finish; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (subjectPicked) {
				subjectPicked = false;
				Intent i = new Intent();
				i.putExtra("position", selectedPosition);
				setResult(2, i);
			}
			finish();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
