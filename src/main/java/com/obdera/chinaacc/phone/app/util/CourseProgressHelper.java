/*
 * Fetches a courseware's viewing progress from the server and reports it through the callback.
 * With no network or an empty id it fails at once; otherwise onStart runs, the request is sent,
 * and the observer turns the "progress" entry of the result map into a Double or reports a
 * failure.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.request.ObjectRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.personal.widget.ItemSelectDialog;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.util.NetworkUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * 类描述：课程视频看课进度接口
 */
public abstract class CourseProgressHelper {
	public static void loadCourseProgress(final Context context,
			String cwareId, final ItemSelectDialog.EmptyCallback<Double> callback) {
		if (!NetworkUtil.isConnected(context)) {
			// 没有网络
			if (callback != null) {
				callback.onFailure("请连接网络");
			}
			return;
		}
		if (TextUtils.isEmpty(cwareId) && callback != null) {
			callback.onFailure("参数错误");
			return;
		} else {
			if (callback != null) {
				callback.onStart();
			}
			RequestType requestType = RequestType.Get_CwareProgress;
			// The request is built from requestType after its dataSource holds the cwareId, so
			// this assignment must come first.
			requestType.dataSource = new RequestData.Builder().add(cwareId).build();
			final ObjectRequest<Map> request = new ObjectRequest<Map>(
					requestType);
			request.setDataObserver(new DataObserver() {
				@Override
				public void onError(Throwable error) {
					if (callback != null) {
						callback.onFailure("服务器异常");
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onComplete() {
					Map map = request.getResult();
					if (map != null) {
						String progressString = (String) map.get("progress");
						if (TextUtils.isEmpty(progressString)) {
							if (callback != null) {
								callback.onFailure("本课件没有看课进度");
							}
							return;
						}
						Double progress = 0d;
						try {
							progress = Double.parseDouble(progressString);
							// Locale.US keeps a dot as the decimal separator so the formatted text
							// parses back, turning "0.4567" into 0.46.
							DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
							progress = Double.parseDouble(df.format(progress));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (callback != null) {
							callback.onSuccess(progress);
						}
					} else {
						if (callback != null) {
							callback.onFailure("本课件没有看课进度");
						}
					}

				}
			});
			request.start();
		}

	}
}
