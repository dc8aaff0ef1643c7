/*
 * Shows the notification-settings screen, with a NotificationSettingView doing the real work: it
 * is created in createBodyView, its check boxes are synced to the stored states in initData, and
 * its listeners are attached in bindListeners. The activity itself only hides the title's right
 * button, sets the title and closes on back.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.view.View;

import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.personal.settings.NotificationSettingView;

/**
 * 功能描述 -->消息设置
 */
public class SettingInformActivity extends BaseUIActivity {

    // ==========================================================================
    // ==== Fields
    // ==========================================================================
    private NotificationSettingView informSettingPresenter;

    // ==========================================================================
    // ==== Overrides
    // ==========================================================================

    @Override
    protected View createBodyView() {
        informSettingPresenter = new NotificationSettingView(this);
        return informSettingPresenter.getRootView();
    }

    @Override
    protected void initData() {
        // The check boxes are synced from stored values before listeners are attached in
        // bindListeners, which is the call order this activity uses.
        informSettingPresenter.syncCheckStates();
    }

    @Override
    protected void bindListeners() {
        informSettingPresenter.bindListeners();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        titleView.hideRightButton();
        titleView.setTitle("消息设置");
    }

    @Override
    protected void onBackClick() {
        finish();
    }
}
