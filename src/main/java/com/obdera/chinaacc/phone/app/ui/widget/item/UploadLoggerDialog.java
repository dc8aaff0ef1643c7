/*
 * Dialog for sending a log file. Its views are looked up in onCreate, so setFilePath, setMessage
 * and setOtherClickListener must be called only after the dialog has been created. Otherwise the
 * button fields are still null. setFilePath binds the qqButton and wxButton to the same path. The
 * cancel button closes the dialog, and the third button's action is supplied by the caller.
 */
package com.obdera.chinaacc.phone.app.ui.widget.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.share.AppUtil;
import com.obdera.frame.share.WxShareHelper;
import com.obdera.frame.widget.BaseDialog;

import java.io.File;

/** 上传日志分享对话框 */
public class UploadLoggerDialog extends BaseDialog {

	private LinearLayout qqButton;
	private LinearLayout wxButton;
	private LinearLayout otherButton;
	private TextView cancelButton;
	private TextView messageText;
	/**
	 * Also used to start the send intent and, for the wx path, cast to Activity.
	 */
	private Context context;

	public UploadLoggerDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_logger_layout);

		qqButton = (LinearLayout) findViewById(R.id.send_qq);
		wxButton = (LinearLayout) findViewById(R.id.send_wx);
		otherButton = (LinearLayout) findViewById(R.id.send_other);
		cancelButton = (TextView) findViewById(R.id.send_cancel);
		messageText = (TextView) findViewById(R.id.send_message);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Passes the full display width to BaseDialog's setWindowSize.
		setWindowSize(width, 80);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 绑定QQ分享监听
	 */
	public void bindQqShare(final String path) {
		qqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQq(path);
			}
		});
	}

	/**
	 * 绑定微信分享监听
	 */
	public void bindWxShare(final String path) {
		wxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWx(context, path);
			}
		});
	}


	/**
	 * 显示日志文件路径
	 */
	public void setMessage(String message) {
		messageText.setText(message);
	}

	/**
	 * The file that the QQ and WeChat buttons send.
	 */
	public void setFilePath(String path) {
		// Calling again rebinds both buttons to the new path.
		bindQqShare(path);
		bindWxShare(path);
	}

	public void setOtherClickListener(View.OnClickListener listener) {
		otherButton.setOnClickListener(listener);
	}


	public void shareToQq(String path) {

		String packageName = "com.tencent.mobileqq";

		if (AppUtil.isAppInstalled(context, packageName)) {
			File file = new File(path);
			if (!file.exists()) {
				Toast.makeText(context,	"路径不存在 path = " + path, Toast.LENGTH_LONG).show();
				return;
			}
			Intent qqIntent = new Intent(Intent.ACTION_SEND);
			qqIntent.setPackage(packageName);
			qqIntent.setType("text/plain");
			qqIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(path)));
			context.startActivity(qqIntent);
		} else {
			Toast.makeText(context, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 分享到微信
	 */
	private static void shareToWx(Context context, String path) {
		// The app id comes from the "wxappid" property of ConfigManager's config. The cast
		// requires the dialog's context to be an Activity.
		String wxAppId = ConfigManager.getInstance().getConfig().getProperty("wxappid");
		WxShareHelper wxShareHelper = new WxShareHelper((Activity) context, wxAppId);
		wxShareHelper.share(path);
	}

}
