/*
 * Answers Query_Center by reading stored centers from the exam database for the request's course
 * id and the session user id. CenterHandler calls it through ModuleManager when its own parse
 * yields nothing.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;

import java.util.List;

public class QueryCenterHandler implements Module {

	@Override
	public String getName() {
		return QueryType.Query_Center.name();
	}

	@Override
	public Object handle(Context context, RequestData params,
			String json) {
		return queryCenters(context, params, json);
	}

	public List<PaperInfo> queryCenters(Context context, RequestData params,
			String json) {
		String courseId = params.getCourseId();
		String uid = UserSession.getUid();
		// The json argument is not used.
		return ExamDbReader.queryOpenCenters(courseId, uid);
	}
}
