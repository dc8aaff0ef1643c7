/*
 * Shows a dialog whose body is built by DialogViews in onCreate, centred and three quarters of the
 * screen wide. Title, message and the two button labels are reached through that DialogViews
 * instance.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.obdera.frame.widget.BaseDialog;

public class CommonDialog extends BaseDialog {
    public DialogViews views;

    public CommonDialog(Context context) {
        super(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.views = new DialogViews(getContext());
        setContentView(this.views.getView());
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // The dialog is three quarters of the screen width, e.g. 1080 gives 810.
        setWindowLayout((width * 3) / 4, Gravity.CENTER);
    }

    /**
     * views is only created in onCreate, so this and the other accessors need the dialog to have
     * been created first.
     */
    public void setTitle(String title) {
        this.views.titleText.setText(title);
    }

    public void setMessage(String message) {
        this.views.messageText.setText(message);
    }

    public TextView getExitView() {
        return this.views.exitText;
    }

    public TextView getCancelView() {
        return this.views.cancelText;
    }
}
