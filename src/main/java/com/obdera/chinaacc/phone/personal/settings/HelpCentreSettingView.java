/*
 * Backs the help-centre settings page. It registers the cache, online-check and debug rows for
 * clicks, and clears cached data with a success or failure toast. It also flips the app-wide debug
 * logging flags on LogUtil and LogUploader, so the toggle affects logging outside this view.
 */
package com.obdera.chinaacc.phone.personal.settings;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui2.BaseInjectView;
import com.obdera.chinaacc.phone.app.ui2.ContentView;
import com.obdera.chinaacc.phone.app.ui2.ViewInject;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.app.util.ToastHelper.ToastType;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.log.DeviceLogWriter;
import com.obdera.frame.log.LogUploader;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.account.CacheUtils;

/**
 * 帮助中心的view
 */
@ContentView(layoutId = R.layout.setting_help_centre_layout)
public class HelpCentreSettingView extends BaseInjectView {

    @ViewInject(viewId = R.id.clear_cache)
    private RelativeLayout clearCacheLayout;

    @ViewInject(viewId = R.id.online_check)
    private RelativeLayout onlineCheckLayout;

    // 调试模式showButton
    @ViewInject(viewId = R.id.debugButton)
    private RelativeLayout debugLayout;

    // 调试模式设置，显示“启用调试”
    @ViewInject(viewId = R.id.rb_textview)
    private TextView rbTextView;

    public HelpCentreSettingView(Context context) {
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

        // Only the three rows are registered; rbTextView is a plain label that toggleDebugMode
        // rewrites.
        setClickListeners(clearCacheLayout, onlineCheckLayout, debugLayout);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {

        // Both caches are cleared in one try, so if CacheUtils.clearCache throws, clearStaticCache
        // is skipped and the failure toast is shown instead.
        try {
            CacheUtils.clearCache(context);
            CacheUtils.clearStaticCache();
            ToastHelper.showToastResource(context, ToastType.SUCC, R.string.setting_clear_cache_success);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToastResource(context, ToastType.ERR, R.string.setting_clear_cache_fail);
        }

    }

    /**
     * 切换调试模式
     */
    public void toggleDebugMode() {

        // LogUtil.enabled and LogUploader.enabled are always set to the same value. The label
        // names what the next tap will do: after disabling it reads "启用调试", after enabling it
        // reads "关闭调试".
        if (LogUtil.enabled) {
            LogUtil.enabled = false;
            LogUploader.enabled = false;
            rbTextView.setText("启用调试");
        } else {
            LogUtil.enabled = true;
            LogUploader.enabled = true;
            // A new DeviceLogWriter is registered on every enable, and before the two info calls,
            // so those device and app details go through it.
            LogUtil.register(new DeviceLogWriter(context));
            LogUtil.info("", DeviceInfo.getInfo(context));
            LogUtil.info("", AppInfo.getInfo(context));
            rbTextView.setText("关闭调试");
        }
        // Runs after either branch, so the saved flag always equals the new LogUtil.enabled.
        AppPreferences.getInstance().setUsingDebug(LogUtil.enabled);
    }
}
