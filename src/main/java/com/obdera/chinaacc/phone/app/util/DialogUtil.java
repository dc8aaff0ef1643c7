/*
 * Shows AlertDialog confirmations with a title, a message and two buttons. Only the positive
 * button reports back, through ConfirmCallback.onConfirm. The buy, trial and login helpers fill in
 * fixed Chinese texts and all end up in showConfirmDialog, with the trial prompt going through
 * showLoginDialog.
 */
package com.obdera.chinaacc.phone.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obdera.chinaacc.phone.R;

/**
 * 弹出对话框工具类
 * 
 * 
 */
public class DialogUtil {

    /**
     * 显示确认对话框
     * 
     * @param cxt
     * @param title
     * @param msg
     * @param positiveButtonTxt
     * @param negativeButtonText
     * @param callback
     */
    public static void showConfirmDialog(Context cxt, String title,
            String msg, String positiveButtonTxt, String negativeButtonText,
            final ConfirmCallback callback) {

        // The negative button has no listener, so pressing it only dismisses the dialog and
        // nothing is reported; a null callback makes the positive button do the same.
        new AlertDialog.Builder(cxt).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveButtonTxt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                }).setNegativeButton(negativeButtonText, null).show();
    }

    /**
     * 显示购买提示
     * 
     * @param cxt
     * @param callback
     */
    public static void showBuyDialog(Context cxt, final ConfirmCallback callback) {
        // The buy message comes from a string resource, while the title and button texts are fixed
        // literals.
        showConfirmDialog(cxt, "提示", cxt.getString(R.string.shopping_sorry_need_buy)
                , "立刻购买", "暂不", callback);
    }

    /**
     * 显示登录提示
     * 
     * @param cxt
     * @param callback
     */
    public static void showTrialDialog(Context cxt,
            final ConfirmCallback callback) {
        // The trial prompt reuses the login dialog with a fixed message, so its positive button is
        // labelled for login.
        showLoginDialog(
                "抱歉，该功能暂不提供试用，网校交费学员请登录后继续。", cxt, callback);
    }

    /**
     * 显示登录提示
     * 
     * @param cxt
     * @param callback
     */
    public static void showLoginDialog(String hintMsg, Context cxt,
            final ConfirmCallback callback) {
        showConfirmDialog(cxt, "提示", hintMsg, "登录", "取消", callback);
    }

    /**
     * 确定按钮回调接口
     * 
     * 
     */
    public interface ConfirmCallback {
        /**
         * Called only from the positive button's click handler, on the thread that dispatches the
         * dialog's click.
         */
        void onConfirm();
    }
}
