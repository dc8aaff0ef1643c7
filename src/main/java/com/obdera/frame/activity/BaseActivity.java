/*
 * Base for screens that fixes the creation order of subclass hooks and wires lifecycle services
 * around them. onCreate sets the layout, registers the activity with the application's cache
 * manager and loads config, then runs initData, initViews, bindListeners and loadData in that
 * order. onResume and onPause start and stop analytics, push and a shake-to-upload-logs monitor,
 * and onPause adds the visible time to a stored running total. onDestroy releases the handlers and
 * unregisters the activity.
 */
package com.obdera.frame.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.obdera.frame.account.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUploader;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.monitor.NetworkMonitor;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.analytics.agent.StatisticsAgent;

import java.util.Properties;

/**
 * <em>BaseActivity封装</em>
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate and cleared in releaseResources, so code that runs after onDestroy
	 * sees null.
	 */
	protected BaseActivity activity;
	protected String logTag = "BaseActivity";
	protected Handler handler;
	protected Properties config;

	private Handler uiHandler;
	private NetworkMonitor shakeMonitor;
	private LogUploader logUploader;
	protected long resumeTime = 0;

	protected abstract void setupLayout();

	// 初始化变量
	protected abstract void initData();

	// 初始化控件
	protected abstract void initViews();

	// 绑定监听事件
	protected abstract void bindListeners();

	// 加载数据
	protected abstract void loadData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupLayout runs before logTag and activity are assigned, so an override still sees the
		// default tag and a null activity field.
		setupLayout();
		logTag = this.getClass().getName();
		activity = this;
		// 缓存当前Activity
		((BaseApplication) getApplication()).getCacheManager().pushActivity(this);

		config = ConfigManager.getInstance().getProperties();
		// Push配置
		JPushInterface.requestPermission(this);

		initData();
		initViews();
		bindListeners();
		loadData();
		LogUtil.info(logTag, "创建");
	}

	/**
	 * 回收资源, 子类可重写增加垃圾回收
	 */
	protected void releaseResources() {
		// Passing null removes every pending callback and message, so nothing posted earlier runs
		// against a destroyed activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		uiHandler = null;
		handler = null;
		config = null;
		shakeMonitor = null;
		activity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.info(logTag, "重新显示");
		// 统计分析
		StatisticsAgent.onResume(activity);
		if (LogUploader.enabled) {
			startLogUploadMonitor();
		}

		JPushInterface.onResume(activity);

		// Start of the visible interval that onPause measures.
		resumeTime = System.currentTimeMillis();
	}

	private void startLogUploadMonitor() {

		if (uiHandler == null) {
			// Created once and then reused. It turns the uploader's result codes into toasts, 104
			// for success and 105 for failure, and ignores other codes.
			uiHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 104:
						ToastUtil.showToast(activity, "日志上传成功");
						break;
					case 105:
						ToastUtil.showToast(activity, "日志上传失败，请再次摇一摇进行上传");
						break;
					default:
						break;
					}
				}
			};
		}
		if (shakeMonitor == null) {
			shakeMonitor = new NetworkMonitor(this);
			shakeMonitor
					.setListener(new NetworkMonitor.NetworkListener() {

						@Override
						public void onTriggered() {
							// 判断网络是否已经打开
							if (NetworkUtil.isNetworkAvailable(activity)) {
								// The uploader is created on the first shake that finds the
								// network available, and is then reused. It shares uiHandler for
								// its result messages.
								if (logUploader == null) {
									logUploader = new LogUploader(
											activity, uiHandler);
								}
								logUploader.uploadLog();
							} else {
								ToastUtil.showToast(activity,
										"请打开网络后，再次摇一摇上传日志");

							}
						}
					});
		}
		if (shakeMonitor != null) {
			shakeMonitor.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.info(logTag, "暂停");
		StatisticsAgent.onPause(activity);
		if (shakeMonitor != null) {
			shakeMonitor.stop();
		}
		JPushInterface.onPause(activity);

		long duration = AppPreferences.getStartTime();
		// Counts whole seconds visible since onResume. For example, resuming at 10000 ms and
		// pausing at 13500 ms adds 3 to the stored total and drops the half second.
		long elapsed = (System.currentTimeMillis() - resumeTime) / 1000;
		AppPreferences.setStartTime(duration + elapsed);

		LogUtil.info(logTag, "界面显示时长：" + String.valueOf(elapsed)
				+ "秒");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();

		LogUtil.info(logTag, "销毁");
		((BaseApplication) getApplication()).getCacheManager().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 消除当前Activity
		((BaseApplication) getApplication()).getCacheManager().finishActivity(this);
	}

}
