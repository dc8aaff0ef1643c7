/*
 * Sends one request reporting the submitted paper ids and passes its integer result to an optional
 * callback. With no network it returns without calling the callback. With empty ids it reports
 * failure and sends nothing. Otherwise onStart runs first, followed by onSuccess or onFailure from
 * the request's observer.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.request.ObjectRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.util.NetworkUtil;

public class PaperSubmitHelper {

	public static void submitPaper(final Context context, String paperIds, final ResultCallback<Integer> callback) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		final ObjectRequest<Integer> request;
		if (TextUtils.isEmpty(paperIds)) {
			if (callback != null) {
				callback.onFailure("参数有误");
			}
			return;
		}
		if (callback != null) {
			callback.onStart();
		}
		// The ids go into a static field of the request type, so every call overwrites the data
		// source that the next execute reads.
		RequestType.PaperSubmitCnt.dataSource = new RequestData.Builder().append(paperIds).build();
		request = new ObjectRequest<Integer>(RequestType.PaperSubmitCnt);
		request.setDataObserver(new DataObserver() {

			@Override
			public void onError(Throwable e) {
				if (callback != null) {
					callback.onFailure("onError");
				}
			}

			@Override
			public void onComplete() {
				if (callback != null) {
					callback.onSuccess(request.getResult());
				}
			}
		});
		request.execute();
	}
}
