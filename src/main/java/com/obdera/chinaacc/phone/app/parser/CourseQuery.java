/*
 * Returns the current user's subject list as stored by CourseDao, under the Query_Exam name; the
 * request and the response text are not used.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import java.util.ArrayList;
import java.util.List;

public class CourseQuery implements Module {

	@Override
	public Object parse(final Context context, final RequestData request, String rsp) {
		return loadCourses(context, request, rsp);
	}

	@Override
	public String getName() {
		return QueryType.Query_Exam.name();
	}

	/**
	 * 查询班级列表和题目列表
	 * 
	 * @return
	 */
	public List<Subject> loadCourses(Context c, RequestData request, String rsp) {
		List<Subject> list;
		try {
			list = CourseDao.listUserSubjects(UserSession.getUid());
		} catch (Exception e) {
			// On any exception an empty list is returned, so callers get no null from this path.
			e.printStackTrace();
			list = new ArrayList<Subject>();
		}
		return list;
	}

}
