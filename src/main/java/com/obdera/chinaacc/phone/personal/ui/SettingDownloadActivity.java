/*
 * Shows the download-settings screen by handing its body and most behaviour to a
 * DownloadSettingPresenter created in createBodyView. initData fills in the current settings, the
 * download path and the import path. bindListeners wires the presenter's own clicks and sends its
 * import-path button to selectDownloadPath, which opens PathActivity for a result. When
 * PathActivity returns result code 1, the displayed import path is refreshed, and onResume
 * re-reads the settings each time the screen returns to the front. The other hooks use the
 * presenter field without a null check, so they depend on createBodyView having run first.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Intent;
import android.view.View;

import com.obdera.chinaacc.phone.course.ui.PathActivity;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.personal.settings.DownloadSettingPresenter;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.widget.ToastUtil;

/**
 * 功能描述 -->下载设置
 */
public class SettingDownloadActivity extends BaseUIActivity {

    // ==========================================================================
    // ==== Fields
    // ==========================================================================
    private DownloadSettingPresenter downloadSettingPresenter;

    // ==========================================================================
    // ==== Overrides
    // ==========================================================================

    @Override
    protected View createBodyView() {
        // The presenter is built here and kept in a field because initData, bindListeners,
        // onResume and onActivityResult all call into it later.
        downloadSettingPresenter = new DownloadSettingPresenter(this);
        return downloadSettingPresenter.getRootView();
    }

    @Override
    protected void initData() {
        downloadSettingPresenter.refreshSettings();
        downloadSettingPresenter.refreshDownloadPath();
        downloadSettingPresenter.refreshImportPath();
    }

    @Override
    protected void bindListeners() {
        downloadSettingPresenter.setupClickListeners();
        downloadSettingPresenter.bindListeners();
        // Only the import-path change button is handled by the activity, because picking a path
        // needs startActivityForResult, which the presenter does not call.
        downloadSettingPresenter.setModifyImportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDownloadPath();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        titleView.hideRightButton();
        titleView.setTitle("下载设置");
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadSettingPresenter.refreshSettings();
    }

    /**
     * With no usable SD card the user only gets a toast and no picker opens; otherwise
     * PathActivity starts with request code 1.
     */
    private void selectDownloadPath() {
        if (!FileSpaceUtil.isSdCardAvailable()) {
            ToastUtil.showToast(activity, "SD卡不可用！");
        } else {
            Intent intent = new Intent(activity, PathActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch reads the result code PathActivity sets, not the request code; only 1
        // refreshes the import path, and any other value, such as 0 from a cancelled pick, leaves
        // the shown path as it was.
        switch (resultCode) {
            case 1:
                downloadSettingPresenter.refreshImportPath();
                break;
            default:
                break;
        }
    }
}
