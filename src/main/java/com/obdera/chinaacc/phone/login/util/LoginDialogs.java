/*
 * Builds the prompt dialogs used around login: each method shows a dialog, sets its message and
 * confirm button, and attaches a click handler that carries out the action. The QQ and WeChat
 * prompts hand off to LoginByOtherPoint, using app ids read once from the shared configuration
 * properties in the constructor. The call prompt dials the customer number from resources. The
 * offline notice first starts a web logout through WebSessionHelper and then shows its dialog.
 */
package com.obdera.chinaacc.phone.login.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.CommonDialog;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.login.controller.LoginByOtherPoint;
import com.obdera.frame.account.ConfigManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.Properties;

public class LoginDialogs {
    private Context context;
    private Tencent tencent;
    private IWXAPI wxApi;
    protected Properties properties;
    private String qqAppId;
    private String wxAppId;


    /**
     * Reads qqappid and wxappid once, so later changes to the properties are not seen; a missing
     * key yields null, and that null is passed to every LoginByOtherPoint created afterwards.
     */
    public LoginDialogs(Context context) {
        this.context = context;
        // 获取配置文件
        properties = ConfigManager.getInstance().getProperties();
        qqAppId = properties.getProperty("qqappid");
        wxAppId = properties.getProperty("wxappid");
    }


    /**
     * 显示需要使用qq的提示
     */
    public void showQqLoginPrompt(final IUiListener listener) {
        final ExitDialog dialog = new ExitDialog(context);
        dialog.show();
        final ExitDialog.ExitDialogView view = dialog.getContentView();
        view.messageView.setText("会计移动课堂需要使用QQ");
        view.exitView.setText("确定");
        view.exitView.setOnClickListener(new View.OnClickListener() {
            // 确定按钮
            @Override
            public void onClick(View v) {
                // Each click builds a new LoginByOtherPoint from the stored ids and passes the
                // caller's listener on to loginByQQ.
                new LoginByOtherPoint(context, qqAppId, wxAppId).loginByQQ(tencent, listener);
            }
        });
    }

    /**
     * 显示需要使用微信的提示
     */
    public void showWeChatLoginPrompt() {
        final ExitDialog dialog = new ExitDialog(context);
        dialog.show();
        final ExitDialog.ExitDialogView view = dialog.getContentView();
        view.messageView.setText("会计移动课堂需要使用微信");
        view.exitView.setText("确定");
        view.exitView.setOnClickListener(new View.OnClickListener() {
            // 确定按钮
            @Override
            public void onClick(View v) {
                new LoginByOtherPoint(context, qqAppId, wxAppId).loginByWeChat(wxApi);
                // The dialog closes only after loginByWeChat has returned.
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示拨打客服的提示
     */
    public void showCustomerCallPrompt() {
        // The dial URI and the message come from the same string resource; a number 12345 gives
        // tel:12345 and 拨打12345咨询.
        final String telUri = "tel:" + context.getString(R.string.customer_phone_num1);
        final String callMessage = "拨打" + context.getString(R.string.customer_phone_num1) + "咨询";
        final ExitDialog dialog = new ExitDialog(context);
        dialog.show();
        final ExitDialog.ExitDialogView view = dialog.getContentView();
        view.messageView.setText(callMessage);
        view.exitView.setText("确定");
        view.exitView.setOnClickListener(new View.OnClickListener() {
            // 确定按钮
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                context.startActivity(new Intent("android.intent.action.CALL", Uri.parse(telUri)));
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示下线通知
     */
    public void showOfflinePrompt(String tipMessage) {
        // 下线时，退出web登录
        WebSessionHelper.logoutWeb(context);

        // The web logout is started before the dialog is built, so it runs however the user later
        // closes the notice.
        final CommonDialog dialog = new CommonDialog(context);
        dialog.show();
        dialog.setTitle("下线通知");
        dialog.setMessage(tipMessage);
        // Hiding the cancel button leaves the exit button as the only visible action.
        dialog.getCancelView().setVisibility(View.GONE);
        dialog.getExitView().setText("重新登录");
        dialog.getExitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only closes the dialog; tipMessage is shown exactly as passed in.
                dialog.dismiss();
            }
        });
    }
}
