/*
 * Shows four swipeable guide pages in a ViewPager, with a button on the last page only. Pressing
 * that button opens the activity class passed in the goto_activity extra if nobody is logged in.
 * Otherwise it requests the subject list, stores each returned course as bought for the current
 * user and opens TabMainActivity. bindListeners uses the view created in initData, and loadData
 * uses views from initViews and initData, so those two must run first.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.GuidePagerAdapter;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.ui.widget.GuideView;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.request.DataObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动向导页
 */
public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	private List<View> guideViews;
	private GuideView lastGuideView;
	/**
	 * The Class read from the goto_activity extra; it is opened when the user is not logged in.
	 */
	private Class<?> targetActivity;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.guide_layout);
	}

	@Override
	protected void initData() {
		targetActivity =
				(Class<?>) getIntent().getSerializableExtra("goto_activity");

		GuideView g1 = new GuideView(this);
		g1.setMiddleView(R.drawable.guide01_middle);
		// The indicator index, 0 to 3, marks which of the four dots appears selected on this page.
		g1.setIndicator(0, R.drawable.point_selected);

		GuideView g2 = new GuideView(this);
		g2.setMiddleView(R.drawable.guide02_middle);
		g2.setIndicator(1, R.drawable.point_selected);

		GuideView g3 = new GuideView(this);
		g3.setMiddleView(R.drawable.guide03_middle);
		g3.setIndicator(2, R.drawable.point_selected);

		lastGuideView = new GuideView(this);
		lastGuideView.setMiddleView(R.drawable.guide04_middle);
		lastGuideView.setIndicator(3, R.drawable.point_selected);
		// Of the four pages, only this one gets a button, and gotoNextPage is attached to it in
		// bindListeners.
		lastGuideView.setButton(R.drawable.guide_button_bg_selector);

		guideViews = new ArrayList<View>();
		guideViews.add(g1);
		guideViews.add(g2);
		guideViews.add(g3);
		guideViews.add(lastGuideView);
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
	}

	@Override
	protected void bindListeners() {
		lastGuideView.setOnButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoNextPage();
			}
		});
	}

	@Override
	protected void loadData() {
		viewPager.setAdapter(new GuidePagerAdapter(guideViews));
	}

	@Override
	protected void releaseResources() {

	}

	private void gotoNextPage() {
		// A logged-in user first has their bought courses fetched, and every outcome of that
		// request leads to TabMainActivity.
		if (UserSession.isLoggedIn()) {
			loadSubjects();
		} else {
			// finish removes the guide from the back stack, so the back key does not return to it.
			startActivity(new Intent(GuideActivity.this, targetActivity));
			finish();
		}
	}


	public void loadSubjects() {
		final ListRequest<Video> request =
				new ListRequest<Video>(RequestType.Subject);
		request.setObserver(new DataObserver() {

			@Override
			public void onError(Throwable arg0) {
				UserSession.setBought(false);
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this,TabMainActivity.class);
                startActivity(intent);
                finish();
			}


			@Override
			public void onSuccess() {
				List<Video> videoList = request.getResult();
				if (videoList != null && videoList.size() > 0) {
					// All rows are written in one transaction. If any update throws,
					// setTransactionSuccessful is skipped, and the finally block still ends the
					// transaction.
					DbHelper.getInstance().beginTransaction();
					try {
						for (Video video : videoList) {
							// Each returned video's title is stored as a bought course for the
							// current uid.
							CourseDao.setCourseBought(video.getTitle(), UserSession.getUid(), true);
						}
						DbHelper.getInstance().setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						DbHelper.getInstance().endTransaction();
					}
					UserSession.setBought(true);
                    Intent intent = new Intent();
                    intent.setClass(GuideActivity.this,TabMainActivity.class);
                    startActivity(intent);
                    finish();
				} else {
					// A null or empty result counts as nothing bought.
					UserSession.setBought(false);
                    Intent intent = new Intent();
                    intent.setClass(GuideActivity.this,TabMainActivity.class);
                    startActivity(intent);
                    finish();
				}
			}
		});
		request.execute();
	}

}
