/*
 * Parses server JSON for exam questions, options, paper-question links and paper parts. Each
 * parsed row is written to the local database through ExamDbWriter inside a DbHelper transaction
 * that the method opens and ends itself. Question content, answers, analyses and option text are
 * scanned by extractImages for quoted http image URLs, and each image found is downloaded into a
 * folder on external storage. parseQuestionData first decodes the response's paramValue field with
 * RequestCodec and reads its three lists from the decoded text.
 */
package com.obdera.chinaacc.phone.exam.request;

import android.os.Environment;

import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.ChapterInfo;
import com.obdera.chinaacc.phone.exam.entity.ClassInfo;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.SubjectInfo;
import com.obdera.chinaacc.phone.exam.task.ExamPaperRepository;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamDataParser {

	/**
	 * Returns true only when code is "1" and all three lists parse. If any required field is
	 * missing, the method returns false before committing. The open transaction is then ended
	 * without being marked successful.
	 */
	public static boolean parseQuestionData(String json, String centerId) {
		boolean result = false;
		try {
			DbHelper.getInstance().beginTransaction();
			// Images are saved under external storage in the folder named by the "imagepath"
			// config property, and extractImages builds its file paths under it.
			String savePath = Environment.getExternalStorageDirectory()
					.getPath()
					+ File.separator
					+ ConfigManager.getInstance().getProperties().getProperty("imagepath");
			JSONObject obj = new JSONObject(json);
			// getString throws when "code" is absent, so the outer catch ends the transaction and
			// the method returns false.
			String code = obj.getString("code");

			if ("1".equals(code)) {
				String paramValue = obj.optString("paramValue");
				// The three lists come from the decoded paramValue text, not from the outer
				// response, so obj is replaced by the decoded object.
				String decoded = RequestCodec.decodeRequestData(paramValue);
				obj = new JSONObject(decoded);
				JSONArray arr = obj.getJSONArray("questionInfoList");
				for (int i = 0, len = arr.length(); i < len; i++) {

					ExamPaper paper = new ExamPaper();
					JSONObject item = arr.getJSONObject(i);
					paper.setPaperId(item.getString("questionID"));
					paper.setPaperName(item.getString("parentID"));
					paper.setTotalCount(item.getInt("quesTypeID"));
					paper.setTimeLimit(item.getString("quesViewType"));
					// extractImages returns a URL-to-local-path map, and each entry goes to
					// FileDownloader as the URL first, then the target path.
					HashMap<String, Object> extracted = extractImages(
							item.getString("content"), savePath);
					paper.setSubjectCode(item.getString("content"));
					HashMap<String, String> imageMap = (HashMap<String, String>) extracted
							.get("map");
					for (Map.Entry<String, String> entry : imageMap.entrySet()) {
						FileDownloader.download(entry.getKey(),
								entry.getValue());
					}

					extracted = extractImages(item.getString("answer"), savePath);
					paper.setSectionName(item.getString("answer"));

					imageMap = (HashMap<String, String>) extracted.get("map");
					for (Map.Entry<String, String> entry : imageMap.entrySet()) {
						FileDownloader.download(entry.getKey(),
								entry.getValue());
					}
					extracted = extractImages(item.getString("analysis"), savePath);
					paper.setSectionName2(item.getString("analysis"));

					imageMap = (HashMap<String, String>) extracted.get("map");
					for (Map.Entry<String, String> entry : imageMap.entrySet()) {
						FileDownloader.download(entry.getKey(),
								entry.getValue());
					}
					// Fields in these inner try blocks are optional: a missing key only prints a
					// stack trace, and the row is still saved.
					try {
						paper.setDescription(item.getString("limitMinute"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					paper.setExamDate(item.getString("createTime"));
					try {
						// score and splitScore share one try, so a missing or non-numeric score
						// also leaves splitScore unset. An absent splitScore gives "" from
						// optString, which Float.valueOf rejects, leaving only score set.
						paper.setChapterName(Float.valueOf(item
								.getString("score")));
						paper.setSplitScore(Float.valueOf(item
								.optString("splitScore")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						paper.setCreateTime(item.getString("status"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					paper.setUpdateTime(item.getString("creator"));
					try {
						paper.setTag(item.getString("modifyStatus"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					ExamDbWriter.saveQuestion(paper);
				}

				// Option and paper-question rows use getString throughout, so any missing field
				// aborts the whole parse through the outer catch.
				arr = obj.getJSONArray("questionOptionList");
				for (int i = 0, len = arr.length(); i < len; i++) {
					ClassInfo option = new ClassInfo();
					JSONObject item = arr.getJSONObject(i);
					option.setTeacher(item.getString("questionID"));
					HashMap<String, Object> extracted = extractImages(
							item.getString("quesOption"), savePath);
					option.setSchool(item.getString("quesOption"));
					HashMap<String, String> imageMap = (HashMap<String, String>) extracted
							.get("map");
					for (Map.Entry<String, String> entry : imageMap.entrySet()) {
						FileDownloader.download(entry.getKey(),
								entry.getValue());
					}

					option.setSubject(item.getString("sequence"));
					String answer = item.getString("quesValue");
					option.setGrade(answer);
					ExamDbWriter.saveQuestionOptionUpdate(option);
				}

				arr = obj.getJSONArray("paperQuestionList");
				for (int i = 0, len = arr.length(); i < len; i++) {
					ChapterInfo chapter = new ChapterInfo();
					JSONObject item = arr.getJSONObject(i);
					// Existing questions for this paper and center are deleted once, using the first
					// row's paperID. The method assumes every row shares that paper.
					if (i == 0) {

						ExamDbWriter
								.deletePaperQuestions(item.getString("paperID"),
										centerId);
					}
					chapter.setParentId(item.getString("questionID"));
					chapter.setChapterName(item.getString("paperID"));
					chapter.setChapterCode(item.getString("partID"));
					chapter.setSortNo(item.getString("parentID"));
					chapter.setLevel(item.getString("limitMinute"));
					chapter.setPageCount(item.getString("score"));
					chapter.setUnit(item.getString("sequence"));
					chapter.setExtra(item.getString("createTime"));
					chapter.setThumbnail(item.getString("splitScore"));
					chapter.setRemark(item.getString("creator"));
					// centerId is written to each row, matching the center passed to
					// deletePaperQuestions above.
					chapter.setTitle(centerId);
					ExamDbWriter.savePaperQuestion(chapter);
				}
				// This is reached only after all three lists are saved. When code is not "1",
				// result stays false, yet the transaction below is still marked successful with
				// nothing written.
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				DbHelper.getInstance().endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return false;
		}
		try {
			DbHelper.getInstance().setTransactionSuccessful();
			DbHelper.getInstance().endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the stream to text and saves each paperPartsList entry as a SubjectInfo. optString
	 * turns missing fields into "" instead of throwing, and an empty body, a code other than "1"
	 * or an absent list saves nothing.
	 */
	public static void parsePaperParts(ByteArrayInputStream stream) {
		JSONObject obj = null;
		try {
			DbHelper.getInstance().beginTransaction();

			String dataStr = ExamPaperRepository.readStream(stream);
			if (!StringUtil.isEmpty(dataStr)) {
				obj = new JSONObject(dataStr);
				String code = obj.optString("code");
				if ("1".equals(code)) {
					JSONArray arr = obj.optJSONArray("paperPartsList");
					if (arr != null && arr.length() > 0) {
						for (int i = 0, len = arr.length(); i < len; i++) {
							JSONObject item = arr.getJSONObject(i);
							SubjectInfo subject = new SubjectInfo();
							subject.setParentId(item.optString("partID"));
							subject.setName(item.optString("paperID"));
							subject.setRootId(item.optString("partName"));
							subject.setCode(item.optString("sequence"));
							subject.setTag(item.optString("createTime"));
							subject.setUrl(item.optString("creator"));
							subject.setIcon(item.optString("quesViewType"));
							ExamDbWriter examDbWriter = new ExamDbWriter();
							ExamDbWriter.savePaperPart(subject);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block marks the transaction successful even after an exception, so rows
			// saved before a failing entry are kept.
			DbHelper.getInstance().setTransactionSuccessful();
			DbHelper.getInstance().endTransaction();

		}

	}

	/**
	 * Finds quoted http image URLs in html and maps each distinct URL to path/<MD5 of URL>.gif.
	 * The result holds the rewritten text under "html" and that map under "map". A null html
	 * throws from matcher.
	 */
	public static HashMap<String, Object> extractImages(String html, String path) {

		HashMap<String, Object> extracted = new HashMap<String, Object>();
		HashMap<String, String> imageMap = new HashMap<String, String>();
		Pattern p = null;
		Matcher m = null;
		String regex = "[\"|']((http://)([^\"|^']+.[g|j|G|J][i|p|I|P][f|g|F|G]))[\"|']";
		p = Pattern.compile(regex);
		m = p.matcher(html);
		while (m.find()) {
			String filePath = "";
			String replaceStr = m.group(1);

			// A URL seen earlier in this call reuses its path. Because the name is the MD5 of the
			// URL, the same URL always maps to the same file, and the extension is always .gif.
			if (imageMap.get(replaceStr) != null
					&& imageMap.get(replaceStr) != "") {
				filePath = imageMap.get(replaceStr);

			} else {
				String fileName = Md5Util.md5Utf8(m.group(1));
				filePath = path + "/" + fileName + ".gif";
				imageMap.put(replaceStr, filePath);

			}
			// replace swaps every copy of the URL, while the matcher keeps scanning the original
			// text, so later copies still match and hit the cached path.
			html = html.replace(m.group(1), filePath);

		}
		extracted.put("html", html);
		extracted.put("map", imageMap);
		return extracted;
	}

	/**
	 * Like parsePaperParts, but it reads the "paperPartList" key with getString and also stores
	 * randomNum. A missing field in any row throws and stops the loop.
	 */
	public static void parsePaperPartList(String json) {
		try {
			DbHelper.getInstance().beginTransaction();
			JSONObject obj = new JSONObject(json);
			String code = obj.optString("code");
			if ("1".equals(code)) {
				List<SubjectInfo> subjectList = new ArrayList<SubjectInfo>();
				JSONArray arr = obj.getJSONArray("paperPartList");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						SubjectInfo subject = new SubjectInfo();
						subject.setTag(item.getString("createTime"));
						subject.setUrl(item.getString("creator"));
						subject.setName(item.getString("paperID"));
						subject.setParentId(item.getString("partID"));
						subject.setRootId(item.getString("partName"));
						subject.setIcon(item.getString("quesViewType"));
						subject.setNote(item.getString("randomNum"));
						subject.setCode(item.getString("sequence"));
						ExamDbWriter.savePaperPart(subject);
					}
				}
			}
			// This call is reached only if no JSONException occurs. Other exceptions propagate,
			// and the transaction is ended in finally either way.
			DbHelper.getInstance().setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			DbHelper.getInstance().endTransaction();
		}
	}
}
