/*
 * Holds the main settings page. Most rows are handed to the base class click helper, and the
 * public methods here change parts of the page on request. toggleHelp keeps helpExpanded in step
 * with two views, showing or hiding the help section and the send-log button together.
 * showAppRecommend attaches an AppRecommendView to its slot and starts it loading. getVersionText
 * exposes the version label so the caller can fill it in.
 */
package com.obdera.chinaacc.phone.personal.settings;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.item.AppRecommendView;
import com.obdera.chinaacc.phone.app.ui2.BaseInjectView;
import com.obdera.chinaacc.phone.app.ui2.ContentView;
import com.obdera.chinaacc.phone.app.ui2.ViewInject;

/**
 * 设置的view
 */
@ContentView(layoutId = R.layout.setting_main_layout)
public class MainSettingView extends BaseInjectView {

    // 播放设置
    @ViewInject(viewId = R.id.play_setting)
    private RelativeLayout playSettingLayout;

    // 下载设置
    @ViewInject(viewId = R.id.download_setting)
    private RelativeLayout downloadSettingLayout;

    // 其他设置
    @ViewInject(viewId = R.id.other_setting)
    private RelativeLayout otherSettingLayout;

    // 通知
    @ViewInject(viewId = R.id.inform_setting)
    private RelativeLayout informSettingLayout;

    // APP推荐布局
    @ViewInject(viewId = R.id.app_recommend1)
    private RelativeLayout appRecommendLayout;

    // 关于我们
    @ViewInject(viewId = R.id.aboutus_setting)
    private RelativeLayout aboutUsLayout;

    // 给我们好评
    @ViewInject(viewId = R.id.praise_setting)
    private RelativeLayout praiseLayout;

    // 意见反馈
    @ViewInject(viewId = R.id.feedback_setting)
    private RelativeLayout feedbackLayout;

    // 分享我们
    @ViewInject(viewId = R.id.share_setting)
    private RelativeLayout shareLayout;

    @ViewInject(viewId = R.id.detection_setting)
    private RelativeLayout detectionLayout;

    @ViewInject(viewId = R.id.net_setting)
    private RelativeLayout netSettingLayout;

    // 调试模式showButton
    @ViewInject(viewId = R.id.debugButton)
    private RelativeLayout debugLayout;
    // 调试启动模式hiddenButton
    @ViewInject(viewId = R.id.hideButton)
    private RelativeLayout hideLayout;
    // 日志
    @ViewInject(viewId = R.id.logButton)
    private RelativeLayout logLayout;

    // 版本
    @ViewInject(viewId = R.id.setting_version)
    private TextView versionText;

    // 返回
    @ViewInject(viewId = R.id.returnButton)
    private RelativeLayout returnLayout;

    // debug模式下，恢复
    @ViewInject(viewId = R.id.recoveryButton)
    private RelativeLayout recoveryLayout;
    // 发送日志
    @ViewInject(viewId = R.id.setting_send_logger)
    private View sendLoggerView;

    @ViewInject(viewId = R.id.device_info)
    private RelativeLayout deviceInfoLayout;// 设备信息

    @ViewInject(viewId = R.id.folder_test)
    private RelativeLayout folderTestLayout;

    @ViewInject(viewId = R.id.helpLayout)
    private LinearLayout helpLayout;// 帮助中心

    @ViewInject(viewId = R.id.clock_clear)
    private RelativeLayout clockClearLayout;// 清除闹钟

    /**
     * Starts false whatever visibility the layout gives helpLayout, so the first toggleHelp call
     * always takes the show branch.
     */
    private boolean helpExpanded = false;

    public MainSettingView(Context context) {
        super(context);
        createView(context);
    }

    @Override
    protected boolean usesActivityLayout() {
        return false;
    }

    /**
     * 页面加载完成后的操作
     */
    @Override
    public void onViewReady() {
        // Eighteen views get click handling here. appRecommendLayout, sendLoggerView, helpLayout
        // and versionText are not passed to the helper.
        setClickListeners(hideLayout, debugLayout, playSettingLayout, downloadSettingLayout, otherSettingLayout, informSettingLayout, logLayout, aboutUsLayout, praiseLayout, feedbackLayout, shareLayout, detectionLayout, netSettingLayout, returnLayout, deviceInfoLayout, folderTestLayout, clockClearLayout, recoveryLayout);
    }

    /**
     * 加载App推荐
     */
    public void showAppRecommend() {

        // 显示推出的App应用
        final AppRecommendView recommendView = new AppRecommendView(context);
        // The recommend view's content is added to the layout before loadApps runs. Each call adds
        // one more child, so a second call leaves two recommend views in appRecommendLayout.
        final View appView = recommendView.getView();
        appRecommendLayout.addView(appView);
        recommendView.loadApps();
    }

    /**
     * 获得版本对象
     */
    public TextView getVersionText() {
        return versionText;
    }

    /**
     * 隐藏发送日志按钮
     */
    public void hideSendLogger() {
        // Changes only visibility and leaves helpExpanded alone, so a later toggleHelp still
        // follows the flag, not what is on screen.
        sendLoggerView.setVisibility(View.GONE);
    }

    /**
     * 显示发送日志按钮
     */
    public void showSendLogger() {
        // Like hideSendLogger, this does not touch helpExpanded.
        sendLoggerView.setVisibility(View.VISIBLE);
    }

    /**
     * 展开收起帮助
     */
    public void toggleHelp() {
        // The flag is updated before the views change. Expanding shows the send-log button before
        // the help section; collapsing hides the help section first.
        if (helpExpanded) {
            helpExpanded = false;
            hideHelp();
            hideSendLogger();
        } else {
            helpExpanded = true;
            showSendLogger();
            showHelp();
        }
    }

    /**
     * 展开帮助
     */
    private void showHelp() {
        helpLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 收起帮助
     */
    private void hideHelp() {
        helpLayout.setVisibility(View.GONE);
    }

}
