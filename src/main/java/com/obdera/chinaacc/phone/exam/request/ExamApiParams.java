/*
 * Builds the signed request parameters for the exam, course, knowledge-point, answer and
 * paper-score HTTP calls. Most methods follow one pattern: read the current time, the session user
 * id, the app version and two keys stored in AppPreferences, then join a method-specific subset of
 * them in a fixed order and hash it with Md5Util.md5Utf8 into "pkey". The unhashed inputs,
 * including the same time string, go into the map beside it. A few methods go further: they turn
 * the map into a full URL with StringUtil.buildUrl, and requestPaperParts sends that URL through
 * Volley. Apart from the shared random source and a per-instance nonce, nothing is kept between
 * calls, and session and preference values are read again on every call, so methods can be called
 * in any order.
 */
package com.obdera.chinaacc.phone.exam.request;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.entity.ExamRecordItem;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试API参数构造类
 */
@SuppressLint("SimpleDateFormat")
public class ExamApiParams {

    /**
     * One generator shared by every instance. It supplies both the per-instance nonce and the
     * fresh "random" values that some methods draw on each call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Used to read the package's versionName for every request and, in requestPaperParts, to check
     * network availability.
     */
    private Context context;
    /**
     * Fixed once per instance, so every method that sends "random" from this field sends the same
     * value for the life of the object. buildQuestionParams and buildCourseParams draw a new
     * number instead.
     */
    private String nonce;

    public ExamApiParams(Context context) {
        this.context = context;
        // Any signed long, including negative ones, so the text can start with a minus sign, e.g.
        // "-4821...".
        nonce = String.valueOf(RANDOM.nextLong());
    }

    // ===================== 试题相关 =====================

    /**
     * 构建单个试题请求参数
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildQuestionParams(String questionId, String siteCourseId, String paperId, String type) {
        Map<String, String> params = new HashMap<>();
        // The "hh" pattern gives a 12-hour hour with no AM/PM field, so 14:05:09 on a given day
        // formats as "... 02:05:09". The exact string is both hashed and sent as "time", so the
        // two must come from this one variable.
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        // Sent as "ltime" but not hashed. The hash uses the separate ltime key from getLtimeKey
        // instead.
        String ltime = AppPreferences.getInstance().getLtime();

        // Signature order: uid, questionId, "1", version, time, private key, ltime key. The server
        // can only match it if the parts are joined in exactly this order. Changing the order, or
        // adding a field, changes the digest. A null questionId is joined as the text "null".
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + questionId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + AppPreferences.getInstance().getLtimeKey());

        params.put("pkey", pkey);
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("siteCourseID", siteCourseId);
        params.put("userID", UserSession.getUid());
        params.put("questionID", questionId);
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        // Unlike most builders here, this one draws a new random value on every call instead of
        // using the instance nonce.
        params.put("random", String.valueOf(RANDOM.nextLong()));
        params.put("platformSource", "1");
        // Only the exact string "0" selects "paperID". Any other value, including null, sends the
        // same id under "pointTestID". The pkey does not include this id, so the choice does not
        // change the signature.
        if ("0".equals(type)) {
            params.put("paperID", paperId);
        } else {
            params.put("pointTestID", paperId);
        }
        return params;
    }

    /**
     * 构建上传错题参数
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildErrorQuestionsParams(String errorQuestions, String bizType) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();

        // The whole errorQuestions string is hashed as it is, so the value sent under
        // "errorQuestions" must be the same string, with no re-encoding, or the signature no
        // longer matches.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + errorQuestions
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + AppPreferences.getInstance().getLtimeKey());

        params.put("pkey", pkey);
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("userID", UserSession.getUid());
        params.put("errorQuestions", errorQuestions);
        params.put("bizType", bizType);
        // Shared instance nonce: two uploads made through the same ExamApiParams object carry
        // identical "random" values.
        params.put("random", nonce);
        return params;
    }

    // ===================== 课程相关 =====================

    /**
     * 构建课程章节范围查询参数
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildSiteCourseRangeParams(String siteCourseId, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();

        // A null siteCourseId becomes "" both here and in the "siteCourseID" entry below, so the
        // hashed text and the sent value agree. For example, uid "42" and a null course hash "421"
        // followed by the version, while "siteCourseID" is sent as "".
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + (siteCourseId == null ? "" : siteCourseId)
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + AppPreferences.getInstance().getLtimeKey());

        params.put("pkey", pkey);
        // Must use the same substitution as the pkey above. Otherwise the server would check the
        // hash against a different course id.
        params.put("siteCourseID", siteCourseId == null ? "" : siteCourseId);
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("random", nonce);
        return params;
    }

    /**
     * 构建科目范围查询参数
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildEduSubjectRangeParams(String eduSubjectId, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        // The version is read once into a local and used in both the hash and the "version" entry,
        // so the two cannot differ within this call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String ltime = AppPreferences.getInstance().getLtime();
        String time = sdf.format(new Date());
        String version = AppInfo.getPackageInfo(context).versionName;

        // Signed over uid, eduSubjectId, "1", version, time, private key and ltime key. fromRow
        // and toRow are sent but not signed.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + eduSubjectId
                + "1"
                + version
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("eduSubjectID", eduSubjectId);
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("random", nonce);

        return params;
    }

    /**
     * 构建课程章节范围查询参数（备用）
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildSiteCourseRangeParamsAlt(String siteCourseId, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String ltime = AppPreferences.getInstance().getLtime();

        // Same fields and signature order as buildSiteCourseRangeParams, except a null
        // siteCourseId is not replaced. It is hashed as "null" while the map holds null.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + siteCourseId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("siteCourseID", siteCourseId);
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("random", nonce);
        return params;
    }

    /**
     * 构建备用的科目范围查询参数
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildEduSubjectRangeParamsAlt(String eduSubjectId, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String ltime = AppPreferences.getInstance().getLtime();
        String time = sdf.format(new Date());
        String version = AppInfo.getPackageInfo(context).versionName;

        // Produces the same keys and the same hash input as buildEduSubjectRangeParams. Only the
        // "time" value, taken at call time, makes the two results differ.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + eduSubjectId
                + "1"
                + version
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("eduSubjectID", eduSubjectId);
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("random", nonce);
        return params;
    }

    /**
     * 构建备用课程范围查询参数(第2版)
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildSiteCourseRangeParamsAlt2(String siteCourseId, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();

        // Same signature and entries as buildSiteCourseRangeParamsAlt. Only the order of the local
        // reads differs, and that has no effect on the result.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + siteCourseId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("siteCourseID", siteCourseId);
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("random", nonce);
        return params;
    }

    // ===================== 知识点相关 =====================

    /**
     * 构建按试题ID查询参数（带状态）
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildPointQuestionParams(String questionId, String pointId) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();

        // This signature puts questionId before the uid, the reverse of buildQuestionParams. The
        // same id and user therefore produce a different pkey here.
        String pkey = Md5Util.md5Utf8(questionId
                + UserSession.getUid()
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("questionID", questionId);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("random", nonce);
        // Always sent as "1" and not part of the signature.
        params.put("status", "1");
        return params;
    }

    /**
     * 构建知识点查询参数
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildPointParams(String siteCourseId, String pointId, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();

        // The point id is signed, but siteCourseId is not. siteCourseId is sent only as a plain
        // "siteCourseID" entry.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + pointId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("siteCourseID", siteCourseId);
        params.put("pointID", pointId);
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("random", nonce);
        return params;
    }

    /**
     * 构建备用知识点查询参数
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildPointParamsAlt(String siteCourseId, String pointId, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();

        // Same keys, values and signature input as buildPointParams. The two maps differ only in
        // the time each call reads.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + pointId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("siteCourseID", siteCourseId);
        params.put("pointID", pointId);
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("random", nonce);
        return params;
    }

    /**
     * 构建课程范围查询参数
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildTypeRangeParams(String siteCourseId, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();

        // Signed over the uid and siteCourseId, in the same layout as the site-course range
        // builders. fromRow and toRow are sent unsigned.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + siteCourseId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("siteCourseID", siteCourseId);
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("random", nonce);
        return params;
    }

    /**
     * 构建按试题ID查询参数
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildQuestionIdParams(String questionId) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();

        // Neither the signature nor the map includes a user id. The request is tied only to the
        // question, the version, the time and the two stored keys.
        String pkey = Md5Util.md5Utf8(questionId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + AppPreferences.getInstance().getLtimeKey());

        params.put("questionID", questionId);
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("random", nonce);
        return params;
    }

    /**
     * 构建课程章节查询参数（带更新时间）
     */
    @SuppressLint("SimpleDateFormat")
    public Map<String, String> buildCourseParams(String eduSubjectId, String updateTime) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());
        String pkey;

        // Put in before the branch so that both the bought and the non-bought paths send the time
        // that their pkey was built from.
        params.put("time", time);

        // For a bought session, the caller's eduSubjectId is signed after the uid and sent with
        // "userID".
        if (UserSession.isBought()) {
            pkey = Md5Util.md5Utf8(eduSubjectId
                    + UserSession.getUid()
                    + "1"
                    + AppInfo.getPackageInfo(context).versionName
                    + time
                    + AppPreferences.getInstance().getPrivateKey()
                    + ltimeKey);
            params.put("userID", UserSession.getUid());
            params.put("eduSubjectID", eduSubjectId);
        } else {
            // For other sessions, the eduSubjectId argument is ignored. The session's getTid value
            // is signed, with no uid in it, and is sent as "eduSubjectID" along with getSubjectId
            // as "courseID". No "userID" entry is added.
            pkey = Md5Util.md5Utf8(UserSession.getTid()
                    + "1"
                    + AppInfo.getPackageInfo(context).versionName
                    + time
                    + AppPreferences.getInstance().getPrivateKey()
                    + ltimeKey);
            params.put("eduSubjectID", UserSession.getTid());
            params.put("courseID", UserSession.getSubjectId());
        }

        params.put("pkey", pkey);
        params.put("ltime", ltime);
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        // A new value on every call, not the instance nonce.
        params.put("random", String.valueOf(RANDOM.nextLong()));
        params.put("platformSource", "1");
        // updateTime is sent but kept out of the signature in both branches. A null value is
        // stored in the map as null.
        params.put("updateTime", updateTime);

        return params;
    }

    // ===================== 答题相关 =====================

    /**
     * 构建答题提交参数
     */
    public Map<String, String> buildAnswerSubmitParams(List<ExamRecordItem> questionList) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();

        // Signs only the user, version, time and keys. The answer payload added below is not part
        // of the hash.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + AppPreferences.getInstance().getLtimeKey());

        params.put("pkey", pkey);
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("platformSource", "1");
        params.put("random", nonce);
        params.put("userID", UserSession.getUid());

        // Where the payload holds an array written as a quoted string, the surrounding quotes are
        // dropped so the array is sent as raw JSON. For example, "\"ans\":\"[1,2]\"" becomes
        // "\"ans\":[1,2]". The replacement is plain text, so any string value that starts with [
        // or ends with ] is changed the same way.
        String questionPayload = JsonBuilder.buildQuestionPayload(questionList)
                .replace("\"[", "[")
                .replace("]\"", "]");
        params.put("question", questionPayload);

        return params;
    }

    /**
     * 构建视频列表参数
     */
    public Map<String, String> buildVideoListParams(List<Map<String, String>> videoList) {
        Map<String, String> params = new HashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());

        // This signature leaves out both the version and the ltime key. It is just uid, "1", time
        // and private key. No "ltime" entry is sent either.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + "1"
                + time
                + AppPreferences.getInstance().getPrivateKey());

        params.put("pkey", pkey);
        params.put("time", time);
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("platformSource", "1");
        params.put("random", nonce);
        params.put("userID", UserSession.getUid());
        // The video list is turned into a JSON array string by JsonBuilder.toJsonArray and sent
        // unsigned.
        params.put("videoJsonList", JsonBuilder.toJsonArray(videoList));

        return params;
    }

    /**
     * 构建用户与课程请求参数
     */
    public Map<String, String> buildUserInfoParams() {
        Map<String, String> params = new HashMap<>();
        // Unlike every other builder here, this one uses "HH", a 24-hour hour, so 14:05 is
        // formatted as "14:05:00". The hash and the "time" entry share this string, so they stay
        // consistent.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());

        // This signature uses a different order: uid, the session's getBid value, version, "1",
        // time, then the ltime key before the private key. The getBid value is also sent as
        // "siteCourseID".
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + UserSession.getBid()
                + AppInfo.getPackageInfo(context).versionName
                + "1"
                + time
                + ltimeKey
                + AppPreferences.getInstance().getPrivateKey());

        params.put("pkey", pkey);
        params.put("userID", UserSession.getUid());
        params.put("siteCourseID", UserSession.getBid());
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("ltime", AppPreferences.getInstance().getLtime());

        return params;
    }

    /**
     * 构建按知识点与题型取题参数
     */
    public Map<String, String> buildPointTypesParams(String pointIDs, String questionTypes, String questionNum) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());

        // The time is not part of this signature. It covers uid, point ids, question types,
        // question count, the ltime key and the private key, in that order. The same selection by
        // the same user therefore always produces the same pkey.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + pointIDs
                + questionTypes
                + questionNum
                + ltimeKey
                + AppPreferences.getInstance().getPrivateKey());

        params.put("pkey", pkey);
        params.put("userID", UserSession.getUid());
        params.put("pointIDs", pointIDs);
        params.put("questionTypes", questionTypes);
        params.put("questionNum", questionNum);
        // Sent for the server's use, but because it is not hashed, changing it does not change the
        // signature.
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("ltime", AppPreferences.getInstance().getLtime());

        return params;
    }

    /**
     * 构建课件答题参数
     */
    public Map<String, String> buildQuizAnswerParams(String siteCwId, String siteCourseId, String quesAnswer) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());

        // Signed over the courseware id, course id, ltime key, uid and private key. There is no
        // time or version, and the answer text is not included.
        String pkey = Md5Util.md5Utf8(siteCwId
                + siteCourseId
                + ltimeKey
                + UserSession.getUid()
                + AppPreferences.getInstance().getPrivateKey());

        params.put("pkey", pkey);
        params.put("userID", UserSession.getUid());
        params.put("siteCwID", siteCwId);
        params.put("siteCourseID", siteCourseId);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("ltime", AppPreferences.getInstance().getLtime());
        // The answer text travels unsigned.
        params.put("quesAnswer", quesAnswer);

        return params;
    }

    // ===================== 用户成绩/试卷查询 =====================

    /**
     * 获取用户试卷成绩列表URL
     */
    public String getUserPaperScore(String eduSubjectId, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());

        // Same signature layout as the subject range builders: uid, eduSubjectId, "1", version,
        // time, private key, ltime key.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + eduSubjectId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("eduSubjectID", eduSubjectId);
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);
        params.put("ltime", ltime);

        // Returns a complete request URL instead of a map. The base comes from ExamApiUrls under
        // the "examapi" group and the given endpoint key, and StringUtil.buildUrl appends the
        // parameters. No "random" entry is added.
        return StringUtil.buildUrl(ExamApiUrls.getApiUrl("examapi", "EXAM_GET_USER_PAPER_SCORE"), params);
    }

    /**
     * 获取试卷题目信息URL(单数)
     */
    public String getPaperQuestionInfo(String paperScoreId) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());

        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + paperScoreId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("paperScoreID", paperScoreId);
        params.put("ltime", ltime);

        // Same URL building as getUserPaperScore, with the paper-score id both signed after the
        // uid and sent as "paperScoreID".
        return StringUtil.buildUrl(ExamApiUrls.getApiUrl("examapi", "EXAM_GET_USER_PAPER_QUESTION_INFO"), params);
    }

    /**
     * 获取试卷题目信息URL(复数)
     */
    public String getPaperQuestionInfos(String paperScoreId, String paperViewId) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());

        // paperViewId comes first, then paperScoreId and then the uid. Swapping the two ids gives
        // a different digest even when their values are the same.
        String pkey = Md5Util.md5Utf8(paperViewId
                + paperScoreId
                + UserSession.getUid()
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("paperScoreID", paperScoreId);
        params.put("paperViewID", paperViewId);
        // A fixed "0" that is sent but not signed.
        params.put("quesFlag", "0");
        params.put("ltime", ltime);

        return StringUtil.buildUrl(ExamApiUrls.getApiUrl("examapi", "EXAM_GET_USER_PAPER_QUESTION_INFOS"), params);
    }

    /**
     * 获取试卷分部信息URL
     */
    public String getPaperPartsUrl(String paperId) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());

        // The signature starts with the paper id and includes no user id. No "userID" entry is
        // sent either.
        String pkey = Md5Util.md5Utf8(paperId
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("paperID", paperId);
        params.put("ltime", ltime);

        return StringUtil.buildUrl(ExamApiUrls.getApiUrl("examapi", "EXAM_GET_PAPER_PARTS"), params);
    }

    /**
     * 请求试卷分部信息
     */
    public void requestPaperParts(String paperId) {
        // When no network is available, nothing is built, logged or queued, and the caller gets no
        // signal, since the method returns void.
        if (NetworkUtil.isNetworkAvailable(context)) {
            String url = getPaperPartsUrl(paperId);
            LogUtil.debug("ApiUtil", "get3.4PaperPartUrl = " + url);

            // With Volley, this constructor issues a GET to the URL. All parameters are already in
            // its query string, including the pkey, which was built with the time of this call.
            StringRequest request = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The raw response body goes straight to
                            // ExamDataParser.parsePaperPartList. Nothing from it is returned to
                            // the caller of requestPaperParts.
                            ExamDataParser.parsePaperPartList(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            // Queued through the application-wide request queue. The listeners run when Volley
            // delivers the result, after this method has returned.
            BaseApplication.getInstance().addRequest(request);
        }
    }

    /**
     * 构建按试题ID列表查询参数
     */
    public Map<String, String> buildQuestionIdsParams(String questionIds, String eduSubjectId) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());

        // The question id string is signed exactly as passed. Whatever separator the caller uses
        // must match the value sent under "questionIDS".
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + questionIds
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("userID", UserSession.getUid());
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("ltime", AppPreferences.getInstance().getLtime());
        // The key is spelled "questionIDS", with an upper-case S, unlike the "questionID" key used
        // by the single-question builders.
        params.put("questionIDS", questionIds);

        return params;
    }

    /**
     * 构建科目下按类型查询参数
     */
    public Map<String, String> buildPointParamsAltCourse(String eduSubjectId, String type, String fromRow, String toRow) {
        Map<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();
        String time = sdf.format(new Date());

        // Both eduSubjectId and type are signed, in that order, so the same subject with a
        // different type yields a different pkey. The paging bounds are not signed.
        String pkey = Md5Util.md5Utf8(UserSession.getUid()
                + eduSubjectId
                + type
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + AppPreferences.getInstance().getPrivateKey()
                + ltimeKey);

        params.put("pkey", pkey);
        params.put("userID", UserSession.getUid());
        params.put("type", type);
        params.put("eduSubjectID", eduSubjectId);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("ltime", AppPreferences.getInstance().getLtime());
        params.put("fromRow", fromRow);
        params.put("toRow", toRow);

        return params;
    }

    // ===================== 中心点相关 =====================

    /**
     * 构建中心点参数
     */
    public Map<String, String> buildCenterParams(String centerID) {
        Map<String, String> params = new HashMap<>();
        params.put("centerID", centerID);
        // Only the date is formatted here, e.g. "2000-01-31" with no time of day, so the pkey for
        // a given centerID stays the same for a whole calendar day.
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String ltime = AppPreferences.getInstance().getLtime();
        String ltimeKey = AppPreferences.getInstance().getLtimeKey();

        // This is the only builder that takes its private key from the ConfigManager property
        // "PERSONAL_KEY3" instead of AppPreferences.getPrivateKey. If the property is absent,
        // Properties.getProperty returns null and the text "null" is hashed.
        String privateKey = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
        String pkey = Md5Util.md5Utf8(centerID
                + "1"
                + AppInfo.getPackageInfo(context).versionName
                + time
                + privateKey
                + ltimeKey);

        // No "userID" and no "random" entry are sent. The request depends only on the center id,
        // the version, the date and the two keys.
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("ltime", ltime);
        params.put("version", AppInfo.getPackageInfo(context).versionName);
        params.put("platformSource", "1");

        return params;
    }
}
