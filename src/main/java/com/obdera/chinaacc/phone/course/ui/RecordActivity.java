/*
 * Titled screen for the current subject's study record; onCreate sets the title and adds a single
 * RecordFragment.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.course.fragment.RecordFragment;

/**
 * 学习记录主界面
 *
 */
public class RecordActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("本科目学习记录");
        RecordFragment fragment = new RecordFragment();
        addFragment(fragment);
    }

}
