/*
 * Shows the page for importing courses from the desktop client and follows the device's Wi-Fi
 * state while it is open. createBodyView builds the ImportView. initData then sets the title,
 * shows the loading state and registers wifiReceiver for connectivity broadcasts. Each broadcast
 * either labels the loading view with the current SSID and checks signal strength, or warns the
 * user and puts the view back into its disconnected layout. releaseResources unregisters the
 * receiver when the page is torn down.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.chinaacc.phone.app.ui2.ImportView;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.classroom.cwarepackage.config.ImportItem;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity-电脑客户端导课页
 */
public class ClientImportActivity extends BaseUIActivity {
    /**
     * The list view is created in createBodyView, so the receiver below must not be registered
     * before that runs; initData registers it after the view exists.
     */
    private ImportView importView;
    private List<ImportItem> cwareList; // 客户端下载列表
    /**
     * Only CONNECTIVITY_ACTION is handled; any other action falls through without touching the
     * view.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Connected to Wi-Fi: the SSID is shown after the fixed label and logged, and the
                // signal strength is checked.
                if (NetworkUtil.isWifiConnected(activity)) {
                    String ssid = NetworkUtil.getWifiSsid(activity);
                    importView.loadingView.setWifiText("已接入WI-FI:" + ssid);
                    LogUtil.info(logTag, "Wi-Fi已连接，名称：" + ssid);
                    checkWifiSignal();
                    return;
                } else {
                    // No Wi-Fi: clear the SSID label, stop the progress indicator, hide the list
                    // and bring back the state layout, so the page shows the disconnected state
                    // instead of stale content.
                    ToastUtil.showWarningToast(activity, "请连接Wi-Fi");
                    importView.loadingView.setWifiText("");
                    importView.loadingView.hideProgress();
                    importView.hideListView();
                    importView.loadingView.showStateLayout();
                    importView.loadingView.show();
                }
            }

        }

    };

    @Override
    protected View createBodyView() {
        importView = new ImportView(this);
        return importView.getRootView();
    }

    @Override
    protected void initData() {
        initPage();
        registerWifiReceiver();
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes the activity directly and returns true to consume the
        // event, so super.onKeyDown never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initPage() {
        titleView.hideRightButton();
        titleView.setTitle("电脑客户端导课");
        importView.showLoading();
        // The list is created only when absent, so a second initPage call keeps any items already
        // in it.
        if (cwareList == null) {
            cwareList = new ArrayList<ImportItem>();
        }
    }

    /**
     * 注册网络状态监听广播
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        // This pairs with registerWifiReceiver in initData. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this step assumes
        // initData has already run.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    private void checkWifiSignal() {
        int rssi = NetworkUtil.getWifiRssi(activity);
        // RSSI is in dBm and is weaker the lower it goes: -85 shows the long toast, while -80 or
        // -70 does not.
        if (rssi < -80) {
            ToastUtil.showLongToast(activity, "wifi信号较差，请与wifi接入点保持一定距离");
        }
    }

}
