/*
 * Fetches exam paper lists and per-paper question data from the exam API and stores them in the
 * local database, reading from the database instead when the cache is still fresh. loadExamPaper
 * builds an MD5-signed parameter map and calls openStream up to three times. It parses the reply
 * with PaperListRequest.parsePaperList and replaces the center's stored papers inside one
 * transaction, then syncs paper parts and marks the cache entry updated. loadPaperQuestions signs
 * its own request, fetches once through HttpFetcher and hands the text to ExamDataParser. The
 * static openStream and readStream do the HTTP GET and the text conversion for both paths.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.request.ExamDataParser;
import com.obdera.chinaacc.phone.exam.request.HttpFetcher;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The date formats below are built without an explicit Locale, so the lint warning about that is
 * silenced for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class ExamPaperRepository {
    private Context context;
    /**
     * Read once when the repository is built, while the signature in loadPaperQuestions reads
     * UserSession.getUid() again at call time.
     */
    private String userId;
    /**
     * Fixed at "1" and both sent as a parameter and mixed into every signature, so the server must
     * expect the same value.
     */
    private String platformSource;
    /**
     * App version name, both sent as "version" and included in the signed key.
     */
    private String versionName;

    public ExamPaperRepository(Context context) {
        this.context = context;
        this.userId = UserSession.getUid();
        this.platformSource = "1";
        this.versionName = AppInfo
                .getPackageInfo(context).versionName;
    }

    /**
     * Returns the freshly downloaded list when a refresh is needed, which is null if all three
     * requests fail, and otherwise whatever the database holds for this center and the current
     * user.
     */
    public ArrayList<QuestionDetail> loadExamPaper(String centerId) {
        String url = ConfigManager
                .getInstance()
                .getProperties()
                .getProperty("EXAM_QZ_PAPER_INTERFACE") + centerId;
        // A refresh happens when the cache entry for this URL is reported expired, or when
        // ExamDbReader.hasExamParts finds no stored parts for this center and user.
        if (CacheUtils.isCacheExpired(1, url) || !ExamDbReader.hasExamParts(centerId, UserSession.getUid())) {
            Map<String, String> params = new HashMap<String, String>();
            // Date-only timestamp, so the pkey built from it changes at most once per day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String timeStamp = format.format(new Date());
            // 最后登录时间
            String ltime = AppPreferences.getInstance().getLoginTime();
            // 会话Key
            String skey = AppPreferences.getInstance().getSessionKey();
            // The server rebuilds this exact string to check pkey, so the order of centerId,
            // platform, version, time, PERSONAL_KEY3 and session key must not change.
            String key = centerId + platformSource + versionName + timeStamp +
                    ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3")
                    + skey;
            // 生成pkey
            String pkey = Md5Util.md5Utf8(key);
            // 请求参数表
            params.put("pkey", pkey);
            params.put("time", timeStamp);
            params.put("ltime", ltime);
            params.put("version", versionName);
            params.put("centerID", centerId);
            params.put("platformSource", platformSource);
            // 请求试卷信息列表，最多请求三次
            InputStream inputStream = openStream(ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_PAPER_INTERFACE"), params);
            // One first attempt plus at most two retries in this loop, three requests in total,
            // with no delay between them.
            int i = 1;
            while (inputStream == null && i < 3) {
                inputStream = openStream(ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_PAPER_INTERFACE"), params);
                i++;
            }
            ArrayList<QuestionDetail> questionDetailList = null;
            if (inputStream != null) {
                // 解析为试卷列表
                String response = readStream(inputStream);
                questionDetailList = PaperListRequest.parsePaperList(response, context, centerId);
                // Only a non-empty result replaces stored papers, so an empty or failed parse
                // keeps the previous rows.
                if (questionDetailList != null && !questionDetailList.isEmpty()) {
                    DbHelper.getInstance().beginTransaction();
                    // 存入数据库
                    ExamDbWriter examDbWriter = new ExamDbWriter();
                    // Existing papers for the center are deleted first so papers the server no
                    // longer lists do not linger next to the new ones.
                    ExamDbWriter.deletePapers(centerId);
                    for (QuestionDetail questionDetail : questionDetailList) {
                        ExamDbWriter.savePaper(questionDetail, centerId);
                    }
                    DbHelper.getInstance().setTransactionSuccessful();
                    DbHelper.getInstance().endTransaction();
                }
                // Runs whenever a response arrived, even if it parsed to nothing, so the cache
                // entry is marked updated in that case too.
                syncPaperParts(centerId);
                CacheUtils.markCacheUpdated(url);

            }
            return questionDetailList;
        } else {
            // Cache still fresh and parts present: no network call is made.
            return ExamDbReader.queryPapers(centerId, UserSession.getUid());
        }
    }

    /**
     * Forwards only centerId, with an empty last update time, to savePaperParts.
     */
    private void syncPaperParts(String centerId) {
        Map<String, String> params = new HashMap<String, String>();
        // 请求参数表
        params.put("centerID", centerId);
        params.put("updateTime", "");
        params.put("platformSource", "1");
        savePaperParts(params.get("centerID"), "");
    }

    /**
     * Parameters come from ExamApiParams.buildCenterParams rather than the map built by the
     * caller.
     */
    public void savePaperParts(String centerId, String lastUpdateTime) {
        ExamApiParams examApiParams = new ExamApiParams(context);
        Map<String, String> params = examApiParams.buildCenterParams(centerId);
        // The cast holds because openStream only ever returns a ByteArrayInputStream or null.
        ByteArrayInputStream inputStream = (ByteArrayInputStream) openStream(ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_PAPERPART_INTERFACE"), params);
        int i = 1;
        // 最多请求三次
        while (inputStream == null && i < 3) {
            inputStream = (ByteArrayInputStream) openStream(ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_PAPERPART_INTERFACE"), params);
            i++;
        }
        if (inputStream != null) {
            // If all three attempts return null the stored parts are left as they were.
            ExamDataParser.parsePaperParts(inputStream);
        }

    }


    /**
     * Does nothing unless the network is up and either the cache entry for this paper and center
     * has expired or no question ids are stored locally; results go only to the database.
     */
    public void loadPaperQuestions(String paperViewId,
                                   int paperId, String centerId) {
        ArrayList<String> questionIdList = ExamDao.getPaperQuestionIds(paperId, centerId);
        // 判断网络是否可用
        if (NetworkUtil.isNetworkAvailable(context)
                && (CacheUtils.isCacheExpired(1, ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE") + paperViewId + centerId) || questionIdList.isEmpty())) {

            Map<String, String> params = new HashMap<String, String>();
            // Unlike loadExamPaper, the timestamp here has second precision, and the same string
            // is both signed and sent as "time".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStamp = format.format(new Date());
            // 最后登录时间
            String ltime = AppPreferences.getInstance().getLoginTime();
            // 会话Key
            String skey = AppPreferences.getInstance().getSessionKey();
            // Signed string order is user id, paperViewId, platform, version, time, PERSONAL_KEY3,
            // session key.
            String key = UserSession.getUid() + paperViewId + platformSource + versionName + timeStamp +
                    ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3")
                    + skey;
            // 生成pkey
            String pkey = Md5Util.md5Utf8(key);
            // 请求参数表
            params.put("pkey", pkey);
            params.put("userID", userId);
            params.put("time", timeStamp);
            params.put("ltime", ltime);
            params.put("paperViewID", paperViewId);
            params.put("version", versionName);
            params.put("platformSource", platformSource);
            // The random value only varies the URL; it is not part of the signature.
            params.put("random", String.valueOf(new Random().nextLong()));

            // 请求试卷下试题信息列表
            HttpFetcher client = new HttpFetcher();
            // A single attempt here, with no retry loop.
            String result = client.getRequestWithParams
                    (ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE"), params);
            if (!TextUtils.isEmpty(result)) {
                DbHelper.getInstance().beginTransaction();
                // 存入数据库
                boolean parseResult;
                // The cache key is refreshed only when parseQuestionData returns true, so a failed
                // parse leaves it expired and the next call fetches again.
                try {
                    parseResult = ExamDataParser.parseQuestionData(result, centerId);
                    if (parseResult) {
                        CacheUtils.markCacheUpdated(ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE") + paperViewId + centerId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The transaction is committed whether parsing succeeded, returned false or threw.
                DbHelper.getInstance().setTransactionSuccessful();
                DbHelper.getInstance().endTransaction();
            }
        }
    }

    /**
     * Concatenates lines with their line breaks dropped, decoding with the platform default
     * charset; returns null if reading fails.
     */
    public static String readStream(InputStream is) {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        try {
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buffer.toString();
    }

    /**
     * Sends a GET to the URL built from urlStr and params, with 10 second connect and read
     * timeouts, and buffers the whole UTF-8 body in memory. A non-200 status or any exception
     * yields null.
     */
    public static InputStream openStream(String urlStr, Map<String, String> params) {
        String url = StringUtil.buildUrl(
                urlStr, params);
        DefaultHttpClient client = null;
        ByteArrayInputStream byteArrayInputStream = null;

        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            client = new DefaultHttpClient(httpParams);
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = client.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                httpGet.abort();
                return null;
            }
            String body = EntityUtils.toString(httpResponse.getEntity(),
                    "UTF-8");
            byteArrayInputStream = new ByteArrayInputStream(
                    body.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The client is shut down here on every path, which is why the body is copied into a
            // byte array before returning.
            client.getConnectionManager().shutdown();
        }
        return byteArrayInputStream;
    }
}
