/*
 * Runs the play-settings screen, with a PlaySettingView supplying the body, the labels and the
 * check boxes. Two option dialogs set the handout text size and background colour: each choice
 * writes a value to PlayerConfig and updates the matching label. While the screen is in the
 * foreground, an AddonDownloadReceiver listens for the broadcast action
 * "com.obdera.libarm.downlaod" and reads an integer "cmd" from each intent to follow the download
 * and install of the speed-change plugin. It updates the status text and stores the in-progress
 * flag through AppPreferences.setDown. onResume registers a new receiver, and onPause unregisters
 * it.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui2.SettingDialog;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.personal.settings.PlaySettingView;
import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;

/**
 * 功能描述 -->播放设置
 */
public class SettingPlayActivity extends BaseUIActivity {

    // ==========================================================================
    // ==== Fields
    // ==========================================================================
    private PlaySettingView playSettingPresenter;
    /**
     * Set to true while download progress arrives (cmd 5) and to false on cmd 8, 12, 13 and -1;
     * cmd 11 writes its current value to the preferences without changing it.
     */
    private boolean addonInstalling = false;
    /**
     * A new receiver is created and registered on each onResume and removed in onPause, so the
     * receiver field always holds the instance that onPause must unregister.
     */
    private AddonDownloadReceiver addonReceiver;

    // ==========================================================================
    // ==== Overrides
    // ==========================================================================
    @Override
    protected View createBodyView() {
        playSettingPresenter = new PlaySettingView(this);
        return playSettingPresenter.getRootView();
    }

    @Override
    protected void initData() {
        playSettingPresenter.refreshPlaySettings();
    }

    @Override
    protected void bindListeners() {
        playSettingPresenter.onViewReady();
        playSettingPresenter.showBackgroundSettings();
        playSettingPresenter.bindCheckListeners();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        titleView.hideRightButton();
        titleView.setTitle("播放设置");
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The two dialog rows are handled before the base class sees the click; all other ids go
        // only to the base class.
        switch (v.getId()) {
            case R.id.rl_jiangyi_text_size:
                showFontSizeDialog();
                break;
            case R.id.rl_jiangyi_background_color:
                showBackgroundDialog();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are re-read each time the screen comes back, and only then is the receiver
        // registered.
        playSettingPresenter.refreshPlaySettings();
        registerAddonReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(addonReceiver);
    }

    private void registerAddonReceiver() {
        addonReceiver = new AddonDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the sender's broadcast action exactly, or no plugin updates
        // arrive.
        intentFilter.addAction("com.obdera.libarm.downlaod");
        registerReceiver(addonReceiver, intentFilter);
    }

    private void onAddonReady() {

    }


    // ==========================================================================
    // ==== Dialogs
    // ==========================================================================
    private void showFontSizeDialog() {
        // Sets the handout text size in steps of 30: item_one_zero gives 超小 and 40, item_one_one
        // gives 小 and 70, item_two_two gives 中 and 100, item_three_three gives 大 and 130, and
        // item_four_four gives 超大 and 160. The cancel item closes the dialog with no change, and
        // any other id leaves it open.
        final SettingDialog dialog = new SettingDialog(activity, R.style.MyDialogStyle);
        dialog.show();
        dialog.setupButtons("font", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_one_zero:
                        playSettingPresenter.setTextSizeText("超小");
                        PlayerConfig.setPaperTextSize(40);
                        dialog.cancel();
                        break;
                    case R.id.item_one_one:
                        playSettingPresenter.setTextSizeText("小");
                        PlayerConfig.setPaperTextSize(70);
                        dialog.cancel();
                        break;
                    case R.id.item_two_two:
                        playSettingPresenter.setTextSizeText("中");
                        PlayerConfig.setPaperTextSize(100);
                        dialog.cancel();
                        break;
                    case R.id.item_three_three:
                        playSettingPresenter.setTextSizeText("大");
                        PlayerConfig.setPaperTextSize(130);
                        dialog.cancel();
                        break;
                    case R.id.item_four_four:
                        playSettingPresenter.setTextSizeText("超大");
                        PlayerConfig.setPaperTextSize(160);
                        dialog.cancel();
                        break;
                    case R.id.item_setting_cancel:
                        dialog.cancel();
                        break;
                }

            }
        }, "超小", "小", "中", "大", "超大");
    }

    private void showBackgroundDialog() {
        // Offers four colours: item_one_one is white #ecedee, item_two_two orange #ffdbbd,
        // item_three_three light green #e5ffae, and item_four_four light blue #baffee. The label
        // and the PlayerConfig value change together, and cancel closes the dialog with no change.
        final SettingDialog dialog = new SettingDialog(activity, R.style.MyDialogStyle);
        dialog.show();
        dialog.setupButtons("background", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_one_one:
                        playSettingPresenter.setBackgroundColorText("白色");
                        PlayerConfig.setBackgroundColor("#ecedee");
                        dialog.cancel();
                        break;
                    case R.id.item_two_two:
                        playSettingPresenter.setBackgroundColorText("橙色");
                        PlayerConfig.setBackgroundColor("#ffdbbd");
                        dialog.cancel();
                        break;
                    case R.id.item_three_three:
                        playSettingPresenter.setBackgroundColorText("浅绿色");
                        PlayerConfig.setBackgroundColor("#e5ffae");
                        dialog.cancel();
                        break;
                    case R.id.item_four_four:
                        playSettingPresenter.setBackgroundColorText("浅蓝色");
                        PlayerConfig.setBackgroundColor("#baffee");
                        dialog.cancel();
                        break;
                    case R.id.item_setting_cancel:
                        dialog.cancel();
                        break;
                }

            }
        }, "白色", "橙色", "浅绿色", "浅蓝色");
    }

    public class AddonDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "cmd" extra defaults to -1, the same code as a failed download, so such an
            // intent is treated as a download failure.
            int cmd = intent.getIntExtra("cmd", -1);
            switch (cmd) {
                case 5: {
                    // The sender supplies the percentage as a string, and "%" is appended here, so
                    // "37" is shown as 37%.
                    String percent = intent.getStringExtra("percent");
                    playSettingPresenter.setSpeedupStatus(percent + "%");
                    addonInstalling = true;
                    AppPreferences.getInstance().setDown(addonInstalling);
                }
                break;
                case 8: {
                    addonInstalling = false;
                    AppPreferences.getInstance().setDown(addonInstalling);
                    onAddonReady();
                }
                break;
                case 11:
                    // cmd 11 shows the installing status; it does not change the in-progress flag.
                    playSettingPresenter.setSpeedupStatus("正在安装");
                    AppPreferences.getInstance().setDown(addonInstalling);
                    break;
                case 12:
                    try {
                        // On cmd 12 the install failed: the flag is cleared, debugUnlocked is
                        // reset, and any libarm.so in the available download directory is deleted.
                        // An exception during this cleanup is only printed, and the failure toast
                        // is shown either way.
                        addonInstalling = false;
                        AppPreferences.getInstance().setDown(addonInstalling);
                        playSettingPresenter.debugUnlocked = false;
                        String path = DownloadHelper.getAvailableDownloadPath(null)
                                + File.separator + "libarm.so";
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast(activity,  "安装变速插件失败，请重试！");
                    break;
                case 13: {
                    // On cmd 13 the plugin is installed: the system media player preference is
                    // turned off in the stored settings and in the view, the status reads 已安装, and
                    // a toast confirms it.
                    AppPreferences.getInstance().setDown(addonInstalling);
                    AppPreferences.getInstance().setUseSysMediaPlayer(false);
                    playSettingPresenter.debugUnlocked = false;
                    playSettingPresenter.setSpeedupStatus("已安装");
                    playSettingPresenter.setUseSystemPlayer(false);
                    addonInstalling = false;
                    ToastUtil.showToast(activity, "已安装变速插件");
                }
                break;
                case -1: {
                    // On cmd -1 the download failed: debugUnlocked is reset, the status reads
                    // 下载失败, and the cleared flag is saved.
                    playSettingPresenter.debugUnlocked = false;
                    playSettingPresenter.setSpeedupStatus("下载失败");
                    addonInstalling = false;
                    AppPreferences.getInstance().setDown(addonInstalling);
                }
                break;
                default:
                    break;
            }
        }

    }
}
