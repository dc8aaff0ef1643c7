package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.app.ui.fragments.ExamCenterFragment;

/**
 * Title screen that holds only the exam centre list (ExamCenterFragment).
 */
public class CenterNewActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("题目选择");
        // replaceFragment needs the container from the base onCreate, so it has to run after
        // super.onCreate.
        replaceFragment(new ExamCenterFragment());
    }
}
