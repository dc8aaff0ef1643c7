/*
 * Keeps per-user text files under the app's files directory. The folder is the files path followed
 * by appname/<uid>_cache_suffix, and each file is named uid + name + ".txt". saveCache and
 * readCache compute both parts from the current uid on every call. Writes go through one static
 * lock. Reads return "" instead of null or an error.
 */
package com.obdera.chinaacc.phone.personal.profile2;

import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用户信息缓存
 */
public class FileCache {

    /**
     * Public and mutable. Changing it renames every later read and write, so files saved under the
     * old extension are no longer found.
     */
    public static String fileExtension = ".txt";

    /**
     * One lock shared by every write to every cache file.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * 把内容写入文件，已存在的文件先删除
     */
    public static void writeFile(String fileName, String fileDir, String content) {
        // Empty content returns before touching disk, so saving an empty string never clears an
        // existing file.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Taken outside the try and released in the finally block, so each lock is matched by one
        // unlock even when writing fails.
        lock.lock();
        FileOutputStream outputStream = null;
        try {
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Rechecked because mkdirs can fail. In that case nothing is written and no error is
            // raised.
            if (dir.exists()) {
                File file = new File(dir, fileName); // 获取文件
                if (file.exists()) { // 存在则删除
                    file.delete();
                }
                outputStream = new FileOutputStream(file); // 创建输出流
                // Written as UTF-8, the same encoding readFile decodes with.
                outputStream.write(content.getBytes("utf-8"));
                outputStream.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close(); // 关闭输流出
                } catch (Exception e) {
                }
            }
            lock.unlock();
        }

    }

    /**
     * 从文件中读取内容，失败时返回空字符串
     */
    public static String readFile(String fileName, String fileDir) {
        // Returns "" for a missing file or any read error, so callers test the result with
        // isEmpty, not for null.
        String content = "";
        File dir = new File(fileDir);
        File file = new File(dir, fileName);
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                byte[] buffer = new byte[1024];
                int len = 0;
                inputStream = new FileInputStream(file);
                // The whole file is collected in memory in 1024-byte chunks before being decoded.
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    arrayOutputStream.write(buffer, 0, len);
                }
                content = new String(arrayOutputStream.toByteArray(), "utf-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                content = "";
            } catch (IOException e) {
                e.printStackTrace();
                content = "";
            } catch (Exception e) {
                e.printStackTrace();
                content = "";
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            content = "";
        }
        return content;
    }

    public static void saveCache(String fileName, String content) {
        // With uid 42, saveCache("42user_data", s) writes "4242user_data.txt" into the folder
        // ending "chinacc/42_cache_suffix" when appname is unset. The uid appears twice because
        // UserDataParser already adds it.
        writeFile(getUserPrefixed(fileName + fileExtension), getUserCacheDir(), content);
    }

    public static String readCache(String fileName) {
        return readFile(getUserPrefixed(fileName + fileExtension), getUserCacheDir());
    }

    /**
     * Recomputed on each call, so after the logged-in user changes, reads and writes go to the new
     * user's folder.
     */
    private static String getUserCacheDir() {
        return getFilesDirPath()
                + getAppPath(UserSession.getUid() + "_cache_suffix");
    }

    public static String getAppPath(String str) {
        String appName = ConfigManager.getInstance().getProperties().getProperty("appname", "chinacc");
        return appName + "/" + str;
    }

    /**
     * files
     * @return /data/data/xxx.apk/files
     */
    public static String getFilesDirPath() {
        return BaseApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    private static String getUserPrefixed(String string) {
        return UserSession.getUid() + string;
    }

}
