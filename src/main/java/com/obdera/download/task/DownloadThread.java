/*
 * Downloads one fixed-size block of a remote file on its own thread by sending an HTTP Range
 * request and writing the returned bytes into the shared target file at that block's offset. The
 * thread resumes from the byte count already done in its block and reports every chunk back to the
 * downloader, both as saved progress and as added bytes. It stops reading once the downloader
 * reports a pause. Its outcome is read afterwards through the finished and failed flags.
 */
package com.obdera.download.task;

import com.obdera.frame.request.HttpHelper;
import com.obdera.frame.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 线程运行实例
 */
public class DownloadThread extends Thread {

    private File file;// 所下载的文件
    private URL url; // 下载路径
    /**
     * Length of every block, so block n covers bytes blockSize*(n-1) through blockSize*n-1.
     */
    private int blockSize; // 每条线程下载的大小
    /**
     * One-based, because block offsets are computed from threadId - 1.
     */
    private int threadId = -1;// 线程编号
    /**
     * Bytes of this block already written: seeded from saved progress and advanced by each chunk
     * written.
     */
    private int position; // 本线程已下载的长度
    private boolean finished = false; // 本线程是否下载完毕
    private BaseFileDownloader downloader;
    private boolean failed = false; // 本线程是否失败

    public DownloadThread(BaseFileDownloader downloader, URL url, String savePath,
                          String fileName, int blockSize, int position, int threadId) {
        this.url = url;
        this.blockSize = blockSize;
        this.downloader = downloader;
        this.threadId = threadId;
        this.position = position;
        file = new File(savePath, fileName);
    }

    @Override
    public void run() {
        // A position at or above blockSize means the block is already complete, so run does
        // nothing and neither flag is set.
        if (position < blockSize) {// 未下载完成
            // 设置下载开始位置
            int startPos = blockSize * (threadId - 1) + position;

            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept",
                        "*/*");
                conn.setRequestProperty("Accept-Language",
                        "zh-CN");
                conn.setRequestProperty("Referer", url.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                // 设置下载结束位置
                int endPos = blockSize * threadId - 1;

                // For blockSize 1000 and threadId 2 with 300 bytes done, startPos is 1000 + 300 =
                // 1300 and endPos is 1999. The last block's end is capped at the file size the
                // downloader reports.
                if (endPos > downloader.getFileSize()) {
                    endPos = downloader.getFileSize();// 结束位置
                }
                conn.setRequestProperty("Range", "bytes=" + startPos + "-"
                        + endPos);

                conn.setRequestProperty(
                        "User-Agent",
                        HttpHelper.USER_AGENT);
                conn.setRequestProperty("Connection",
                        "Keep-Alive");
                LogUtil.info("DownloadThread", "线程id" + threadId + "开始位置"
                        + startPos + "，结束位置" + endPos);
                // Any failure while opening or configuring the connection marks the thread failed
                // and ends run.
                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
                return;
            }

            try {
                // Only 206 Partial Content is accepted, because the body is written starting at
                // startPos. Any other code is logged and marks the thread failed.
                int code = conn.getResponseCode();
                LogUtil.info("DownloadThread", "线程id" + threadId + "，响应码=" + code);
                // 当code=206时代表断点续传
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    InputStream inStream = conn.getInputStream();
                    byte[] buf = new byte[1024 * 100];
                    int cur;
                    // Each thread opens its own handle on the same file and writes only its own
                    // byte range. Mode "rwd" writes the content synchronously to the device.
                    RandomAccessFile threadFile = new RandomAccessFile(file, "rwd");
                    threadFile.seek(startPos);
                    // The pause check comes after the read, so a chunk read after pause is set is
                    // dropped. Position therefore still equals what was written and saved.
                    while ((cur = inStream.read(buf, 0, buf.length)) != -1 && !downloader.isPaused()) {
                        threadFile.write(buf, 0, cur);
                        position += cur;
                        // Saving after every chunk lets an interrupted download resume from this
                        // exact position.
                        downloader.saveThreadProgress(threadId, position);
                        downloader.addDownloaded(cur);
                    }
                    threadFile.close();
                    inStream.close();
                    finished = true;
                } else {
                    LogUtil.warning("DownloadThread", "线程id" + threadId + "，异常状态码" + code);
                    failed = true;
                }
            } catch (OutOfMemoryError e) {
                // This is caught separately because OutOfMemoryError is an Error, and the
                // Exception handler below would not catch it.
                e.printStackTrace();
                failed = true;
                LogUtil.error("DownloadThread", "线程id" + threadId + "，异常" + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                LogUtil.error("DownloadThread", "线程id" + threadId + "，异常" + e.toString());
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFailed() {
        return failed;
    }

}
