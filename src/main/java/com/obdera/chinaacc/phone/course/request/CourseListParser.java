/*
 * Parses the user's course-list response and mirrors it into the local database. parse forwards to
 * parseResponse, which caches the raw JSON when its code is "1" and then calls parseCourseList.
 * That method first re-links each subject to its course across the course, history, cware and exam
 * stores. It then marks the user's stored courses deleted and saves each listed course again, all
 * inside one database transaction, and returns the courses that have a usable name. The static
 * errorMessage is shared state: it is cleared on each parse and set to the server code when that
 * code is not "1".
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.personal.profile2.FileCache;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListParser implements Module {

    /**
     * Holds the non-"1" code from the latest parseCourseList call, or "" otherwise; being static,
     * it reflects only the most recent call.
     */
    public static String errorMessage = "";

    @Override
    public Object parse(Context context, RequestData response,
                        String actionName) {
        // The third argument is treated as the JSON response text, not as an action name.
        return parseResponse(context, response, actionName);
    }

    /**
     * 获取返回类型标示
     */
    @Override
    public String getRequestType() {
        return RequestType.Subject.name();
    }

    public List<Video> parseResponse(Context context, RequestData response, String result) {
        if (!TextUtils.isEmpty(result)) {
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                if ("1".equals(obj.optString("code"))) {
                    // The cache write is independent of the parsing below. A body that is not JSON
                    // is logged here and still passed on, and parseCourseList then fails on it as
                    // well and returns null.
                    FileCache.saveCache("", result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return parseCourseList(context, response, result);

    }

    public static List<Video> parseCourseList(Context context,
                                              RequestData response, String result) {
        // Stays null, and is returned as null, when the text is empty, the code is not "1",
        // "myCourseInfo" is absent, or parsing throws before the list is created.
        List<Video> videos = null;
        errorMessage = "";
        boolean hasResult = TextUtils.isEmpty(result) ? false : true;
        try {
            if (hasResult) {
                JSONObject json = new JSONObject(result);
                String uid = json.optString("uid");
                // A response without its own "uid" is stored under the session user.
                if (TextUtils.isEmpty(uid))
                    uid = UserSession.getUid();
                String code = json.optString("code");
                if ("1".equals(code)) {
                    // The transaction is always ended. An exception after beginTransaction skips
                    // setTransactionSuccessful, so the writes are rolled back.
                    DbHelper.getInstance().beginTransaction();
                    try {
                    if (json.has("subectCourseRelation")) {
                        JSONArray subectCourseRelation = json
                                .optJSONArray("subectCourseRelation");

                        int count = subectCourseRelation.length();
                        // Each relation applies the same subject-to-course pair to four stores in
                        // turn; only the course table write takes the uid.
                        for (int i = 0; i < count; i++) {
                            JSONObject relation = subectCourseRelation
                                    .optJSONObject(i);
                            String eduSubjectID = relation
                                    .optString("eduSubjectID");
                            String courseId = relation.optString("courseID");
                            // 保存 subject与course关联
                            CourseDao.replaceCourseId(eduSubjectID, courseId, uid);
                            // 转移历史课程
                            HistoryDao.moveSubject(eduSubjectID, courseId);
                            // 转移cware表课程
                            CourseCwareDao.updateCwareCid(eduSubjectID, courseId);
                            // 更新考试中心课程
                            ExamDbWriter.updateCenterCourseId(eduSubjectID, courseId);

                        }
                    }
                    if (json.has("myCourseInfo")) {
                        videos = new ArrayList<Video>();
                        JSONArray myCourseInfo = json
                                .optJSONArray("myCourseInfo");
                        int count = myCourseInfo.length();
                        // Runs once, before the loop, so it precedes every saveUserCourse call for
                        // this response.
                        CourseDao.incrementDeleted(uid);// 重新保存前 删除所有
                        for (int i = 0; i < count; i++) {
                            JSONObject courseJson = myCourseInfo.optJSONObject(i);
                            if (courseJson != null) {
                                Video course = new Video();
                                course.setKeyword(courseJson.optString("boardID"));
                                String name = courseJson.optString("eduSubjectName");

                                try {
                                    // Html.fromHtml decodes entities and drops tags, so "Tax &amp;
                                    // Law" becomes "Tax & Law"; if it throws, the raw name is
                                    // kept.
                                    name = Html.fromHtml(name).toString()
                                            .trim();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                course.setSubtitle(name);
                                String id = courseJson.optString("eduSubjectID");
                                // The subject id fills both title and thumbnail, while boardID
                                // goes to the keyword, courseEduID to the remark and dispOrder to
                                // the path.
                                course.setTitle(id);
                                course.setThumbnail(id);
                                course.setRemark(courseJson.optString("courseEduID"));
                                course.setPath(courseJson.optString("dispOrder"));
                                // Only non-empty names other than the literal "null" reach the
                                // returned list, but the save below runs for every course object,
                                // so such entries are still stored.
                                if (!TextUtils.isEmpty(name)) {
                                    if ("null".equals(name)) {
                                    } else {
                                        videos.add(course);
                                    }
                                }
                                // 保存科目
                                CourseDao.saveUserCourse(uid, course);
                            }
                        }
                    }
                    // Reached only when both blocks finish without throwing, which is what lets
                    // endTransaction commit.
                    DbHelper.getInstance().setTransactionSuccessful();
                    } finally {
                    DbHelper.getInstance().endTransaction();
                    }

                } else {
                    // A non-"1" code skips all database work and leaves the returned list null.
                    errorMessage = code;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return videos;
    }

}
