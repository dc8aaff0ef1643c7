/*
 * Requests a course's courseware catalogue with GET and turns the response into a CourseChapters
 * holding chapter units and lesson entries. parseNetworkResponse decodes the body with the header
 * charset and calls parseCoursewareResponse. For code 1, that method decrypts the "ret" field with
 * RequestCodec, parses the decrypted JSON, and copies chapter and courseware fields into Unit and
 * Lesson objects. Every exception inside parsing is caught, so the listener always receives a
 * CourseChapters, possibly empty or only partly filled.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.course.model.CourseChapters;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.model.Unit;
import com.obdera.chinaacc.phone.faq.task.ListenerRequest;
import com.obdera.frame.crypto.RequestCodec;
import com.obdera.frame.util.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursewareListRequest extends ListenerRequest<CourseChapters> {

    /**
     * Used only to show the toast in parseCoursewareResponse. The toast is posted to the main
     * looper, so this context must still be usable when the post runs.
     */
    private Context context;
    /**
     * Holds the last parsed catalogue and is overwritten on each response.
     */
    private CourseChapters result;


    public CoursewareListRequest(Context context, String url,
                                 Response.Listener<CourseChapters> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener, listener);
        this.context = context;
    }

    @Override
    protected Response<CourseChapters> parseNetworkResponse(NetworkResponse response) {
        Response<CourseChapters> res;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            result = parseCoursewareResponse(jsonString);
            res = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            res = Response.error(new ParseError(e));
        } catch (Exception e) {
            res = Response.error(new ParseError(e));
        }
        return res;
    }

    /**
     * 解析课件目录
     *
     * @param result
     */
    public CourseChapters parseCoursewareResponse(String result) {
        // Created before parsing, so an empty input, a non-1 code or an exception all still return
        // a non-null object. Units and lessons are set only when their arrays have entries.
        CourseChapters chapters = new CourseChapters();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                // 获取课件目录
                int code = object.optInt("code");
                // Any code other than 1 shows a toast. parseNetworkResponse runs this off the main
                // thread, so the toast is posted to the main one.
                if (code == 1) {
                    // 解密
                    String retJson = RequestCodec.decodeRequestData(object.optString("ret"));
                    // The decrypted text must itself be a JSON object. If it is not, this
                    // constructor throws, and the outer catch returns the still-empty chapters.
                    JSONObject retObject = new JSONObject(retJson);
                    // 获取目录
                    JSONArray chapterArray = retObject.optJSONArray("chapterlist");
                    // If chapterlist is absent, optJSONArray returns null and length() throws. The
                    // catch then skips the courseware array as well and returns empty chapters.
                    int chapterSize = chapterArray.length();
                    if (chapterSize > 0) {
                        ArrayList<Unit> units = new ArrayList<Unit>();
                        for (int i = 0; i < chapterSize; i++) {
                            Unit unit = new Unit();
                            // 获取章节
                            JSONObject chapterObject = chapterArray.optJSONObject(i);
                            // Lessons link back to units through chapterid: each unit stores it
                            // through setName, and each lesson stores it through setFileName2.
                            unit.setName(chapterObject.optString("chapterid"));
                            unit.setCourseId(chapterObject
                                    .optString("chaptertname"));
                            unit.setSummary(chapterObject.optString("order"));
                            unit.setVideoName(chapterObject
                                    .optString("outchapterID"));
                            units.add(unit);
                        }
                        chapters.setUnits(units);
                    }
                    // 获取课件
                    JSONArray videoArray = retObject.optJSONArray("courseware");
                    int videoArraySize = videoArray.length();
                    if (videoArraySize > 0) {
                        List<Lesson> lessons = new ArrayList<Lesson>();
                        for (int i = 0; i < videoArraySize; i++) {
                            Lesson lesson = new Lesson();
                            // 获取课件中的视频
                            JSONObject videoObject = videoArray
                                    .optJSONObject(i);

                            // 设置视频名称
                            if (!videoObject.optString("videoname").trim().equals("")) {
                                lesson.setVideoName(videoObject
                                        .optString("videoname"));
                            } else {
                                lesson.setVideoName(videoObject
                                        .optString("title"));
                            }
                            lesson.setHint(videoObject.optString("pointname"));
                            // 这个demotype作为updateTime
                            lesson.setUpdateTime(videoObject
                                    .optString("demotype"));
                            lesson.setVideoId(videoObject.optString("pointid"));
                            // 视频序号
                            lesson.setSubtitle(videoObject
                                    .optString("videoOrder"));
                            // 低清晰度视频压缩包
                            lesson.setVideoZipUrl(videoObject
                                    .optString("videozipurl"));
                            //高清晰度视频zip包下载url
                            lesson.setVideoHdZipUrl(videoObject.optString("videoHDzipurl"));
                            // 第几章
                            lesson.setFileName2(videoObject
                                    .optString("chapterid"));
                            lesson.setAudioUrl(videoObject.optString("audiourl"));

                            // 课件URL
                            lesson.setVideoUrl(videoObject.optString("videourl"));
                            // 更新时间
                            lesson.setAuthor(videoObject.optString("modTime"));
                            // 视频标题
                            lesson.setNotes(videoObject.optString("title"));
                            // 设置音频压缩包url
                            lesson.setAudioZipUrl(videoObject
                                    .optString("audiozipurl"));
                            lesson.setNodeId(videoObject.optString("NodeID"));
                            // 设置高清视频url
                            lesson.setVideoHdUrl(videoObject.optString("videoHDurl"));
                            int vduration = TimeUtil.parseDuration(videoObject.optString("length"));
                            // sequence holds the duration parsed from length, not an ordering; the
                            // video order is kept in subtitle from videoOrder.
                            lesson.setSequence(vduration);
                            lesson.setShortName(videoObject.optString("videotype"));
                            lessons.add(lesson);
                        }
                        chapters.setLessons(lessons);
                    }
                    // The catalogue's updateTime is stored as the title, and it is set even when
                    // both arrays are empty.
                    chapters.setTitle(retObject.optString("updateTime"));

                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "数据加载为空", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapters;
    }
}
