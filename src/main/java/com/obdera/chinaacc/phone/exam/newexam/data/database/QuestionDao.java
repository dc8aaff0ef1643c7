/*
 * Static helpers over the local question database reached through DbHelper. They record questions
 * in the error or favourites table, read a recorded question and its options back, list recorded
 * question ids for a course, point or subject, and delete records. Each method catches its
 * exceptions and only prints them, so on failure a caller gets an empty list, a blank ExamPaper or
 * a skipped write. Reads and writes share a field mapping in which an ExamPaper's title carries
 * the site course id and its creatorName carries the parentContent column.
 */
package com.obdera.chinaacc.phone.exam.newexam.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionContent;
import com.obdera.chinaacc.phone.exam.newexam.util.QuestionTypeCheck;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QuestionDao {

    /**
     * Updates the rows that match whereClause, and inserts values as a new row only when the
     * update changed none; values must therefore hold the key columns, so that the inserted row
     * matches the same clause on the next save.
     */
    public static void updateOrInsert(ContentValues values, String whereClause, String[] whereArgs,String table) {
        int result = DbHelper.getInstance().update(table, values, whereClause, whereArgs);
        if (result <= 0) {
            DbHelper.getInstance().insert(table, null, values);
        }
    }

    /**
     * Stores a question in the error table or the favourites table, chosen by cmd, under a key
     * of user, question, course and optionally point or subject.
     */
    public static void saveQuestionRecord(String userId, ExamPaper question, String pointId, int cmd, String subjectId) {
        try {
            String tableName = null;
            ContentValues values = new ContentValues();
            // The title field is stored as siteCourseID, matching loadErrorQuestion and
            // loadFavQuestion, which read sitecourseid back into title.
            values.put("siteCourseID", question.getTitle());
            values.put("questionID", question.getPaperId());
            values.put("userID", userId);
            // An update overwrites createTime, so it records the latest save rather than the
            // first.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            values.put("createTime", date);
            // When creatorName is empty, parentContent is left out of values, so an update keeps
            // the stored value.
            if (StringUtil.isNotEmpty(question.getCreatorName())) {
                values.put("parentContent", question.getCreatorName());
            }
            String whereClause;
            String[] whereArgs;
            // pointId takes precedence: when both pointId and subjectId are given, only pointid is
            // stored and matched, and each clause also requires paperViewID to be null.
            if (pointId != null) {
                values.put("pointid", pointId);
                whereClause = " paperViewID is null and userid = ? and questionID = ? and sitecourseid = ? and pointId = ?";
                whereArgs = new String[]{userId, question.getPaperId(), question.getTitle(), pointId};
            } else if (subjectId != null) {
                values.put("subjectId", subjectId);
                whereClause = " paperViewID is null and userid = ? and questionID = ? and sitecourseid = ? and subjectId = ?";
                whereArgs = new String[]{userId, question.getPaperId(), question.getTitle(), subjectId};
            } else {
                whereClause = " paperViewID is null and userid = ? and questionID = ? and sitecourseid = ?";
                whereArgs = new String[]{userId, question.getPaperId(), question.getTitle()};
            }
            // A cmd in neither group leaves tableName null and the failure is only printed by
            // the catch below.
            if (QuestionTypeCheck.isFirstGroupCode(cmd))
                tableName = "QZ_MEMBER_QUESTION_ERROR";
            else if (QuestionTypeCheck.isSecondGroupCode(cmd))
                tableName = "QZ_MEMBER_FAV_QUES";
            // For example, a cmd in the first group with pointId "p1" updates the error row for
            // that user, question, course and p1, or inserts one if none exists.
            QuestionDao.updateOrInsert(values, whereClause, whereArgs,tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new ExamPaper even when no error row matches; in that case only its answer items
     * are filled, and neither a missing row nor a query error is reported.
     */
    public static ExamPaper loadErrorQuestion(String questionId, String userId) {
        Cursor cursor = null;
        ExamPaper question = new ExamPaper();
        try {
            String sql = "select a._id, a.content, a.answer, a.analysis, a.quesTypeID, a.quesviewtype," +
                    " a.splitScore, a.score, b.sitecourseid, b.parentContent" +
                    " from qz_question as a inner join QZ_MEMBER_QUESTION_ERROR as b on a._id = b.questionID" +
                    " where a._id = ? AND userid = ? AND paperViewID is NULL";
            // The join and the paperViewID check find only records saved without a paper view, the
            // same condition saveQuestionRecord updates on.
            cursor = DbHelper.getInstance().rawQuery(sql, new String[]{questionId, userId});
            // Query columns land in fields with other names, e.g. content into subjectCode and
            // answer into sectionName; readers of the result must use the same mapping.
            if (cursor.moveToNext()) {
                question.setPaperId(questionId);
                question.setSubjectCode(cursor.getString(1));
                question.setSectionName(cursor.getString(2));
                question.setSectionName2(cursor.getString(3));
                question.setTotalCount(cursor.getInt(4));
                question.setTimeLimit(cursor.getString(5));
                question.setSplitScore(cursor.getFloat(6));
                question.setChapterName(cursor.getFloat(7));
                question.setTitle(cursor.getString(8));
                question.setCreatorName(cursor.getString(9));
            }

            // Options are loaded whether or not the join found a row.
            ArrayList<AnswerItem> answerItems = loadOptions(questionId);
            question.setAnswerItems(answerItems);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return question;
    }

    /**
     * Same lookup and field mapping as loadErrorQuestion, but joined with the favourites table, so
     * a question that exists only in the error table yields an ExamPaper without its content
     * fields.
     */
    public static ExamPaper loadFavQuestion(String questionId, String userId) {
        Cursor cursor = null;
        ExamPaper question = new ExamPaper();
        try {
            String sql = "select a._id, a.content, a.answer, a.analysis, a.quesTypeID, a.quesviewtype," +
                    " a.splitScore, a.score, b.sitecourseid, b.parentContent" +
                    " from qz_question as a inner join QZ_MEMBER_FAV_QUES as b on a._id = b.questionID" +
                    " where a._id = ? AND userid = ? AND paperViewID is NULL";
            cursor = DbHelper.getInstance().rawQuery(sql, new String[]{questionId, userId});
            if (cursor.moveToNext()) {
                question.setPaperId(questionId);
                question.setSubjectCode(cursor.getString(1));
                question.setSectionName(cursor.getString(2));
                question.setSectionName2(cursor.getString(3));
                question.setTotalCount(cursor.getInt(4));
                question.setTimeLimit(cursor.getString(5));
                question.setSplitScore(cursor.getFloat(6));
                question.setChapterName(cursor.getFloat(7));
                question.setTitle(cursor.getString(8));
                question.setCreatorName(cursor.getString(9));
            }
            ArrayList<AnswerItem> answerItems = loadOptions(questionId);
            question.setAnswerItems(answerItems);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return question;
    }

    /**
     * Reads a question's options in ascending sequence order, putting the option's _id into
     * userId, quesOption into answer and quesValue into analysis; no rows or an error give an
     * empty list.
     */
    public static ArrayList<AnswerItem> loadOptions(String questionId) {
        ArrayList<AnswerItem> optionsList = new ArrayList<>();
        try {
            String sql = "select _id, quesOption, quesValue from qz_question_option" +
                    " where questionId = ? ORDER BY sequence ASC";
            Cursor cursor = DbHelper.getInstance().rawQuery(sql, new String[]{questionId});
            while (cursor.moveToNext()) {
                AnswerItem item = new AnswerItem();
                item.setUserId(cursor.getInt(0));
                item.setAnswer(cursor.getString(1));
                item.setAnalysis(cursor.getString(2));
                optionsList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return optionsList;
    }

    /**
     * Lists the distinct error question ids for a user and course, sorted by question type id,
     * with the id in each QuestionContent's type field and the type id in its content field. A
     * null pointId lists the whole course; otherwise only rows with that pointid are listed.
     */
    public static ArrayList<QuestionContent> loadErrorQuestionIds(String siteCourseId, String userId, String pointId) {
        ArrayList<QuestionContent> contentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql;
            String[] argsArr;
            if (pointId == null) {
                sql = "select distinct(b.questionid), a.quesTypeID from qz_question as a" +
                        " inner join QZ_MEMBER_QUESTION_ERROR as b on a._id = b.questionID" +
                        " where b.paperViewID is null and b.userid = ? and b.sitecourseid = ?" +
                        " order by a.quesTypeID";
                argsArr = new String[]{userId, siteCourseId};
            } else {
                sql = "select distinct(b.questionid), a.quesTypeID from qz_question as a" +
                        " inner join QZ_MEMBER_QUESTION_ERROR as b on a._id = b.questionID" +
                        " where b.paperViewID is null and b.userid = ? and b.sitecourseid = ?" +
                        " and b.pointid = ?" +
                        " order by a.quesTypeID";
                argsArr = new String[]{userId, siteCourseId, pointId};
            }
            cursor = DbHelper.getInstance().rawQuery(sql, argsArr);
            // distinct applies to the whole selected row, and quesTypeID comes from the single
            // qz_question row for that id, so each question appears once even when it is recorded
            // under several points.
            while (cursor.moveToNext()) {
                QuestionContent content = new QuestionContent();
                content.setType(cursor.getString(0));
                content.setContent(cursor.getString(1));
                contentList.add(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentList;
    }

    /**
     * Same listing and field mapping as loadErrorQuestionIds, keyed by subjectId instead of course
     * and point.
     */
    public static ArrayList<QuestionContent> loadErrorQuestionIdsBySubject(String subjectId, String userId) {
        ArrayList<QuestionContent> contentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] argsArr = new String[]{userId, subjectId};
            String sql = "select distinct(b.questionid), a.quesTypeID from qz_question as a" +
                    " inner join QZ_MEMBER_QUESTION_ERROR as b on a._id = b.questionID" +
                    " where b.paperViewID is null and b.userid = ? and b.subjectId = ?" +
                    " order by a.quesTypeID";

            cursor = DbHelper.getInstance().rawQuery(sql, argsArr);
            while (cursor.moveToNext()) {
                QuestionContent content = new QuestionContent();
                content.setType(cursor.getString(0));
                content.setContent(cursor.getString(1));
                contentList.add(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentList;
    }

    /**
     * Favourites counterpart of loadErrorQuestionIds, with the same null-pointId rule and field
     * mapping.
     */
    public static ArrayList<QuestionContent> loadFavQuestionIds(String siteCourseId, String userId, String pointId) {
        ArrayList<QuestionContent> contentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql;
            String[] argsArr;
            if (pointId == null) {
                sql = "select distinct(b.questionid), a.quesTypeID from qz_question as a" +
                        " inner join QZ_MEMBER_FAV_QUES as b on a._id = b.questionID" +
                        " where b.paperViewID is null and b.userid = ? and b.sitecourseid = ?" +
                        " order by a.quesTypeID";
                argsArr = new String[]{userId, siteCourseId};
            } else {
                sql = "select distinct(b.questionid), a.quesTypeID from qz_question as a" +
                        " inner join QZ_MEMBER_FAV_QUES as b on a._id = b.questionID" +
                        " where b.paperViewID is null and b.userid = ? and b.sitecourseid = ?" +
                        " and b.pointid = ?" +
                        " order by a.quesTypeID";
                argsArr = new String[]{userId, siteCourseId, pointId};
            }
            cursor = DbHelper.getInstance().rawQuery(sql, argsArr);
            while (cursor.moveToNext()) {
                QuestionContent content = new QuestionContent();
                content.setType(cursor.getString(0));
                content.setContent(cursor.getString(1));
                contentList.add(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentList;
    }

    /**
     * Favourites counterpart of loadErrorQuestionIdsBySubject, with the same ordering and field
     * mapping.
     */
    public static ArrayList<QuestionContent> loadFavQuestionIdsBySubject(String subjectId, String userId) {
        ArrayList<QuestionContent> contentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] argsArr = new String[]{userId, subjectId};
            String sql = "select distinct(b.questionid), a.quesTypeID from qz_question as a" +
                    " inner join QZ_MEMBER_FAV_QUES as b on a._id = b.questionID" +
                    " where b.paperViewID is null and b.userid = ? and b.subjectId = ?" +
                    " order by a.quesTypeID";

            cursor = DbHelper.getInstance().rawQuery(sql, argsArr);
            while (cursor.moveToNext()) {
                QuestionContent content = new QuestionContent();
                content.setType(cursor.getString(0));
                content.setContent(cursor.getString(1));
                contentList.add(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentList;
    }

    /**
     * Removes every error row the user has for this question, across all courses, points, subjects
     * and paper views.
     */
    public static void deleteQuestion(String questionId, String userId) {
        try {
            Object[] argsArr = new Object[]{questionId, userId};
            String sql = "delete from QZ_MEMBER_QUESTION_ERROR where questionID  = ? and userid = ?";
            DbHelper.getInstance().execSQL(sql, argsArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all of the user's error rows whose subjectId equals id when mode is
     * "by_subjectid_reques_all", or whose sitecourseid equals id for any other mode, whatever
     * their paperViewID.
     */
    public static void deleteErrorQuestions(String id, String userId, String pointId, String mode) {
        try {
            String filter;
            if ("by_subjectid_reques_all".equals(mode)) {
                filter = "subjectId";
            } else {
                filter = "sitecourseid";
            }
            // filter is always one of two fixed column names, so id and userId are the only caller
            // values, and both are passed as bound arguments.
            String sql = "delete from QZ_MEMBER_QUESTION_ERROR where userid = ? AND " + filter + " = ?";
            Object[] argsArr = new Object[]{userId, id};
            DbHelper.getInstance().execSQL(sql, argsArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Favourites counterpart of deleteErrorQuestions, with the same mode rule and column choice.
     */
    public static void deleteFavQuestions(String id, String userId, String pointId, String mode) {
        try {
            String filter;
            if ("by_subjectid_reques_all".equals(mode)) {
                filter = "subjectId";
            } else {
                filter = "sitecourseid";
            }
            String sql = "delete from QZ_MEMBER_FAV_QUES where userid = ? AND " + filter + " = ?";
            Object[] argsArr = new Object[]{userId, id};
            DbHelper.getInstance().execSQL(sql, argsArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
