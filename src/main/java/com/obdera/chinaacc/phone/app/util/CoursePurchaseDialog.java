/*
 * Gates course features behind login and purchase. checkCoursePermission shows either a login
 * prompt or a buy prompt, and each dialog's buttons route through the shared listener fields
 * below. A login tap opens LoginActivity; a buy tap reads the session's major id and opens one of
 * two shopping screens. Every dialog and launched activity uses the activity passed to the
 * constructor.
 */
package com.obdera.chinaacc.phone.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.chinaacc.phone.shopping.ui.MajorAreaListActivity;
import com.obdera.frame.widget.ProgressDialogFactory;

/** 课程的权限认证对话框工具类 */
public class CoursePurchaseDialog {

	/**
	 * Context for every dialog, string lookup and startActivity call in this class.
	 */
	private Activity activity;

	public CoursePurchaseDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A logged-in user goes straight to the buy dialog. When the user is not logged in,
	 * isAllowedVisitor only chooses which of two string resources the login prompt shows.
	 */
	public void checkCoursePermission(boolean isAllowedVisitor) {
		if (UserSession.isLoggedIn()) {
			showBuyCourseDialog();
		} else {
			String hintMessage;
			if (isAllowedVisitor) {
				hintMessage = activity.getString(R.string.course_not_buy_course_video_content);
			} else {
				hintMessage = activity.getString(R.string.course_not_buy_course_faq_download_exam);
			}
			showMessageDialog(hintMessage);
		}
	}

	public void showMessageDialog(String message) {
		AlertDialog.Builder builder = ProgressDialogFactory.createAlertBuilder(activity, "提示", message);
		builder.setPositiveButton("登录", loginClickListener);
		builder.setNegativeButton("取消", cancelClickListener);
		builder.create().show();
	}

	public void showBuyCourseDialog() {
		AlertDialog.Builder builder = ProgressDialogFactory.createAlertBuilder(activity, "提示", "您需要购买课程后才能使用");
		// The button roles are swapped compared with showMessageDialog: here the positive button
		// cancels and the negative button starts the purchase flow.
		builder.setPositiveButton("暂不", cancelClickListener);
		builder.setNegativeButton("立刻购买", buyClickListener);
		builder.create().show();
	}

	private void openCoursePage() {
		openMajorPage();
	}

	private void goToLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		Bundle bundle = new Bundle();
		// 设置跳转到登录页取消按钮
		bundle.putBoolean("canBack", true);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	private void openMajorPage() {
		// mid stays -1 if the session id does not parse, and majorName then stays empty because
		// the exception skips its assignment. The -1 value selects the logging branch below.
		int mid = -1;
		String majorName = "";
		try {
			mid = Integer.valueOf(UserSession.getMid());
			majorName = UserSession.getMajorName();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// For example, a session id of "65" opens MajorAreaListActivity, "12" opens
		// ChooseSubjectAndCourseActivity, and an unparsable id only logs an error.
		if (65 == mid) {
			Intent intent = new Intent(activity, MajorAreaListActivity.class);
			intent.putExtra("Major_Id", mid);
			intent.putExtra("Major_Name", majorName);
			activity.startActivity(intent);
		} else if (-1 != mid) {
			Intent intent = new Intent(activity, ChooseSubjectAndCourseActivity.class);
			intent.putExtra("Major_Id", mid);
			intent.putExtra("Major_Name", majorName);
			activity.startActivity(intent);
		} else {
			Log.e("shop", "major id 错误!");
		}
	}

	// 登录事件
	private OnClickListener loginClickListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			goToLogin();
		}
	};

	// 取消事件
	private OnClickListener cancelClickListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};
	// 购买事件
	private OnClickListener buyClickListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int arg1) {
			dialog.dismiss();
			openCoursePage();
		}
	};

}
