/*
 * Decrypts a video folder's videofile.dat into its videofile.mp4 with the given key through
 * AesUtil. An empty key or folder returns false without touching files. A missing .dat file throws
 * BadPaddingException and a missing .mp4 throws IOException, so the target must already exist.
 * Mode "rwd" writes file content through to storage on each update.
 */
package com.obdera.classroom.cdelplayer.util;

import android.content.Context;

import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.BadPaddingException;

/**
 * 验证解密视频文件
 */
public class VideoFileVerifier {
    public static boolean verifyVideoFile(Context context, String videoDir, String vkey)
            throws BadPaddingException, IOException, Exception {
        boolean result = false;
        if (StringUtil.isNotEmpty(vkey) && StringUtil.isNotEmpty(videoDir)) {
            File in = new File(videoDir, "videofile.dat");
            File desFile = new File(videoDir, "videofile.mp4");
            if (!in.exists()) {
                throw new BadPaddingException();
            } else if (!desFile.exists()) {
                throw new IOException();
            } else {
                RandomAccessFile out = new RandomAccessFile(desFile, "rwd");
                result = AesUtil.decryptFile(in, out, vkey);
            }
        }
        return result;
    }
}
