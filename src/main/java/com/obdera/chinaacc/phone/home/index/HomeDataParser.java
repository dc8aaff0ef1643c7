/*
 * Turns the home-page JSON response into an ordered list of up to three HomeSection blocks:
 * courses (type "0"), review experience (type "1") and a single Q&A essential (type "2"). It
 * stores the parsed items along the way. parseHomeData handles a fresh server response.
 * parseHomeDataWithCache handles the same structure read back from FileCache, with a few different
 * keys and extra course storage. loadHomeData prefers sections already kept in HomeDataStore and
 * falls back to parsing the raw FileCache text. Which blocks are returned depends on the user's
 * subscribed topic list, read from SubscribeStore at the start of each parse.
 */
package com.obdera.chinaacc.phone.home.index;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据解析
 */
public class HomeDataParser {

    /**
     * 解析首页课程、复习经验、答疑精华数据
     */
    public static List<HomeSection> parseHomeData(String subjectId, String jsonString) {
        // The subscribed topics are positional: index 0 gates the course block, index 1 the review
        // block and index 2 the essential block. A null or short list hides every block it has no
        // entry for.
        List<Topic> topicList = SubscribeStore.loadSubscribed(UserSession.getUid());
        List<HomeSection> sections = new ArrayList<HomeSection>();
        // TextUtils.isEmpty covers both null and "", so a missing response yields an empty,
        // non-null list.
        if (TextUtils.isEmpty(jsonString)) {
            return sections;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Only a response whose code field is the string "1" is parsed. Anything else returns
            // the empty list without touching the cache.
            if (!jsonObject.has("code") || !"1".equals(jsonObject.getString("code"))) {
                return sections;
            }
            // The raw text is cached before any element is parsed, so a response that later fails
            // mid-parse is still cached and can be re-read by loadHomeData.
            FileCache.saveCache(subjectId, jsonString);

            // optJSONArray returns null when the key is absent or not an array, and the length
            // check treats that like an empty list.
            JSONArray courseArray = jsonObject.optJSONArray("interestedCourseList");//感兴趣的课程
            if(courseArray != null && courseArray.length() > 0){
                List<HomeSectionItem> sectionItems = new ArrayList<HomeSectionItem>();
                HomeSection homeSection = new HomeSection();
                homeSection.setType("0");
                homeSection.setTitle("您感兴趣的课程");


                // Every course element becomes one item, so the block holds as many items as the
                // array, in array order.
                for (int i = 0; i < courseArray.length(); i++) {
                    HomeSectionItem sectionItem = new HomeSectionItem();
                    sectionItem.setType("0");

                    // The cast expects each element to be an object. A non-object element throws
                    // ClassCastException, which the outer catch turns into a return of the
                    // sections built so far.
                    JSONObject cwareObj = (JSONObject) courseArray.get(i);
                    CwareInfo cwareInfo = new CwareInfo();
                    // The JSON keys do not map name-for-name onto the setters: boardID goes to
                    // note, cwareName to boardId, and openTime fills both openTime and imagePath.
                    // Missing keys become "" or 0 through optString and optInt.
                    // parseHomeDataWithCache uses the same mapping except that openTime comes from
                    // updateTime and prompt is not read.
                    cwareInfo.setUrl(cwareObj.optString("cwareUrl"));
                    cwareInfo.setNote(cwareObj.optString("boardID"));
                    cwareInfo.setPlayCount(cwareObj.optInt("isMobileClass"));
                    cwareInfo.setCwareImg(cwareObj.optString("cwareImg"));
                    cwareInfo.setOpenTime(cwareObj.optString("openTime"));
                    cwareInfo.setFinishCount(cwareObj.optInt("classOrder"));
                    cwareInfo.setTag(cwareObj.optString("mobileTitle"));
                    cwareInfo.setBoardId(cwareObj.optString("cwareName"));
                    cwareInfo.setTitle(cwareObj.optString("cwareClassName"));
                    cwareInfo.setAuthor(cwareObj.optString("teacherName"));
                    cwareInfo.setMobileCourseOpen(cwareObj.optString("mobileCourseOpen"));
                    cwareInfo.setImagePath(cwareObj.optString("openTime"));
                    cwareInfo.setDescription(cwareObj.optString("cYearName"));
                    cwareInfo.setCwId(cwareObj.optString("cwID"));
                    cwareInfo.setCwareId(cwareObj.optString("cwareID"));
                    cwareInfo.setFileSize(cwareObj.optInt("specialFlag"));
                    cwareInfo.setSubtitle(cwareObj.optString("cwareTitle"));
                    cwareInfo.setCwareClassId(cwareObj.optString("cwareClassID"));
                    cwareInfo.setEduOrder(cwareObj.optString("eduOrder"));
                    cwareInfo.setCover(cwareObj.optString("homeShowYear"));
                    cwareInfo.setPrompt(cwareObj.optString("prompt"));

                    sectionItem.setCwareInfo(cwareInfo);
                    sectionItems.add(sectionItem);
                }

                // The course block is returned only when UserSession.isBought() is false and the
                // first subscribed topic is checked. Otherwise the parsed course items are
                // dropped, because this method stores none of them.
                if((!UserSession.isBought()) && (topicList != null) && (topicList.size()>0) && (sectionItems.size() > 0)){
                    boolean isTopicSelected = topicList.get(0).getChecked();
                    if (isTopicSelected) {
                        homeSection.setItems(sectionItems);
                        sections.add(homeSection);
                    }
                }
            }

            JSONArray reviewArray = jsonObject.optJSONArray("headReviewExpList");//复习经验
            if(reviewArray != null && reviewArray.length() > 0){
                List<HomeSectionItem> sectionItems = new ArrayList<HomeSectionItem>();
                HomeSection homeSection = new HomeSection();
                homeSection.setType("1");
                homeSection.setTitle("复习经验");


                // Each review element becomes one item, in array order.
                for (int i = 0; i < reviewArray.length(); i++) {
                    HomeSectionItem sectionItem = new HomeSectionItem();
                    sectionItem.setType("1");

                    JSONObject reviewObj = (JSONObject) reviewArray.get(i);
                    ReviewExp review = new ReviewExp();
                    review.setId(reviewObj.optString("id")); 
                    review.setSource(reviewObj.optString("source"));
                    review.setTitle(reviewObj.optString("title"));
                    review.setFilePath(reviewObj.optString("filepath"));
                    review.setCreateTime(reviewObj.optString("createTime")); 
                    review.setRow(reviewObj.optInt("row"));


                    sectionItem.setReviewExp(review);
                    sectionItems.add(sectionItem);


                    // Every review is stored as soon as it is parsed, before the topic check, so
                    // HomeDataStore receives reviews even when the block is hidden.
                    HomeDataStore.saveReviewExp(UserSession.getUid(), subjectId, review);
                }
                // Example: with two topics where the second is unchecked, the review block is
                // parsed and stored but not returned. With only one topic, the size check fails
                // and the block is likewise left out.
                if((topicList != null) && (topicList.size()>1) && (sectionItems.size() > 0)){
                    boolean isTopicSelected = topicList.get(1).getChecked();
                    if (isTopicSelected) {
                        homeSection.setItems(sectionItems);
                        sections.add(homeSection);
                    }
                }              
            }

            JSONArray essentialArray = jsonObject.optJSONArray("essentialList"); //答疑精华
            if(essentialArray != null && essentialArray.length() > 0){
                List<HomeSectionItem> sectionItems = new ArrayList<HomeSectionItem>();
                HomeSection homeSection = new HomeSection();
                homeSection.setType("2");
                homeSection.setTitle("答疑精华");


                for (int i = 0; i < essentialArray.length(); i++) {
                    HomeSectionItem sectionItem = new HomeSectionItem();
                    sectionItem.setType("2");

                    // Only the first element builds an item. Later iterations create a sectionItem
                    // that is discarded, so an array of five yields one item, and one stored
                    // essential.
                    if(i == 0){ //只取一项
                        JSONObject essentialObj = (JSONObject) essentialArray.get(i);

                        QuestionDetail detail = new QuestionDetail();
                        detail.setTopicId(essentialObj.optString("topicID"));
                        detail.setContent(essentialObj.optString("content"));

                        sectionItem.setQuestionDetail(detail);
                        sectionItems.add(sectionItem);

                        HomeDataStore.saveEssential(UserSession.getUid(), subjectId, detail);
                    }
                }
                // The essential block needs at least three subscribed topics, with the third one
                // checked.
                if((topicList != null) && (topicList.size()>2) && (sectionItems.size() > 0)){
                    boolean isTopicSelected = topicList.get(2).getChecked();
                    if (isTopicSelected) {
                        homeSection.setItems(sectionItems);
                        sections.add(homeSection);
                    }
                }              
            }      


        } catch (Exception e) {
            // Any JSON or cast failure ends parsing early. Blocks already added and items already
            // stored remain, so the caller gets a partial list rather than an error.
            e.printStackTrace();
        }

        // Sections always appear in the fixed order course, review, essential, each at most once,
        // so the list size is between 0 and 3.
        return sections;
    }


    /**
     * 解析首页课程、复习经验、答疑精华数据----缓存数据
     */
    public static List<HomeSection> parseHomeDataWithCache(Context context, String subjectId, String jsonString) {
        // Early returns, section types and topic gating match parseHomeData. The differences are
        // some keys read and the extra course storage.
        List<Topic> topicList = SubscribeStore.loadSubscribed(UserSession.getUid());
        List<HomeSection> sections = new ArrayList<HomeSection>();
        if (TextUtils.isEmpty(jsonString)) {
            return sections;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.has("code") || !"1".equals(jsonObject.getString("code"))) {
                return sections;
            }
            // This stores the text under subjectId again. When called from loadHomeData, it writes
            // back what was just read from the cache.
            FileCache.saveCache(subjectId, jsonString);

            JSONArray courseArray = jsonObject.optJSONArray("interestedCourseList");//感兴趣的课程
            if(courseArray != null && courseArray.length() > 0){
                List<HomeSectionItem> sectionItems = new ArrayList<HomeSectionItem>();
                HomeSection homeSection = new HomeSection();
                homeSection.setType("0");
                homeSection.setTitle("您感兴趣的课程");


                for (int i = 0; i < courseArray.length(); i++) {
                    HomeSectionItem sectionItem = new HomeSectionItem();
                    sectionItem.setType("0");

                    JSONObject cwareObj = (JSONObject) courseArray.get(i);
                    CwareInfo cw = new CwareInfo();
                    cw.setUrl(cwareObj.optString("cwareUrl"));
                    cw.setNote(cwareObj.optString("boardID"));
                    cw.setPlayCount(cwareObj.optInt("isMobileClass"));
                    cw.setCwareImg(cwareObj.optString("cwareImg"));
                    // Here openTime is read from the updateTime key rather than openTime, while
                    // imagePath still comes from openTime.
                    cw.setOpenTime(cwareObj.optString("updateTime"));
                    cw.setFinishCount(cwareObj.optInt("classOrder"));
                    cw.setTag(cwareObj.optString("mobileTitle"));
                    cw.setBoardId(cwareObj.optString("cwareName"));
                    cw.setTitle(cwareObj.optString("cwareClassName"));
                    cw.setAuthor(cwareObj.optString("teacherName"));
                    cw.setMobileCourseOpen(cwareObj.optString("mobileCourseOpen"));
                    cw.setImagePath(cwareObj.optString("openTime"));
                    cw.setDescription(cwareObj.optString("cYearName"));
                    cw.setCwId(cwareObj.optString("cwID"));
                    cw.setCwareId(cwareObj.optString("cwareID"));
                    cw.setFileSize(cwareObj.optInt("specialFlag"));
                    cw.setSubtitle(cwareObj.optString("cwareTitle"));
                    cw.setCwareClassId(cwareObj.optString("cwareClassID"));
                    cw.setEduOrder(cwareObj.optString("eduOrder"));
                    cw.setCover(cwareObj.optString("homeShowYear"));

                    sectionItem.setCwareInfo(cw);
                    sectionItems.add(sectionItem);

                    // Each course is written to HomeDataStore and to CourseCwareDao (both the
                    // cware and its detail, with "" as the last argument) before the isBought and
                    // topic checks. They are therefore kept even when the course block is not
                    // returned.
                    HomeDataStore.saveCourse(UserSession.getUid(), subjectId, cw);
                    CourseCwareDao.saveCware(subjectId, cw, "");
                    CourseCwareDao.saveCwareDetail(cw, "");
                }

                if((!UserSession.isBought()) && (topicList != null) && (topicList.size()>0) && (sectionItems.size() > 0)){
                    boolean isTopicSelected = topicList.get(0).getChecked();
                    if (isTopicSelected) {
                        homeSection.setItems(sectionItems);
                        sections.add(homeSection);
                    }
                }
            }


            JSONArray reviewArray = jsonObject.optJSONArray("headReviewExpList");//复习经验
            if(reviewArray != null && reviewArray.length() > 0){
                List<HomeSectionItem> sectionItems = new ArrayList<HomeSectionItem>();
                HomeSection homeSection = new HomeSection();
                homeSection.setType("1");
                homeSection.setTitle("复习经验");


                for (int i = 0; i < reviewArray.length(); i++) {
                    HomeSectionItem sectionItem = new HomeSectionItem();
                    sectionItem.setType("1");

                    JSONObject reviewObj = (JSONObject) reviewArray.get(i);
                    ReviewExp review = new ReviewExp();
                    review.setId(reviewObj.optString("id"));
                    // Source and creation time come from the classname and uptime keys here,
                    // unlike the source and createTime keys used by parseHomeData.
                    review.setSource(reviewObj.optString("classname"));
                    review.setTitle(reviewObj.optString("title"));
                    review.setFilePath(reviewObj.optString("filepath"));
                    review.setCreateTime(reviewObj.optString("uptime"));
                    review.setRow(reviewObj.optInt("row"));

                    sectionItem.setReviewExp(review);
                    sectionItems.add(sectionItem);


                    // As in parseHomeData, each review is stored whether or not its block is later
                    // shown.
                    HomeDataStore.saveReviewExp(UserSession.getUid(), subjectId, review);
                }
                if((topicList != null) && (topicList.size()>1) && (sectionItems.size() > 0)){
                    boolean isTopicSelected = topicList.get(1).getChecked();
                    if (isTopicSelected) {
                        homeSection.setItems(sectionItems);
                        sections.add(homeSection);
                    }
                }           
            }

            JSONArray essentialArray = jsonObject.optJSONArray("essentialList"); //答疑精华
            if(essentialArray != null && essentialArray.length() > 0){
                List<HomeSectionItem> sectionItems = new ArrayList<HomeSectionItem>();
                HomeSection homeSection = new HomeSection();
                homeSection.setType("2");
                homeSection.setTitle("答疑精华");


                for (int i = 0; i < essentialArray.length(); i++) {
                    HomeSectionItem sectionItem = new HomeSectionItem();
                    sectionItem.setType("2");

                    // Again only the first essential is parsed, returned and stored.
                    if(i == 0){ //只取一项
                        JSONObject essentialObj = (JSONObject) essentialArray.get(i);

                        QuestionDetail detail = new QuestionDetail();
                        detail.setTopicId(essentialObj.optString("topicID"));
                        detail.setContent(essentialObj.optString("content"));

                        sectionItem.setQuestionDetail(detail);
                        sectionItems.add(sectionItem);

                        HomeDataStore.saveEssential(UserSession.getUid(), subjectId, detail);
                    }
                }
                if((topicList != null) && (topicList.size()>2) && (sectionItems.size() > 0)){
                    boolean isTopicSelected = topicList.get(2).getChecked();
                    if (isTopicSelected) {
                        homeSection.setItems(sectionItems);
                        sections.add(homeSection);
                    }
                }           
            }      


        } catch (Exception e) {
            // A failure returns the blocks completed so far, keeping whatever was already written
            // to the stores.
            e.printStackTrace();
        }

        return sections;
    }



    /**
     * 加载首页课程、复习经验、答疑精华列表,只加载缓存数据，不会请求服务器
     */
    public static List<HomeSection> loadHomeData(Context context, String subjectId) {

        // Sections stored earlier for this subject and user take priority. The raw cache is
        // consulted only when the store returns null or an empty list.
        List<HomeSection> sections = HomeDataStore.loadHomeCourses(subjectId, UserSession.getUid());
        if(sections == null || sections.isEmpty()){

            // The cache is read by the session's subject id, not the subjectId parameter, while
            // the parse below stores under subjectId. A missing or empty cache yields an empty
            // list.
            String jsonString = FileCache.readCache(UserSession.getSubjectId()); //加载网络缓存数据
            List<HomeSection> cacheSections = parseHomeDataWithCache(context, subjectId, jsonString);
            return cacheSections;        
        }else{

            // Stored sections are returned as loaded, with no re-parse and no topic gating applied
            // here.
            return sections;
        }
    }   


}
