/*
 * Error-question collection screen built on the shared error/store activity base. It passes type
 * "0" and a fixed-subject flag to each pager it creates. A subject id from the intent makes the
 * screen a fixed-subject view. Result codes from child screens choose between a full refresh and
 * an indicator-only refresh.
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
 * 错 题 集
 */
public class ErrorExamActivity extends BaseErrorOrStoreActivity {
    /**
     * Stays null until initData reads the intent; while it is null or empty, hasFixedSubject
     * reports false.
     */
    String subjectId;

    @Override
    protected BaseIndicatorPage createIndicatorView(Context ctx, CategoryItem item) {
        return new ErrorOrStorePager(ctx, item, getType(), hasFixedSubject());
    }

    @Override
    protected String getTitleText() {
        return "错题集";
    }


    @Override
    protected String getType() {
        return "0";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 369 runs the base class's full data refresh, while 365 refreshes only the indicator
        // view.
        if (resultCode == 369) {
            refreshData();
        } else if(resultCode == 365) {
            // 用于刷新数据
            indicatorView.refresh();
        }
    }

    @Override
    public boolean hasFixedSubject() {
        return StringUtil.isNotEmpty(subjectId);
    }

    @Override
    public String getFixedSubject() {
        return  subjectId;
    }

    @Override
    protected void initData() {
        super.initData();
        // The key here is "subjectId", a different spelling from the "subjectID" that
        // CenterActivity reads.
        subjectId=getIntent().getStringExtra("subjectId");
    }
}
