/*
 * Runs the main settings screen: a MainSettingView supplies the body and the clickable rows, and
 * onClick sends each tapped id to a sub-screen, the app store, sharing, an update check or one of
 * several maintenance actions. These include exporting and uploading a log file, clearing stored
 * clock data, recovering downloads on a worker thread, and wiping local data followed by an app
 * restart. Two handlers carry results back: the inherited handler, replaced in initViews, reports
 * the end of download recovery with message 100, and logUploadHandler gets LogUploadTask's outcome
 * and also schedules the restart after a wipe. Six taps on hideButton within one second switch off
 * the new download mode and proxy playback.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.app.ui.widget.item.UploadLoggerDialog;
import com.obdera.chinaacc.phone.app.util.DownloadRecovery;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.login.util.LoginTipper;
import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.chinaacc.phone.personal.settings.MainSettingView;
import com.obdera.chinaacc.phone.personal.widget.ShareBoardView;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.frame.account.AccountPreferences;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.LogUploadTask;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.update.Updater;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.classroom.cdelplayer.PlayerConfig;

import java.io.File;

/**
 * 功能描述 -->设置主界面
 */

public class SettingMainActivity extends BaseUIActivity {

    // ==========================================================================
    // ==== Fields
    // ==========================================================================
    private MainSettingView mainSettingPresenter;
    /**
     * Used only for the loading overlay during a log upload; it is created with the presenter and
     * hidden again in releaseResources.
     */
    private LoginTipper loginHelper;
    /**
     * Created in initData with the tag "SETTING" and used only by checkUpdate.
     */
    private Updater updateChecker;
    /**
     * Sliding window holding the uptime, in milliseconds, of the last six hideButton taps, oldest
     * first; it starts as all zeros.
     */
    long[] clickTimestamps = new long[6];

    /**
     * Only what codes 11111 (upload succeeded) and 101 (upload failed) are acted on; both show a
     * toast and then close the screen, and any other code is ignored. The same handler also runs
     * restartAfterClearTask after a data wipe.
     */
    private Handler logUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11111) {
                ToastUtil.showToast(activity,  "上传日志成功");
                finish();
            } else if (msg.what == 101) {
                ToastUtil.showToast(activity,  "上传日志失败");
                finish();
            }
        }
    };

    // ==========================================================================
    // ==== Overrides
    // ==========================================================================

    @Override
    protected View createBodyView() {
        // Both helpers are created before the body view is returned, so every later hook can use
        // them.
        mainSettingPresenter = new MainSettingView(this);
        loginHelper = new LoginTipper(this);
        return mainSettingPresenter.getRootView();
    }

    @Override
    protected void initData() {
        updateChecker = new Updater(activity, "SETTING");
        mainSettingPresenter.showAppRecommend();
        // The version row shows the device-reported version name with a "V" in front, so version
        // name 5.2.0 is shown as V5.2.0.
        mainSettingPresenter.getVersionText().setText("V" + DeviceInfo.getVersionName(this));
    }

    @Override
    protected void bindListeners() {
        mainSettingPresenter.onViewReady();
        // The send-log entry is hidden after onViewReady has set up the view.
        mainSettingPresenter.hideSendLogger();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        titleView.hideRightButton();
        titleView.setTitle("设置");
        // Replaces the inherited handler; message 100 comes from the recovery thread started in
        // onClick and closes the progress dialog opened there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        dismissProgressDialog();
                        ToastUtil.showMessage(activity, "数据恢复已完成！");
                        break;
                }
                // Every message, whether or not it is 100, is still passed to the base
                // handleMessage after the switch.
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.download_setting:
                launchActivity(SettingDownloadActivity.class);
                break;
            case R.id.play_setting:
                launchActivity(SettingPlayActivity.class);
                break;
            case R.id.inform_setting:
                launchActivity(SettingInformActivity.class);
                break;
            case R.id.other_setting:
                launchActivity(OtherSettingActivity.class);
                break;
            case R.id.aboutus_setting:
                // The about page always gets the "about" type from this row; aboutTypes[1] is not
                // used in this class.
                openAboutPage(aboutTypes[0]);
                break;
            case R.id.praise_setting:
                try {
                    // Opens the store listing for this package through a market: URI; any
                    // exception from the launch, such as no app handling that scheme, is
                    // swallowed, so the tap then does nothing.
                    Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.feedback_setting:
                launchActivity(FeedbackWebActivity.class);
                break;
            case R.id.share_setting:
                shareApp();
                break;
            case R.id.detection_setting:
                checkUpdate();
                break;
            case R.id.hideButton:
                // six taps within one second unlock the hidden options
                final int LEN = clickTimestamps.length;
                // Shifts the window left by one, dropping the oldest tap, and stores the new tap
                // at the end. With taps at 10000, 10150, 10300, 10450, 10600 and 10800 ms, the
                // sixth gives 10800 − 10000 = 800 ≤ 1000, so the hidden switch fires; every
                // further tap that keeps six inside one second fires it again.
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, LEN - 1);
                clickTimestamps[LEN - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - clickTimestamps[0]
                        <= 1000) {
                    ToastHelper.showToastText(this, ToastHelper.ToastType.SUCC, "已开启隐藏功能");
                    DownloadConfig.setDownloadIsNew(false);
                    PlayerConfig.setProxyPlay(false);
                }
                break;
            case R.id.debugButton:
                mainSettingPresenter.toggleHelp();
                break;
            case R.id.logButton:
                showLogExportDialog();
                break;
            case R.id.net_setting:
                openNetworkSettings();
                break;
            case R.id.device_info:
                launchActivity(DeviceInfoActivity.class);
                break;
            case R.id.folder_test:
                launchActivity(FileViewActivity.class);
                break;
            case R.id.returnButton:
                confirmClearData();
                break;
            case R.id.clock_clear:
                // All stored clock records are deleted at once, and the success toast is shown
                // without checking any result.
                ClockDao.deleteAll();
                ToastUtil.showToast(this, "清除数据成功！");
                break;

            case R.id.recoveryButton:
                // Recovery is refused when no user id is stored, which this code takes as being
                // logged out.
                if (StringUtil.isEmpty(AccountPreferences.getUid())) {
                    ToastUtil.showMessage(activity, "请在登录状态下操作！");
                } else {
                    showProgressDialog("请耐心等待，数据恢复中...");
                    // Recovery runs on a new thread so the main thread stays free; the handler
                    // message posts completion back to it, and the progress dialog stays up until
                    // message 100 arrives.
                    new Thread() {
                        @Override
                        public void run() {
                            DownloadRecovery.recoverDownloads(activity);
                            handler.sendEmptyMessage(100);
                        }
                    }.start();
                }
                break;

            default:
                break;
        }
    }

    private void launchActivity(Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        startActivity(intent);
    }

    /**
     * Builds the log path from the external storage root, the package name and ".txt", for example
     * /storage/emulated/0/com.example.app.txt, and shows it in the dialog. The dialog's extra
     * button starts uploadLog; with no SD card nothing is shown.
     */
    private void showLogExportDialog() {
        if (FileSpaceUtil.isSdCardAvailable()) {
            String sdCard = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            String pkgName = AppInfo.getPackageInfo(activity).packageName;
            final String path = sdCard + File.separator + pkgName + ".txt";
            UploadLoggerDialog dialog = new UploadLoggerDialog(activity);
            dialog.show();
            dialog.setMessage(path);
            dialog.setFilePath(path);
            dialog.setOtherClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadLog();
                }
            });
        }
    }

    /**
     * Builds the same path as showLogExportDialog and hands it to LogUploadTask together with
     * logUploadHandler, which later gets 11111 or 101. The loading overlay is shown after the task
     * starts and is hidden when the screen's resources are released.
     */
    private void uploadLog() {
        if (FileSpaceUtil.isSdCardAvailable()) {
            String sdCard = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            String pkgName = AppInfo.getPackageInfo(activity).packageName;
            final String path = sdCard + File.separator + pkgName + ".txt";
            new LogUploadTask(activity, ".txt", logUploadHandler).execute(path);
            loginHelper.showLoading("正在上传日志");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void releaseResources() {
        // Checked for null because loginHelper only exists once createBodyView has run.
        if (loginHelper != null) {
            loginHelper.hideLoading();
        }
        super.releaseResources();
    }

    @Override
    protected void onBackClick() {
        // Runs the base back handling first and then closes this screen.
        super.onBackClick();
        finish();
    }


    /**
     * Type keys passed to AboutActivity under the "setting" extra: index 0 is "about" and index 1
     * is "question".
     */
    static final String[] aboutTypes = {"about", "question"};

    /**
     * Starts AboutActivity only for one of the two known types; any other string starts nothing.
     * Both branches differ only in the value stored under "setting".
     */
    private void openAboutPage(String type) {
        Intent intent = new Intent(this, AboutActivity.class);
        if (type.equals(aboutTypes[0])) {
            Bundle bundle = new Bundle();
            bundle.putString("setting", aboutTypes[0]);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (type.equals(aboutTypes[1])) {
            Bundle bundle = new Bundle();
            bundle.putString("setting", aboutTypes[1]);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * CacheUtils is initialised before clearAll on every call; any exception is printed and turns
     * the toast into the failure message instead of the success one.
     */
    public void clearCache() {
        try {
            CacheUtils.init(this);
            CacheUtils.clearAll();
            ToastHelper.showToastResource(this, ToastHelper.ToastType.SUCC,
                    R.string.setting_clear_cache_success);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToastResource(this, ToastHelper.ToastType.ERR,
                    R.string.setting_clear_cache_fail);
        }
    }

    private void shareApp() {
        ShareBoardView.show(this);
    }


    /**
     * Checks for updates only when a network is connected and an app key is present; with a
     * connection but an empty key it does nothing and shows no message.
     */
    private void checkUpdate() {
        if (NetworkUtil.isConnected(this)) {
            if (StringUtil.isNotEmpty(DeviceInfo.getAppKey(this))) {
                updateChecker.checkUpdate();
            }
        } else {
            ToastHelper.showToastResource(this,
                    ToastHelper.ToastType.WARNING,
                    R.string.global_no_internet);
        }
    }

    /**
     * Run one second after a data wipe: it releases the analytics tracker held by the application,
     * starts the app's launch screen, and then exits the current app process through AppInfo.
     */
    private Runnable restartAfterClearTask = new Runnable() {
        @Override
        public void run() {
            ((ModelApplication) ModelApplication.getInstance())
                    .releaseAnalysisTracker();
            restartApp();
            AppInfo.exitApp(activity);
        }
    };

    /**
     * Opens the network check screen only when a connection exists, and shows a short toast
     * otherwise.
     */
    public void openNetworkSettings() {
        if (NetworkUtil.isConnected(this)) {
            Intent intent = new Intent(this, NetWorkActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, "请先连接网络", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows a red warning dialog whose confirm button deletes the private data directory, clears
     * the cache, closes the dialog and, after 1000 ms on logUploadHandler, runs the restart task.
     * Files are deleted before the cache is cleared, and the restart comes last.
     */
    private void confirmClearData() {
        final ExitDialog dialog = new ExitDialog(activity);
        dialog.show();
        final ExitDialog.ExitDialogView dialogView = dialog.getContentView();
        dialogView.messageView.setText(Html
                .fromHtml("<font color='#FF0000'>！！！警告！！！</font>"
                        + "<br>此操作将永久删除该应用的所有本地数据，包括登录历史，"
                        + "缓存数据等，慎用此功能！按确定删除。"));
        dialogView.exitView.setText("确定");
        dialogView.exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDataFiles();
                clearCache();
                dialog.dismiss();
                logUploadHandler.postDelayed(restartAfterClearTask, 1000);
            }
        });
    }

    private void restartApp() {
        Intent launchIntent = activity.getPackageManager()
                .getLaunchIntentForPackage(
                        DeviceInfo.getAppPackageName(activity));
        // FLAG_ACTIVITY_CLEAR_TOP is added so the launch screen starts over the existing task
        // instead of adding to the back stack.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    private void deleteDataFiles() {
        try {
            // The path is the app's private data directory under /data/data plus the package name;
            // a failure is only logged and the wipe goes on with clearing the cache.
            String dbPath = "/data/data/" + getPackageName();
            FileUtil.deleteFile(dbPath);
            LogUtil.info(logTag, "删除私有目录数据库");
        } catch (Exception e) {
            LogUtil.error(logTag, e.getMessage());
        }
    }
}
