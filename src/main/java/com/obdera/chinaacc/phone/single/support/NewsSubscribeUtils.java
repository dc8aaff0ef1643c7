/*
 * Keeps the user's news-subject subscriptions as JSON in AppPreferences and converts between that
 * JSON and Topic lists. toggleSubscribe loads the stored list through parseSubjects, flips the
 * matching topics and writes the list back through toJson. The two converters must therefore agree
 * on keys and values.
 */
package com.obdera.chinaacc.phone.single.support;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 资讯订阅工具类
 */
public class NewsSubscribeUtils {
    /**
     * 将json字符串转换为topicList
     * 
     * @param jsonStr
     *            json数据
     * @return topics 科目列表
     */
    public static List<Topic> parseSubjects(String jsonStr) {
	List<Topic> topics = new ArrayList<Topic>();
	// A null or empty string, a code other than 1, or a missing sublectList all give an empty
	// list, never null.
	if (StringUtil.isNotNull(jsonStr)) {
	    try {
		JSONObject jsonObject = new JSONObject(jsonStr);

		int code = jsonObject.optInt("code");
		if (code == 1) {
		    topics = new ArrayList<Topic>();
		    JSONArray jsonArray = jsonObject.getJSONArray("sublectList");
		    int len = jsonArray.length();
		    for (int i = 0; i < len; i++) {
			JSONObject object = jsonArray.optJSONObject(i);
			Topic topic = new Topic();
			topic.setCourseName(object.optString("subjectName"));
			topic.setCourseId(object.optString("subjectID"));
			// A missing flag defaults to 2 and counts as subscribed. toJson writes "1" or "0", and
			// optInt reads "0" as 0, so only that value is unchecked.
			topic.setChecked(object.optInt("subscribeFlag", 2) != 0);
			topics.add(topic);
		    }
		}
	    } catch (JSONException e) {
		LogUtil.error("NewsSubscribe", "parse Error.......");
		e.printStackTrace();
	    }
	}
	return topics;
    }

    /**
     * 加载本地保存的已订阅科目数据
     */
    public static List<Topic> loadLocalSubjects() {
	String subscribeString = AppPreferences.getInstance()
		.getNewsSubscribe();
	LogUtil.info("local subscribeString", subscribeString);
	return parseSubjects(subscribeString);
    }

    /**
     * 改变订阅状态
     * 
     * @param courseId
     *            科目id
     */
    public static void toggleSubscribe(String courseId) {
	List<Topic> topics = loadLocalSubjects();
	for (Topic t : topics) {
	    // courseId must be non-null or equals throws; every topic with that id is flipped, not
	    // only the first.
	    if (courseId.equals(t.getCourseId())) {
		t.setChecked(!t.getChecked());
	    }
	}
	AppPreferences.getInstance().setNewsSubscribe(toJson(topics));
    }

    /**
     * 组装json串
     * 
     * @param topics
     *            topicList
     * @return String
     */
    public static String toJson(List<Topic> topics) {
	String json = "";
	JSONStringer js = new JSONStringer();
	try {
	    // The code is written as the string "1"; optInt in parseSubjects coerces it to 1, so saved
	    // data parses back.
	    js.object().key("code").value("1").key("sublectList").array();
	    for (Topic t : topics) {
		js.object().key("subjectName").value(t.getCourseName())
			.key("subjectID").value(t.getCourseId())
			.key("subscribeFlag")
			.value(t.getChecked() ? "1" : "0").endObject();
	    }
	    js.endArray().endObject();
	    json = js.toString();
	} catch (JSONException e) {
	    e.printStackTrace();
	    LogUtil.error("NewsUtils", "create Json Err--->," + e.getMessage());
	}
	// On failure the empty string is returned and saved, and parseSubjects later reads it as an
	// empty list.
	return json;
    }
}
