/*
 * Lists the user's favourited questions by category pages, using type "1". An optional "subjectId"
 * intent extra fixes the subject, and the pages receive both the type and that fixed-subject flag.
 * Returning child activities can trigger a full data reload or only an indicator refresh.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.exam.ui.base.BaseErrorOrStoreActivity;
import com.obdera.chinaacc.phone.exam.view.ErrorOrStorePager;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.frame.util.StringUtil;

/**
 * 我的收藏题
 */
public class StoreExamActivity extends BaseErrorOrStoreActivity {

	String subjectId;

	@Override
	protected BaseIndicatorPage createIndicatorView(Context context,
			CategoryItem info) {
		return new ErrorOrStorePager(context, info, getType(),hasFixedSubject());
	}

	@Override
	protected String getTitleText() {
		return "我的收藏题";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0x171 reloads all data through refreshData, while 0x16d only refreshes the
		// current indicator view.
		if (resultCode == 0x171) {
			refreshData();
		}else if(resultCode == 0x16d){
			indicatorView.refresh();
		}
	}

	@Override
	protected String getType() {
		return "1";
	}

	@Override
	public boolean hasFixedSubject() {
		// False when the extra is missing or empty, and then the pages are not limited to one
		// subject.
		return StringUtil.isNotEmpty(subjectId);
	}
	
	@Override
	public String getFixedSubject() {
		return subjectId;
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Read after super.initData, so anything that runs inside the parent's initData still sees
		// subjectId as null.
		subjectId = getIntent().getStringExtra("subjectId");
	}
}
