/*
 * Answers the Query_Major request type with the majors stored locally, read through
 * MajorDao.listMajors(); the context, request data and response text are ignored. MajorCoursesTask
 * uses it as its fallback when the network parse yields nothing.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;

import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.course.dao.MajorDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;

import java.util.List;

/**
 * 从本地查询专业
 * 
 */
public class QueryMajorTask implements Module {

	@Override
	public Object parseResponse(Context context, RequestData requestInfo,
			String result) {
		return queryMajorCourses(context, requestInfo, result);
	}

	@Override
	public String getRequestType() {
		return QueryType.Query_Major.name();
	}

	/**
	 * 查询用户的专业
	 * 
	 * @param requestInfo
	 * @param result
	 * @return
	 */
	public List<Subject> queryMajorCourses(Context context,
			RequestData requestInfo, String result) {
		return MajorDao.listMajors();
	}

}
