/*
 * Static helpers for screen metrics, string checks, an MD5 hex digest, and showing or hiding a
 * loading layout, progress dialog and scoring hint. The dialogs are built on a context wrapped
 * with the Holo light dialog theme by wrapDialogContext. The show methods create a view or dialog
 * only when none is passed in and return it, so callers keep the returned instance and pass it
 * back to reuse or hide it.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.ProgressDialogFactory;

import java.security.MessageDigest;

public class UiHelper {

	public static float scaleValue(float param) {
		// Multiplies by a fixed factor, for example 10 becomes 3.
		return param * 0.3f;
	}

	public static float getDensity(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.density;
	}

	public static boolean isValidString(String str) {
		// Rejects null, the empty string and the literal text "null".
		return str != null && !"".equals(str)
				&& !"null".equals(str);
	}

	/**
	 * MD5加密
	 */
	public static String md5(String str) {
		// getBytes uses the platform default charset, so for non-ASCII input the digest depends on
		// that encoding.
		byte[] btInput = str.getBytes();
		// 获得MD5摘要算法的 MessageDigest 对象
		MessageDigest mdInst;
		char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String result = null;
		try {
			mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char hexChars[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each digest byte becomes two lowercase hex characters, high nibble first; the
				// 0xf mask discards sign extension, so byte -1 gives "ff" and the 16-byte digest
				// gives 32 characters.
				hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
				hexChars[k++] = hexDigits[byte0 & 0xf];
			}
			result = new String(hexChars);
		} catch (Exception e) {
		}
		// This is null if getting or running the digest throws.
		return result;
	}

	/**
	 * 返回设备屏幕宽高<br/>
	 * 
	 * @return int[width,height]
	 */
	public static int[] getScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		return new int[] { width, height };
	}

	/**
	 * 根据手机分辨率从DP转成PX
	 */
	public static int dipToPx(Context ctx, float dip) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * dm.density + 0.5f);
	}

	/**
	 * 加载条
	 */
	public static LoadingLayout showLoadingLayout(ViewGroup parentView,
			LoadingLayout loadingLayout, RelativeLayout.LayoutParams lParams) {
		// With a null parent, nothing is added and the given layout, possibly null, is returned
		// unchanged.
		if (parentView == null) {
			LogUtil.debug("showLoadingLayout", "parentView is null");
		} else {
			if (loadingLayout == null) {
				loadingLayout = new LoadingLayout(parentView.getContext());
				loadingLayout.setBackgroundResource(R.color.common_content_bg_color);
			}
			// The layout is added on every call, so it must not already have a parent, or
			// Android's addView throws.
			parentView.addView(loadingLayout, lParams);
		}
		return loadingLayout;
	}

	/**
	 * 隐藏加载条
	 */
	public static void hideLoadingLayout(ViewGroup parentView,
			LoadingLayout loadingLayout) {
		if (parentView != null) {
			parentView.removeView(loadingLayout);
		}
	}

	public static ProgressDialog showProgressDialog(Context ctx,
			ProgressDialog pd, String msg) {
		if (ctx == null) {
			LogUtil.debug("showProgressDialog", "context is null");
		} else {
			if (pd == null) {
				// The default message applies only when creating a new dialog; a passed-in dialog
				// is shown again with its existing message.
				String message = msg == null ? "正在处理数据..." : msg;
				pd = ProgressDialogFactory.create(wrapDialogContext(ctx), message);
			}
			pd.show();
		}
		return pd;
	}

	public static void dismissProgressDialog(ProgressDialog pd) {
		if (pd != null && pd.isShowing()) {
			// cancel, unlike dismiss, also fires any cancel listener on the dialog.
			pd.cancel();
		}
	}

	public static Context wrapDialogContext(Context ctx) {
		return new ContextThemeWrapper(ctx,
				android.R.style.Theme_Holo_Light_Dialog);
	}

	public static void showScoringHint(Context ctx) {
		// The hint cannot be cancelled by back or an outside touch; only its button closes it.
		new AlertDialog.Builder(wrapDialogContext(ctx))
				.setMessage("请根据您是否会做该题进行打分，应用不对您录入的答案进行判分。")
				.setCancelable(false)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();

	}

}
