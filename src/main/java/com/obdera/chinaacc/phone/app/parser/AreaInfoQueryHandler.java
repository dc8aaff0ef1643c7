/*
 * Serves the area list from the file AreaInfoHandler last wrote, ignoring params and json, and
 * parses it with that class's static parser.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.app.model.Chapter;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.personal.profile2.FileCache;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;

import java.util.List;

/**
 * 功 能: areaInfo信息
 */
public class AreaInfoQueryHandler implements Module {
	@Override
	public String getName() {
		return QueryType.Query_AreaInfo.name();
	}

	@Override
	public Object handle(Context context, RequestData params,
			String json) {
		return queryAreaList(context, params, json);
	}

	public List<Chapter> queryAreaList(Context context, RequestData params, String json) {
		// If this read gives null or an empty string, the result is an empty list rather than
		// null, because parseAreaList checks TextUtils.isEmpty first.
		String cachedJson = FileCache.readFile(AreaInfoHandler.areaInfoCacheKey,
				FileCache.getFilesDirPath() + FileCache.getAppPath(AreaInfoHandler.areaInfoKey));
		return AreaInfoHandler.parseAreaList(cachedJson);
	}

}
