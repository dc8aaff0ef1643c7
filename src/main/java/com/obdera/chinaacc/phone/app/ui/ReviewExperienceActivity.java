/*
 * Shows one indicator tab per subject that the current user has in the local course store, and
 * each tab's page is a ReviewWebPage. When no subjects are stored locally, it shows loading and
 * fetches them instead of building tabs. A result code of 2 that carries a "position" extra
 * switches to that page.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.web.ReviewWebPage;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.faq.base.BaseIndicatorAcitivty;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;

import java.util.List;

/**
 * 复习经验
 */
public class ReviewExperienceActivity extends BaseIndicatorAcitivty {

	private List<Subject> experiences;

	@Override
	protected String getTitleText() {
		return "复习经验";
	}

	@Override
	protected BaseIndicatorPage createIndicatorView(Context context,
			CategoryItem item) {
		return new ReviewWebPage(context, item);
	}
	@Override
	protected void loadCourses() {
		// Clearing first keeps repeated loads from adding duplicate tabs.
		indicatorItems.clear();
		experiences = CourseDao.listUserSubjects(UserSession.getUid());
		if (experiences != null && !experiences.isEmpty()) {
			for (Subject e : experiences) {
				CategoryItem item = new CategoryItem();
				item.setCode(e.getSubjectCode());
				item.setName(e.getSubjectName());
				indicatorItems.add(item);
			}
		} else {
			// On this branch indicatorItems stays empty, so the log below reports 0 and the tabs
			// come from fetchCourses.
			showLoading();
			fetchCourses();
		}
		Log.v(logTag, String.format("publicObjects size is %d.",
				(indicatorItems == null ? 0 : indicatorItems.size())));
	}

	/**
	 * result 为 2 时，切换到返回的位置
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (2 == resultCode && null != data) {
			// A missing "position" extra gives 0, the first page.
			int selectedPosition = data.getIntExtra("position", 0);
			if (indicatorView != null) {
				indicatorView.selectPage(selectedPosition);
			}
		}
		// The base class receives every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
