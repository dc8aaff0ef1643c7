/*
 * Runs the in-app update prompt. checkUpdate sends an UpgradeRequest, and its callback passes the
 * result into updateHandler. The handler decides whether to build UpdateDialog and which of three
 * click listeners its buttons get. The optional statusHandler receives 7 after a dialog is shown,
 * and 8 when a flow ends without a dialog or when a dialog button is pressed. The source string
 * changes the behaviour: "SPLASH" prompts respect the ignore date and record an ignore on close,
 * while other sources always show the dialog and only cancel on close. updateInfo is state shared
 * between steps: the handler stores it, then showDialog and the listeners read it.
 */
package com.obdera.frame.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.obdera.AppResources;
import com.obdera.frame.account.AppPreferences;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

public class Updater {

    private final String TAG = "Updater";
    public static String APK_PATH = "/temp.apk";
    private Context context;

    private UpdateDialog updateDialog;
    /**
     * Stored by updateHandler before showDialog runs. The listeners read it later to tell a forced
     * update ("2") from an optional one.
     */
    private UpdateInfo updateInfo = null;
    private Handler statusHandler;
    private String source;// 接口调用来源标志 ，闪屏是SPLASH，设置页面是SETTING

    /**
     * With a handler, every outcome is reported to it. The two-argument constructor leaves
     * statusHandler null, so all status messages are skipped.
     */
    public Updater(Context context, Handler handler, String source) {
        this.context = context;
        this.source = source;
        this.statusHandler = handler;
    }

    public Updater(Context context, String source) {
        this.context = context;
        this.source = source;
    }


    public void checkUpdate() {
        String appkey = DeviceInfo.getAppKey(context);

        // Without an app key no request is made and the caller gets 8 at once. If there is no
        // handler either, the call does nothing.
        if (StringUtil.isNotEmpty(appkey)) {
            String uid = AppPreferences.getUid();
            UpgradeRequest req = new UpgradeRequest();
            req.requestUpdate(uid, updateCallback);
        } else if (statusHandler != null) {
            statusHandler.sendEmptyMessage(8);
        }
    }

    /**
     * 排除当天和已忽略不再更新的日期
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 11112 is handled. updateCallback calls this method directly instead of
            // posting a message, so it runs synchronously inside the response callback.
            if (msg.what == 11112) {
                /* 无当天和忽略的不提示 */
                updateInfo = (UpdateInfo) msg.obj;
                String info = updateInfo.getInfo();
                String version = updateInfo.getVersionName();
                String nextRequestDate = "0";
                String ignoreDay = updateInfo.getIgnoreDay();
                // A null or empty ignore day falls back to "0", so Long.parseLong always gets a
                // string to read.
                if (ignoreDay == null || ignoreDay.equals("")) {
                    nextRequestDate = "0";
                } else {
                    nextRequestDate = updateInfo.getIgnoreDay();
                }
                long requestTime = Long.parseLong(nextRequestDate);

                // 如果是闪屏页面启动的提示，则判断当前系统是否因为当日忽略而不提醒,默认0
                if (source.equals("SPLASH")) {
                    // 如果要有提醒则提醒
                    // 强制更新不受忽略期限制
                    if ("2".equals(updateInfo.getUpdate()) || DateUtils.isExpired(requestTime)) {
                        showDialog(info, version);
                        if (statusHandler != null) {
                            statusHandler.sendEmptyMessage(7);
                        }
                    } else {
                        // 若当日不提醒，则设为已经加载完毕
                        if (statusHandler != null) {
                            statusHandler.sendEmptyMessage(8);
                        }
                    }
                } else {
                    // 若不是闪屏页面启动的提示，直接提醒
                    showDialog(info, version);
                    if (statusHandler != null) {
                        statusHandler.sendEmptyMessage(7);
                    }
                }
            }
        }
    };
    private UpdateListener updateCallback = new UpdateListener() {
        @Override
        public void onUpdateFound(UpdateInfo info) {
            if (info == null) {
                if (statusHandler != null) {
                    statusHandler.sendEmptyMessage(8);
                }
                return;
            }
            // Every update value other than "0", including null, counts as an update. For example,
            // both "1" and "2" reach the handler.
            boolean isUpdate = !"0".equals(info.getUpdate());
            boolean needUpdate = isUpdate ? true : false;

            if (needUpdate) {
                Message msg = new Message();
                msg.obj = info;
                msg.what = 11112;
                // The message carries the UpdateInfo in obj. Calling handleMessage directly means
                // the dialog is built before onUpdateFound returns.
                updateHandler.handleMessage(msg);
            } else {
                // 无update信息
                if (source.equals("SETTING")) {
                    // Only the settings screen tells the user they already have the latest
                    // version; the splash screen stays silent.
                    ToastUtil.showMessage(context.getApplicationContext(), "已是最新版本");
                }
            }
            // The update branch reported to the caller through updateHandler, so 8 is sent here
            // only for the no-update branch.
            if (statusHandler != null && !needUpdate) {
                statusHandler.sendEmptyMessage(8);
            }
        }

        @Override
        public void onNoUpdate() {
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(8);
            }
        }
    };

    /**
     * Attached to the close view only for optional prompts opened from the splash screen. Besides
     * closing, it records the offered version code and today's date as ignored.
     */
    private View.OnClickListener ignoreListener = new View.OnClickListener() {
        public void onClick(View v) {
            updateDialog.dismiss();
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(8);
            }
            if (updateInfo != null) {
                // 强制更新退出应用程序
                if ("2".equals(updateInfo.getUpdate())) {
                    LogUtil.e(TAG, context.getString(AppResources.Strings.update_force));
                    AppInfo.exitApp(context);
                } else {
                    String code = updateInfo.getVersionCode();
                    // An empty version code becomes 0. Because the comparison is strictly
                    // less-than, 0 never raises a non-negative saved code. For example, saved 12
                    // and offered "15" stores 15, while offered "10" keeps 12.
                    int versionCode = StringUtil.isNotEmpty(code) ? Integer.parseInt(code) : 0;
                    if (AppPreferences.getVersionCode() < versionCode) {
                        AppPreferences.setVersionCode(versionCode); // 修改保存版本号
                    }
                    UserPrefs.getInstance().setUpdateIgnoreDate(DateUtils.getCurrentDate());
                    UserPrefs.getInstance().setUpdateIgnored(true);
                    ToastUtil.showMessage(context, "忽略后仍可在设置中手动升级");
                }
            }
            release();
        }
    };

    /**
     * Close handler for prompts not opened from the splash screen. It closes and releases without
     * recording an ignore.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            updateDialog.dismiss();
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(8);
            }
            release();
        }
    };

    /**
     * Opens downloadPath with ACTION_VIEW so another activity handles the download. An empty path
     * only closes the dialog, and unlike the other listeners this one does not call release.
     */
    private View.OnClickListener updateListener = new View.OnClickListener() {
        public void onClick(View v) {
            updateDialog.dismiss();
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(8);
            }
            if (context != null && updateInfo != null) {
                String downloadPath = updateInfo.getDownloadPath();
                boolean isRightPath = StringUtil.isNotEmpty(downloadPath);
                if (isRightPath) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(downloadPath));
                    context.startActivity(intent);
                }
            }
        }
    };

    private void showDialog(CharSequence info, String versionName) {
        // 判断当前是否有上下文环境，控制dialog在保持显示状态时应用程序发生退出可以正常关闭dialog
        if (context != null) {
            // The dialog is built only once per Updater; a second call while updateDialog is set
            // changes nothing.
            if (updateDialog == null) {
                updateDialog = new UpdateDialog(context);
                if (!updateDialog.isShowing() && context != null) {
                    updateDialog.show();
                }
                UpdateDialog.ContentLayout layout = updateDialog.getContentLayout();
                layout.versionView.setText("V" + versionName);
                if (info != null) {// 添加空判断避免空指针
                    // The server text is parsed as HTML, so its tags are rendered instead of shown
                    // literally.
                    layout.messageView.setText(Html.fromHtml(info.toString()));
                }
                if (updateInfo != null) {
                    if (!"2".equals(updateInfo.getUpdate())) {// 如果不是强制更新
                        layout.updateButton.setText("立即更新");
                        layout.updateButton.setOnClickListener(updateListener);
                        // Both branches turn off cancelling. The forced branch also hides the
                        // close button, which leaves the update button as the only action.
                        updateDialog.enableCancel(false);
                    } else {
                        layout.updateButton.setText("强制更新");
                        layout.updateButton.setOnClickListener(updateListener);
                        updateDialog.hideCloseButton();
                        updateDialog.enableCancel(false);
                    }
                    // 如果是闪屏页面发起的提醒，关闭则代表当天不在提醒
                    if (source.equals("SPLASH")) {
                        // In a forced splash prompt the close view gets no listener at all.
                        if (!"2".equals(updateInfo.getUpdate()))
                            layout.closeView.setOnClickListener(ignoreListener);
                    } else {
                        layout.closeView.setOnClickListener(cancelListener);
                    }
                } else {
                    // Without stored UpdateInfo the dialog stays up with no buttons wired, and the
                    // caller is told 8.
                    if (statusHandler != null) {
                        statusHandler.sendEmptyMessage(8);
                    }
                }
            }
        } else {
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(8);
            }
        }
    }

    private void dismissDialog() {
        if (context != null) {
            updateDialog.cancel();
        }
    }

    /**
     * Drops the context, dismisses the dialog and asks BaseApplication to cancel requests under
     * this class's TAG.
     */
    public void release() {
        context = null;
        dismissDialog();
        BaseApplication.getInstance().cancelRequests(TAG);
    }
}
