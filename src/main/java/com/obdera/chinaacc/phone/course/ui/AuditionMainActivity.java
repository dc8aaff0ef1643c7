/*
 * Shows a course list for one major, letting the user switch majors and open the purchase and chat
 * screens. onCreate builds the views and listeners, then loads majors from the network when it is
 * available, otherwise from the local database. The first major found is shown in the title bar
 * and passed to selectMajor. selectMajor stores it in UserSession and replaces the container with
 * a CourseFragment in major mode. Tapping the title opens MajorActivity for a result, and a
 * returned major swaps the fragment the same way.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.app.util.SelectorDrawableFactory;
import com.obdera.chinaacc.phone.course.dao.MajorDao;
import com.obdera.chinaacc.phone.course.fragment.CourseFragment;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.course.request.CourseListRequest;
import com.obdera.chinaacc.phone.shopping.ui.ChooseAreaMajorActivity;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.chinaacc.phone.single.ui.ChatWebActivity;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 课程试听
 */
public class AuditionMainActivity extends BaseActivity implements
		OnClickListener {
	private ImageView arrowView, onlineServiceView, shoppingMartView;
	public TextView barTitle;
	private TextView barLeft;
	private View navigationBar;

	/**
	 * Set only in selectMajor; both stay null until a major is chosen, and the cart button does
	 * nothing until then.
	 */
	private String majorId;
	private String majorName;

	/** 所有考试科目 */
	List<Subject> majors = new ArrayList<Subject>();
	private LoadErrLayout loadErrLayout;
	private LinearLayout titleLayout;
	private LoadingLayout loadingLayout;
	/**
	 * Set in onDestroy; selectMajor checks it, so callbacks that arrive later do not run a
	 * fragment transaction.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removing the saved fragments entry before super.onCreate means no earlier fragment is
		// restored alongside the one selectMajor adds.
		if (savedInstanceState != null)
			savedInstanceState.remove("android:support:fragments");
		super.onCreate(savedInstanceState);
		((BaseApplication) getApplication()).getCacheManager().register(this);
		setContentView(R.layout.audition_layout);

		setupViews();
		initListeners();
		// Must follow setupViews and initListeners, because every loading path touches the arrow,
		// title, loading and error views.
		loadMajors();
	}

	protected void setupViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.load_err_layout);
		titleLayout = (LinearLayout) findViewById(R.id.ll_bar_title);
		onlineServiceView = (ImageView) findViewById(R.id.iv_online_service);
		onlineServiceView.setImageDrawable(SelectorDrawableFactory
				.createButtonSelector(this, R.drawable.title_btn_kefu_normal,
						R.drawable.title_btn_kefu_pressed,
						R.drawable.title_btn_kefu_pressed));
		shoppingMartView = (ImageView) findViewById(R.id.iv_shopping_mart);
		shoppingMartView.setImageDrawable(SelectorDrawableFactory
				.createButtonSelector(this, R.drawable.title_btn_gwch_normal,
						R.drawable.title_btn_gwch_pressed,
						R.drawable.title_btn_gwch_pressed));
		barTitle = (TextView) findViewById(R.id.bar_title);
		barLeft = (TextView) findViewById(R.id.bar_left);
		arrowView = (ImageView) findViewById(R.id.iv_arrow);
		arrowView.setImageDrawable(SelectorDrawableFactory
				.createButtonSelector(this, R.drawable.title_btn_openup_normal,
						R.drawable.title_btn_openup_pressed,
						R.drawable.title_btn_openup_pressed));
		ViewUtil.expandTouchArea(arrowView, 80, 80, 80, 80);
		navigationBar = findViewById(R.id.navigation_bar);
		navigationBar.setBackgroundDrawable(null);
	}

	/**
	 * 获取专业列表(没有网络时读取本地数据库中的专业，有则显示第一个，没有则提示检查网络，可点击重试)
	 */
	private void loadMajors() {
		// Offline, the database is read with isFailed true, so an empty table shows the
		// check-network message along with a toast.
		if (NetworkUtil.isNetworkAvailable(this)) {
			requestMajors();
		} else
			bindMajors(true);
	}

	/** 选中专业 */
	private void selectMajor(Subject subject) {
		if (destroyed) {
			return;
		}
		// The major is kept in the fields and in UserSession, and is passed to the fragment as the
		// serialized "major" argument.
		majorId = subject.getSubjectCode();
		majorName = subject.getSubjectName();
		UserSession.setMid(majorId);
		UserSession.setMajorName(majorName);
		CourseFragment courseFragment = new CourseFragment();
		courseFragment.setMajorMode(true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("major", subject);
		courseFragment.setArguments(bundle);
		// commitAllowingStateLoss lets this run from a network callback after the state has been
		// saved without throwing, although the transaction can then be lost.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, courseFragment).commitAllowingStateLoss();
	}

	/** 加载专业 */
	private void bindMajors(boolean isFailed) {
		// The loading view is shown and hidden around a synchronous DAO read. isFailed true means
		// offline and shows "请检查网络" with a toast; false means the request failed or returned null
		// and shows "数据加载失败".
		showLoading();
		majors = MajorDao.listMajors();
		hideLoading();
		if (majors == null || majors.isEmpty()) {
			if (isFailed) {
				arrowView.setVisibility(View.GONE);
				showToast("请检查网络");
				showError(true, "请检查网络");
			} else {
				showError(true, "数据加载失败");
				arrowView.setVisibility(View.GONE);
			}
		} else {
			if (arrowView != null) {
				arrowView.setVisibility(View.VISIBLE);
			}
			// On success the first stored major is selected, just as on the online path.
			barTitle.setText(majors.get(0).getSubjectName());
			selectMajor(majors.get(0));
		}
	}

	/** 加载专业 */
	private void requestMajors() {
		String url = CourseApiParams.buildSignedUrl("MajorList", this);
		Listener<List<Subject>> listener = new Listener<List<Subject>>() {
			@Override
			public void onResponse(List<Subject> subjects) {
				hideLoading();
				// Three outcomes: null falls back to the database, an empty list shows the failure
				// message without trying the database, and a non-empty list hides the error and
				// selects its first entry.
				if (subjects == null) {
					bindMajors(false);
				} else if (subjects.isEmpty()) {
					showError(true, "数据加载失败");
					arrowView.setVisibility(View.GONE);
				} else {
					showError(false, null);
					arrowView.setVisibility(View.VISIBLE);
					barTitle.setText(subjects.get(0).getSubjectName());
					selectMajor(subjects.get(0));
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error also falls back to the database, with isFailed false.
				bindMajors(false);
			}
		};
		BaseApplication.getInstance().addRequest(
				new CourseListRequest(this, url, listener, errorListener),
				logTag);
		// The loading view is shown after the request is queued. Each callback hides it, the
		// database path through bindMajors.
		showLoading();
	}

	private void showError(boolean isShow, String tip) {
		if (isShow) {
			loadErrLayout.setVisibility(View.VISIBLE);
			loadErrLayout.setErrText(tip);
		} else {
			loadErrLayout.setVisibility(View.GONE);
		}
	}

	/** 切换科目回调 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1227 carries a major. Nothing changes unless the visible fragment is a
		// CourseFragment, which is removed before selectMajor fills the container again.
		if (resultCode == 1227) {
			Subject subject = (Subject) data.getSerializableExtra("major");
			if (subject != null) {
				Fragment f = getVisibleFragment();
				if (f != null && f instanceof CourseFragment) {
					if (null != f) {
						getSupportFragmentManager().beginTransaction().remove(f).commit();
						barTitle.setText(subject.getSubjectName());
						selectMajor(subject);
					}
				}
			}
		}
	}

	protected void initListeners() {
		// 切换专业
		titleLayout.setOnClickListener(this);
		// 加载错误
		loadErrLayout.setRetryClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry always goes to the network, even when still offline; a failure then falls
				// back to the database.
				requestMajors();
			}
		});

		// 购物车
		shoppingMartView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// TongJi
				StatisticsAgent.onEvent(AuditionMainActivity.this,
						"tabclassroomSubjectBuy");
				// Major "65" goes to the area chooser with string extras. Every other id is parsed
				// to an int and sent under different extra keys, so it must be numeric or parseInt
				// throws.
				if (null != majorId && null != majorName) {
					if (majorId.equals("65")) {
						Intent intent = new Intent(AuditionMainActivity.this,
								ChooseAreaMajorActivity.class);
						intent.putExtra("MajorId", majorId);
						intent.putExtra("MajorName", majorName);
						AuditionMainActivity.this.startActivity(intent);
					} else {
						int majorIdNumber = Integer.parseInt(majorId);
						Intent intent = new Intent(getApplicationContext(),
								ChooseSubjectAndCourseActivity.class);
						intent.putExtra("Major_Id", majorIdNumber);
						intent.putExtra("Major_Name", majorName);
						AuditionMainActivity.this.startActivity(intent);
					}

				}

			}
		});

		onlineServiceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(AuditionMainActivity.this,
						ChatWebActivity.class));
			}
		});

		// Taps finish the activity only while the view is shown, and its touch area is enlarged by
		// 100 on each side.
		if (null != barLeft) {
			barLeft.setCompoundDrawablePadding(10);
			barLeft.setText("  ");
			barLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.isShown()) {
						finish();
					}
				}
			});
			ViewUtil.expandTouchArea(barLeft, 100, 100, 100, 100);
		}
	}

	/**
	 * These hooks are left empty; all setup runs from onCreate instead.
	 */
	@Override
	protected void setupLayout() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Only the title row is handled here; the chosen major comes back through
		// onActivityResult.
		switch (view.getId()) {
		case R.id.ll_bar_title:
			intent = new Intent(this, MajorActivity.class);
			startActivityForResult(intent, 1200);
			break;
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the first non-null fragment that is visible, or null if none is.
	 */
	public Fragment getVisibleFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Iterator<Fragment> it = fragments.iterator(); it.hasNext();) {
			Fragment f = it.next();
			if (f != null && f.isVisible())
				return f;
		}
		return null;
	}

	public void showLoading() {
		if (loadingLayout != null) {
			loadingLayout.show();
		}
	}

	public void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.hide();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy, so any later call to selectMajor returns early.
		destroyed = true;
	}

}
