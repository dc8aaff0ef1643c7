/*
 * Stores and reads data for a question-and-answer feature in a local SQL database through
 * DbHelper, using two tables: faq_question, with single questions keyed by questionID and userID,
 * and FAQ_LISTINFOS, with list entries keyed by faqID and uid. Methods that take both a
 * ChapterQuestion and a FaqQuestion read from the FaqQuestion when it is non-null and from the
 * ChapterQuestion otherwise. syncQuestion drives the faq_question write path: it uses the
 * read-only probes (submit flag, stored board name, stored floor, stored answer state, essential
 * flag) to choose between inserting, replacing or marking a stored row. insertQuestion,
 * markAnswered, markUpdated and deleteSubmittedQuestion then notify observers of insertUri for
 * model types "2" and "3". Readers turn cursor rows into entity objects and attach answers from
 * AnswerDao to questions whose essential flag is "1".
 */
package com.obdera.chinaacc.phone.faq.dao;

import android.database.Cursor;
import android.net.Uri;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqAnswer;
import com.obdera.chinaacc.phone.faq.entity.FaqEntity;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.DateUtil;
import com.obdera.tracking.util.StringChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 答疑数据库存储
 */
public class FaqDao {
    /**
     * URI handed to ContentResolver.notifyChange by notifyQuestionChanged; observers registered on
     * it learn that faq_question was written.
     */
    public static Uri insertUri = Uri.parse("content://question/insert");

    /**
     * 处理问题
     */
    public static void syncQuestion(ChapterQuestion chapter,
                                    FaqQuestion question, String modelType) {
        // Submit flag "1" means the question may already be stored, so the stored row is inspected
        // before writing; "2" inserts without checks; any other value, null included, does
        // nothing. Example: flag "1", stored boardName present, floorNumber "3", isAnswer 0,
        // essential "1" leads to markAnswered and then markUpdated.
        if ("1".equals(FaqDao.getSubmitFlag(chapter, question))) {
            // hasBoardName also returns "2" when no row matches, so a question not yet stored
            // takes the delete-and-reinsert branch below, where the delete matches nothing and the
            // step acts as a plain insert.
            if ("1".equals(FaqDao.hasBoardName(chapter, question))) {
                // getFloorState only returns "1" or "2", so exactly one of these two branches
                // runs.
                if ("1".equals(FaqDao.getFloorState(chapter, question))) {
                    // getAnswerState gives -1 when no row matches; both -1 and 1 skip the marking
                    // steps.
                    if (FaqDao.getAnswerState(chapter, question) == 0) { // 没有解答
                        if ("1".equals(FaqDao.getEssential(chapter, question))) {
                            // 标记为已解答
                            FaqDao.markAnswered(chapter, question, modelType);
                            // Reads isAnswer again after the update; updateStatus is set only if
                            // the stored row now reads 1, and markUpdated's own SQL also requires
                            // the stored submitStatus to be 1.
                            if (FaqDao.getAnswerState(chapter, question) == 1) {
                                FaqDao.markUpdated(chapter, question, modelType);
                            }
                        }
                    }
                } else if ("2".equals(FaqDao.getFloorState(chapter, question))) {
                    // Deleting by questionID and userID first makes the insert replace the stored
                    // row rather than add a second row for the same question and user.
                    FaqDao.deleteQuestion(chapter, question);// 删除
                    FaqDao.insertQuestion(chapter, question, modelType);// 重新插入
                }
            } else if ("2".equals(FaqDao.hasBoardName(chapter, question))) {
                // 问题版块不存在
                FaqDao.deleteQuestion(chapter, question);// 删除
                // Same replacement as the floor case above, taken when the stored boardName is
                // empty or the row is absent.
                FaqDao.insertQuestion(chapter, question, modelType);// 重新插入
            }

        } else if ("2".equals(FaqDao.getSubmitFlag(chapter, question))) {
            // 直接插入
            FaqDao.insertQuestion(chapter, question, modelType);
        }
    }

    /**
     * @return 问题是否是必回问题
     */
    public static String getEssential(ChapterQuestion chapter, FaqQuestion question) {
        // The question argument wins when present; when it is null the chapter must be non-null,
        // or this dereference throws.
        if (question != null) {
            return question.getEssential();
        } else {
            return chapter.getEssential();
        }
    }

    /**
     * @return 问题的提交标志
     */
    public static String getSubmitFlag(ChapterQuestion chapter, FaqQuestion question) {
        // The returned string is compared against "1" and "2" in syncQuestion; other values make
        // syncQuestion do nothing.
        if (question != null) {
            return question.getSubmitStatus();
        } else {
            return chapter.getSubmitStatus();
        }
    }

    /**
     * 通知数据改变
     */
    public static void notifyQuestionChanged(String modelType) {
        // Only model types "2" and "3" send a change notification; for any other value, null
        // included, the write happens silently.
        if ("2".equals(modelType) || "3".equals(modelType)) {
            BaseApplication.appContext.getContentResolver().notifyChange(
                    insertUri, null);
        }
    }

    /**
     * 插入问题
     */
    public static void insertQuestion(ChapterQuestion chapter,
                                      FaqQuestion question, String modelType) {
        Object[] args;
        // Image paths are joined with "#" into one column value. Example: ["a.jpg","b.jpg"] builds
        // "a.jpg#b.jpg#", and the substring drops the last "#" to give "a.jpg#b.jpg"; a null or
        // empty list leaves "".
        if (question != null) {
            List<String> imagesList = question.getImages();
            String images = "";// 图片地址，以#分隔
            if (imagesList != null && imagesList.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String image : imagesList) {
                    builder.append(image).append("#");
                }
                String joined = builder.toString();
                // The size check above guarantees at least one appended "#", so length minus one
                // is never negative.
                images = joined.substring(0, joined.length() - 1);
            }
            // Values must stay in the exact order of the column list in the insert below, one per
            // placeholder. Appending "" turns a null field into the text "null", which is why the
            // readers in this class test for "null" as well as for empty strings.
            args = new Object[]{question.getFlag(), question.getQuestionId() + "",
                    images, question.getIsAnswer() + "", question.getTitle(),
                    question.getCreateTime(), question.getContent(),
                    question.getParentId(), question.getCategoryId() + "",
                    question.getUserId() + "", question.getSubmitStatus() + "",
                    question.getMajorId(), question.getCourseId() + "",
                    question.getQuestionImage(), question.getUpdateStatus(),
                    question.getArmImage(), question.getQNo() + "",
                    question.getCNo(), question.getQNoName(),
                    question.getCNoName(), question.getIsTopic(),
                    question.getTopicId(), question.getEssential() + "",
                    question.getFaqType(), question.getFaqFloor(),
                    question.getSource(), question.getBoardName(),
                    DateUtil.formatDate(new Date())};
        } else {
            // In this branch the joined-image value is always the empty string; the chapter's
            // image path goes into the later questionImage slot instead.
            args = new Object[]{chapter.getFlag(),
                    chapter.getQuestionId() + "", "",
                    chapter.getIsAnswer() + "", chapter.getTitle(),
                    chapter.getCreateTime(), chapter.getContent(),
                    chapter.getParentId(), chapter.getCategoryId() + "",
                    chapter.getUserId() + "", chapter.getSubmitStatus() + "",
                    chapter.getMajorId(), chapter.getCourseId() + "",
                    chapter.getImagePath(), chapter.getUpdateStatus(),
                    chapter.getArmImage(), chapter.getQNo() + "",
                    chapter.getCNo(), chapter.getQNoName(), chapter.getCNoName(),
                    chapter.getIsTopic(), chapter.getTopicId(),
                    chapter.getEssential() + "", chapter.getFaqType(), chapter.getFaqFloor(),
                    chapter.getSource(), chapter.getBoardName(),
                    DateUtil.formatDate(new Date())};
        }

        // updatetime is filled with the current time from DateUtil.formatDate, so rows inserted
        // here are never removed by deleteOrphanQuestions, which deletes rows whose updatetime is
        // null.
        String sql = "insert into faq_question(faqQuestionFlag,questionID,"
                + "questionImage,isAnswer,questionTitle,createTime ,"
                + "questionContent,parentID,categoryID,userID,submitStatus,"
                + "majorID,courseID,questionImage,updateStatus,armImage,qNo,"
                + "cNo,qNoName,cNoName,isTopic,tipicId,essential,"
                + "faqtype,floorNumber,source,boardName,updatetime) values("
                + "?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?" + ")";
        // DbHelper.execute runs the statement with the argument array bound to the placeholders in
        // order.
        DbHelper.getInstance().execute(sql, args);

        // Notification comes after the write so that observers re-querying the table see the new
        // row.
        notifyQuestionChanged(modelType);
    }

    /**
     * 删除问题
     */
    public static void deleteQuestion(ChapterQuestion chapter,
                                      FaqQuestion question) {
        // Both questionID and userID must match, so the same questionID stored for another user is
        // left in place.
        Object[] args;
        if (question != null) {
            args = new Object[]{question.getQuestionId() + "",
                    question.getUserId()};
        } else {
            args = new Object[]{chapter.getQuestionId() + "", chapter.getUserId()};
        }
        String sql = "delete from faq_question where questionID=? and userID =?";
        DbHelper.getInstance().execute(sql, args);
    }

    /**
     * @return 问题版块是否存在：1存在，2不存在
     */
    public static String hasBoardName(ChapterQuestion chapter,
                                      FaqQuestion question) {
        // Argument order is questionID then userID, matching the placeholder order of the query
        // below.
        String[] args;
        if (question != null) {
            args = new String[]{question.getQuestionId() + "",
                    question.getUserId()};
        } else {
            args = new String[]{chapter.getQuestionId() + "", chapter.getUserId()};
        }
        String name = "";
        try {
            String sql = "select boardName from faq_question where questionID=? and userID =?";
            Cursor query = DbHelper.getInstance().query(sql, args);
            // Only the first matching row is read; a missing row leaves name as "".
            if (query.moveToNext()) {
                name = query.getString(0);
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "null" is treated as absent because insertQuestion may have written a null board name
        // through string concatenation. Example: stored "null" returns "2", stored "Accounting"
        // returns "1".
        if (name == null || "".equals(name) || "null".equals(name)) {
            return "2";// 问题板块不存在
        } else {
            return "1";
        }
    }

    /**
     * @return 楼层状态：楼层为空或为0时返回2，否则返回1
     */
    public static String getFloorState(ChapterQuestion chapter,
                                       FaqQuestion question) {
        // Looks up the stored floorNumber for this question and user, with the same argument order
        // as hasBoardName.
        String[] args;
        if (question != null) {
            args = new String[]{question.getQuestionId() + "",
                    question.getUserId()};
        } else {
            args = new String[]{chapter.getQuestionId() + "", chapter.getUserId()};
        }
        String floor = "";
        try {
            String sql = "select floorNumber from faq_question where questionID=? and userID =?";
            Cursor query = DbHelper.getInstance().query(sql, args);
            if (query.moveToNext()) {
                floor = query.getString(0);
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: floorNumber null, "", "null" or "0" all give "2"; "5" gives "1". A missing row
        // or a query failure also gives "2".
        if (floor == null || "".equals(floor) || "null".equals(floor)) {
            return "2";
        } else if ("0".equals(floor)) {
            return "2";
        } else {
            return "1";
        }
    }

    /**
     * @return 问题是否已经回答，查不到时返回-1
     */
    public static int getAnswerState(ChapterQuestion chapter,
                                     FaqQuestion question) {
        String[] args;
        if (question != null) {
            // Here the order is userID then questionID, unlike the other probes, because this
            // query's placeholders list userID first.
            args = new String[]{question.getUserId(),
                    question.getQuestionId() + ""};
        } else {
            args = new String[]{chapter.getUserId(), chapter.getQuestionId() + ""};
        }
        int isAnswer = -1;
        try {
            String sql = "select isAnswer from faq_question where userID =? and questionID=?";
            Cursor query = DbHelper.getInstance().query(sql, args);
            // A row that exists yields its stored isAnswer; no row yields -1, which syncQuestion
            // treats as neither answered nor unanswered.
            isAnswer = query.moveToNext() ? query.getInt(0) : -1;
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAnswer;
    }

    /**
     * 分页加载用户的所有主题类问题
     */
    public static List<ChapterQuestion> loadTopics(String uId, String begin,
                                                   String limit) {
        List<ChapterQuestion> chapters = new ArrayList<>();
        try {
            // begin is the row offset and limit the row count, inserted as text into the LIMIT
            // clause; begin "20" and limit "10" give "limit 20,10", the third page of ten.
            // Grouping by tipicId gives one row per topic, newest questionID first.
            String sql = "select faqQuestionFlag,source,tipicId,courseID,questionID,userID,qNo,qNoName,boardName,faqtype,"
                    + "majorID,categoryID,questionTitle "
                    + "from faq_question where userID =? group by tipicId order by questionID desc limit "
                    + begin + "," + limit + "";
            String[] args = {uId};
            Cursor query = DbHelper.getInstance().query(sql, args);
            while (query.moveToNext()) {// 主题问题
                ChapterQuestion chapter;
                chapter = new ChapterQuestion();
                chapter.setSource(query.getString(query.getColumnIndex("source")));
                chapter.setTopicId(query.getString(query.getColumnIndex("tipicId")));
                chapter.setCourseId(query.getString(query.getColumnIndex("courseID")));
                chapter.setQuestionId(query.getInt(query.getColumnIndex("questionID")));
                chapter.setUserId(query.getString(query.getColumnIndex("userID")));
                chapter.setQNo(query.getString(query.getColumnIndex("qNo")));
                chapter.setQNoName(query.getString(query.getColumnIndex("qNoName")));
                chapter.setBoardName(query.getString(query.getColumnIndex("boardName")));
                chapter.setFaqType(query.getString(query.getColumnIndex("faqtype")));
                chapter.setMajorId(query.getString(query.getColumnIndex("majorID")));
                chapter.setCategoryId(query.getString(query.getColumnIndex("categoryID")));
                chapter.setTitle(query.getString(query.getColumnIndex("questionTitle")));
                chapter.setFlag(query.getString(query.getColumnIndex("faqQuestionFlag")));
                String topicId = chapter.getTopicId();
                // Topic rows whose topicId is null, empty or "null" are skipped without adding a
                // chapter or querying children.
                if (topicId != null && !"".equals(topicId)
                        && !"null".equals(topicId)) {
                    List<FaqQuestion> children = new ArrayList<>();// 问题列表
                    String[] childArgs = {uId, topicId};
                    // Loads every question of this user under the topic, ordered by floorNumber,
                    // so the children list follows floor order.
                    Cursor childQuery = DbHelper.getInstance().query(
                            "select * from faq_question where userID=? and tipicId=? "
                                    + "order by floorNumber", childArgs);
                    while (childQuery.moveToNext()) {
                        FaqQuestion question = new FaqQuestion();
                        question.setContent(childQuery.getString(childQuery
                                .getColumnIndex("questionContent")));
                        question.setCreateTime(childQuery.getString(childQuery
                                .getColumnIndex("createTime")));
                        question.setTitle(childQuery.getString(childQuery
                                .getColumnIndex("questionTitle")));
                        String questionImage = childQuery.getString(childQuery
                                .getColumnIndex("questionImage"));
                        question.setQuestionImage(questionImage);
                        // Restores the "#"-joined form written by insertQuestion into a fixed-size
                        // list; a single path with no "#" leaves images unset while questionImage
                        // still holds the path.
                        if (questionImage != null
                                && questionImage.contains("#")) {
                            List<String> imageList = Arrays.asList(questionImage
                                    .split("#"));
                            question.setImages(imageList);
                        }
                        question.setUserId(childQuery.getString(childQuery
                                .getColumnIndex("userID")));
                        question.setCategoryId(childQuery.getString(childQuery
                                .getColumnIndex("categoryID")));
                        question.setId(childQuery.getInt(childQuery
                                .getColumnIndex("_id")));
                        question.setMajorId(childQuery.getString(childQuery
                                .getColumnIndex("majorID")));
                        question.setCourseId(childQuery.getString(childQuery
                                .getColumnIndex("courseID")));
                        question.setQuestionId(childQuery.getInt(childQuery
                                .getColumnIndex("questionID")));
                        question.setIsAnswer(childQuery.getInt(childQuery
                                .getColumnIndex("isAnswer")));
                        question.setSubmitStatus(childQuery.getString(childQuery
                                .getColumnIndex("submitStatus")));
                        question.setUpdateStatus(childQuery.getInt(childQuery
                                .getColumnIndex("updateStatus")));
                        question.setArmImage(childQuery.getString(childQuery
                                .getColumnIndex("armImage")));
                        question.setCNo(childQuery.getString(childQuery
                                .getColumnIndex("cNo")));
                        question.setQNo(childQuery.getString(childQuery
                                .getColumnIndex("qNo")));
                        question.setQNoName(childQuery.getString(childQuery
                                .getColumnIndex("qNoName")));
                        question.setCNoName(childQuery.getString(childQuery
                                .getColumnIndex("cNoName")));
                        question.setIsTopic(childQuery.getString(childQuery
                                .getColumnIndex("isTopic")));
                        question.setTopicId(childQuery.getString(childQuery
                                .getColumnIndex("tipicId")));
                        question.setEssential(childQuery.getString(childQuery
                                .getColumnIndex("essential")));
                        question.setFaqType(childQuery.getString(childQuery
                                .getColumnIndex("faqtype")));
                        question.setFaqFloor(childQuery.getString(childQuery
                                .getColumnIndex("floorNumber")));
                        question.setSource(childQuery.getString(childQuery
                                .getColumnIndex("source")));
                        question.setBoardName(childQuery.getString(childQuery
                                .getColumnIndex("boardName")));
                        question.setFlag(childQuery.getString(childQuery
                                .getColumnIndex("faqQuestionFlag")));
                        // Answers are loaded from AnswerDao only for questions whose essential
                        // flag is "1"; all others get a null answer.
                        if ("1".equals(question.getEssential())) {
                            FaqAnswer answer = AnswerDao.getAnswer(question
                                    .getQuestionId());// 问题回答
                            question.setAnswer(answer);
                        } else {
                            question.setAnswer(null);
                        }
                        children.add(question);
                    }
                    // A topic is added only when it has at least one child; on the first topic
                    // with none, the method returns at once with the topics collected so far, and
                    // later rows are not read.
                    if (children != null && children.size() > 0) {// 该主题下有问题
                        chapter.setQuestions(children);
                        chapters.add(chapter);// 加入主题
                        childQuery.close();
                    } else {
                        query.close();
                        return chapters;
                    }
                }
            }
            query.close();
        } catch (Exception e) {
            // On any exception the chapters collected before the failure are returned.
            e.printStackTrace();
        }
        return chapters;
    }

    /**
     * 按创建时间加载用户的所有问题
     */
    public static List<ChapterQuestion> loadQuestionList(String userId) {
        // Only questionID and createTime are filled in each returned ChapterQuestion.
        List<ChapterQuestion> questions = new ArrayList<>();
        try {
            String[] args = new String[]{userId};
            // Rows are ordered by createTime as stored, so the ordering follows the stored text of
            // that column.
            Cursor query = DbHelper
                    .getInstance()
                    .query("select questionID,createTime from faq_question where userID=? order by createTime",
                            args);
            while (query.moveToNext()) {
                ChapterQuestion question = new ChapterQuestion();
                question.setQuestionId(query.getInt(query
                        .getColumnIndex("questionID")));
                question.setCreateTime(query.getString(query.getColumnIndex("createTime")));
                questions.add(question);
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * 删除没有更新时间的问题
     */
    public static void deleteOrphanQuestions() {
        // Removes every faq_question row with a null updatetime, for all users; rows written
        // through insertQuestion always carry one.
        DbHelper.getInstance().execute("delete from faq_question where updatetime is null");
    }

    /**
     * 标记问题已回答
     */
    public static void markAnswered(ChapterQuestion chapter,
                                    FaqQuestion question, String modelType) {
        // Argument order is userID then questionID to match the update's placeholders below.
        Object[] args;
        if (question != null) {
            args = new Object[]{question.getUserId(), question.getQuestionId() + ""};
        } else {
            args = new Object[]{chapter.getUserId(), chapter.getQuestionId() + ""};
        }
        // Sets isAnswer to 1 whatever its previous value; when no row matches nothing changes, but
        // the notification is still sent.
        String sql = "update faq_question set isAnswer =1 where userID =? and questionID =?";
        DbHelper.getInstance().execute(sql, args);
        notifyQuestionChanged(modelType);
    }

    /**
     * 标记问题已更新
     */
    public static void markUpdated(ChapterQuestion chapter,
                                   FaqQuestion question, String modelType) {
        // Builds userID and questionID arguments in the same order as markAnswered.
        Object[] args;
        if (question != null) {
            args = new Object[]{question.getUserId(), question.getQuestionId() + ""};
        } else {
            args = new Object[]{chapter.getUserId(), chapter.getQuestionId() + ""};
        }
        // Only rows whose stored submitStatus and isAnswer are both 1 are flagged; otherwise the
        // update changes nothing, yet observers are still notified.
        String sql = "update faq_question set updateStatus =1 where userID =? "
                + "and questionID =? and submitStatus=1 and isAnswer =1";
        DbHelper.getInstance().execute(sql, args);
        notifyQuestionChanged(modelType);
    }

    /**
     * 删除指定创建时间和提交状态的问题
     */
    public static void deleteSubmittedQuestion(String uId, String createTime,
                                               String submit, String modelType) {
        // Arguments follow the placeholder order: user, creation time, then submit status.
        Object[] args = new Object[]{uId, createTime, submit};
        // A row is removed only when all three values match exactly, so the same user's other
        // questions stay.
        String sql = "delete from faq_question where userID =? and createTime = ? and submitStatus=?";
        DbHelper.getInstance().execute(sql, args);
        notifyQuestionChanged(modelType);
    }

    /**
     * 加载答疑列表
     */
    public static List<FaqEntity> loadFaqList(String boardID, String uid) {
        List<FaqEntity> faqList = new ArrayList<>();
        // Returns entries matching both board and user; prefixing "" makes a null id the text
        // "null", which matches no row.
        String sql = "select * from FAQ_LISTINFOS where boardID =?"
                + " and uid =?";
        // No exception handling here, so a query failure propagates to the caller.
        Cursor cursor = DbHelper.getInstance().query(sql, new String[]{"" + boardID, "" + uid});
        while (cursor.moveToNext()) {
            FaqEntity faq = new FaqEntity();
            // 答疑ID
            faq.setFaqId(cursor.getString(cursor.getColumnIndex("faqID")));
            // 板块ID
            faq.setBoardId(cursor.getString(cursor.getColumnIndex("boardID")));
            // 标题
            faq.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            // 主题ID
            faq.setTopicId(cursor.getString(cursor.getColumnIndex("topicID")));
            // 问题ID
            faq.setQuestionId(cursor.getString(cursor.getColumnIndex("questionID")));
            // 答疑标志
            faq.setFaqFlag(cursor.getString(cursor.getColumnIndex("faqFlag")));
            // 解答者
            faq.setAnswererName(cursor.getString(cursor.getColumnIndex("answererName")));
            // 问题是否已经解答
            faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("isAnswer")));
            // 类别ID
            faq.setCategoryId(cursor.getString(cursor.getColumnIndex("categoryID")));
            // 章号
            faq.setChapterNum(cursor.getString(cursor.getColumnIndex("chapterNum")));
            // 创建时间
            faq.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
            // 问题是否带有图片
            faq.setPictureFlag(cursor.getString(cursor.getColumnIndex("pictureFlag")));
            // 问题是否带有语音
            faq.setVoiceFlag(cursor.getString(cursor.getColumnIndex("voiceFlag")));
            // 问题内容
            faq.setContent(cursor.getString(cursor.getColumnIndex("content")));
            // Each row becomes one FaqEntity, keeping the table's row order.
            faqList.add(faq);
        }
        cursor.close();
        return faqList;
    }

    /**
     * 获取某板块下未解答的答疑ID，以逗号分隔
     */
    public static String getFaqIds(String boardID) {
        // Example: unanswered faqIDs "12", "15", "20" on the board give "12,15,20"; none gives "".
        // Rows of every uid on the board are included.
        String faqIDs = "";
        String sql = "select faqID from FAQ_LISTINFOS where  isAnswer=0 and boardID=?";
        Cursor cursor = DbHelper.getInstance().query(sql, new String[]{"" + boardID});
        while (cursor.moveToNext()) {
            // The first id is assigned as is and later ids are appended after a comma, so the
            // result has no leading or trailing comma.
            if (StringChecker.isNotEmpty(faqIDs)) {
                faqIDs = faqIDs + "," + cursor.getString(cursor.getColumnIndex("faqID"));
            } else {
                faqIDs = cursor.getString(cursor.getColumnIndex("faqID"));
            }
        }
        cursor.close();
        return faqIDs;
    }

    /**
     * 存储问题列表，已存在时更新
     */
    public static void saveFaqInfo(FaqEntity faqEntity) {
        if (faqEntity != null) {
            // Existence is checked by faqID alone; an existing row is handed to updateFaqInfo,
            // otherwise a new row is inserted.
            String sql = "select * from FAQ_LISTINFOS where faqID=?";
            Cursor cursor = DbHelper.getInstance().query(sql, new String[]{"" + faqEntity.getFaqId()});
            // The cursor is closed on both paths, after the update or before the insert.
            if (cursor != null && cursor.getCount() > 0) {
                updateFaqInfo(faqEntity);
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // Fifteen values in the order of the column list below; voiceFlag comes before
                // pictureFlag there, and uid is taken from the current session.
                Object[] args = new Object[]{faqEntity.getFaqId() + "",// 答疑ID
                        faqEntity.getBoardId() + "",// 板块ID
                        faqEntity.getTitle(),// 标题
                        faqEntity.getTopicId(),// 主题ID
                        faqEntity.getQuestionId(),// 问题ID
                        faqEntity.getFaqFlag() + "",// 答疑标志
                        faqEntity.getAnswererName() + "",// 解答者
                        faqEntity.getIsAnswer(),// 问题是否已经解答
                        faqEntity.getCategoryId(),// 类别ID
                        faqEntity.getChapterNum() + "",// 章号
                        faqEntity.getCreateTime() + "",// 创建时间
                        faqEntity.getVoiceFlag(),// 问题是否带有语音
                        faqEntity.getPictureFlag(),// 问题是否带有图片
                        faqEntity.getContent(),// 问题内容
                        UserSession.getUid()// 用户UID
                };
                // Placeholder count must stay equal to the number of values above.
                String insertSql = "insert into FAQ_LISTINFOS(faqID,boardID,title,"
                        + "topicID ,questionID,faqFlag,answererName,"
                        + "isAnswer,categoryID,chapterNum,createtime,"
                        + "voiceFlag,pictureFlag,content,uid) values("
                        + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" + ")";
                DbHelper.getInstance().execute(insertSql, args);
            }
        }
    }

    /**
     * 更新问题列表
     */
    public static void updateFaqInfo(FaqEntity faqEntity) {
        if (faqEntity != null) {
            // Values follow the SET clause order, content third, then the two WHERE values faqID
            // and the session uid last.
            Object[] args = new Object[]{faqEntity.getBoardId() + "",// 板块ID
                    faqEntity.getTitle(),// 标题
                    faqEntity.getContent(),// 问题内容
                    faqEntity.getTopicId(),// 主题ID
                    faqEntity.getQuestionId(),// 问题ID
                    faqEntity.getFaqFlag() + "",// 答疑标志
                    faqEntity.getAnswererName() + "",// 解答者
                    faqEntity.getIsAnswer(),// 问题是否已经解答
                    faqEntity.getCategoryId(),// 类别ID
                    faqEntity.getChapterNum() + "",// 章号
                    faqEntity.getCreateTime() + "",// 创建时间
                    faqEntity.getVoiceFlag(),// 问题是否带有语音
                    faqEntity.getPictureFlag(),// 问题是否带有图片
                    faqEntity.getFaqId() + "",// 答疑ID
                    UserSession.getUid()// 用户UID
            };
            // Only the row whose faqID and uid both match is changed; entries stored under another
            // uid are untouched.
            String sql = "update FAQ_LISTINFOS set boardID=?,title=?,content=?,"
                    + "topicID=?,questionID=?,faqFlag = ?,"
                    + "answererName = ?,isAnswer=?,categoryID=?,"
                    + "chapterNum=?,createtime=?,voiceFlag=?,"
                    + "pictureFlag=?  where faqID=? and uid=?";
            DbHelper.getInstance().execute(sql, args);
        }
    }

    /**
     * 更新问题内容
     */
    public static void updateQuestionContext(String faqID, String questionContext) {
        // Does nothing unless both the id and the content are non-empty.
        if (StringChecker.isNotEmpty(faqID)
                && StringChecker.isNotEmpty(questionContext)) {
            Object[] args = new Object[]{questionContext,// 问题内容
                    faqID,// 答疑ID
            };
            // Updates every row with that faqID, whatever its uid.
            String sql = "update FAQ_LISTINFOS set questionContext=? where faqID=?";
            DbHelper.getInstance().execute(sql, args);
        }
    }

    /**
     * 根据答疑ID获取缓存的问题内容
     */
    public static String getQuestionContext(String faqID) {
        // Returns "" when the id is empty or no row matches.
        String questionJson = "";
        if (StringChecker.isNotEmpty(faqID)) {
            String[] args = new String[]{faqID};
            Cursor cursor = DbHelper.getInstance().query("select questionContext"
                    + " from FAQ_LISTINFOS where  faqID=?", args);
            // If several rows share the faqID, the loop leaves the last row's value.
            while (cursor.moveToNext()) {
                questionJson = cursor.getString(cursor
                        .getColumnIndex("questionContext"));
            }
            cursor.close();
        }
        return questionJson;
    }

    /**
     * 加载问题
     *
     * @param type 1：当前用户的问题；其他：其他用户的问题
     */
    public static ArrayList<FaqQuestion> loadQuestions(FaqEntity faqEntity, int type) {
        ArrayList<FaqQuestion> questions = new ArrayList<FaqQuestion>();
        if (faqEntity != null) {
            // The session uid is the pivot: type 1 selects its rows, any other type selects rows
            // of all other users.
            String userID = UserSession.getUid();
            String sql;
            if (type == 1) {// 当前用户的问题
                sql = "select * from faq_question where userID= ? and courseID = ? and tipicId=?";
            } else {// 其他用户的问题
                sql = "select * from faq_question where userID!= ? and courseID = ?  and tipicId=?";
            }
            // The entity's board id is bound to courseID, and its topic id to tipicId.
            String[] args = new String[]{userID, faqEntity.getBoardId(),
                    faqEntity.getTopicId()};
            Cursor cursor = null;
            try {
                cursor = DbHelper.getInstance().query(sql, args);
                while (cursor.moveToNext()) {
                    FaqQuestion question = new FaqQuestion();
                    question.setContent(cursor.getString(cursor
                            .getColumnIndex("questionContent")));
                    question.setCreateTime(cursor.getString(cursor
                            .getColumnIndex("createTime")));
                    question.setTitle(cursor.getString(cursor
                            .getColumnIndex("questionTitle")));
                    question.setCategoryId(cursor.getString(cursor
                            .getColumnIndex("categoryID")));
                    question.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    question.setUserId(cursor.getString(cursor
                            .getColumnIndex("userID")));
                    question.setCourseId(cursor.getString(cursor
                            .getColumnIndex("courseID")));
                    question.setQuestionId(cursor.getInt(cursor
                            .getColumnIndex("questionID")));
                    question.setIsAnswer(cursor.getInt(cursor
                            .getColumnIndex("isAnswer")));
                    question.setTopicId(cursor.getString(cursor
                            .getColumnIndex("tipicId")));
                    question.setEssential(cursor.getString(cursor
                            .getColumnIndex("essential")));
                    question.setFaqType(cursor.getString(cursor
                            .getColumnIndex("faqtype")));
                    question.setFaqFloor(cursor.getString(cursor
                            .getColumnIndex("floorNumber")));
                    question.setSource(cursor.getString(cursor
                            .getColumnIndex("source")));
                    question.setBoardName(cursor.getString(cursor
                            .getColumnIndex("boardName")));
                    // As in loadTopics, an answer is attached only when essential is "1".
                    if ("1".equals(question.getEssential())) {
                        // 问题回答
                        FaqAnswer answer = AnswerDao.getAnswer(question
                                .getQuestionId());
                        question.setAnswer(answer);
                    } else {
                        question.setAnswer(null);
                    }
                    questions.add(question);
                }
            } catch (Exception e) {
                // On failure the questions read so far are returned.
                e.printStackTrace();
            } finally {
                // The finally block closes the cursor whether the loop ends normally or throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return questions;
        } else {
            // A null entity yields an empty list, never null.
            return questions;
        }
    }

    /**
     * 删除问题列表
     */
    public static void deleteFaqInfo(FaqEntity faqEntity, String uid) {
        if (faqEntity != null) {
            // Removes the entry only for the given uid, so other users' copies of the same faqID
            // stay.
            Object[] args = new Object[]{faqEntity.getFaqId(), uid};
            String sql = "delete from FAQ_LISTINFOS  where faqID=? and uid =?";
            DbHelper.getInstance().execute(sql, args);
        }
    }

    /**
     * 根据问题ID删除问题信息
     */
    public static void deleteQuestionById(String questionID) {
        // Removes matching rows for every user; an empty or null id is ignored.
        if (StringChecker.isNotEmpty(questionID)) {
            Object[] args = new Object[]{questionID};
            String sql = "delete from faq_question  where questionID=?";
            DbHelper.getInstance().execute(sql, args);
        }
    }

}
