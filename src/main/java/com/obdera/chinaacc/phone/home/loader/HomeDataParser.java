/*
 * Turns the subscribe-info JSON into up to three HomeSections, with ids "0" for courses, "1" for
 * review experience and "2" for essentials. Each item is written to the local stores as it is
 * parsed. Both parse methods go on only when "code" is "1", and then save the raw JSON to
 * FileCache under the request key; HomeDataLoader later reparses from there. A parsed section is
 * returned only if the user's subscription at the matching index in SubscribeStore is checked,
 * except that users for whom isBought() is false always get the course section. Items are stored
 * even when their section is left out.
 */
package com.obdera.chinaacc.phone.home.loader;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.entity.QuestionDetail;
import com.obdera.chinaacc.phone.home.dao.HomeDataStore;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;
import com.obdera.chinaacc.phone.home.model.HomeSection;
import com.obdera.chinaacc.phone.home.model.HomeSectionItem;
import com.obdera.chinaacc.phone.home.model.ReviewExp;
import com.obdera.chinaacc.phone.personal.profile2.FileCache;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeDataParser implements Module {

    /**
     * Reloaded at the start of every parseHomeData call. The static variant keeps its own local
     * list and never touches this field.
     */
    private List<Topic> subscribes = null;

    @Override
    public Object parse(Context context, RequestData requestData, String json) {
        return parseHomeData(context, requestData, json);
    }

    @Override
    public String getName() {
        return RequestType.SubscribeInfo.name();
    }

    public List<HomeSection> parseHomeData(Context context, RequestData requestData, String json) {
        // With no requestData, the empty string becomes the key for the cache and for every store
        // call below.
        String requestKey = "";
        if (requestData != null)
            requestKey = requestData.getKey();
        String uid = UserSession.getUid();
        // The list's order matters: its entries 0, 1 and 2 gate sections "0", "1" and "2" below.
        subscribes = SubscribeStore.loadSubscribed(UserSession.getUid());
        List<HomeSection> sections = new ArrayList<HomeSection>();
        // Null or empty JSON returns an empty list, with nothing cached or stored.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                // A missing "code", or any value other than "1", also returns an empty list and
                // leaves the cache as it was.
                if (object.has("code")) {
                    String code = object.getString("code");
                    if ("1".equals(code)) {
                        // The cache is written before any array is read, so it holds this JSON
                        // even if parsing later throws.
                        FileCache.saveCache(requestKey, json);

                        // optJSONArray gives null for a missing or non-array key, and the section
                        // is then skipped.
                        JSONArray courseArray = object.optJSONArray("interestedCourseList");
                        List<HomeSectionItem> items = null;
                        HomeSection section = null;
                        if (courseArray != null && courseArray.length() > 0) {
                            items = new ArrayList<HomeSectionItem>();
                            section = new HomeSection();
                            section.setId("0");
                            section.setName("您感兴趣的课程");
                            HomeSectionItem sectionItem;
                            for (int i = 0; i < courseArray.length(); i++) {
                                sectionItem = new HomeSectionItem();
                                sectionItem.setType("0");
                                // A non-object element throws ClassCastException. The catch below
                                // ends all parsing, and this section is not added because sections
                                // are added only after their loop.
                                JSONObject data = (JSONObject) courseArray.get(i);
                                CwareInfo cwareInfo = new CwareInfo();
                                // JSON keys go into setters with other names, for example boardID
                                // into note, cwareName into boardId, isMobileClass into playCount,
                                // and openTime into both openTime and imagePath.
                                // parseHomeDataWithSubscribe repeats this mapping and must be kept
                                // in step with it. Missing keys give "" from optString and 0 from
                                // optInt.
                                cwareInfo.setUrl(data.optString("cwareUrl"));
                                cwareInfo.setNote(data.optString("boardID"));
                                cwareInfo.setPlayCount(data.optInt("isMobileClass"));
                                cwareInfo.setImageUrl(data.optString("cwareImg"));
                                cwareInfo.setOpenTime(data.optString("openTime"));
                                cwareInfo.setFinishCount(data.optInt("classOrder"));
                                cwareInfo.setTag(data.optString("mobileTitle"));
                                cwareInfo.setBoardId(data.optString("cwareName"));
                                cwareInfo.setTitle(data.optString("cwareClassName"));
                                cwareInfo.setAuthor(data.optString("teacherName"));
                                cwareInfo.setMobileOpen(data.optString("mobileCourseOpen"));
                                cwareInfo.setImagePath(data.optString("openTime"));
                                cwareInfo.setDescription(data.optString("cYearName"));
                                cwareInfo.setCwId(data.optString("cwID"));
                                cwareInfo.setCwareId(data.optString("cwareID"));
                                cwareInfo.setFileSize(data.optInt("specialFlag"));
                                cwareInfo.setSubtitle(data.optString("cwareTitle"));
                                cwareInfo.setClassId(data.optString("cwareClassID"));
                                cwareInfo.setEduOrder(data.optString("eduOrder"));
                                cwareInfo.setCover(data.optString("homeShowYear"));
                                cwareInfo.setCourseName(data.optString("prompt"));

                                sectionItem.setCourse(cwareInfo);
                                items.add(sectionItem);

                                // 保存到数据库中
                                String courseId = "";
                                // courseId stays "" when the element has no "courseid" key, and
                                // the two cware saves below then use "".
                                if (data.has("courseid")) {
                                    courseId = data.optString("courseid", "");
                                }
                                // 保存到课程数据库中
                                HomeDataStore.saveCourse(uid, requestKey, cwareInfo);

                                // Each course is saved three times: the course row under the uid
                                // and request key, then the cware under the request key and
                                // courseId, then its detail under courseId.
                                CourseCwareDao.saveCware(requestKey, cwareInfo, courseId);

                                CourseCwareDao.saveCwareDetail(cwareInfo, courseId);

                            }
                            // For example, a bought user with subscriptions [unchecked, checked,
                            // checked] gets no course section, though every course was still saved
                            // above.
                            if (!UserSession.isBought()) {
                                section.setItems(items);
                                sections.add(section);
                            } else {
                                if (subscribes != null && subscribes.size() > 0 && subscribes.get(0).getChecked()) {
                                    section.setItems(items);
                                    sections.add(section);
                                }
                            }
                        }

                        // items and section are reused variables; a new list and a new section are
                        // built here, so the course section added above is not changed.
                        JSONArray expArray = object.optJSONArray("headReviewExpList");
                        if (expArray != null && expArray.length() > 0) {
                            items = new ArrayList<HomeSectionItem>();
                            section = new HomeSection();
                            section.setId("1");
                            section.setName("复习经验");
                            HomeSectionItem sectionItem;
                            for (int i = 0; i < expArray.length(); i++) {
                                sectionItem = new HomeSectionItem();
                                sectionItem.setType("1");
                                JSONObject data = (JSONObject) expArray.get(i);
                                ReviewExp exp = new ReviewExp();
                                exp.setId(data.optString("id"));
                                exp.setSource(data.optString("source"));
                                exp.setTitle(data.optString("title"));
                                exp.setCreateTime(data.optString("createTime"));
                                // The page path is kept as the category, and ReviewExp.getUrl
                                // returns it.
                                exp.setCategory(data.optString("filepath"));
                                // Missing "row" gives 0 as the count.
                                exp.setCount(data.optInt("row"));

                                sectionItem.setReview(exp);
                                items.add(sectionItem);

                                //设置到复习经验表中
                                HomeDataStore.saveReviewExp(uid, requestKey, exp);

                            }

                            // The size check keeps get(1) in range. With a null or one-entry list,
                            // the section is dropped.
                            if (subscribes != null && subscribes.size() > 1 && subscribes.get(1).getChecked()) {
                                section.setItems(items);
                                sections.add(section);
                            }
                        }

                        JSONArray topicArray = object.optJSONArray("essentialList");
                        if (topicArray != null && topicArray.length() > 0) {
                            items = new ArrayList<HomeSectionItem>();
                            section = new HomeSection();
                            section.setId("2");
                            section.setName("答疑精华");

                            HomeSectionItem sectionItem;
                            // Every element is visited, but only index 0 builds a topic. A
                            // five-element list therefore yields a section with one item, and only
                            // that topic is saved.
                            for (int i = 0; i < topicArray.length(); i++) {
                                sectionItem = new HomeSectionItem();
                                sectionItem.setType("2");

                                // 只取第一条
                                if (i == 0) {
                                    JSONObject data = (JSONObject) topicArray.get(i);
                                    QuestionDetail topic = new QuestionDetail();
                                    topic.setTopicId(data.optString("topicID"));
                                    topic.setContent(data.optString("content"));

                                    sectionItem.setTopic(topic);
                                    items.add(sectionItem);

                                    // 保存到话题数据库中
                                    HomeDataStore.saveEssential(uid, requestKey, topic);

                                }
                            }
                            // Gated by subscription index 2, with the same range check as above.
                            if (subscribes != null && subscribes.size() > 2 && subscribes.get(2).getChecked()) {
                                section.setItems(items);
                                sections.add(section);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends parsing. Sections already added are still returned, so a bad
                // review element leaves only the course section, if it passed its gate.
                e.printStackTrace();
            }
        }
        // The result is never null; it holds only the sections that passed their gates, in the
        // order 0, 1, 2.
        return sections;
    }

    /**
     * Static form of parseHomeData, used by HomeDataLoader on cached JSON. It follows the same
     * steps, but keeps the subscription list in a local and sets no courseName from "prompt".
     */
    public static List<HomeSection> parseHomeDataWithSubscribe(Context context, RequestData requestData, String json) {
        List<Topic> subscribes = SubscribeStore.loadSubscribed(UserSession.getUid());
        String requestKey = "";
        if (requestData != null)
            requestKey = requestData.getKey();
        String uid = UserSession.getUid();
        List<HomeSection> sections = new ArrayList<HomeSection>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("code")) {
                    String code = object.getString("code");
                    if ("1".equals(code)) {
                        // On the loader's cache path, this rewrites the cache under the same key
                        // with the text just read from it.
                        FileCache.saveCache(requestKey, json);

                        JSONArray courseArray = object.optJSONArray("interestedCourseList");
                        List<HomeSectionItem> items = null;
                        HomeSection section = null;
                        if (courseArray != null && courseArray.length() > 0) {
                            items = new ArrayList<HomeSectionItem>();
                            section = new HomeSection();
                            section.setId("0");
                            section.setName("您感兴趣的课程");
                            HomeSectionItem sectionItem;
                            for (int i = 0; i < courseArray.length(); i++) {
                                sectionItem = new HomeSectionItem();
                                sectionItem.setType("0");
                                JSONObject data = (JSONObject) courseArray.get(i);
                                CwareInfo cwareInfo = new CwareInfo();
                                cwareInfo.setUrl(data.optString("cwareUrl"));
                                cwareInfo.setNote(data.optString("boardID"));
                                cwareInfo.setPlayCount(data.optInt("isMobileClass"));
                                cwareInfo.setImageUrl(data.optString("cwareImg"));
                                cwareInfo.setOpenTime(data.optString("openTime"));
                                cwareInfo.setFinishCount(data.optInt("classOrder"));
                                cwareInfo.setTag(data.optString("mobileTitle"));
                                cwareInfo.setBoardId(data.optString("cwareName"));
                                cwareInfo.setTitle(data.optString("cwareClassName"));
                                cwareInfo.setAuthor(data.optString("teacherName"));
                                cwareInfo.setMobileOpen(data.optString("mobileCourseOpen"));
                                cwareInfo.setImagePath(data.optString("openTime"));
                                cwareInfo.setDescription(data.optString("cYearName"));
                                cwareInfo.setCwId(data.optString("cwID"));
                                cwareInfo.setCwareId(data.optString("cwareID"));
                                cwareInfo.setFileSize(data.optInt("specialFlag"));
                                cwareInfo.setSubtitle(data.optString("cwareTitle"));
                                cwareInfo.setClassId(data.optString("cwareClassID"));
                                cwareInfo.setEduOrder(data.optString("eduOrder"));
                                // parseHomeData also sets courseName from "prompt" here, so
                                // courses rebuilt through this path carry no courseName.
                                cwareInfo.setCover(data.optString("homeShowYear"));

                                sectionItem.setCourse(cwareInfo);
                                items.add(sectionItem);

                                // 保存到数据库中
                                String courseId = "";
                                if (data.has("courseid")) {
                                    courseId = data.optString("courseid", "");
                                }
                                // 保存到课程数据库中
                                HomeDataStore.saveCourse(uid, requestKey, cwareInfo);

                                CourseCwareDao.saveCware(requestKey, cwareInfo, courseId);

                                CourseCwareDao.saveCwareDetail(cwareInfo, courseId);

                            }
                            // The same gate as parseHomeData: users for whom isBought() is false
                            // always get the course section; others need subscription 0 checked.
                            if (!UserSession.isBought()) {
                                section.setItems(items);
                                sections.add(section);
                            } else {
                                if (subscribes != null && subscribes.size() > 0 && subscribes.get(0).getChecked()) {
                                    section.setItems(items);
                                    sections.add(section);
                                }
                            }
                        }

                        JSONArray expArray = object.optJSONArray("headReviewExpList");
                        if (expArray != null && expArray.length() > 0) {
                            items = new ArrayList<HomeSectionItem>();
                            section = new HomeSection();
                            section.setId("1");
                            section.setName("复习经验");
                            HomeSectionItem sectionItem;
                            for (int i = 0; i < expArray.length(); i++) {
                                sectionItem = new HomeSectionItem();
                                sectionItem.setType("1");
                                JSONObject data = (JSONObject) expArray.get(i);
                                ReviewExp exp = new ReviewExp();
                                exp.setId(data.optString("id"));
                                exp.setSource(data.optString("source"));
                                exp.setTitle(data.optString("title"));
                                exp.setCreateTime(data.optString("createTime"));
                                exp.setCategory(data.optString("filepath"));
                                exp.setCount(data.optInt("row"));

                                sectionItem.setReview(exp);
                                items.add(sectionItem);

                                //设置到复习经验表中
                                HomeDataStore.saveReviewExp(uid, requestKey, exp);

                            }

                            // Subscription 1 gates the review section; with a null or one-entry
                            // list, the section is dropped.
                            if (subscribes != null && subscribes.size() > 1 && subscribes.get(1).getChecked()) {
                                section.setItems(items);
                                sections.add(section);
                            }
                        }

                        JSONArray topicArray = object.optJSONArray("essentialList");
                        if (topicArray != null && topicArray.length() > 0) {
                            items = new ArrayList<HomeSectionItem>();
                            section = new HomeSection();
                            section.setId("2");
                            section.setName("答疑精华");

                            HomeSectionItem sectionItem;
                            for (int i = 0; i < topicArray.length(); i++) {
                                sectionItem = new HomeSectionItem();
                                sectionItem.setType("2");

                                // 只取第一条
                                if (i == 0) {
                                    // As in parseHomeData, only the first essential is read,
                                    // stored and shown.
                                    JSONObject data = (JSONObject) topicArray.get(i);
                                    QuestionDetail topic = new QuestionDetail();
                                    topic.setTopicId(data.optString("topicID"));
                                    topic.setContent(data.optString("content"));

                                    sectionItem.setTopic(topic);
                                    items.add(sectionItem);

                                    // 保存到话题数据库中
                                    HomeDataStore.saveEssential(uid, requestKey, topic);

                                }
                            }
                            // Subscription 2 gates the essentials section, with the range check
                            // keeping get(2) safe from short lists.
                            if (subscribes != null && subscribes.size() > 2 && subscribes.get(2).getChecked()) {
                                section.setItems(items);
                                sections.add(section);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parsing stops at the first exception; sections added before it are still
                // returned.
                e.printStackTrace();
            }
        }
        return sections;
    }

}
