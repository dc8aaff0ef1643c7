/*
 * Shows the help-centre screen around a HelpCentreSettingView that supplies the body and exposes
 * the clear-cache and debug-mode actions. On open, initData writes a fixed run of numbered error
 * log lines and initViews toggles debug mode once. Taps are then routed by view id in onClick: the
 * online check opens NetWorkActivity only when a network is connected and shows a toast otherwise,
 * clear cache delegates to the view, and the debug button toggles debug mode again.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.personal.settings.HelpCentreSettingView;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;

/**
 * 功能描述 -->帮助中心
 */
public class SettingHelpActivity extends BaseUIActivity {

    // ==========================================================================
    // ==== Fields
    // ==========================================================================
    private HelpCentreSettingView helpSettingPresenter;

    // ==========================================================================
    // ==== Overrides
    // ==========================================================================

    @Override
    protected View createBodyView() {
        helpSettingPresenter = new HelpCentreSettingView(this);
        return helpSettingPresenter.getRootView();
    }

    @Override
    protected void initData() {
        // The loop writes 13 error-level lines under logTag, numbered 0 through 12, each time the
        // screen's data is initialised.
        for (int i = 0; i < 13; i++) {
            LogUtil.error(logTag, "调试日志上传错误信息 " + i);
        }
    }

    @Override
    protected void bindListeners() {
        // All wiring of the help view's controls is left to onViewReady; the activity itself only
        // reacts to the ids switched on in onClick.
        helpSettingPresenter.onViewReady();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        titleView.hideRightButton();
        titleView.setTitle("帮助中心");
        // Opening the screen toggles debug mode once, and each tap on debugButton toggles it again.
        helpSettingPresenter.toggleDebugMode();
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the id switch runs; ids not listed fall
        // through to default and are ignored here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.online_check:
                // Without a connection the network check screen is never launched, and the user
                // sees only the short toast.
                if (NetworkUtil.isConnected(activity)) {
                    launchActivity(NetWorkActivity.class);
                } else {
                    Toast.makeText(activity, "请先连接网络", Toast
                            .LENGTH_SHORT).show();
                }
                break;
            case R.id.clear_cache:
                helpSettingPresenter.clearCache();
                break;
            case R.id.debugButton:
                helpSettingPresenter.toggleDebugMode();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the given screen with a plain intent that carries no extras.
     */
    private void launchActivity(Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        startActivity(intent);
    }
}
