/*
 * Converts between cart entries and the JSON text kept in preferences. The text is an object whose
 * "list" array holds one object per course with courseId, subjectID, price, title, subjectName and
 * subCourseName. parseCourseItems and toJson are the inverse pair that PrefCourseStore uses.
 * joinUnderscore builds the per-user store keys, and joinIds builds a comma list of ids.
 */
package com.obdera.chinaacc.phone.shopping.cart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CourseJson {

    /**
     * Copies the set into a new list in the set's iteration order, which for a HashSet is not
     * insertion order.
     */
    public static <T> List<T> toArrayList(Set<T> set) {
        return new ArrayList<T>(set);
    }

    /**
     * 将JSON格式的字符串转换为收藏夹对象，用于JSONArray的强类型
     */
    public static Set<CourseItem> parseCourseItems(String courseListJson) {

        // A set, so entries that repeat a course id keep only the first one read, per
        // CourseItem.equals.
        Set<CourseItem> items = new HashSet<CourseItem>();
        try {
            // Any failure, such as empty input, a missing key or a bad number, jumps to the catch
            // and returns the entries added before it. Input "" therefore yields an empty set.
            JSONObject json = new JSONObject(courseListJson);
            JSONArray courseArray = json.getJSONArray("list");

            int length = courseArray != null ? courseArray.length() : 0;
            for (int i = 0; i < length; i++) {
                // 循环getJsonObject，构建各个CourseItem
                JSONObject object = (JSONObject) courseArray.get(i);

                CourseItem entry = new CourseItem();
                // The id is trimmed here as it is in toJson, so padded ids still match.
                entry.setCourseId(object.getString("courseId").trim());
                // Price is read through its string form and parsed; a value that does not parse
                // throws and ends the loop.
                entry.setPrice(Double.parseDouble(object.getString("price")));
                entry.setTitle(object.getString("title"));
                entry.setSubjectId(object.getInt("subjectID"));
                entry.setSubjectName(object.getString("subjectName") == null ? "" : object
                        .getString("subjectName"));
                entry.setSubCourseName(object.getString("subCourseName") == null ? "" : object
                        .getString("subCourseName"));
                items.add(entry);
            }
        } catch (Exception exc) {
            // 解析失败时返回已解析的部分
        }

        return items;
    }

    public static String toJson(Collection<CourseItem> items) {

        // A null collection gives "", which parseCourseItems reads back as an empty set;
        // PrefCourseStore.clear depends on this.
        if (items == null) {
            return "";
        }

        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object().key("list").array();
            for (CourseItem entry : items) {
                // Only these six fields are written, so extraInfo, courseDesc and the other fields
                // are dropped. getCourseId and getTitle must be non-null, since trim is called on
                // both and only JSONException is caught.
                jsonStringer.object()
                        .key("courseId")
                        .value(entry.getCourseId().trim())
                        .key("subjectID")
                        .value(entry.getSubjectId())
                        .key("price")
                        .value(entry.getPrice())
                        .key("title")
                        .value(entry.getTitle().trim())
                        .key("subjectName")
                        .value(entry.getSubjectName() == null ? "" : entry.getSubjectName())
                        .key("subCourseName")
                        .value(entry.getSubCourseName() == null ? "" : entry.getSubCourseName())
                        .endObject();
            }
            jsonStringer.endArray().endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    /**
     * Appends an underscore after every part, the last one included: ("42", "N") gives "42_N_".
     */
    public static String joinUnderscore(String... items) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            builder.append(item);
            builder.append("_");
        }

        return builder.toString();
    }

    /**
     * Joins course ids with commas in list order and cuts the trailing comma: ids a and b give
     * "a,b", and an empty list gives "".
     */
    public static String joinIds(List<CourseItem> items) {
        StringBuilder builder = new StringBuilder();
        for (CourseItem item : items) {
            builder.append(item.getCourseId());
            builder.append(",");
        }

        String result = builder.toString();
        if (result.endsWith(","))
            return result.substring(0, result.length() - 1);
        return result;
    }

}
