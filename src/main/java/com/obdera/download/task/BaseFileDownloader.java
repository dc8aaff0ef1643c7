/*
 * Downloads one remote file into a local file by splitting it into equal byte blocks, one per
 * worker thread, and resumes from per-thread progress kept in a local database. startDownload runs
 * prepareDownload, which probes resolvedUrl (falling back to server addresses from an IP lookup
 * service on failure or a non-200 response), reads the content length, drops stale progress and
 * computes the block size. It then presizes the file, starts a DownloadThread for each unfinished
 * block, and polls them every pollInterval ms, restarting failed ones and reporting through the
 * abstract hooks. Worker threads report back through addDownloaded and saveThreadProgress, which
 * share the downloaded counter and threadProgress map.
 */
package com.obdera.download.task;

import android.content.Context;

import com.obdera.frame.request.HttpHelper;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 多线程下载
 */
public abstract class BaseFileDownloader {
    protected Context context;  // 上下文管理

    protected File targetFile; // 下载文件对象

    protected HttpURLConnection connection = null;

    protected String savePath, fileName; // 下载存放目录

    protected int threadCount; // 线程数量

    /**
     * Total bytes across all threads; seeded from restored progress, then grown by addDownloaded.
     */
    protected int downloaded = 0;  // 已经下载的大小

    protected int fileSize = 0; // 原始文件总大小

    protected DownloadTask task; // 下载任务

    /**
     * Keyed by 1-based thread id (1..threadCount), holding the bytes that thread has written
     * within its own block.
     */
    protected Map<Integer, Integer> threadProgress = new ConcurrentHashMap<Integer, Integer>();

    protected boolean paused = false; // 是否暂停

    /**
     * Reset to false on each poll pass and set back to true while any started thread is
     * unfinished.
     */
    protected boolean running = true;

    /**
     * Milliseconds between poll passes in startDownload.
     */
    protected int pollInterval = 1000; // 默认线程事件的查询时间

    protected int percent = 0; // 记录刷新百分比

    protected int blockSize; // 每个下载文件块

    /**
     * Address used for the download: the caller's URL at first, replaced with an IP-host form
     * whenever the fallback tries another address.
     */
    protected String resolvedUrl; // 解析后的地址
    protected ProgressDao dao; // 任务进度持久化数据库
    private DownloadThread[] threads; // 多线程
    /**
     * Candidate addresses for ".zip" paths, tried in order.
     */
    private String[] serverIps;
    private String serverIp = "";
    /**
     * Built as "first_second" from the task index; keys this task's rows in the progress database.
     */
    private String taskKey = "";

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * Synchronized because several DownloadThreads add concurrently.
     */
    protected synchronized void addDownloaded(int count) {
        this.downloaded += count;
    }

    /**
     * Updates memory and the database together so a paused or interrupted download resumes at the
     * same offset.
     */
    protected synchronized void saveThreadProgress(int threadId, int downloadedCount) {
        this.threadProgress.put(threadId, downloadedCount);
        dao.updateProgress(taskKey, threadId, downloadedCount);
    }

    /**
     * 连接指定URL，响应码不是200时换IP重试
     *
     * @param path 下载地址
     * @return 是否连接成功
     * @throws Exception
     */
    public boolean connectToServer(String path) throws Exception {
        URL url = new URL(path);
        boolean result = false;
        LogUtil.info("BaseFileDownloader", "下载地址：" + path);
        // A DNS or request exception takes the same fallback path as a non-200 response.
        try {
            InetAddress address = InetAddress.getByName(url.getHost());
            LogUtil.info("BaseFileDownloader", "ip地址" + address.getHostAddress());
            int responseCode = requestResponseCode(path, url);
            LogUtil.info("BaseFileDownloader", "响应码" + responseCode);
            if (responseCode == 200) {
                result = true;
            } else {
                LogUtil.debug("BaseFileDownloader", "换IP重试连接");
                result = connectWithIpList(path, url, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("BaseFileDownloader", "换IP重试连接");
            result = connectWithIpList(path, url, false);
        }
        return result;
    }

    /**
     * For ".zip" paths, every listed address is tried in order until one returns 200; otherwise a
     * single address is fetched and tried once. serverIp and resolvedUrl keep the last tried value
     * even when all attempts fail.
     */
    private boolean connectWithIpList(String path, URL url, boolean result) {
        if (path.contains(".zip")) {
            fetchServerIps(true);
            if (serverIps != null && serverIps.length != 0) {
                for (int i = 0; i < serverIps.length; i++) {
                    serverIp = serverIps[i];
                    result = connectToResolvedIp(path, url);
                    if (result) {
                        break;
                    }
                }
            }
        } else {
            fetchServerIps(false);
            if (StringUtil.isNotEmpty(serverIp)) {
                result = connectToResolvedIp(path, url);
            }
        }
        return result;
    }

    private boolean connectToResolvedIp(String path, URL url) {
        boolean result = false;
        // Swaps the host of the original path for serverIp and keeps the rest of the path.
        resolvedUrl = StringUtil.replaceHost(path, serverIp);
        LogUtil.info("BaseFileDownloader", "ip地址=" + resolvedUrl);
        try {
            int responseCode = requestResponseCode(resolvedUrl, new URL(resolvedUrl));
            LogUtil.info("BaseFileDownloader", "响应码" + responseCode);
            if (responseCode == 200) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.error("BaseFileDownloader", e.toString());
            e.printStackTrace();
        }
        return result;
    }

    private void fetchServerIps(boolean isZip) {
        // The pkey signature is an MD5 over a fixed prefix, this timestamp and a salt, so time and
        // pkey must come from the same moment.
        String time = DateUtil.formatDateTime(new Date());
        String pkey = Md5Util.md5Utf8("1" + time + "YOUR_PKEY_SALT");

        Map<String, String> params = new HashMap<String, String>();
        params.put("time", time);
        params.put("pkey", pkey);
        params.put("platformSource", "1");
        // A random long makes each lookup URL distinct.
        params.put("random", String.valueOf(new Random().nextLong()));

        // Site identifiers and the down flag are sent only when the task is paused.
        if (task != null && task.isPaused()) {
            params.put("schoolID", task.getRemark());
            params.put("siteID", task.getComment());
            params.put("down", "1");
        }
        String ipUrl = isZip ? StringUtil.appendParams(
                "http://ip-service.example/analysisApi/getDownIp.shtm",
                params) : StringUtil
                .appendParams("http://ip-service.example/analysisApi/getServerIP.shtm",
                        params);

        String result = HttpHelper.get(ipUrl);
        // 解析结果
        try {
            JSONObject obj = new JSONObject(result);
            // If code is not 1 or parsing fails, serverIps and serverIp keep their earlier values.
            if (1 == obj.optInt("code")) {
                if (isZip) {
                    // The service returns addresses joined by '#'.
                    serverIps = obj.optString("ip").split("#");
                    LogUtil.info("BaseFileDownloader", "获取IPs成功：" + serverIps.toString());
                } else {
                    serverIp = obj.optString("serverIp");
                    LogUtil.info("BaseFileDownloader", "获取serverIp成功：" + serverIp);
                }
            }
        } catch (Exception e) {
            LogUtil.info("BaseFileDownloader", "获取IP失败");
            LogUtil.error("BaseFileDownloader", e.toString());
        }
    }

    /**
     * 准备下载
     */
    private void prepareDownload() throws Exception {
        try {
            // On failure taskKey keeps its previous value, initially empty.
            taskKey = task.getIndex().getFirstKey() + "_" + task.getIndex().getSecondKey();
        } catch (Exception e) {
            LogUtil.error("BaseFileDownloader", e.toString());
            e.printStackTrace();
        }
        threads = new DownloadThread[threadCount];

        // 通过url获取服务器上要下载文件的信息
        if (!connectToServer(resolvedUrl)) {
            throw new Exception(
                    "responseCode not equal 200 ");
        }
        // 获取文件的大小
        fileSize = connection.getContentLength();

        if (fileSize <= 0) {
            throw new RuntimeException("Unkown file size ");
        }
        LogUtil.info("BaseFileDownloader", "文件名：" + fileName);

        // 通过文件名来创建文件，保存在保存路径里
        if (StringUtil.isNotEmpty(savePath)) {
            FileUtil.createDir(savePath);
            targetFile = new File(savePath, fileName);
        }

        dao = new ProgressDao(context);

        // 本地文件不存在或大小变化时清除旧进度
        if (targetFile.exists()) {
            if (targetFile.length() != fileSize) {
                LogUtil.verbose("BaseFileDownloader", "文件大小变化，上次%",
                        targetFile.length());
                targetFile.delete();
                dao.deleteProgress(taskKey);
            }
        } else {
            dao.deleteProgress(taskKey);
        }
        Map<Integer, Integer> data = dao.queryProgress(taskKey);
        if (data.size() > 0) {
            for (Map.Entry<Integer, Integer> entry : data.entrySet()) {
                this.threadProgress.put(entry.getKey(), entry.getValue());
            }
        }

        // Restored counts are summed only when every thread has a record; otherwise startDownload
        // resets all to zero.
        if (this.threadProgress.size() == this.threads.length) {
            for (int i = 0; i < this.threads.length; i++) {
                this.downloaded += (this.threadProgress.get(i + 1));
            }
        }

        // 计算每条线程下载的数据长度
        blockSize = (fileSize % this.threads.length) == 0 ? fileSize
                / this.threads.length : fileSize / this.threads.length + 1;
        // Integer percent: 512 of 2048 bytes gives 0.25 * 100 = 25.
        percent = (int) ((downloaded * 1.0f / getFileSize()) * 100.0f);
        LogUtil.info("BaseFileDownloader", "文件总大小"
                + fileSize + "，下载块大小" + blockSize);
        onPrepared();
    }

    /**
     * 开始下载
     */
    public void startDownload() throws Exception {
        prepareDownload();
        // Presizing lets each thread write its block at its own offset.
        RandomAccessFile randOut = new RandomAccessFile(targetFile, "rw");
        if (fileSize > 0) {
            randOut.setLength(fileSize);
        }
        randOut.close();
        URL url = new URL(resolvedUrl);
        // Incomplete restored progress means starting over from zero for every thread.
        if (this.threadProgress.size() != this.threads.length) {
            this.threadProgress.clear();
            for (int i = 0; i < this.threads.length; i++) {
                this.threadProgress.put(i + 1, 0);
            }
            this.downloaded = 0;
        }

        // 开启线程进行下载
        for (int i = 0; i < this.threads.length; i++) {
            // A block already complete gets a null slot, which the poll loop skips.
            if (this.threadProgress.get(i + 1) < blockSize
                    && downloaded < fileSize) {
                this.threads[i] = new DownloadThread(this, url,
                        savePath, fileName, blockSize,
                        this.threadProgress.get(i + 1), i + 1);
                this.threads[i].setPriority(7);
                this.threads[i].start();
            } else {
                this.threads[i] = null;
            }
        }
        // Rewrites this task's stored rows from the current map before polling starts.
        dao.deleteProgress(taskKey);
        dao.saveProgress(taskKey, this.threadProgress);
        while (running) {
            Thread.sleep(pollInterval);
            // Assume finished until a pass finds an unfinished thread.
            running = false;
            for (int i = 0; i < this.threads.length; i++) {
                if (this.threads[i] != null
                        && !this.threads[i].isFinished()) {
                    running = true;
                    if (this.threads[i].isFailed()) {
                        // The replacement thread resumes from that thread's last saved offset in
                        // threadProgress.
                        this.threads[i] = new DownloadThread(this, url,
                                savePath, fileName, blockSize,
                                this.threadProgress.get(i + 1),
                                i + 1);
                        this.threads[i].setPriority(7);
                        this.threads[i].start();
                    }
                }
            }

            percent = (int) ((downloaded * 1.0f / fileSize) * 100.0f);
            LogUtil.info("BaseFileDownloader", "已下载"
                    + downloaded + "，总大小" + fileSize + "，百分比" + percent);
            onProgressUpdate();
        }
        // Progress rows survive only a pause, so the next start resumes from them.
        if (!paused) {
            dao.deleteProgress(taskKey);
        }
        // The database is closed on completion or pause; otherwise it stays open.
        if (percent >= 100 || paused) {
            releaseDao();
        }
    }

    /**
     * Opens a new connection and stores it in connection, replacing the previous one, which
     * prepareDownload later reads for the content length.
     */
    private int requestResponseCode(String path, URL url) throws IOException {
        connection = (HttpURLConnection) url
                .openConnection();
        // Both connect and read give up after 10 seconds.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        connection.setRequestMethod("GET");
        connection.setRequestProperty(
                "Accept",
                "*/*");
        connection.setRequestProperty(
                "Accept-Language",
                "zh-CN");
        connection.setRequestProperty("Referer", path);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty(
                "User-Agent",
                HttpHelper.USER_AGENT);
        // Identity encoding asks for uncompressed bytes, so the content length matches the bytes
        // written to disk.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Connection",
                "Keep-Alive");
        connection.connect();
        return connection.getResponseCode();
    }

    public void releaseDao() {
        if (dao != null) {
            dao.close();
        }
    }

    /**
     * Called once at the end of prepareDownload, before any thread starts.
     */
    public abstract void onPrepared();

    /**
     * Called after every poll pass; an exception here propagates out of startDownload.
     */
    public abstract void onProgressUpdate() throws Exception;
}
