/*
 * Shows the first-launch screen with a new-user button and a returning-user button. initViews
 * places the center block with screen-scaled margins, and its top offset depends on a drawable's
 * size. Each click logs statistics events, then opens CareExamActivity or LoginActivity with the
 * extra from=Initialize. The returning-user path also turns the guide preference off.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

public class InitializeActivity extends BaseActivity {
	private RelativeLayout newUserButton, oldUserButton;
	private LinearLayout centerLayout;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_initialize_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		newUserButton = (RelativeLayout) findViewById(R.id.initialize_newuser);
		oldUserButton = (RelativeLayout) findViewById(R.id.initialize_olduser);
		centerLayout = (LinearLayout) findViewById(R.id.center_layout);
		// The center block gets side margins of scaleWidth(12) and a bottom margin of
		// scaleWidth(10). Its top margin is computed below.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = ViewUtil.scaleWidth(12);
		params.rightMargin = ViewUtil.scaleWidth(12);
        params.bottomMargin=ViewUtil.scaleWidth(10);

        BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.image_mifeng);
        Bitmap bmp = bmpDraw.getBitmap();
		// The top margin is the bitmap's pixel width plus a scaled 23. For example, a width of 300
		// with scaleHeight(23) returning 46 gives 346.
		params.topMargin = bmp.getWidth()+ViewUtil.scaleHeight(23);
		centerLayout.setLayoutParams(params);
	}

	@Override
	protected void bindListeners() {
		// The activity itself is the listener, and onClick dispatches on the view id.
		newUserButton.setOnClickListener(this);
		oldUserButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.initialize_newuser:  //新用户上课路径
				StatisticsAgent.onEvent(activity, "Begin_Newuser");
				gotoActivity(CareExamActivity.class);
				break;
			case R.id.initialize_olduser:  //老用户的
				StatisticsAgent.onEvent(activity, "Begin_Olduser");
                // Setting this to false before login stores in preferences that the guide should
                // not be shown.
                AppPreferences.getInstance().setShowGuide(false);
				gotoActivity(LoginActivity.class);
				break;
		}
	}

	private void gotoActivity(Class<?> activityClass) {
		// Every navigation from here also logs Begin_Return, so one click records two events. The
		// activity is not finished, so the back key returns to it.
		StatisticsAgent.onEvent(activity, "Begin_Return");
		Intent intent = new Intent(activity, activityClass);
		intent.putExtra("from", "Initialize");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
