/*
 * Resolves where downloads are saved and decides whether one may start. getDownloadPath combines
 * the stored preference with an external-storage default. getAvailableDownloadPath tries alternate
 * storage and then the app files directory when that path has no space. The check methods combine
 * network state, the Wi-Fi-only preference, card mount and free space, and each refusal shows a
 * toast and writes a log line. getMediaType and prepare adjust course items before DownloadUrls
 * builds their addresses.
 */
package com.obdera.classroom.cwarepackage.download;

import com.obdera.chinaacc.phone.course.model.CwareSelection;
import android.content.Context;
import android.os.Environment;

import com.obdera.classroom.R;
import com.obdera.classroom.cwarepackage.CwareInfo;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.util.Properties;

/**
 * 类描述：下载帮助类，下载路径获取，存储检查，网络检查
 */
public class DownloadHelper {
    private static final String TAG = DownloadHelper.class.getName();

    /**
     * 获取下载路径，未处理空间问题
     */
    public static String getDownloadPath() {
        // Only used as the default when nothing is stored; with no card mounted, no external
        // default is built.
        String homePath = "";
        Properties properties = ConfigManager.getInstance().getProperties();
        if (FileSpaceUtil.isSdCardMounted()) {
            String location = properties.getProperty("downloadpath");
            String fileDirSDCard = Environment.getExternalStorageDirectory()
                    .getPath();
            homePath = fileDirSDCard + File.separator + location;

        }
        // A stored path always wins over the computed one, and the directory is created either way
        // before returning.
        String downloadPath = DownloadConfig.getDownloadPath(homePath);
        FileUtil.createDirs(downloadPath);
        return downloadPath;
    }

    /**
     * 获取可以用的下载路径，可以获取路径没有可用空间，则检查内置存储器
     */
    public static String getAvailableDownloadPath(Context context) {
        // Returns null when no usable location exists, so callers must check the result.
        String downloadPath = getDownloadPath();
        // 空间不足时，可以用内置存储空间
        if (!FileSpaceUtil.hasAvailableSpace(downloadPath)) {
            LogUtil.info(TAG, "getAvalilableDownloadPath中设置的路径下没有可用空间");
            String fileDir = FileSpaceUtil.getFallbackStoragePath();
            if (StringUtil.isNotEmpty(fileDir)) {
                boolean havedownloaddir = false;
                Properties properties = ConfigManager.getInstance().getProperties();
                String location = properties.getProperty("downloadpath");
                // The configured relative location is reattached under the fallback root, e.g.
                // root R and location L give R/L.
                downloadPath = fileDir + File.separator
                        + location;
                FileUtil.createDirs(downloadPath);
                File downloadpathFile = new File(downloadPath);
                if (downloadpathFile.exists()) {
                    havedownloaddir = true;
                } else {
                    // If that directory could not be made, the app-specific files directory under
                    // the fallback root is tried. This needs a context for the package name, so
                    // with a null context, as AddonDownloadService passes, this step always ends
                    // in null.
                    if (DeviceInfo.isAppFilesDirSupported()) {
                        if (context != null) {
                            downloadPath = fileDir
                                    + "/"
                                    + "Android"
                                    + "/data/"
                                    + context.getPackageName()
                                    + "/files";
                            FileUtil.createDirs(downloadPath);
                            File appFilesDir = new File(downloadPath);
                            if (appFilesDir.exists()) {
                                havedownloaddir = true;
                            }
                        } else {
                            havedownloaddir = false;
                        }
                    }
                }
                if (!havedownloaddir) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return downloadPath;
    }

    /**
     * 检查网络状态
     */
    public static boolean checkNetworkForDownload(Context context) {

        // No network is reported before the Wi-Fi rule, so the user sees the most basic cause
        // first.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.no_internet);
            LogUtil.info(TAG, "checkAvalilableDownloadByNetwork中网络不可用");
            return false;
        }
        // 获取可用的网络状态
        if (!NetworkUtil.isWifi(context)) {
            // 网络为非wifi状态
            if (DownloadConfig.isDownloadCheck()) {
                // Mobile data is refused only when the Wi-Fi-only preference is on; with it off,
                // any connected network passes.
                ToastUtil.showToast(context, R.string.global_please_use_wifi);
                LogUtil.info(TAG, "checkAvalilableDownloadByNetwork中网络设置不对");
                return false;
            }
        }

        return true;
    }

    /**
     * 判断本地视频文件是否存在
     */
    public static boolean checkLocalVideoFile(Context context, String fileDirpath) {
        if (StringUtil.isNotEmpty(fileDirpath)) {
            File fileDir = new File(fileDirpath);
            if (fileDir.exists() && fileDir.isDirectory()) {
                File videoFile = new File(fileDirpath
                        + File.separator + "videofile.mp4");
                if (videoFile.exists() && videoFile.isFile()) {
                    return true;
                } else {
                    // When the file is missing, the path is retried once with sdcard0 and sdcard1
                    // swapped, e.g. /storage/sdcard0/c1 becomes /storage/sdcard1/c1, to find
                    // content saved under the other mount name.
                    if (fileDirpath.contains("sdcard0")) {
                        fileDirpath = fileDirpath.replace("sdcard0", "sdcard1");
                    } else if (fileDirpath.contains("sdcard1")) {
                        fileDirpath = fileDirpath.replace("sdcard1", "sdcard0");
                    }
                    videoFile = new File(fileDirpath
                            + File.separator + "videofile.mp4");
                    if (videoFile.exists() && videoFile.isFile()) {
                        return true;
                    }
                    LogUtil.info(TAG, "checkLocalVideoFileState中判断MP4文件不存在");
                    ToastUtil.showToast(
                            context,
                            R.string.mp4file_notexists);
                    return false;
                }
            } else {
                LogUtil.info(TAG, "checkLocalVideoFileState中判断目录不存在");
                ToastUtil.showToast(context,
                        R.string.file_notexists);
                return false;
            }
        } else {
            LogUtil.info(TAG, "checkLocalVideoFileState中判断地址为空");
            ToastUtil.showToast(context, R.string.read_error);
            return false;
        }
    }

    /**
     * 判断存储空间是否可用
     */
    public static boolean isStorageReady() {
        // Both the external storage root and the download path must have free space; without a
        // mounted card the result is always false.
        boolean sdCardReady = false;
        if (FileSpaceUtil.isSdCardMounted()) {
            String rootpath = Environment.getExternalStorageDirectory()
                    .getPath();
            sdCardReady = FileSpaceUtil.hasAvailableSpace(rootpath);
        }
        boolean downloadPathReady = false;
        String downloadpath = getDownloadPath();
        downloadPathReady = FileSpaceUtil.hasAvailableSpace(downloadpath);
        return sdCardReady && downloadPathReady;
    }

    /**
     * 获取下载的媒体类型，默认为0
     */
    public static int getMediaType(CwareInfo cwareInfo) {
        // The returned type is just the stored preference. The call also marks the item finished
        // when the video type preference is "1", which steers buildMediaUrl to the fallback
        // address chain for type 0.
        int mediaType = 0;
        mediaType = DownloadConfig.getDownloadMediaCheck();
        if ("1".equals(DownloadConfig.getDownloadVideoType())) {
            cwareInfo.setFinished(true);
        }
        LogUtil.info(TAG, "启动获取媒体类型时getMeidaType方法返回：" + mediaType);
        return mediaType;
    }

    /**
     * 检查网络状态和存储卡，返回可用的下载路径，不可用时返回null
     */
    public static String checkDownloadPath(Context context) {
        String downloadPath = null;
        // 网络不可用
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.no_internet);
            LogUtil.info(TAG, "checkAvalilableDownloadPath中网络不可用");
            return downloadPath;
        }
        // 获取可用的网络状态
        if (!NetworkUtil.isWifi(context)) {
            // 网络为非wifi状态
            if (DownloadConfig.isDownloadCheck()) {
                ToastUtil.showToast(context, R.string.global_please_use_wifi);
                LogUtil.info(TAG, "checkAvalilableDownloadPath中网络设置不对");
                return downloadPath;
            }
        }
        // 未检测到存储卡
        if (!FileSpaceUtil.isSdCardMounted()) {
            ToastUtil.showToast(context, R.string.global_please_insert_sdcard);
            LogUtil.info(TAG, "checkAvalilableDownloadPath中sd卡未挂载");
            return downloadPath;
        }

        // Reached only after the network, Wi-Fi and card checks pass. The path must then be
        // non-empty and pass hasEnoughSpace with 300, and unlike getAvailableDownloadPath there is
        // no fallback location.
        downloadPath = getDownloadPath();
        // 空间不足
        if (StringUtil.isEmpty(downloadPath)
                || !FileSpaceUtil.hasEnoughSpace(downloadPath, 300)) {
            ToastUtil.showTextToast(context,
                    "默认下载路径所在SD卡空间不足，请修改下载路径或释放空间");
            LogUtil.info(TAG, "checkAvalilableDownloadPath中空间不足downloadPath="
                    + downloadPath);
            return null;
        }
        return downloadPath;
    }


    /**
     * 从下载记录恢复的条目：把记录的保存路径和总大小交给下载任务
     */
    public static void prepare(CwareSelection selection) {
        // Moves the recorded values onto the fields the download task reads; it must run before
        // the item is handed to a task.
        selection.setPath(selection.getLocalPath());
        selection.setTotalSize(selection.getSize());
    }
}
