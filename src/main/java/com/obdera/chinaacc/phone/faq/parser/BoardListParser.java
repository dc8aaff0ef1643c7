/*
 * Turns a board-list JSON reply into FaqCourse objects, one for each object in the root "result"
 * array. Each course is saved through CourseDao with the session uid as it is added to the
 * returned list.
 */
package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.entity.FaqCourse;
import com.obdera.chinaacc.phone.faq.dao.CourseDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：栏目目录<br>
 * 解析json
 * 
 */
public class BoardListParser extends BaseParser<List<FaqCourse>> {
	
	private Context context;

	public BoardListParser(Context context) {
		this.context = context;
	}

	/**
	 * 解析json,返回的类型为：List<FaqCourse>
	 * 
	 * @param jsonString
	 *            json字符串
	 * @return List<FaqCourse>
	 */
	public List<FaqCourse> parseBoards(String jsonString) {
		// If the string is not valid JSON, the constructor throws and this list comes back empty.
		// A missing or non-array "result" also leaves it empty.
		List<FaqCourse> list = new ArrayList<FaqCourse>();
		FaqCourse course;
		try {
			JSONObject root = new JSONObject(jsonString);
			// 解析root
			if (root.has("result")) {
				JSONArray result = root.optJSONArray("result");
				if (result != null) {
					for (int i = 0; i < result.length(); i++) {
						JSONObject board = result.optJSONObject(i);
						// Entries that are not objects come back null and are skipped.
						if (board != null) {
							course = new FaqCourse();
							course.setBoardId(board.optInt("boardID"));
							course.setBoardName(board.optString("boardName"));
							list.add(course);
							// 保存课程
							course.setUid(UserSession.getUid());
							// The uid is set after the course is added to the list, so the
							// returned object and the stored row both carry it.
							CourseDao.saveCourse(course);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

}
