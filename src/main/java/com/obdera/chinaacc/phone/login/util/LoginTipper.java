/*
 * Shows the login screen's user feedback, all built from the one Context passed in. It can show
 * short toasts, toasts tied to a form line, drop-down tips anchored to a view, icon hint dialogs
 * and a modal loading dialog. The only state kept between calls is the current loading dialog, so
 * hideLoading closes only what showLoading on the same instance opened. The showTip,
 * showAlert(View), showIconTip, showProgress and dismiss overloads just forward to the primary
 * methods.
 */
package com.obdera.chinaacc.phone.login.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;
import com.obdera.chinaacc.phone.app.ui.widget.LoginToast;
import com.obdera.chinaacc.phone.login.widget.DropDownTip;
import com.obdera.chinaacc.phone.login.widget.LoadingDialog;

public class LoginTipper {
    /**
     * showLoading and hideLoading cast this to Activity to call isFinishing, so those two need an
     * Activity; the other methods need only a Context.
     */
    private Context context;
    /**
     * Holds the dialog from the latest showLoading; hideLoading sets it to null, so a second hide
     * does nothing.
     */
    private LoadingDialog loadingDialog;

    public LoginTipper(Context context) {
        this.context = context;
    }

    /**
     * Resolves the string id through the context's resources, then pops the tip below the same
     * view it was built with.
     */
    public void showDropDownTip(int errorMessageId, View contentView) {
        String errorText = context.getResources().getString(errorMessageId);
        DropDownTip dropDownTip = new DropDownTip(context, errorText, contentView);
        dropDownTip.showAsDropDown(contentView);
    }


    public void showErrorToast(int messageResId) {
        LoginToast toast = new LoginToast(context);
        toast.withDuration(Toast.LENGTH_SHORT).withText(messageResId).display();
    }

    public void showLoading(String message) {
        // No dialog is created for a null context or an Activity that is already finishing.
        if (context != null && !((Activity) context).isFinishing()) {
            // Each call makes a new dialog and overwrites the field, so an earlier dialog still
            // showing is no longer referenced and hideLoading closes only the latest.
            loadingDialog = new LoadingDialog(context);
            // Not cancelable, so the user cannot dismiss it; only hideLoading closes it.
            loadingDialog.withMessage(message).withCancelable(false).show();
        }
    }

    public void hideLoading() {
        // If the Activity is already finishing, the dialog is not cancelled and the field is not
        // cleared.
        if (context != null && loadingDialog != null && !((Activity) context).isFinishing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    public void showAlert(int messageId, int lineId) {
        LoginToast toast = new LoginToast(context);
        // Unlike showErrorToast, no duration is set here, so LoginToast's own default applies.
        toast.withText(messageId).withLine(lineId).display();
    }

    public void showMessage(int iconId, int messageId) {
        HintDialogBuilder dialog = new HintDialogBuilder(context);
        dialog.withIcon(iconId).withText(messageId).display();
    }

    // The names the callers use.

    public void showTip(int messageId) {
        showErrorToast(messageId);
    }

    public void showTip(int messageId, int lineId) {
        showAlert(messageId, lineId);
    }

    public void showTip(int messageId, View anchor) {
        showDropDownTip(messageId, anchor);
    }

    public void showAlert(int messageId, View anchor) {
        showDropDownTip(messageId, anchor);
    }

    public void showTipWithIcon(int iconId, int messageId) {
        showMessage(iconId, messageId);
    }

    public void showIconTip(int iconId, int messageId) {
        showMessage(iconId, messageId);
    }

    /**
     * The duration goes straight to LoginToast, e.g. Toast.LENGTH_LONG for a longer message.
     */
    public void showToast(int messageId, int duration) {
        new LoginToast(context).withDuration(duration).withText(messageId).display();
    }

    public void showProgress(String message) {
        showLoading(message);
    }

    public void dismiss() {
        hideLoading();
    }
}
