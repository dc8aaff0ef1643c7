/*
 * Hosts FeedbackFragment beneath a title bar titled "意见反馈"; tapping the bar's left view or
 * pressing the hardware back key finishes the activity.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.personal.home.FeedbackFragment;

/**
 * 意见反馈界面
 * 
 */
public class FeedbackWebActivity extends BaseTitleActivity  {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        getLeftView().setOnClickListener(backClickListener);
        addFragment(new FeedbackFragment());
    }
    
    private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns false, so the base class's key handling
        // is skipped for it; all other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
