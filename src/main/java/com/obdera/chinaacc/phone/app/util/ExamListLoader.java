/*
 * Requests the user's exam subject list from the server and hands the result to a ResultCallback.
 * It calls onStart before the request runs, then either onSuccess with the cast list or onFailure
 * with a message.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;

import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.request.BaseRequest;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.util.NetworkUtil;

import java.util.List;

/**
 * 我的考试列表 工具类
 * 
 * 
 */
public class ExamListLoader {

	/**
	 * 加载我的考试列表
	 * 
	 * @param context
	 * @param callback
	 */
	public static void loadMyExams(final Context context,
			final ResultCallback<List<Subject>> callback) {
		// Without a network connection nothing happens at all, and the callback receives neither
		// onStart nor onFailure.
		if (NetworkUtil.isConnected(context)) {
			if (callback != null) {
				callback.onStart();
			}
			final BaseRequest request = new ListRequest<Subject>(
					RequestType.My_Exam);
			request.setListener(new DataObserver() {
				@Override
				public void onError(Throwable error) {
					if (callback != null) {
						// Uses the exception's message when there is one, otherwise a fixed
						// failure text, so the callback never gets a null message.
						String errorMsg = error != null
								&& error.getMessage() != null ? error
								.getMessage().toString() : "获取数据失败!";
						callback.onFailure(errorMsg);
					}

				}

				@Override
				public void onSuccess() {
					if (callback != null) {
						List<Subject> subjects = (List<Subject>) request
								.getResult();
						callback.onSuccess(subjects);
					}

				}
			});
			request.execute();
		}

	}
}
