package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.app.ui.fragment.QuestionSelectFragment;

/**
 * Title screen that holds only the QuestionSelectFragment.
 */
public class CenterNewActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("题目选择");
        // replaceFragment needs the container from the base onCreate, so it has to run after
        // super.onCreate.
        replaceFragment(new QuestionSelectFragment());
    }
}
