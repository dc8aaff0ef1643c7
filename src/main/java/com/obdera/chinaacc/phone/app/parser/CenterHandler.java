/*
 * Parses the exam-center list for the current user and course, replaces that pair's stored rows in
 * the exam database, and returns the parsed records. When nothing was parsed it falls back to the
 * Query_Center module, which QueryCenterHandler provides, to read from the database instead.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功 能: 考试
 */
public class CenterHandler implements Module {
	@Override
	public String getName() {
		return RequestType.Center.name();
	}

	@Override
	public Object handle(Context context, RequestData params,
			String json) {
		return parseCenters(context, params, json);
	}

	public List<PaperInfo> parseCenters(Context context, RequestData params, String json) {
		List<PaperInfo> paperList = new ArrayList<PaperInfo>();
		// Both values are written into every record and also scope the delete below.
		String uid = UserSession.getUid();
		String courseId = params.getCourseId();

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				String code = object.optString("code");
				if ("1".equals(code)) {
					// Old rows are deleted only after a code of 1 is seen, so an error response
					// keeps them, while a successful response with an empty list leaves none.
					ExamDbWriter.deleteCenter(courseId, uid);
					if (object.has("centerList")) {
						JSONArray array = object.optJSONArray("centerList");// 考试list
						int length = array.length();
						for (int i = 0; i < length; i++) {
							JSONObject exam = array.optJSONObject(i);
							PaperInfo paperInfo = new PaperInfo();
							// PaperInfo setters are reused for unrelated fields, as the trailing
							// notes say, and readers of these rows must use the same mapping.
							paperInfo.setGrade(exam.optString("createTime"));// 创建时间
							paperInfo.setStatus(exam.optString("siteCourseID"));// 网站课程ID
							paperInfo.setSubjectName(exam.optString("cwID"));// 课件ID
							paperInfo.setYear(exam.optString("centerName"));// 考试名称
							paperInfo.setUpdateTime(exam.optString("provideUser"));// 出卷机构
							paperInfo.setDuration(exam.optString("openStatus"));// 是否公开
							paperInfo.setDifficulty(courseId);// 课程id
							paperInfo.setCreateTime(uid);// 用户id
							paperList.add(paperInfo);

							// Saved one at a time, so an exception partway through keeps the rows
							// saved before it.
							ExamDbWriter.saveCenter(paperInfo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		try {
			// Also reached when the json was empty or parsing failed. If the module returns
			// something that is not a List, the cast throws, the exception is caught and the empty
			// list is returned.
			if (paperList == null || paperList.isEmpty()) {
				paperList = (List<PaperInfo>) ModuleManager.getInstance().getModule(QueryType.Query_Center.name())
						.handle(context, params, json);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return paperList;
	}
}
