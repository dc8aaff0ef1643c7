package com.obdera.tracking.upload;

import android.content.Context;

import com.obdera.tracking.util.AppInfo;

import java.util.List;

/**
 * 上传统计记录：一批记录（同一张表或几张表的行）交给 UploadController 发送
 */
public class UploadPolicy {

	/** 发送成功（服务器返回 code 1）时返回 true，调用者随后删除本地记录 */
	public static boolean upload(List<?> records, Context context) {
		// Builds a fresh AppInfo from the context on each call and returns send's result
		// unchanged.
		return UploadController.send(AppInfo.fromContext(context), records, context);
	}
}
