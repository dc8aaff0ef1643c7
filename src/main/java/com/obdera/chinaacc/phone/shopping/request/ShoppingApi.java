/*
 * Builds signed GET request URLs for the course and shopping server; nothing is sent here, and
 * callers issue the request. Each static method takes the login time and session key from
 * AppPreferences and formats the current time once. It hashes a method-specific concatenation of
 * arguments, literals and a signing key into pkey, then passes the base URL and a parameter map to
 * StringUtil.buildUrl. Endpoint paths are ConfigManager properties, and every URL is courseApiUrl
 * plus one of them. Most methods sign with getSignKey, which depends on
 * BaseApplication.emailDomain; the order-creation methods and getShopVoucher use other keys.
 */
package com.obdera.chinaacc.phone.shopping.request;

import android.content.Context;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;
import com.obdera.tracking.util.AppInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 购物车相关的api
 *
 */
public class ShoppingApi {

    /**
     * Every property-backed field here is read once, when the class initialises; a missing
     * property leaves null, and Java string concatenation then puts the text "null" into the built
     * URL.
     */
    public static final String personalKey = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY");

    public static final String courseApiUrl = ConfigManager.getInstance().getProperties().getProperty("courseapi");// 课程服务器地址
    public static final String unionNotifyUrl = ConfigManager.getInstance().getProperties().getProperty("UNION_NOTIFY");
    public static final String unionPayUrl = ConfigManager.getInstance().getProperties().getProperty("UNION_PAY");
    public static final String unionPayNewUrl = ConfigManager.getInstance().getProperties().getProperty("UNION_PAY_NEW");

    private static final String rechargeCardUrl = ConfigManager.getInstance().getProperties()
            .getProperty("RECHARGE_CARD_INTERFACE");

    /**
     * Holds the same string as courseApiUrl, so the progress methods that use apiBaseUrl and the
     * shopping methods that use courseApiUrl share one host prefix.
     */
    public static final String apiBaseUrl = courseApiUrl;
    public static final String questionReportUrl = ConfigManager.getInstance().getProperties().getProperty("QUESTION_REPORT_URL");
    public static final String questionProgressUrl = ConfigManager.getInstance().getProperties().getProperty("GET_QUESTION_PROGRESS_URL"); // 在线练习进度
    public static final String questionAssignUrl = ConfigManager.getInstance().getProperties().getProperty("GET_QUESTION_ASSIGN_URL"); // 在线考试进度
    public static final String courseProgressUrl = ConfigManager.getInstance().getProperties().getProperty("GET_COURSE_PROGRESS_URL"); // 课程学习进度统计
    public static final String hearCourseUrl = ConfigManager.getInstance().getProperties().getProperty("GET_HEAR_COURS_URL"); // 课程听课情况
    public static final String compositeScoreUrl = ConfigManager.getInstance().getProperties()
            .getProperty("COMPOSITE_SCORE_URL");
    private static final String coursePromotUrl = ConfigManager.getInstance().getProperties()
            .getProperty("GET_COURSE_PROMOT_URL");
    public static final String deleteSelectCourseUrl = ConfigManager.getInstance().getProperties()
            .getProperty("DELETE_SELECT_COURSE_URL");
    public static final String recruitPlanUrl = ConfigManager.getInstance().getProperties()
            .getProperty("COURSE_GET_RECRUIT_PLAN_INTERFACE");
    public static final String openCourseUrl = ConfigManager.getInstance().getProperties()
            .getProperty("COURSE_OPEN_COURSE_INTERFACE");
    public static final String signPayUrl = ConfigManager.getInstance().getProperties()
            .getProperty("COURSE_SINGN_INTERFACE");
    public static final String orderUrl = ConfigManager.getInstance().getProperties()
            .getProperty("COURSE_ORDER_INTERFACE");
    public static final String syncSelectCourseUrl = ConfigManager.getInstance().getProperties()
            .getProperty("COURSE_SYNC_SELECT_COURSE_INTERFACE");
    public static final String majorUrl = ConfigManager.getInstance().getProperties()
            .getProperty("COURSE_MAJOR_INTERFACE");
    private static final String subjectAndCourseByMajorUrl = ConfigManager.getInstance().getProperties()
            .getProperty("URL_GET_SUBJECT_AND_COURSE_BY_MAJORID");
    private static final String shopVoucherUrl = ConfigManager.getInstance().getProperties().getProperty("SHOP_VOUCHER_URL");
    private static final String orderAliFqUrl = ConfigManager.getInstance().getProperties().getProperty("ORDER_ALI_FQ_URL");
    private static final String orderFqUrl = ConfigManager.getInstance().getProperties().getProperty("ORDER_FQ_URL");
    private static final String orderDetailUrl = ConfigManager.getInstance().getProperties().getProperty("ORDER_DETAIL_URL");


    /**
     * @return 计算签名的key
     */
    public static String getSignKey() {
        // Checks fixed domain suffixes in order and returns the key of the first match. Only this
        // first branch reads a stored private key from AppPreferences; the others return literals.
        // Because equals is called on the literal, a null emailDomain does not throw and reaches
        // the final else.
        if ("@site1.example".equals(BaseApplication.emailDomain)) {
            return AppPreferences.getInstance().getPrivateKey();
        } else if ("@site2.example".equals(BaseApplication.emailDomain)) {
            return "SIGN_KEY_1";
        } else if ("@site3.example".equals(BaseApplication.emailDomain)) {
            return "SIGN_KEY_2";
        } else if ("@site4.example".equals(BaseApplication.emailDomain)) {
            return "SIGN_KEY_3";
        } else if ("@site5.example".equals(BaseApplication.emailDomain)) {
            return "SIGN_KEY_4";
        } else if ("@site6.example".equals(BaseApplication.emailDomain)) {
            return "SIGN_KEY_5";
        } else if ("@site7.example".equals(BaseApplication.emailDomain)) {
            return "SIGN_KEY_6";
        } else if ("@site8.example".equals(BaseApplication.emailDomain)) {
            return "SIGN_KEY_7";
        } else if ("@site9.example".equals(BaseApplication.emailDomain)) {
            return "SIGN_KEY_8";
        } else {
            // The fallback returns the same literal as the fourth domain branch, so an unknown
            // domain signs like that domain.
            return "SIGN_KEY_3";
        }

    }

    /**
     * 课程学习进度统计
     */
    public static String getCourseProgressUrl(String userId, String subjectId, String version) {
        Map<String, String> map = new HashMap<String, String>();

        String ltime = AppPreferences.getInstance().getLoginTime();
        String seskey = AppPreferences.getInstance().getSessionKey();
        // One formatted timestamp goes into both pkey and the time parameter, so the server can
        // rebuild the exact signed string; formatting twice could give two different values.
        String time = DateUtil.formatDateTime(new Date());
        // The parts are joined with no separators, so reordering changes the hash. For example,
        // userId "42", subjectId "7" and version "3.1" give "4271" + "3.1" + time + key + session.
        // The literal "1" matches the platformSource value sent below.
        String pkey = Md5Util.md5Utf8(userId + subjectId + "1" + version + time
                + getSignKey() + seskey);

        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);

        map.put("userID", userId);
        map.put("eduSubjectID", subjectId);
        map.put("version", version);

        // buildUrl receives a HashMap, so the code itself gives no fixed order for the query
        // parameters.
        String url = apiBaseUrl + courseProgressUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 模拟考试最近三次成绩,最近三次分数
     *
     * @return
     */
    public static String getCompositeScoreUrl(String... values) {
        // Values are positional: userID, subjectID, version. Fewer than three elements throw
        // ArrayIndexOutOfBoundsException when values[2] is read, even though only the first two
        // are hashed.
        Map<String, String> map = new HashMap<String, String>();
        String ltime = AppPreferences.getInstance().getLoginTime();
        String seskey = AppPreferences.getInstance().getSessionKey();
        String time = DateUtil.formatDateTime(new Date());
        // Only values[0] and values[1] go into the hash, with no "1" literal and no version; the
        // version parameter is sent unsigned.
        String pkey = Md5Util.md5Utf8(values[0] + values[1] + time + getSignKey() + seskey);
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);
        map.put("userID", values[0]);
        map.put("subjectID", values[1]);
        map.put("version", values[2]);
        String url = apiBaseUrl + compositeScoreUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 在线做题的进度
     *
     * @return
     */
    public static String getQuestionReportUrl(String... values) {
        Map<String, String> map = new HashMap<String, String>();
        String ltime = AppPreferences.getInstance().getLoginTime();
        String seskey = AppPreferences.getInstance().getSessionKey();
        String time = DateUtil.formatDateTime(new Date());
        // Same positional contract as the method above, but this hash adds the literal "1" and
        // values[2], and the subject is sent as eduSubjectID.
        String pkey = Md5Util.md5Utf8(values[0] + values[1] + "1" + values[2] + time
                + getSignKey() + seskey);
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);
        map.put("userID", values[0]);
        map.put("eduSubjectID", values[1]);
        map.put("version", values[2]);
        String url = apiBaseUrl + questionReportUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 在线练习的进度
     *
     * @return
     */
    public static String getQuestionProgressUrl(String... values) {
        Map<String, String> map = new HashMap<String, String>();
        String ltime = AppPreferences.getInstance().getLoginTime();
        String seskey = AppPreferences.getInstance().getSessionKey();
        String time = DateUtil.formatDateTime(new Date());
        // Uses the same signing recipe as getCompositeScoreUrl. The two methods differ only in the
        // endpoint path they append.
        String pkey = Md5Util.md5Utf8(values[0] + values[1] + time + getSignKey() + seskey);
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);
        map.put("userID", values[0]);
        map.put("subjectID", values[1]);
        map.put("version", values[2]);
        String url = apiBaseUrl + questionProgressUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 在线考试的进度,得分情况,已完成情况
     *
     * @return
     */
    public static String getQuestionAssignUrl(String... values) {
        Map<String, String> map = new HashMap<String, String>();
        String ltime = AppPreferences.getInstance().getLoginTime();
        String seskey = AppPreferences.getInstance().getSessionKey();
        String time = DateUtil.formatDateTime(new Date());
        // Here the session key comes before the sign key, the reverse of the methods above. The
        // user id is sent as uid rather than userID, so the order and names must stay paired with
        // this endpoint.
        String pkey = Md5Util.md5Utf8(values[0] + values[1] + "1" + values[2] + time
                + seskey + getSignKey());
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);
        map.put("uid", values[0]);
        map.put("subjectID", values[1]);
        map.put("version", values[2]);
        String url = apiBaseUrl + questionAssignUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 选课的专业列表
     *
     * @param context
     * @return
     */
    public static String getMajorList(Context context) {

        HashMap map = new HashMap();
        String time = DateUtil.formatDateTime(new Date());
        AppInfo.getVersionName(context);
        String ltime = AppPreferences.getInstance().getLoginTime();
        // No user id or version goes into this hash: it is "1", time, session key and sign key.
        // The uid parameter is sent as an empty string, and deviceID and seltype are fixed at "1".
        String pkey = Md5Util.md5Utf8("1" + time + AppPreferences.getInstance().getSessionKey()
                + getSignKey());

        map.put("pkey", pkey);
        map.put("ltime", ltime);
        map.put("time", time);
        map.put("deviceID", "1");
        map.put("seltype", "1");
        map.put("uid", "");
        // random is added after pkey is computed and is not hashed. It makes two URLs built from
        // identical inputs in the same moment differ.
        map.put("random", String.valueOf(new Random().nextLong()));


        String url = courseApiUrl + ShoppingApi.majorUrl;
        url = StringUtil.buildUrl(url, map);

        return url;
    }

    /**
     * 同步用户选课专业
     *
     * @param userID
     * @param courseIDs
     * @param ctx
     * @return
     */
    public static String syncSelectCourse(String userID, String courseIDs, Context ctx) {
        String url = courseApiUrl + syncSelectCourseUrl;
        String version = AppInfo.getVersionName(ctx);
        String ltime = AppPreferences.getInstance().getLoginTime();
        String sessionKey = AppPreferences.getInstance().getSessionKey();
        String time = DateUtil.formatDateTime(new Date());
        // In this recipe the sign key precedes the session key and the time comes last, unlike the
        // neighbouring methods.
        String pkey = Md5Util.md5Utf8(userID + courseIDs + "1" + version + getSignKey() + sessionKey
                + time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);
        map.put("uid", userID);
        map.put("selectCourse", courseIDs);
        // The stored last major id is sent as courseEduID but is not part of the hash.
        map.put("courseEduID", AppPreferences.getInstance().getLastMajorId());
        map.put("version", version);
        map.put("random", String.valueOf(new Random().nextLong()));
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 展示选课带销售的课程
     *
     * @param courseIDs
     * @param ctx
     * @return
     */
    public static String getCoursePromotion(String courseIDs, Context ctx) {
        String url = courseApiUrl + coursePromotUrl;
        String version = AppInfo.getVersionName(ctx);
        String ltime = AppPreferences.getInstance().getLoginTime();
        String seskey = AppPreferences.getInstance().getSessionKey();
        String time = DateUtil.formatDateTime(new Date());
        // No user id is involved: the hash covers courseIDs, "1", version, time, sign key and
        // session key.
        String pkey = Md5Util.md5Utf8(courseIDs + "1" + version + time + getSignKey() + seskey);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("courseIDs", courseIDs);
        map.put("time", time);
        map.put("version", version);
        map.put("random", String.valueOf(new Random().nextLong()));
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 删除选课
     *
     * @param userId
     * @param courseIDs
     * @param ctx
     * @return
     */

    public static String deleteSelectCourse(String userId, String courseIDs, Context ctx) {
        String url = courseApiUrl + deleteSelectCourseUrl;
        Map<String, String> map = new HashMap<String, String>();
        String time = DateUtil.formatDateTime(new Date());
        String version = AppInfo.getVersionName(ctx);
        String ltime = AppPreferences.getInstance().getLoginTime();
        String sessionKey = AppPreferences.getInstance().getSessionKey();
        // version and platformSource are sent but not hashed here; only userId, courseIDs, time,
        // sign key and session key are. The ids go out under the lowercase name courseids.
        String pkey = Md5Util.md5Utf8(userId + courseIDs + time + getSignKey() + sessionKey);

        map.put("time", time);
        map.put("ltime", ltime);
        map.put("platformSource", "1");
        map.put("pkey", pkey);
        map.put("userID", userId);
        map.put("courseids", courseIDs);
        map.put("version", version);
        map.put("random", String.valueOf(new Random().nextLong()));
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 签名支付
     *
     * @param context
     * @param hbFq     为1时使用分期
     * @param totalFee
     * @param payWay   为2时附加安全支付参数
     * @param hbFqNum  分期数
     * @return
     */
    public static String getSignPay(Context context, int hbFq, String totalFee, int payWay, String hbFqNum) {
        String time = DateUtil.formatDateTime(new Date());
        String ltime = AppPreferences.getInstance().getLoginTime();
        String version = AppInfo.getVersionName(context);
        String sid = UserSession.getSid();
        // The hash starts with the body and subject values joined ("SHOP_PRODUCT" twice). It
        // continues with sid, totalFee, time, session key, version, "1" and sign key. Changing
        // either body or subject literal requires changing this prefix to match.
        String pkey = Md5Util.md5Utf8("SHOP_PRODUCTSHOP_PRODUCT" + sid + totalFee + time
                + AppPreferences.getInstance().getSessionKey() + version + "1" + getSignKey());
        Map map = new HashMap();
        map.put("body", "SHOP_PRODUCT");
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("sid", sid);
        map.put("subject", "SHOP_PRODUCT");
        map.put("totalFee", totalFee);
        map.put("version", version);
        map.put("versionsdk", "2.0");
        map.put("platformSource", "1");
        map.put("time", time);
        // Only payWay 2 adds these three fixed parameters. Like the instalment fields below, they
        // stay outside pkey, so they can vary without changing the signature.
        if (payWay == 2) {
            map.put("service", "mobile.securitypay.pay");
            map.put("payment_type", "1");
            map.put("_input_charset", "utf-8");
        }
        // Only hbFq 1 adds the instalment count and a seller percent of "0". The "" + turns a null
        // hbFqNum into the text "null"; any other hbFq leaves both parameters out.
        if (hbFq == 1) {
            map.put("hbFqNum", "" + hbFqNum);
            map.put("hbFqSellerPercent", "0");
        }
        map.put("random", String.valueOf(new Random().nextLong()));
        String url = courseApiUrl + signPayUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * Builds the orderAliFqUrl request without a user id. It signs totalMoney, "1", the DeviceInfo
     * version, time and the PERSONAL_KEY3 property instead of getSignKey, and it sends neither
     * ltime nor random.
     */
    public static String createAliFqOrder(Context context, String uid, String totalMoney) {
        String time = DateUtil.formatDateTime(new Date());
        String version = DeviceInfo.getVersionName(context); // 版本号
        AppPreferences.getInstance().getSessionKey();
        AppPreferences.getInstance().getLoginTime();
        String pkey = Md5Util.md5Utf8(totalMoney + "1" + version + time + ConfigManager.getInstance().getProperties()
                .getProperty("PERSONAL_KEY3"));

        Map map = new HashMap();
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("version", version);
        map.put("totalMoney", totalMoney);
        map.put("time", time);
        String url = courseApiUrl + orderAliFqUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 招行支付请求
     *
     * @param context
     * @param totalFee
     * @return
     */
    public static String getCmbPayRequest(Context context, String totalFee) {
        String time = DateUtil.formatDateTime(new Date());
        String ltime = AppPreferences.getInstance().getLoginTime();
        String version = AppInfo.getVersionName(context);
        String sid = UserSession.getSid();
        // Hashes sid, totalFee, time, session key, version, "1" and sign key. The endpoint path is
        // read from the properties on every call, not from a cached field, and no random parameter
        // is added.
        String pkey = Md5Util.md5Utf8(sid + totalFee + time + AppPreferences.getInstance().getSessionKey()
                + version + "1" + getSignKey());
        Map map = new HashMap();
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("sid", sid);
        map.put("time", time);
        map.put("totalFee", totalFee);
        map.put("version", version);
        String url = courseApiUrl + ConfigManager.getInstance().getProperties().getProperty("CMB_PAY_REQUEST");
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 开通课程
     *
     * @param uid
     * @param ctx
     * @return
     */
    public static String getOpenCourse(String uid, Context ctx) {
        String time = DateUtil.formatDateTime(new Date());
        String version = AppInfo.getVersionName(ctx);
        String seskey = AppPreferences.getInstance().getSessionKey();
        String ltime = AppPreferences.getInstance().getLoginTime();
        // Hashes uid, "1", version, time, sign key and session key; the same uid string is sent as
        // the uid parameter.
        String pkey = Md5Util.md5Utf8(uid + "1" + version + time + getSignKey() + seskey);
        Map map = new HashMap();
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);
        map.put("uid", uid);
        map.put("version", version);
        map.put("random", String.valueOf(new Random().nextLong()));
        String url = courseApiUrl + ShoppingApi.openCourseUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 获取招生方案
     *
     * @param courseEduID
     * @param ctx
     * @return
     */
    public static String getRecruitPlan(String courseEduID, Context ctx) {
        String url = courseApiUrl + recruitPlanUrl;
        String version = AppInfo.getVersionName(ctx);
        String seskey = AppPreferences.getInstance().getSessionKey();
        String ltime = AppPreferences.getInstance().getLoginTime();
        String time = DateUtil.formatDateTime(new Date());
        // courseEduID leads the hashed string and is sent under the same name, followed by "1",
        // version, time, sign key and session key.
        String pkey = Md5Util.md5Utf8(courseEduID + "1" + version + time + getSignKey() + seskey);
        Map<String, String> map = new HashMap<String, String>();
        map.put("pkey", pkey);
        map.put("time", time);
        map.put("courseEduID", courseEduID);
        map.put("ltime", ltime);
        map.put("platformSource", "1");
        map.put("version", version);
        map.put("random", String.valueOf(new Random().nextLong()));
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 银联支付
     *
     * @param sid
     * @param orderId
     * @param totalMoney
     * @param ctx
     * @return
     */
    public static String getUnionPay(String sid, String orderId, String totalMoney, Context ctx) {
        String version = AppInfo.getVersionName(ctx);
        String seskey = AppPreferences.getInstance().getSessionKey();
        String ltime = AppPreferences.getInstance().getLoginTime();
        String time = DateUtil.formatDateTime(new Date());
        // orderId comes before sid in the hash. The userName from UserSession and the fixed flag
        // "1" are sent without being hashed.
        String pkey = Md5Util.md5Utf8(orderId + sid + totalMoney + time + seskey + version + "1" + getSignKey());
        Map map = new HashMap();
        map.put("flag", "1");
        map.put("ltime", ltime);
        map.put("orderID", orderId);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("sid", sid);
        map.put("time", time);
        map.put("totalMoney", totalMoney);
        map.put("userName", UserSession.getUserName());
        map.put("version", version);
        map.put("random", String.valueOf(new Random().nextLong()));
        String url = courseApiUrl + unionPayUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 银联支付结果通知
     *
     * @param sid
     * @param outTradeNo
     * @param ctx
     * @return
     */
    public static String getUnionNotify(String sid, String outTradeNo, Context ctx) {
        String url = courseApiUrl + unionNotifyUrl;
        String time = DateUtil.formatDateTime(new Date());
        String version = AppInfo.getVersionName(ctx);
        String seskey = AppPreferences.getInstance().getSessionKey();
        String ltime = AppPreferences.getInstance().getLoginTime();
        // This hash uses Md5Util.md5Raw rather than md5Utf8, over sid, outTradeNo, time, session
        // key, version, "1" and sign key. The trade number is sent as out_trade_no.
        String pkey = Md5Util.md5Raw(sid + outTradeNo + time + seskey + version + "1" + getSignKey());
        Map<String, String> map = new HashMap<String, String>();
        map.put("random", String.valueOf(new Random().nextLong()));
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("time", time);
        map.put("sid", sid);
        map.put("platformSource", "1");
        map.put("version", version);
        map.put("out_trade_no", outTradeNo);
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 充值卡充值
     *
     * @param uid
     * @param userName
     * @param cardNum
     * @param ctx
     * @return
     */
    public static String rechargeCard(String uid, String userName, String cardNum, Context ctx) {
        String time = DateUtil.formatDateTime(new Date());
        String version = AppInfo.getVersionName(ctx);
        String seskey = AppPreferences.getInstance().getSessionKey();
        String ltime = AppPreferences.getInstance().getLoginTime();
        // Also hashed with md5Raw. userName leads, followed by cardNum, uid, "1", version, time,
        // sign key and session key.
        String pkey = Md5Util.md5Raw(userName + cardNum + uid + "1" + version + time + getSignKey() + seskey);
        Map map = new HashMap();
        map.put("pkey", pkey);
        map.put("ltime", ltime);
        map.put("platformSource", "1");
        map.put("uid", uid);
        map.put("cardNum", cardNum);
        map.put("userName", userName);
        map.put("time", time);
        map.put("version", version);
        map.put("random", String.valueOf(new Random().nextLong()));
        String url = courseApiUrl + rechargeCardUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 获取课程列表
     *
     * @param courseEduID 考试ID
     * @return
     */
    public static String getSubjectAndCourseByMajor(int courseEduID, String uid, Context ctx) {

        String version = AppInfo.getVersionName(ctx);
        String seskey = AppPreferences.getInstance().getSessionKey();
        String ltime = AppPreferences.getInstance().getLoginTime();
        String time = DateUtil.formatDateTime(new Date());
        // A uid that fails StringUtil.isValid is replaced by "" before hashing, so the signed text
        // and the uid parameter always agree.
        uid = StringUtil.isValid(uid) ? uid : "";
        // The int id is converted with String.valueOf, so 12 contributes "12". Here the session
        // key precedes the sign key.
        String pkey = Md5Util.md5Utf8(String.valueOf(courseEduID) + uid + "1" + version + time
                + seskey + getSignKey());
        Map map = new HashMap();

        map.put("courseEduID", String.valueOf(courseEduID));
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);
        map.put("uid", uid);
        map.put("version", version);
        map.put("random", String.valueOf(new Random().nextLong()));

        String url = courseApiUrl + ShoppingApi.subjectAndCourseByMajorUrl;
        url = StringUtil.buildUrl(url, map);

        return url;
    }

    /**
     * 获取常用专业列表
     *
     * @return
     */
    public static String getMajorArea(String version) {
        String seskey = AppPreferences.getInstance().getSessionKey();
        String ltime = AppPreferences.getInstance().getLoginTime();

        String time = DateUtil.formatDateTime(new Date());
        // The version comes from the caller rather than a Context. The hash has no user id: "1",
        // version, time, sign key, session key. The endpoint path is read from the properties on
        // each call.
        String pkey = Md5Util.md5Utf8("1" + version + time + ShoppingApi.getSignKey() + seskey);

        Map map = new HashMap();

        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("time", time);
        map.put("platformSource", "1");
        map.put("version", version);

        String url = courseApiUrl + ConfigManager.getInstance().getProperties().
                getProperty("MAJOR_AREA_URL");

        url = StringUtil.buildUrl(url, map);

        return url;
    }

    /**
     * 修改常用专业列表
     *
     * @return
     */
    public static String putMajorArea(String areaName, String version) {
        String seskey = AppPreferences.getInstance().getSessionKey();
        String ltime = AppPreferences.getInstance().getLoginTime();
        String time = DateUtil.formatDateTime(new Date());

        // The user id here is the session sid from UserSession; the same value is hashed and sent
        // as uid.
        String uid = UserSession.getSid();
        String pkey = Md5Util.md5Utf8(uid + areaName + "1"
                + version + time + ShoppingApi.getSignKey() + seskey);

        Map map = new HashMap();

        map.put("areaName", areaName);
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("time", time);
        map.put("platformSource", "1");
        map.put("version", version);
        map.put("uid", uid);

        String url = courseApiUrl + ConfigManager.getInstance().getProperties().
                getProperty("MAJOR_AREA_URL_PUT");

        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * 获取课程优惠券
     *
     * @param context
     * @param uid
     * @param courseIdList
     * @return
     */
    public static String getShopVoucher(Context context, String uid, String courseIdList) {
        String time = DateUtil.formatDateTime(new Date());
        String version = DeviceInfo.getVersionName(context); // 版本号
        String seskey = AppPreferences.getInstance().getSessionKey(); // 网校session值
        String ltime = AppPreferences.getInstance().getLoginTime(); // 网校全局登录时间
        // Signs with a fixed literal key instead of calling getSignKey, so emailDomain has no
        // effect here. courseIdList is sent under the name cousreIDList without being hashed.
        String pkey = Md5Util.md5Utf8(uid + "1" + version + time + "SIGN_KEY_3" + seskey);

        Map map = new HashMap();
        map.put("pkey", pkey);
        map.put("uid", uid);
        map.put("platformSource", "1");
        map.put("version", version);
        map.put("cousreIDList", courseIdList);
        map.put("time", time);
        map.put("ltime", ltime);
        String url = courseApiUrl + shopVoucherUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * Same shape as createAliFqOrder but for the orderFqUrl path. uid leads the hashed string
     * before totalMoney and is also sent, and the key is again the PERSONAL_KEY3 property.
     */
    public static String createFqOrder(Context context, String uid, String totalMoney) {
        String time = DateUtil.formatDateTime(new Date());
        String version = DeviceInfo.getVersionName(context); // 版本号
        AppPreferences.getInstance().getSessionKey();
        AppPreferences.getInstance().getLoginTime();
        String pkey = Md5Util.md5Utf8(uid + totalMoney + "1" + version + time + ConfigManager.getInstance().getProperties()
                .getProperty("PERSONAL_KEY3"));

        Map map = new HashMap();
        map.put("pkey", pkey);
        map.put("uid", uid);
        map.put("platformSource", "1");
        map.put("version", version);
        map.put("totalMoney", totalMoney);
        map.put("time", time);
        String url = courseApiUrl + orderFqUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

    /**
     * Builds the order-detail URL from the selected course names held in
     * ModelApplication.sNameList, the session sid as uid and the stored last major id. The result
     * is hashed with md5Raw.
     */
    public static String getOrderDetail(Context context) {
        String time = DateUtil.formatDateTime(new Date());

        StringBuilder sNameSb = new StringBuilder();
        // Appends every name followed by a comma, so the joined text always ends with a comma
        // unless the list is empty.
        for (String sName : ModelApplication.sNameList) {
            sNameSb.append(sName);
            sNameSb.append(",");
        }

        String sName = sNameSb.toString();
        // Strips the one trailing comma: ["a","b"] becomes "a,b," and then "a,b". An empty list
        // gives "", which passes through unchanged and is sent as an empty selectCourse.
        if (sName.endsWith(",")) {
            sName = sName.substring(0, sName.length() - 1);
        }

        String version = DeviceInfo.getVersionName(context); // 版本号
        String seskey = AppPreferences.getInstance().getSessionKey(); // 网校session值
        String ltime = AppPreferences.getInstance().getLoginTime(); // 网校全局登录时间
        String uid = UserSession.getSid();

        Map map = new HashMap();
        String courseEduid = AppPreferences.getInstance().getLastMajorId();
        // In this hash time comes last, after the sign key and session key. The courseEduID,
        // isAppReviewing, newVersion and unoin parameters are sent unsigned.
        String pkey = Md5Util.md5Raw(uid + sName + "1" + version + ShoppingApi.getSignKey() + seskey + time);

        map.put("courseEduID", courseEduid);
        map.put("isAppReviewing", "0");
        map.put("ltime", ltime);
        map.put("newVersion", "1");
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("selectCourse", sName);
        map.put("time", time);
        map.put("uid", uid);
        map.put("unoin", "0");
        map.put("version", version);
        map.put("random", String.valueOf(new Random().nextLong()));
        String url = courseApiUrl + orderDetailUrl;
        url = StringUtil.buildUrl(url, map);
        return url;
    }

}
