/*
 * Turns JSON response strings into report data objects, with one static method for each report
 * type. Each method parses with org.json, checks a code field, copies fields into a new object and
 * logs any exception. Failure is signalled in different ways: most methods set a failed flag and
 * return the object, parsePercentReport returns defaults on a non-"1" code, and parseCourseReport
 * returns null in that case. Fields read with getString are required and throw when absent, while
 * fields read with optString fall back to defaults.
 */
package com.obdera.chinaacc.phone.course.report.parse;

import com.obdera.chinaacc.phone.course.report.data.AccuracyReport;
import com.obdera.chinaacc.phone.course.report.data.CourseReport;
import com.obdera.chinaacc.phone.course.report.data.PercentReport;
import com.obdera.chinaacc.phone.course.report.data.QuestionProgress;
import com.obdera.chinaacc.phone.course.report.data.SectionReport;
import com.obdera.chinaacc.phone.course.report.data.StudyScoreInfo;
import com.obdera.chinaacc.phone.course.report.data.SubjectProgress;
import com.obdera.frame.log.LogUtil;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportParser {
	private static final String TAG = ReportParser.class.getSimpleName();
	private static String[] CHART_COLORS = { "#ED545B", "#2F9FD8", "#FEC11C",
			"#FF8C00", "#FF1493", "#EEC900", "#EE82EE", "#DC143C", "#B22222",
			"#9B30FF", "#912CEE", "#8B0A50", "#836FFF", "#7FFF00", "#00B2EE" };

	/**
	 * 解析学习评分
	 */
	public static StudyScoreInfo parseScoreInfo(String jsonString) {
		// Created before the null check, so every path returns a non-null object, even on failure.
		StudyScoreInfo studyScoreInfo = new StudyScoreInfo();
		if (jsonString == null) {
			studyScoreInfo.setLoadFailed(true);
			return studyScoreInfo;
		}
		try {
			JSONObject jo = new JSONObject(jsonString);
			// A missing code throws and ends in the catch. Comparing as strings works whether the
			// code arrives as text or as a number.
			String code = jo.getString("code");
			if ("0".equals(code)) {// 失败
				// A missing msg also throws, which leads to the same failed result.
				jo.getString("msg");
				studyScoreInfo.setLoadFailed(true);
				return studyScoreInfo;
			} else if ("1".equals(code)) {// 成功
				// All five fields are required. If any one is missing, it throws before any setter
				// runs, so every field keeps its default and the load is marked failed.
				String score = jo.getString("score");
				String lecturePrompt = jo.getString("lecturePrompt");
				String teacherName = jo.getString("teacherName");
				String imgurl = jo.getString("imgurl");
				String prompt = jo.getString("prompt");

				studyScoreInfo.setScore(score);
				studyScoreInfo.setLecturePrompt(lecturePrompt);
				studyScoreInfo.setTeacherName(teacherName);
				studyScoreInfo.setImgUrl(imgurl);
				studyScoreInfo.setPrompt(prompt);
			} else {
				studyScoreInfo.setLoadFailed(true);
			}
		} catch (Exception e) {
			LogUtil.error(TAG, e.toString());
			studyScoreInfo.setLoadFailed(true);
		}
		return studyScoreInfo;
	}

	public static QuestionProgress parseQuestionProgress(String jsonString) {
		QuestionProgress progress = new QuestionProgress();
		if (jsonString == null) {
			progress.setFailed(true);
			return progress;
		}

		try {
			JSONObject jo = new JSONObject(jsonString);
			// Any nonzero code counts as success, not only 1; a missing or non-numeric code
			// throws.
			int code = jo.getInt("code");
			if (code == 0) {// 失败
				progress.setFailed(true);
			} else {// 成功
				// Percentages arrive as strings, and a non-numeric one throws
				// NumberFormatException. Fields set before the failing one keep their values: a
				// bad beatPeoplepPercent leaves doQuestionPercent set while failed becomes true.
				progress.doQuestionPercent = Float.parseFloat(jo
						.getString("doQuestionPercent"));
				progress.beatPercent = Float.parseFloat(jo
						.getString("beatPeoplepPercent"));
				progress.prompt = jo.getString("prompt");
			}
		} catch (Exception e) {
			LogUtil.error(TAG, e.toString());
			progress.setFailed(true);
		}
		return progress;
	}

	/**
	 * 解析学习进度
	 */
	public static PercentReport parsePercentReport(String jsonString) {
		PercentReport percentReport = new PercentReport();
		if (jsonString == null) {
			percentReport.setFailed(true);
			return percentReport;
		}

		try {
			JSONObject jo = new JSONObject(jsonString);
			// optString turns a numeric code into text, so 1 and "1" both pass. A missing or
			// different code returns the defaults (0, 0, "") with failed still false.
			if (!jo.has("code") || !"1".equals(jo.optString("code"))) {// 失败
				return percentReport;
			}

			// Missing values default to "0". A non-numeric string throws NumberFormatException,
			// which the catch below marks as failed.
			percentReport
					.setStudyTimePercent(Float.valueOf(jo.optString(
							"studyTimePercent", "0")));
			percentReport
					.setBeatPercent(Float.valueOf(jo.optString(
							"beatPeoplepPercent", "0")));
			// optString gives an empty string when prompt is missing.
			percentReport.setPrompt(jo.optString("prompt"));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			percentReport.setFailed(true);
		}

		return percentReport;
	}

	/**
	 * 解析课程学习
	 */
	public static CourseReport parseCourseReport(String jsonString) {
		if (jsonString == null) {
			// A null string gives an empty report, whereas a failed code below gives null.
			return new CourseReport();
		}
		// report stays null until the code check passes, so a missing or non-"1" code makes this
		// method return null and callers must handle that.
		CourseReport report = null;
		List<SubjectProgress> subjectList = new ArrayList<SubjectProgress>();
		List<SectionReport> sectionList = new ArrayList<SectionReport>();
		try {
			JSONObject jo = new JSONObject(jsonString);
			if (!jo.has("code") || !"1".equals(jo.optString("code"))) {// 失败
				return report;
			}
			report = new CourseReport();
			report.setCoursePrompt(jo.optString("coursePrompt"));
			// A non-numeric currentpercent throws after report exists, so the catch marks the
			// report failed.
			report.setCurrentPercent(Float.valueOf(jo.optString(
					"currentpercent", "0")));
			report.setCurrentPrompt(jo.optString("currentPrompt"));

			// Entries that are not objects give a null item and a NullPointerException, which the
			// catch below marks as failed.
			if (jo.has("studyList")) {
				// If studyList is present but is not an array, optJSONArray gives null and
				// ja.length() throws into the catch.
				JSONArray ja = jo.optJSONArray("studyList");
				for (int i = 0; i < ja.length(); i++) {
					SubjectProgress subjectProgress = new SubjectProgress();
					JSONObject item = ja.optJSONObject(i);
					subjectProgress.setSubjectId(item.optString("subjectID"));
					subjectProgress
							.setSubjectName(item.optString("subjectName"));
					subjectProgress.setPercentage(Float.valueOf(item
							.optString("percentage", "0")));
					subjectList.add(subjectProgress);
				}
			}
			report.setSubjects(subjectList);

			if (jo.has("smallList")) {
				JSONArray ja = jo.optJSONArray("smallList");
				for (int i = 0; i < ja.length(); i++) {
					SectionReport sectionReport = new SectionReport();
					JSONObject item = ja.optJSONObject(i);
					sectionReport.setSmallName(item.optString("smallName"));
					// Integer.valueOf rejects decimals, so "90" gives 1.5 but "90.5" throws and
					// marks the report failed. Dividing by 60f keeps the fraction.
					float studyTime = Integer.valueOf(item.optString(
							"coursTime", "0")) / 60f;
					float hearTime = Integer.valueOf(item.optString(
							"hearCoursTime", "0")) / 60f;
					float avgHearTime = Integer.valueOf(item.optString(
							"hearCoursAvgTime", "0")) / 60f;

					sectionReport.setStudyTime(studyTime);
					sectionReport.setHearTime(hearTime);
					sectionReport.setAvgHearTime(avgHearTime);
					sectionList.add(sectionReport);
				}
			}
			// If an exception occurs during the loop, this line is skipped. Sections parsed before
			// the error are then lost, while subjects stored earlier stay on the report.
			report.setSections(sectionList);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// Malformed JSON throws before report exists, so the method returns null with nothing
			// to flag.
			if (report != null) {
				report.setFailed(true);
			}
		}

		return report;
	}


	/**
	 * 解析做题正确率
	 */
	public static AccuracyReport parseAccuracyReport(String jsonString) {
		// A null string returns this default object with failed left false, unlike parseScoreInfo,
		// parseQuestionProgress and parsePercentReport.
		AccuracyReport report = new AccuracyReport();

		if (jsonString == null) {
			return report;
		}

		try {
			JSONObject jo = new JSONObject(jsonString);
			// Any nonzero code counts as success; a missing or non-numeric code throws and sets
			// failed.
			int code = jo.getInt("code");
			if (code == 0) {// 失败
				report.setFailed(true);
			} else {
				// All six fields are required, and fields assigned before an error keep their
				// values. A bad avgaccuracy leaves accuracy set while failed becomes true.
				report.accuracy = Float.parseFloat(jo.getString("accuracy"));
				report.avgAccuracy = Float.parseFloat(jo
						.getString("avgaccuracy"));
				report.accuracyPrompt = jo.getString("accuracyPrompt");
				report.situation = jo.getString("situation");
				report.proficiency = Float.parseFloat(jo
						.getString("proficiency"));
				report.proficiencyPrompt = jo.getString("proficiencyPrompt");
			}
		} catch (Exception e) {
			LogUtil.error(TAG, e.toString());
			report.setFailed(true);
		}
		return report;
	}

}
