/*
 * Builds JSON text by hand. toJsonArray calls toJsonObject for each map, which calls toJsonValue
 * for each key and value. buildQuestionPayload groups exam record items into per-course maps and
 * serializes them through toJsonArray.
 */
package com.obdera.chinaacc.phone.exam.request;

import com.obdera.chinaacc.phone.exam.entity.ExamRecordItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JsonBuilder {
	/**
	 * null becomes "" and Strings or Integers are quoted as-is. Any other type appends nothing,
	 * giving an empty string.
	 */
	public static String toJsonValue(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value == null) {
			sb.append("\"\"");
		} else if (value instanceof String || value instanceof Integer) {
			sb.append("\"").append(value.toString()).append("\"");

		}
		return sb.toString();
	}

	public static String toJsonObject(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		final String split = ",";
		if (map != null && !map.isEmpty()) {
			for (String key : map.keySet()) {
				try {
					String tmpKey = toJsonValue(key);
					String tmpValue = toJsonValue(map.get(key));
					sb.append(tmpKey).append(":");
					sb.append(tmpValue).append(split);
				} catch (Exception e) {

				}

			}
			// Overwrites the trailing comma with the closing brace, e.g. the map {a=1} gives
			// {"a":"1"}. A null or empty map gives {}.
			sb.setCharAt(sb.length() - 1, '}');
		} else {
			sb.append("}");
		}
		return sb.toString();
	}

	public static String toJsonArray(List<Map<String, String>> list) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");

		final String split = ",";
		if (list != null && list.size() > 0) {
			for (Map<String, String> map : list) {
				sb.append(toJsonObject(map)).append(split);
			}
			// Same trailing-comma swap, so two maps give [{...},{...}], and a null or empty list
			// gives [].
			sb.setCharAt(sb.length() - 1, ']');
		} else {
			sb.append("]");
		}

		return sb.toString();
	}

	public static String buildQuestionPayload(List<ExamRecordItem> list) {
		List<Map<String, String>> courseMapList = new ArrayList<Map<String, String>>();
		List<String> courseList = new LinkedList<String>();
		// 获取所有的课程列表
		for (ExamRecordItem item : list) {

			// Course IDs come from getStartTime and are kept in first-seen order without
			// duplicates. Each course then rescans the whole list for its questions, taking
			// questionID from getSectionId.
			if (!courseList.contains(item.getStartTime())) {
				courseList.add(item.getStartTime());
			}
		}
		// 封装课程信息
		for (String course : courseList) {
			Map<String, String> courseMap = new LinkedHashMap<String, String>();
			courseMap.put("siteCourseID", course);

			List<Map<String, String>> quesList = new ArrayList<Map<String, String>>();
			for (ExamRecordItem item : list) {
				if (course.equals(item.getStartTime())) {
					Map<String, String> quesMap = new LinkedHashMap<String, String>();
					quesMap.put("questionID", item.getSectionId());
					quesList.add(quesMap);
				}
			}

			String ques = toJsonArray(quesList);
			courseMap.put("ques", ques);
			courseMapList.add(courseMap);
		}

		return toJsonArray(courseMapList);

	}

}
