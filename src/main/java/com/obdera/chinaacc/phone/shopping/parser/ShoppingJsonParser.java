/*
 * Static helpers that turn shopping server JSON replies into maps or course lists. parseClassUrls
 * and parseContent always return a map with the same keys and leave values null when parsing
 * fails, so callers test the "code" entry instead of catching exceptions. parseSelectedCourses
 * builds CourseEntry objects and also writes the duplicate mode and message into two static fields
 * of HasSelectedActivity, resetting them at the start of every call.
 */
package com.obdera.chinaacc.phone.shopping.parser;

import android.util.Log;

import com.obdera.chinaacc.phone.shopping.model.CourseEntry;
import com.obdera.chinaacc.phone.shopping.ui.HasSelectedActivity;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ShoppingJsonParser
 */
public class ShoppingJsonParser {

  private static final String TAG = ShoppingJsonParser.class.getSimpleName();

  /**
   * @Title: parseClassUrls
   * @Description: json解析加载模块返回的课程URL
   * @param result json，含 code、classURL（每项含 url）以及出错时的 msg
   * @return Map<String,Object>
   */
  public static Map<String, Object> parseClassUrls(String result) {
    Map<String, Object> map = new HashMap<String, Object>();
    // Always put into the map. It is empty when code is not "1" or parsing fails early.
    List<String> urls = new ArrayList<String>();
    String msg = null;
    String code = null;
    try {
      JSONObject json = new JSONObject(result);
      // getString coerces numbers to text, so {"code":1} and {"code":"1"} both match "1" below.
      code = json.getString("code");
      if (code != null && code.equals("1")) {
        JSONArray classURL = json.getJSONArray("classURL");
        // For {"code":"1","classURL":[{"url":"a"},{"url":"b"}]} urls becomes [a, b] and msg stays
        // null. If the second item lacked url, the exception would stop the loop, leaving [a] with
        // code "1".
        for (int i = 0; i < classURL.length(); i++) {
          JSONObject classUrl = (JSONObject) classURL.get(i);
          String url = classUrl.getString("url");
          urls.add(url);
        }
      } else {
        msg = json.getString("msg");
      }
    } catch (Exception e) {
      // The exception is swallowed and whatever was read so far is kept. For example, code is set
      // but msg stays null when "msg" is missing.
      e.printStackTrace();
    }
    map.put("code", code);
    map.put("msg", msg);
    map.put("urls", urls);
    return map;
  }

  /**
   * 
   * @Title: parseContent
   * @Description: 解析返回结果中的 content
   * @param result 格式： {"code":1, "content":"...", "msg":"..."}
   * @return Map<String,Object> 有：
   *         String code(返回代码)
   *         String content(返回内容)
   *         String msg(返回错误信息)
   */

  public static Map<String, Object> parseContent(String result) {
    Map<String, Object> map = new HashMap<String, Object>();
    String msg = null;
    String code = null;
    String content = null;
    try {
      JSONObject json = new JSONObject(result);
      code = json.getString("code");
      // content is read only for code "1". Every other code reads msg instead.
      if (code != null && code.equals("1")) {
        content = json.getString("content");
      } else {
        if (code != null && code.equals("-1")) {
          msg = json.getString("msg");
        } else {
          msg = json.getString("msg");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    map.put("code", code);
    map.put("msg", msg);
    map.put("content", content);
    return map;
  }

  /**
   * 
   * @Description 解析已选择课程
   * @param result
   * @return List<CourseEntry>
   */
  public static List<CourseEntry> parseSelectedCourses(String result) {
    List<CourseEntry> courseList = new ArrayList<CourseEntry>();
    // Both statics are reset before parsing so values from a previous call do not carry over. With
    // a null result they stay at 0 and "".
    HasSelectedActivity.mode = 0;
    HasSelectedActivity.sourceValue = "";
    if (result != null) {
      try {
        String code = null;
        JSONObject json = new JSONObject(result);
        code = json.getString("code");
        if (code != null && code.equals("1")) {
          JSONArray courseList2 = json.getJSONArray("selectCourse");
          for (int i = 0; i < courseList2.length(); i++) {
            JSONObject courseEntry = (JSONObject) courseList2.get(i);
            CourseEntry model = new CourseEntry();
            model.setCourseId(courseEntry.getString("courseid").trim());
            // optDouble gives 0 when coursePrice is missing or not numeric.
            model.setPrice(courseEntry.optDouble("coursePrice", 0));
            model.setTitle(courseEntry.getString("selCourseTitle"));
            model.setSubjectName(courseEntry.getString("selEduSubjectName"));
            model.setEduName(courseEntry.getString("courseEduName"));
            // A missing cardDescri is caught here, so the entry is still added. A missing required
            // field goes to the outer catch instead, which ends the loop and returns the entries
            // built so far.
            try {
              model.setCardDescription(courseEntry.getString("cardDescri"));
            } catch (JSONException e) {
              e.printStackTrace();
            }

            courseList.add(model);
          }
          // dupFlag is read only after every course is parsed. If it is missing, the outer catch
          // returns the full list with mode still 0.
          int dupFlag = json.getInt("dupFlag");
          if (dupFlag == 1) {
            HasSelectedActivity.mode = dupFlag;
            String msg = json.getString("msg");
            // An empty msg leaves sourceValue at "" even though mode has already been set to 1.
            if (StringUtil.isNotEmpty(msg)) {
              HasSelectedActivity.sourceValue = msg;
            }
          }
        }

      } catch (JSONException e) {
        Log.e(TAG, e.toString());
      }
    }
    return courseList;
  }

}
