/*
 * Imports courseware zip packages from the import folder one at a time and shows each package's
 * progress in a list. importNext walks zipNames by currentIndex. Each zip is checked on disk,
 * parsed into courseware configs, checked online with CheckBuyRequest, and on a match unpacked on
 * a background thread by copyTask. copyTask reports back through handler message 10, so the next
 * zip starts on the handler's thread. The current* fields hold the zip in progress and are
 * replaced for each zip, so only one zip is worked on at a time; after the last zip a dialog shows
 * success and failure counts.
 */
package com.obdera.chinaacc.phone.course.activate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.app.util.ToastHelper.ToastType;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.dao.VideoCacheDao;
import com.obdera.chinaacc.phone.course.model.CourseChapters;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.course.request.CoursewareListRequest;
import com.obdera.chinaacc.phone.course.request.VideoDataSaveTask;
import com.obdera.classroom.cwarepackage.config.CwareConfig;
import com.obdera.classroom.cwarepackage.config.ImportItem;
import com.obdera.classroom.cwarepackage.config.ZipActivateUtil;
import com.obdera.classroom.cwarepackage.config.ConfigParser;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课件导入activity
 */
public class ActivationActivity extends BaseActivity {

    private ProgressBar progressBar;
    private ListView listView;
    private AlertDialog dialog;
    private TextView leftButton;
    private ActivationAdapter adapter;
    /**
     * 是否取消导入
     */
    private boolean cancelled = false;
    /**
     * Rows shown by the list. refreshAdapter gives this same list to the adapter, so adding to it
     * and notifying is enough to update the screen.
     */
    private List<ImportItem> items;
    /**
     * Plain file names of the zips found in importDir, in the order listFiles returned them. The
     * import runs in that order.
     */
    private List<String> zipNames;
    /**
     * 导入路径
     */
    private String importDir;
    /**
     * 下载路径
     */
    private String downloadDir;
    /**
     * 导入包个数
     */
    private int zipCount;
    /**
     * 导入成功个数
     */
    private int successCount = 0;
    /**
     * Index into zipNames of the zip being imported. It starts at -1 so the first importNext call
     * moves it to 0.
     */
    private int currentIndex = -1;
    /**
     * State of the zip in progress. Each importNext replaces currentItem and currentZipPath, and
     * findMatchingCware sets currentCware and currentCwid once the server confirms a courseware
     * id.
     */
    private ImportItem currentItem;
    private String currentZipPath;
    /**
     * True from the first zip that passes checkImportFile until the last zip is done. While true,
     * the back key and the left bar button ask before leaving.
     */
    private boolean importing;
    private CwareConfig currentCware;
    private String currentCwid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads importDir and zipNames set in initData and the list view found in initViews, so
        // those must already have run.
        importZipsInDir();
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activation_layout);
    }

    @Override
    protected void initData() {
        items = new ArrayList<ImportItem>();
        zipNames = new ArrayList<String>();
        // 导入路径
        String rootPath = "";
        if (FileSpaceUtil.isSdCardAvailable()) {
            String downloadpath = config.getProperty("zippath");
            rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + downloadpath;
        } else {
            // finish() does not return here, so the import and download paths below are still
            // computed.
            ToastUtil.showToast(activity, R.string.global_please_insert_sdcard);
            finish();
        }
        importDir = AppPreferences.getInstance().getImportPath(rootPath);
        downloadDir = DownloadHelper.getDownloadPath();
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.activatingProgressBar);
        listView = (ListView) findViewById(R.id.activationList);
        leftButton = (TextView) findViewById(R.id.bar_left);
        findViewById(R.id.bar_right).setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText("导入");
    }

    @Override
    protected void bindListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an import is running, leaving must be confirmed in showQuitDialog;
                // otherwise the screen closes with RESULT_CANCELED.
                if (importing) {
                    showQuitDialog();
                } else {
                    Intent it = new Intent();
                    setResult(RESULT_CANCELED, it);
                    finish();
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void loadData() {
        // Runs refreshAdapter and importNext on the thread that built the handler, so copyTask's
        // background thread can end one zip and start the next by sending what 10. The same
        // handler is passed to VideoDataSaveTask, and any other what value is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 单个导入结束
                    case 10:
                        refreshAdapter();
                        importNext();
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     * Collects the .zip files in importDir and starts the chain with importNext. If the folder is
     * missing nothing happens; if it holds no zips, a warning names the folder.
     */
    private void importZipsInDir() {
        if (FileUtil.exists(importDir)) {
            File dir = new File(importDir);
            File[] fileList = dir.listFiles(FileUtil.getSuffixFilter(".zip"));
            // listFiles returns null when the folder cannot be read, and that case is treated like
            // an empty folder.
            if (fileList != null && fileList.length > 0) {
                zipNames.clear();
                for (File f : fileList) {
                    zipNames.add(f.getName());
                }
                zipCount = zipNames.size();
                if (zipCount > 0) {
                    importNext();
                } else {
                    ToastHelper.showToastText(ActivationActivity.this, ToastType.WARNING, String.format(getString(R.string.import_sd_no_zip), importDir));
                }
            } else {
                ToastHelper.showToastText(ActivationActivity.this, ToastType.WARNING, String.format(getString(R.string.import_sd_no_zip), importDir));
            }
        }
    }

    /***
     * 导入下一个
     */
    private void importNext() {
        // 已取消则不再导入剩下的zip包
        if (cancelled) {
            return;
        }
        currentIndex++;
        // Once the index passes the last zip (for example index 3 with zipCount 3), the run ends:
        // importing is cleared, the spinner hides and the result dialog shows.
        if (currentIndex >= zipCount) {
            importing = false;
            refreshAdapter();
            progressBar.setVisibility(View.INVISIBLE);
            showResultDialog();
        } else {
            currentItem = new ImportItem();
            String zipName = zipNames.get(currentIndex);
            // 设置ZIP文件列表项名称
            currentItem.setName(zipName);
            // 获取zip文件地址
            currentZipPath = importDir + File.separator + zipName;
            // The row is added before any checks, so a zip that fails early still shows with its
            // state.
            items.add(currentItem);
            refreshAdapter();

            // 检查是否满足导入条件
            if (!checkImportFile()) {
                // A failed check marks state 10 and recurses straight to the next zip without
                // setting importing or using the network.
                currentItem.setState(10);
                refreshAdapter();
                importNext();
                return;
            }
            importing = true;
            // 解析zip包中的课件配置
            List<CwareConfig> cwareConfigs = ConfigParser.parseConfigs(currentZipPath);
            // An empty config list means the zip could not be parsed, so it gets state 8; state 6
            // is used when there is no network. Until the server picks the matching courseware,
            // the row shows the first config's names.
            if (cwareConfigs.size() > 0) {
                // 显示第一个课件的名字
                currentItem.setName(cwareConfigs.get(0).getCwareName() + cwareConfigs.get(0).getVideoName());
                refreshAdapter();
                if (NetworkUtil.isNetworkAvailable(this)) {
                    verifyPurchase(cwareConfigs);
                } else {
                    updateItemState(6);
                }
            } else {
                // 列表为空，解析失败
                updateItemState(8);
            }
        }
    }

    /**
     * 验证zip包内课件是否可被当前操作用户使用
     *
     */
    private void verifyPurchase(final List<CwareConfig> cwareConfigs) {

        // Sends every cwid found in the zip in one request; the server answers with at most one
        // usable cwid.
        final Map<String, String> params = CheckBuyRequest.buildVerifyParams(this, cwareConfigs, UserSession.getUid());

        CheckBuyRequest request = new CheckBuyRequest(params, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Any failure, including a ParseError from CheckBuyRequest, is shown as a network
                // error (state 6), and the next zip starts.
                updateItemState(6);
            }
        }, new Response.Listener<String>() {
            public void onResponse(String result) {
                // ZIP包中的课件和当前用户匹配
                if (StringUtil.isNotEmpty(result) && findMatchingCware(cwareConfigs, result)) {
                    // 导入成功
                    currentItem.setName(currentCware.getCwareName() + currentCware.getVideoName());
                    refreshAdapter();
                    // The chapter request runs alongside the copy. It only refreshes cached video
                    // data and does not hold up the import chain.
                    requestVideoInfoIfNeeded();
                    // Unpacking runs off the main thread. copyTask finishes by sending message 10,
                    // which resumes importNext on the handler's thread.
                    new Thread(copyTask).start();
                } else {
                    // 对比错误或无权限
                    updateItemState(7);
                }
            }
        });
        // Tagged logTag + "1" so releaseResources can cancel it separately from the chapter
        // request.
        BaseApplication.getInstance().addRequest(request, logTag + "1");
    }

    /**
     * 遍历ZIP包中课程与网络对比符合的实体
     */
    private boolean findMatchingCware(List<CwareConfig> configs, String result) {
        // Picks the first config whose cwid equals the server's answer and stores it as the
        // current courseware. An empty answer never reaches here, because onResponse checks for it
        // first.
        for (CwareConfig configItem : configs) {
            if (result.equals(configItem.getCwid())) {
                currentCwid = configItem.getCwid();
                currentCware = configItem;
                return true;
            }
        }
        return false;
    }

    /**
     * 请求课程章节列表
     */
    private void requestChapterList() {
        // Copies the current courseware into finals, because importNext may replace currentCware
        // and currentCwid before this response arrives.
        final CwareConfig cware = currentCware;
        final String cwid = currentCwid;
        String url = CourseApiParams.buildCourseUrl("ChapterListInfo", activity, cwid, "");
        CoursewareListRequest request = new CoursewareListRequest(activity, url, new Response.Listener<CourseChapters>() {
            @Override
            public void onResponse(CourseChapters response) {
                HashMap modelMap = new HashMap();
                modelMap.put("videos", response.getLessons());
                modelMap.put("videoParts", response.getUnits());
                // Nothing changes unless the lessons list came back and the courseware id is set.
                // In that case the cached video list is dropped, old video rows are marked
                // deleted, and VideoDataSaveTask rewrites them on its own thread.
                if (modelMap.get("videos") != null && StringUtil.isNotEmpty(cware.getCwareId())) {
                    String user_id = UserSession.getUid();
                    String url = ConfigManager.getInstance().getConfig().getProperty("COURSE_MYVIDEO_INTERFACE") + user_id
                            + cwid;
                    // 清空视频列表缓存
                    CacheUtils.clearCache(url);
                    // 标记该课件的视频均已删除
                    VideoCacheDao.markVideoDeleted(cware.getCwareId());
                    Thread save = new Thread(new VideoDataSaveTask(activity, handler, modelMap, cware.getCwareId()));
                    save.start();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed chapter request is only logged; the import result is unaffected.
                LogUtil.info(logTag, error.toString());
            }
        });
        BaseApplication.getInstance().addRequest(request, logTag);
    }



    /**
     * Checks the current zip before parsing: the path must be non-empty, the file must exist, and
     * the download folder's free space must be above the zip size. Each failure shows a toast,
     * logs, and returns false.
     */
    private boolean checkImportFile() {

        // 地址为空不可导入
        if (!StringUtil.isNotEmpty(currentZipPath)) {
            ToastHelper.showToastText(ActivationActivity.this, ToastType.WARNING, "导入路径错误");
            LogUtil.info(logTag, "导入路径为空");
            return false;
        }
        // 文件不存在不可导入
        File file = new File(currentZipPath);
        if (!file.exists()) {
            ToastHelper.showToastText(ActivationActivity.this, ToastType.WARNING, currentZipPath + "不存在");
            LogUtil.info(logTag, currentZipPath + "导入路径不存在");
            return false;
        }
        // Whole megabytes, rounded down. A 3,500,000-byte zip gives 3,500,000 / 1024 = 3417, then
        // 3417 / 1024 = 3; any zip under 1 MB gives 0.
        long zipSize = file.length() / 1024 / 1024; // ZIP文件大小 单位兆
        // 空间不足不可导入
        if (FileSpaceUtil.getAvailableSpace(downloadDir) <= zipSize) {
            ToastHelper.showToastText(ActivationActivity.this, ToastType.WARNING, "默认下载路径所在SD卡存储空间不足");
            LogUtil.info(logTag, downloadDir + "存储空间不足");
            return false;
        }
        return true;
    }

    /**
     * Unpacks the matched courseware on a background thread. On the path check and on status codes
     * 1 and 11 to 14, it sets the item state and sends message 10 so the handler moves on.
     */
    private Runnable copyTask = new Runnable() {
        @Override
        public void run() {
            // The lesson's download folder, as the downloader lays it out: the download dir, the
            // courseware id and the video id (installCware unpacks there).
            String resUrl = downloadDir + File.separator + currentCware.getCwareId() + File.separator + StringUtil.toDirName(currentCware.getVideoId());
            String unzipPath = config.getProperty("downloadpath");
            String dstBase = DownloadConfig.getDownloadPath(Environment.getExternalStorageDirectory()
                    .getPath()
                    + File.separator + unzipPath);
            // Install target: the download root under external storage, followed by the courseware
            // id.
            String dstPath = dstBase + File.separator + currentCware.getCwareId();
            // Both paths include ids taken from the zip's config, so they are checked to stay
            // inside their base folders. A path that escapes, such as one built from an id
            // containing "..", is marked state 8 and nothing is cleaned or written.
            if (!isInsideDir(downloadDir, resUrl) || !isInsideDir(dstBase, dstPath)) {
                currentItem.setState(8);
                handler.sendEmptyMessage(10);
                return;
            }
            // 若之前已经下载过此课件则删除
            cleanImportedFiles(resUrl);

            // 准备复制
            int statusCode;
            // Returns a status code: 1 is success, and 11 to 14 map to the unzip failure texts in
            // ActivationAdapter.
            statusCode = ZipActivateUtil.installCware(activity, currentCware, dstPath, currentZipPath, DeviceIdUtil.getDeviceId(activity));
            switch (statusCode) {

                case 1: // 导入成功
                    // 下载和课件都插入到数据库中
                    recordImportedVideo(resUrl);
                    // successCount is only raised here, after the download and video rows are
                    // recorded, and it feeds the result dialog.
                    successCount++;
                    currentItem.setState(1);
                    handler.sendEmptyMessage(10);
                    break;
                case 11:
                    currentItem.setState(11);
                    handler.sendEmptyMessage(10);
                    break;
                case 12:
                    currentItem.setState(12);
                    handler.sendEmptyMessage(10);
                    break;
                case 13:
                    currentItem.setState(13);
                    handler.sendEmptyMessage(10);
                    break;
                case 14:
                    currentItem.setState(14);
                    handler.sendEmptyMessage(10);
                    break;
            }


        }

    };

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The base gets a trailing
     * separator, so with base /a/dl the path /a/dl/x passes, while /a/dl2/x and /a/dl itself do
     * not. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Renames the folder to its path plus the current time in milliseconds before deleting, so the
     * original path is free right away. Each subfolder is handled the same way recursively. A
     * folder that does not exist is left alone, because the renamed path is then not a directory.
     */
    public void deleteFolder(File folder) {
        File to = new File(folder.getAbsolutePath() + System.currentTimeMillis());
        folder.renameTo(to);
        folder = to;
        if (folder.isDirectory()) {
            String[] children = folder.list();
            for (int i = 0; i < children.length; i++) {
                File del = new File(folder, children[i]);
                if (del.isDirectory()) {
                    deleteFolder(del);
                } else if (!del.delete()) {
                    LogUtil.debug(logTag, "deleteSDCardFolder-DELETE FAIL");
                }
            }
            folder.delete();
        }


    }

    /**
     * 若之前下载过此课件则删除
     */
    private void cleanImportedFiles(String resUrl) {
        File resFile = new File(resUrl);
        deleteFolder( resFile);
        // Also removes the old download record for this courseware and path URL, so
        // recordImportedVideo can insert a fresh one.
        DownloadDao.deleteDownload(currentCware.getCwareId(), currentCware.getPathUrl());
    }

    /**
     * 插入下载记录和视频信息
     */
    private void recordImportedVideo(String resUrl) {
        // The size of videofile.mp4 inside the lesson folder is used for both size fields of the
        // download record.
        File mp4File = new File(resUrl + File.separator + "videofile.mp4");
        int videoSize = (int) mp4File.length();

        DownloadDao.insertDownloadWithSize(currentCware.getCwareId(),
                StringUtil.getFileBaseName(currentCware.getPathUrl()), currentCware.getPlayType(), UserSession.getUid(), 1,
                resUrl, videoSize, videoSize);

        // 视频信息不存在时插入
        boolean isExist = VideoCacheDao.videoExists(StringUtil.getFileBaseName(currentCware.getPathUrl()),
                currentCware.getCwareId());
        // The video row is written only if none exists for this file base name and courseware id.
        if (!isExist) {
            String audioUrl = "";
            String videoUrl = "";

            // 查找音频流和视频流
            String tempVideoUrl = currentCware.getVideoUrl();
            // Play type 0 means the config holds the video URL, and the audio URL is made by
            // replacing "video" with "audio" (every occurrence, as String.replace does). Any other
            // type works the other way round.
            if (currentCware.getPlayType() == 0) {
                videoUrl = tempVideoUrl;
                audioUrl = tempVideoUrl.replace("video", "audio");
            } else {
                audioUrl = tempVideoUrl;
                videoUrl = tempVideoUrl.replace("audio", "video");
            }
            // 视频地址加密
            String videoPath, audioPath;
            videoPath = audioPath = "";
            // Both URLs go through AesUtil.encrypt with the device id. Without a device id, the
            // row is still saved, with empty paths.
            if (StringUtil.isNotEmpty(videoUrl)) {
                String deviceID = DeviceIdUtil.getDeviceId(activity);
                if (StringUtil.isNotEmpty(deviceID)) {
                    try {
                        audioPath = AesUtil.encrypt(deviceID, audioUrl);
                        videoPath = AesUtil.encrypt(deviceID, videoUrl);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                VideoCacheDao.saveVideo(currentCware.getCwareId(),
                        StringUtil.getFileBaseName(currentCware.getPathUrl()),
                        currentCware.getVideoName(), 0, audioPath, videoPath, "", 0, 0, currentCware.getCwareType(),
                        currentCware.getCourseId(), "", "", "", "", "", "");
            }
        }

    }

    /**
     * Asks the server for chapters only when the cache has no videos for this courseware.
     */
    private void requestVideoInfoIfNeeded() {
        // 如果没有该课件的视频信息，开始去请求视频列表
        if (!VideoCacheDao.hasVideosForCware(currentCware.getCwareId())) {
            requestChapterList();
        }
    }

    /**
     * 更新当前项状态并导入下一个
     */
    private void updateItemState(int state) {
        // Used for failures before the copy step. It calls importNext directly, so a run of
        // failing zips recurses on the same stack.
        currentItem.setState(state);
        refreshAdapter();
        importNext();
    }

    private void refreshAdapter() {
        // Takes the adapter from the list view each time. The first call creates it over items;
        // later calls just notify.
        adapter = (ActivationAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new ActivationAdapter(activity,items);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirming a quit sets cancelled, so importNext starts no further zip, then closes the
     * screen with RESULT_CANCELED.
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface di, int which) {
            ActivationActivity.this.dialog.dismiss();
            cancelled = true;
            Intent it = new Intent();
            setResult(RESULT_CANCELED, it);
            ActivationActivity.this.finish();
        }
    };
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface di, int which) {
            ActivationActivity.this.dialog.dismiss();
        }
    };

    /**
     * 显示退出导入Dialog
     */
    private void showQuitDialog() {
        final String title = "导入文件提示";
        if (activity == null) {
            return;
        }
        // The quit dialog is built once and reused on later back presses.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(title);
            dialog.setMessage(getString(R.string.import_quit_affirm));
            dialog.setButton(getString(R.string.ok), confirmListener);
            dialog.setButton2(getString(R.string.cancel), cancelListener);
        }
        dialog.show();
    }

    /**
     * 显示导入结果
     */
    private void showResultDialog() {
        if (activity == null) {
            return;
        }
        AlertDialog resultDialog = null;
        if (0 == 0) {
            resultDialog = new AlertDialog.Builder(this).create();
            // The title shows successes and failures; for example, 5 zips with 3 successes gives 3
            // and 2.
            resultDialog.setTitle(String.format(getString(R.string.import_result), successCount,
                    zipCount - successCount));
            resultDialog.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

        }
        resultDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the left bar button.
        if (importing) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void releaseResources() {
        // Cancels both the chapter-list request (logTag) and the purchase check (logTag + "1").
        BaseApplication.getInstance().cancelRequests(logTag);
        BaseApplication.getInstance().cancelRequests(logTag + "1");
    }

}
