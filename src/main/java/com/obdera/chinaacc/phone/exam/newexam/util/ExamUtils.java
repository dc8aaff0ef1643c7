/*
 * Static helpers for the exam screens. They turn numbers and type codes into Chinese labels, keep
 * an in-progress ExamRecord as a Java-serialized file in app storage with a byte copy on external
 * storage, toggle favorites by connectivity and purchase state, open the FAQ topic screen, and
 * grade and store answers on a background thread. Every cache path ends with the suffix from
 * buildCacheFileName, built from the session's uid and subject id plus chapter and paper fields.
 * So save, load, clear and hasCachedPaper reach the same file only when given equal chapter and
 * paper values.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.service.PaperScoreSync;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.util.CoursePurchaseDialog;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionInfo2;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.entity.SubjectInfo;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ExamRecord;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionContent;
import com.obdera.chinaacc.phone.exam.newexam.data.remote.questions.QuestionService;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.task.QuestionListRequest;
import com.obdera.chinaacc.phone.faq.ui.FaqTopicActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 试题相关的通用工具方法
 */
public class ExamUtils {

    /**
     * 将数字转换为中文形式（1-20）
     */
    public static String toChineseNumber(int num) {
        // No default case assigns result, so any num outside 1..20, such as 0, 21 or a negative
        // value, returns an empty string.
        String result = "";
        switch (num) {
            case 1:
                result = "一";
                break;
            case 2:
                result = "二";
                break;
            case 3:
                result = "三";
                break;
            case 4:
                result = "四";
                break;
            case 5:
                result = "五";
                break;
            case 6:
                result = "六";
                break;
            case 7:
                result = "七";
                break;
            case 8:
                result = "八";
                break;
            case 9:
                result = "九";
                break;
            case 10:
                result = "十";
                break;
            case 11:
                result = "十一";
                break;
            case 12:
                result = "十二";
                break;
            case 13:
                result = "十三";
                break;
            case 14:
                result = "十四";
                break;
            case 15:
                result = "十五";
                break;
            case 16:
                result = "十六";
                break;
            case 17:
                result = "十七";
                break;
            case 18:
                result = "十八";
                break;
            case 19:
                result = "十九";
                break;
            case 20:
                result = "二十";
                break;
        }
        return result;
    }

    /**
     * 判断是否为多选题
     */
    public static boolean isMultipleChoice(int questionType) {
        // Codes 1, 2 and 3 here match the single choice, multiple choice and judgment labels that
        // getQuestionTypeName gives for the same codes.
        return questionType == 2;
    }

    /**
     * 判断是否为单选题
     */
    public static boolean isSingleChoice(int questionType) {
        return questionType == 1;
    }

    /**
     * 判断是否为判断题
     */
    public static boolean isJudgment(int questionType) {
        return questionType == 3;
    }

    /**
     * 保存试卷到缓存文件
     */
    public static void saveExamPaperCache(Context context, PaperInfo paper,
                                          QuestionDetail chapter, ExamRecord examRecord) {
        // Both the private and the external copy are deleted before anything is written. A record
        // whose total count is 1 therefore ends with no cache at all, not a stale one.
        clearExamPaperCache(context, chapter, paper);
        // Only a total count of exactly 1 skips writing; any other count, including 0, is
        // serialized.
        if (examRecord.getTotalCount() != 1) {
            try {
                File localTmp = new File(getCacheFilePath(context, chapter, paper));
                FileUtil.deleteFile(localTmp.getAbsolutePath());
                // The per-user, per-subject parent directories may not exist yet, so they are
                // created before createNewFile.
                FileUtil.createDirectory(localTmp.getParent());
                localTmp.createNewFile();
                // Java serialization is used, so ExamRecord and everything it holds must be
                // Serializable. Any exception here is printed and swallowed by the catch below,
                // and the caller gets no failure signal.
                FileOutputStream fos = new FileOutputStream(localTmp);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(examRecord);
                oos.close();
                fos.close();
                // The external copy is a byte copy of the finished private file, made after its
                // streams are closed, so both hold the same serialized record.
                if (FileSpaceUtil.isSdCardAvailable()) {
                    File sdcardTmp = new File(getTempFilePath(chapter, paper));
                    if (sdcardTmp.exists()) {
                        sdcardTmp.delete();
                    }
                    FileUtil.createDirectory(sdcardTmp.getParent());
                    sdcardTmp.createNewFile();
                    copyFile(localTmp, sdcardTmp);
                }
            } catch (Exception e1) {
                e1.printStackTrace();

            }
        }

    }

    /**
     * 加载缓存的试卷
     */
    public static ExamRecord loadExamPaperCache(Context context, QuestionDetail chapter, PaperInfo info) {
        // Stays null when neither file exists or when reading or class checks fail, because the
        // outer catch swallows every exception.
        ExamRecord record = null;
        try {
            File localTmp = new File(getCacheFilePath(context, chapter, info));
            File sdcardTmp = null;
            if (FileSpaceUtil.isSdCardAvailable()) {
                sdcardTmp = new File(getTempFilePath(chapter, info));
            }

            File cacheFile = null;
            // The private file wins. The external copy is read only when the private one is
            // missing, for example after app data was cleared while external storage kept its
            // copy.
            if (localTmp.exists()) {
                cacheFile = localTmp;
            } else if (sdcardTmp != null && sdcardTmp.exists()) {
                cacheFile = sdcardTmp;
            }

            if (cacheFile != null && cacheFile.exists()) {
                // The SD card copy can be replaced by other apps, so only the classes a record holds are read.
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cacheFile)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Any class in the stream that is not one of these four names raises
                        // InvalidClassException, and the outer catch turns that into a null
                        // result. If ExamRecord or QuestionAnswer gains a field of another
                        // serializable type, that type must be added to this list, or every load
                        // fails.
                        if (!Arrays.asList(ExamRecord.class.getName(), QuestionAnswer.class.getName(),
                                HashMap.class.getName(), Date.class.getName()).contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName());
                        }
                        return super.resolveClass(desc);
                    }
                };
                record = (ExamRecord) ois.readObject();
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * 清除缓存的试卷
     */
    public static void clearExamPaperCache(Context context, QuestionDetail chapter, PaperInfo info) {
        // A missing file is skipped, and a failure on either delete is printed and ignored, so
        // callers cannot tell whether both copies are gone.
        try {
            File localTmp = new File(getCacheFilePath(context, chapter, info));
            File sdcardTmp = null;
            if (FileSpaceUtil.isSdCardAvailable()) {
                sdcardTmp = new File(getTempFilePath(chapter, info));
            }
            if (localTmp.exists()) {
                FileUtil.deleteFile(localTmp.getAbsolutePath());
            }
            if (sdcardTmp != null && sdcardTmp.exists()) {
                FileUtil.deleteFile(sdcardTmp.getAbsolutePath());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 获取缓存文件路径
     */
    public static String getCacheFilePath(Context context, QuestionDetail chapter, PaperInfo info) {
        // The suffix starts with "/", so it joins directly onto the absolute files directory path.
        return context.getFilesDir().getAbsolutePath() + buildCacheFileName(chapter, info);
    }

    /**
     * 构建缓存文件名
     */
    public static String buildCacheFileName(QuestionDetail chapter, PaperInfo info) {
        // Worked example: uid 42, subject id 7, source 1, analysis 2, sort 3, year 4, subject name
        // 5 and status 6 give "/_42/7/1_2_3_4_5_6". A null part is concatenated as the text
        // "null".
        return "/_" + UserSession.getUid() + "/" + UserSession.getSubjectId()
                + "/" + chapter.getSource() + "_" + chapter.getAnalysis() + "_"
                + chapter.getSort() + "_" + info.getYear() + "_" + info.getSubjectName()
                + "_" + info.getStatus();
    }

    /**
     * 获取临时文件路径（SD卡）
     */
    public static String getTempFilePath(QuestionDetail chapter, PaperInfo info) {
        // The external root is the storage directory, then the configured "downloadpath" property,
        // then "/exam_temp". The same per-user suffix as the private path is appended to it.
        String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String sdroot = sdpath + ConfigManager.getInstance().getConfig().getProperty("downloadpath")
                + "/exam_temp";
        return sdroot + buildCacheFileName(chapter, info);
    }

    /**
     * 复制文件
     */
    public static boolean copyFile(File fromFile, File toFile) {
        // Copies in 7168-byte chunks until read returns no more bytes. It returns true only if
        // every read, write and close finished without an exception.
        boolean isSucced = false;
        try {
            InputStream fis = new FileInputStream(fromFile);
            FileOutputStream fos = new FileOutputStream(toFile);
            byte[] t = new byte[1024 * 7];
            int len;
            while ((len = fis.read(t)) > 0) {
                fos.write(t, 0, len);
            }
            fos.close();
            fis.close();
            isSucced = true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return isSucced;
    }

    /**
     * 检查网络和购买状态后添加或取消收藏，离线时先记录到本地
     */
    public static boolean checkAndToggleFavorite(Activity activity, final boolean isFavorite,
                                            String questionId, PaperInfo paperInfo,
                                            QuestionDetail questionDetail) {
        // Online and not bought: logged-in users get a toast, others get the purchase dialog, and
        // the method returns false. Online and bought: the server toggle runs. Offline: a local
        // record may be written, a toast shows, and the method still returns true.
        if (NetworkUtil.isNetworkConnected(ModelApplication.appContext)) {
            if (!UserSession.isBought()) {
                if (UserSession.isLoggedIn()) {
                    ToastUtil.showToast(ModelApplication.appContext, "请先购买课程");
                } else {
                    new CoursePurchaseDialog(activity)
                            .showMessageDialog(ModelApplication.appContext.getString(R.string.course_not_buy_course_faq_download_exam));
                }
                return false;
            }
            // paperInfo.getStatus() is passed as the site course id. The same value is stored as
            // the course id by the offline insert and by saveAnswersInBackground.
            toggleFavorite(isFavorite, questionId, paperInfo.getStatus(), questionDetail);
        } else {
            // Only adding is recorded offline, with the flag "1". Removing a favorite while
            // offline changes nothing locally but still shows the toast.
            if (!isFavorite) {
                ExamDao.insertFavorite(paperInfo.getStatus(),
                        questionDetail.getWordCount(), questionDetail.getAnalysis(),
                        questionId, UserSession.getUid(), "1");
            }

            ToastUtil.showToast(BaseApplication.appContext, R.string.local_fav_need_net);
        }
        return true;
    }

    /**
     * 在线时添加或取消收藏
     */
    public static void toggleFavoriteIfOnline(final boolean isFavorite, String questionId, String siteCourseId) {
        // Unlike checkAndToggleFavorite, there is no purchase check and no offline record, and a
        // null question detail is passed to the add call.
        if (NetworkUtil.isNetworkConnected(ModelApplication.appContext)) {
            toggleFavorite(isFavorite, questionId, siteCourseId, null);
        } else {
            ToastUtil.showToast(BaseApplication.appContext, R.string.global_no_internet);
        }
    }

    /**
     * 已收藏则取消收藏，否则添加收藏
     */
    private static void toggleFavorite(final boolean isFavorite, String questionId, String siteCourseId,
                                        QuestionDetail questionDetail) {
        // Exceptions from the service are printed and dropped, so callers cannot tell whether the
        // toggle reached the server.
        try {
            if (isFavorite) {
                QuestionService.getInstance(ModelApplication.appContext).removeFavorite(questionId, siteCourseId);
            } else {
                QuestionService.getInstance(ModelApplication.appContext).addFavorite(questionId, siteCourseId, questionDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开FAQ话题页面
     */
    public static void openFaqTopic(Context context, PaperInfo paperInfo,
                                    QuestionDetail chapter, ExamPaper selectedPaper, int cmd) {
        Intent intent = new Intent(context, FaqTopicActivity.class);
        String QNo = selectedPaper
                .getSubjectCode();
        // Codes longer than 20 characters are cut to their first 20. A 25-character code sends
        // only characters 0 to 19 as QNoName.
        String QNoName = QNo.length() > 20 ? QNo.substring(0,
                20) : QNo;
        intent.putExtra("QNo", selectedPaper
                .getPaperId());
        intent.putExtra("QNoName", QNoName);
        // cmd 0 and cmd 1 behave the same: they start the screen only when the paper's status is
        // non-empty, and use it as the course id with year plus source as the paper name. Code 9
        // and POINT_TEST_QUESTIONS always start it, using UserSession.getBid() and fixed names.
        switch (cmd) {
            case 0:
                if (StringUtil.isNotEmpty(paperInfo.getStatus())) {
                    intent.putExtra("siteCourseID", paperInfo
                            .getStatus());
                    intent.putExtra("QNoPaperName", paperInfo
                            .getYear()
                            + chapter.getSource());
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                }
                break;

            case 1:
                if (StringUtil.isNotEmpty(paperInfo.getStatus())) {
                    intent.putExtra("siteCourseID", paperInfo
                            .getStatus());
                    intent.putExtra("QNoPaperName", paperInfo
                            .getYear()
                            + chapter.getSource());
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                }
                break;

            case 9:
                intent.putExtra("siteCourseID", UserSession
                        .getBid());
                intent.putExtra("QNoPaperName", "自助练习");
                intent.putExtra("type", 1);
                context.startActivity(intent);
                break;
            case DoQuestionActivity.POINT_TEST_QUESTIONS:
                intent.putExtra("siteCourseID", UserSession
                        .getBid());
                intent.putExtra("QNoPaperName", "知识点练习");
                intent.putExtra("type", 1);
                context.startActivity(intent);
                break;
            default:
                // Any other cmd opens the screen only when QuestionTypeCheck.isAdvancedCode
                // accepts it and the selected paper's title is non-empty. The title becomes the
                // course id, with an empty name and type 99.
                if (QuestionTypeCheck.isAdvancedCode(cmd)
                        && !TextUtils.isEmpty(selectedPaper
                        .getTitle())) {
                    intent.putExtra("siteCourseID", selectedPaper
                            .getTitle());
                    intent.putExtra("QNoPaperName", "");
                    intent.putExtra("type", 99);
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 在后台保存答案
     */
    public static void saveAnswersInBackground(final QuestionDetail paper, final PaperInfo paperInfo,
                                               final int cmd, final HashMap<String, QuestionAnswer> answers,
                                               final int duration, final Context context) {
        // Grading and database work run on a new thread, and the caller gets no completion signal.
        // The answers map is iterated on that thread, so it should not be changed while this runs.
        new Thread() {
            @Override
            public void run() {
                ArrayList<QuestionResult> questionResults = new ArrayList<QuestionResult>();
                Iterator<Entry<String, QuestionAnswer>> iterator = answers
                        .entrySet().iterator();
                float totalScore = 0;
                while (iterator.hasNext()) {
                    Entry<String, QuestionAnswer> entry = iterator.next();
                    String questionId = entry.getKey();
                    QuestionAnswer value = entry.getValue();
                    QuestionResult questionResult;
                    // Submitted answers keep their own score and get result 2. All others are
                    // graded by ExamDao.checkAnswerFromDb against the stored answer.
                    if (value.isSubmitted()) {
                        questionResult = new QuestionResult();
                        questionResult.setResult(2);
                        questionResult.setUserScore(value.getScore()
                                + "");
                    } else {
                        questionResult = ExamDao.checkAnswerFromDb(
                                questionId, value.getUserAnswer());
                    }
                    questionResult.setQuestionId(questionId);
                    questionResult.setUserAnswer(value.getUserAnswer());
                    try {
                        // A score that does not parse as a float, such as null or non-numeric
                        // text, adds nothing to the total, but its result is still saved. For
                        // example, "2", "1.5" and "abc" total 3.5.
                        float score = Float.parseFloat(questionResult
                                .getUserScore());
                        totalScore += score;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    questionResults.add(questionResult);
                }
                // The paper's question count is read before the transaction starts and is stored
                // with the score archive row.
                int totalUserNumber = ExamDao
                        .queryCountByPaper(
                                paper
                                        .getSort());

                // Done times, the score archive, per-question results, error rows and
                // done-question rows are written in one transaction, so they commit together.
                DbHelper.getInstance().beginTransaction();
                int doneTimes;
                // For a cmd that is not a basic code, archiveId stays 0. Results then carry paper
                // score id 0, and only error and done-question rows are written.
                int archiveId = 0;
                if (QuestionTypeCheck.isBasicCode(cmd)) {
                    // The paper's done count is read and written back plus one, so 3 becomes 4. It
                    // is keyed by getSubjectName() parsed as an int together with the chapter's
                    // sort.
                    doneTimes = ExamDbReader.queryDoneTimes(
                            Integer.parseInt(paperInfo
                                    .getSubjectName()), paper
                                    .getSort());
                    ExamDbReader.updateDoneTimes(
                            Integer.parseInt(paperInfo
                                    .getSubjectName()), paper
                                    .getSort(), doneTimes + 1);
                    archiveId = ExamDao
                            .insertPaperScore(paperInfo.getStatus(),
                                    totalUserNumber, paper
                                            .getAnalysis(), UserSession
                                            .getUid(), totalScore,
                                    duration, paperInfo.getYear(),
                                    paper.getSource(),
                                    paper.getSort(),
                                    UserSession.getSubjectId());
                }
                for (int i = 0; i < questionResults.size(); i++) {
                    QuestionResult questionResult = questionResults.get(i);
                    questionResults.get(i).setPaperScoreId(
                            archiveId);
                    if (QuestionTypeCheck.isBasicCode(cmd)) {
                        ExamDao
                                .saveQuestionResult(questionResults
                                        .get(i));
                    }
                    // Result 0 marks a wrong answer, which is added to the error list. Submitted
                    // answers carry result 2, so they never reach this branch.
                    if (questionResults.get(i).getResult() == 0) {
                        ExamDao
                                .insertQuestionError(paperInfo
                                                .getStatus(),
                                        paper.getWordCount(),
                                        paper.getAnalysis(),
                                        questionResult.getQuestionId(),
                                        questionResult.getUserAnswer(),
                                        UserSession
                                                .getUid());
                    }

                    // Every answer is marked as done under the chapter's analysis value and the
                    // user id, whatever cmd is.
                    ExamDao.saveDoneQuestion(
                            paper.getAnalysis(),
                            UserSession.getUid(),
                            questionResult.getQuestionId(),
                            questionResult.getResult());
                }
                DbHelper.getInstance().setTransactionSuccessful();
                DbHelper.getInstance().endTransaction();

                // Uploads happen only for a logged-in user who has bought. Offline errors are
                // pushed only when the network is connected, but uploadUnsyncedPapers is called
                // either way, with archiveId 0 for non-basic codes.
                if (UserSession.isLoggedIn()) {
                    if (UserSession.isBought()) {
                        PaperScoreSync paperScoreSync = new PaperScoreSync(
                                BaseApplication.appContext);
                        if (NetworkUtil.isNetworkConnected(context)) {
                            paperScoreSync.uploadOfflineErrors();
                        }
                        paperScoreSync.uploadUnsyncedPapers(archiveId);
                    }
                }
            }
        }.start();
    }

    /**
     * 根据题型编号获取题型名称
     */
    public static String getQuestionTypeName(String typeName) {
        String typeDesc;
        try {
            // "4" maps to 简答题, while "7", "0" and any non-numeric text such as "x" fall back to
            // 综合题. A parse failure is printed before the fallback is used.
            switch (Integer.parseInt(typeName)) {
                case 1:
                    typeDesc = "单项选择题";
                    break;
                case 2:
                    typeDesc = "多项选择题";
                    break;
                case 3:
                    typeDesc = "判断题";
                    break;
                case 4:
                    typeDesc = "简答题";
                    break;
                default:
                    typeDesc = "综合题";
                    break;
            }

        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            typeDesc = "综合题";
        }

        return typeDesc;
    }

    /**
     * 构建题型映射
     */
    public static HashMap<String, ExamHistoryItem> buildTypeMap(ArrayList<QuestionContent> questionContents) {
        // The fields are reused: examName holds the question id taken from getType(), examDate the
        // type label, duration the section number, and score the position within that section.
        // questionCount is always 0.
        HashMap<String, ExamHistoryItem> typeMap = new HashMap<String, ExamHistoryItem>();
        // A null or empty list returns an empty map.
        if (questionContents != null && questionContents.size() != 0) {
            String preType = null;
            int pos = 0;
            int order = 0;
            for (int i = 0; i < questionContents.size(); i++) {
                order += 1;
                String typeName = ""
                        + questionContents.get(i).getContent();
                typeName = getQuestionTypeName(typeName);
                String qId = questionContents.get(i).getType();
                // Example: type codes 1, 1, 2 for questions q1, q2, q3 give section 1 order 1,
                // section 1 order 2, and section 2 order 1. If a label appears again after a
                // different one, it starts a new section, and a repeated question id overwrites
                // the earlier entry.
                if (preType == null) {
                    preType = typeName;
                    pos += 1;
                } else {
                    if (!preType.equals(typeName)) {
                        preType = typeName;
                        pos += 1;
                        order = 1;
                    }
                }
                ExamHistoryItem item = new ExamHistoryItem();
                item.setExamName(qId);
                item.setExamDate(typeName);
                item.setQuestionCount(0);
                item.setDuration(pos);
                item.setScore(order);
                typeMap.put(qId, item);
            }

        }
        return typeMap;
    }

    /**
     * 获取题型ID列表（去重）
     */
    public static ArrayList<String> getDistinctQuestionIds(ArrayList<QuestionContent> questionContents) {
        // The values come from getType() of each content, the same key buildTypeMap uses. Order of
        // first appearance is kept, and the contains check makes each insert a linear scan.
        ArrayList<String> questionIds = new ArrayList<String>();
        for (QuestionContent content : questionContents) {
            String qId = content.getType();
            if (!questionIds.contains(qId)) {
                questionIds.add(qId);
            }
        }
        return questionIds;
    }

    /**
     * 将ExamHistoryItem转换为SubjectInfo
     */
    public static SubjectInfo toResultEntity(ExamHistoryItem item) {
        SubjectInfo entity = new SubjectInfo();
        // The section number becomes text in parentId and the type label goes to rootId. Other
        // fields of the new entity keep their defaults.
        entity.setParentId("" + item.getDuration());
        entity.setRootId(item.getExamDate());
        return entity;
    }

    /**
     * 检查SD卡上的缓存是否存在
     */
    public static boolean hasCachedPaper(QuestionDetail questionDetail, PaperInfo paperInfo) {
        // Only the external copy is checked. A private cache file alone still gives false, and so
        // does unavailable external storage.
        boolean isExist = false;
        File sdcardTmp = null;

        if (FileSpaceUtil.isSdCardAvailable()) {
            sdcardTmp = new File(getTempFilePath(questionDetail, paperInfo));
        }

        if (sdcardTmp != null && sdcardTmp.exists()) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 答案是否为空（未作答），为空时调用方不记录该答案
     */
    public static boolean isAnswerValid(QuestionAnswer questionAnswer) {

        // 已提交的题还需判断分数是否有效
        if (questionAnswer.isSubmitted()) {
            // A true result means there is nothing to record. For a submitted answer, that
            // requires an empty user answer and a score of zero: an empty answer scored 2.0 gives
            // false.
            return StringUtil.isEmpty(questionAnswer.getUserAnswer())
                    && (StringUtil.isEmpty(questionAnswer.getScore() + "")
                    || questionAnswer.getScore() == 0.0
                    || questionAnswer.getScore() == 0f);
        } else {
            // 没有输入
            if (!StringUtil.isEmpty(questionAnswer.getUserAnswer())) {
                return false;
            }
            return true;
        }
    }

    /**
     * 获取题型或默认类型
     */
    public static ExamHistoryItem getTypeOrDefault(HashMap<String, ExamHistoryItem> qtypeMap, String typeId) {
        // An id missing from the map gets a fresh placeholder that is not put back into the map,
        // so every miss builds a new object.
        ExamHistoryItem examHistoryItem = qtypeMap.get(typeId);
        if (examHistoryItem == null) {
            examHistoryItem = createUnconfiguredType(typeId);

        }
        return examHistoryItem;
    }

    /**
     * 创建未配置的题型
     */
    public static ExamHistoryItem createUnconfiguredType(String typeId) {
        // Only the id and the label are set; section number and order keep their defaults.
        ExamHistoryItem unconfigType = new ExamHistoryItem();
        unconfigType.setExamName(typeId);
        unconfigType.setExamDate("未配置题型，请联系客服");
        return unconfigType;
    }

    /**
     * 加载自选试题
     */
    public static void loadSelfExamQuestions(Context context, QuestionInfo2 chapter, final Handler handler) {
        ExamApiParams paramBuilder = new ExamApiParams(context);
        // The request parameters come from the chapter's course name, chapter name and title, in
        // that order.
        Map<String, String> params = paramBuilder.buildPointTypesParams(
                chapter.getCourseName(),
                chapter.getChapterName(),
                chapter.getTitle());
        // The URL is the configured "examapi" base joined with the "EXAM_GET_SELF_QUES" path, with
        // params appended by StringUtil.buildUrl.
        String httpUrl = StringUtil
                .buildUrl(
                        ConfigManager
                                .getInstance()
                                .getConfig()
                                .getProperty(
                                        "examapi")
                                + ConfigManager
                                .getInstance()
                                .getConfig()
                                .getProperty(
                                        "EXAM_GET_SELF_QUES"),
                        params);

        // The request goes onto the app-wide queue, and QuestionListRequest reports results
        // through the given handler. On a network error, an empty message with what = 15 is sent
        // to that same handler, so the handler must treat 15 as a failure.
        BaseApplication.getInstance()
                .addRequest(
                        new QuestionListRequest(handler,
                                context, httpUrl,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(
                                            VolleyError arg0) {
                                        handler.sendEmptyMessage(15);
                                    }
                                }));
    }
}
