/*
 * Receives download events, mirrors them into the download table, and then post-processes finished
 * files. Rows are matched with the index's first key as cwareID and its second key as _id. Start
 * writes the total size, progress writes the bytes done, and finish copies size into downloadsize
 * and sets isdownload to 1. verifyFile either encrypts a plain file for this device or activates a
 * zip package, returning true when that step fails, and shouldPause asks for a pause off Wi-Fi
 * when download checking is on.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;

import com.obdera.classroom.cwarepackage.config.ZipActivateUtil;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadListener2;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;

import com.obdera.encode.Encode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class DownloadCallback implements DownloadListener2 {
    private Context context;

    public DownloadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadProgress(DownloadIndex downloadIndex, int finished) {
        DbHelper.getInstance().execSQL(
                "update download set downloadsize = ? where cwareID = ? and _id = ?",
                new Object[]{finished, downloadIndex.getFirstKey(),
                        downloadIndex.getSecondKey()});
    }

    @Override
    public void onDownloadStart(DownloadIndex downloadIndex, int fileSize) {
        DbHelper.getInstance().execSQL(
                "update download set size = ? where cwareID = ? and _id = ?",
                new Object[]{fileSize, downloadIndex.getFirstKey(),
                        downloadIndex.getSecondKey()});
    }

    @Override
    public void onDownloadFinished(DownloadIndex downloadIndex) {
        // Copying size into downloadsize marks the row complete even if the last progress update
        // was below size.
        DbHelper.getInstance().execSQL(
                "update download set downloadsize = size,isdownload = 1 where cwareID = ? and _id = ?",
                new Object[]{downloadIndex.getFirstKey(),
                        downloadIndex.getSecondKey()});
    }

    @Override
    public boolean verifyFile(File file, DownloadIndex downloadIndex) {
        // Starts false and is set to true on any caught failure, so a true return means
        // post-processing failed.
        boolean flag = false;
        //下载完成后zip文件激活，非zip文件把下载的文件进行加密成videofile.dat
        if (!file.getName().contains(".zip")) {
            LogUtil.info("PlayerDownloadInterface", "下载完成，下载的不是zip需要处理");
            String url = DownloadDao.getCwareUrl(downloadIndex.getFirstKey());
            // PaperDownloader is given the courseware URL looked up by cwareID, the download index
            // and the folder of the downloaded file; the new object is not kept.
            new PaperDownloader(context.getApplicationContext(), url, downloadIndex, file.getParentFile().getPath());
            // The DownloadConfig flag picks the encoder. If it is set, Encode rewrites the file at
            // its own path, keyed by the device id. Otherwise, AesUtil writes an encrypted copy to
            // videofile.dat in the same folder.
            if (DownloadConfig.isDownloadIsNew()) {
                try {
                    //下载完成后加密
                    Encode.reEncodefile4self(file.getPath(), DeviceIdUtil.getDeviceId(context.getApplicationContext()));
                    /**
                     * 重命名文件
                     */
                    File videoFile = new File(file.getParent(),file.getName());
                    videoFile.renameTo(new File(file.getParent(),"videofile.mp4"));
                } catch (Exception e) {
                    LogUtil.info("PlayerDownloadInterface", "加密解密失败");
                    flag = true;
                    e.printStackTrace();
                }
            } else {
                try {
                    File decryteFile = new File(file.getParent(), "videofile.dat");
                    InputStream codeStream = new FileInputStream(file);
                    AesUtil.encryptStreamToFile(codeStream, decryteFile, DeviceIdUtil.getDeviceId(context.getApplicationContext()));
                    codeStream.close();
                    FileUtil.deleteFile(file.getAbsolutePath());
                    File videoFile = new File(file.getParent(),file.getName());
                    videoFile.renameTo(new File(file.getParent(),"videofile.mp4"));
                } catch (Exception e) {
                    LogUtil.info("PlayerDownloadInterface", "加密解密失败");
                    flag = true;
                    e.printStackTrace();
                }
            }

        } else {
            LogUtil.info("PlayerDownloadInterface", "下载完成，下载的是zip需要解压");
            String folder = file.getAbsolutePath();
            String cwId = DownloadDao.getCwIdByCwareId(downloadIndex.getFirstKey());
            // The zip's absolute path, the cwId mapped from cwareID and the device id go to
            // ZipActivateUtil. Any result other than 1 counts as a failure.
            int result = ZipActivateUtil.activateZipPackage(context.getApplicationContext(), folder, cwId, DeviceIdUtil
                    .getDeviceId(context.getApplicationContext()));
            if (result != 1) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public boolean shouldPause() {
        // A pause is requested only when download checking is enabled and the device is not on
        // Wi-Fi; with checking off, this method never asks for one.
        if (!NetworkUtil.isWifiConnected(context.getApplicationContext()) && DownloadConfig.isDownloadCheck()) {
            return true;
        }
        return false;
    }

}
