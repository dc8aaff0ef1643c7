/*
 * Wraps DialogLayout as a full-width dialog pinned to the bottom of the screen. onCreate builds
 * the layout, makes the exit button dismiss the dialog, and the getters expose the title, the
 * message and both buttons so the caller can fill them. The views field stays null until onCreate
 * has run.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.frame.widget.BaseDialog;

public class MessageDialog extends BaseDialog {
	public DialogLayout views;

	public MessageDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		views = new DialogLayout(getContext());
		setContentView(views.getRootView());
		// Fills the window width and places it at the bottom edge.
		setWidthAndGravity(ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
		views.exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.this.dismiss();
			}
		});
	}

	public TextView getTitleView() {
		return views.getTitle();
	}

	public TextView getMessageView() {
		return views.getMessage();
	}

	public TextView getConfirmView() {
		return views.confirmView;
	}

	public TextView getExitView() {
		return views.exitView;
	}

}
