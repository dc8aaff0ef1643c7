package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast whose view is the subclass's @ContentLayout. The subclass's createView fills it from
 * titleResId and subtitleResId.
 */
public class BaseToast extends AnnotatedWidget {
	protected int titleResId;
	protected int subtitleResId;
	private int duration = Toast.LENGTH_SHORT;

	public BaseToast(Context context) {
		this.context = context;
	}

	@Override
	protected boolean shouldSetContentView() {
		// No content view is set here. display() builds a fresh view through createView for each
		// toast.
		return false;
	}

	public BaseToast withText(int titleResId) {
		this.titleResId = titleResId;
		return this;
	}

	public BaseToast withLine(int subtitleResId) {
		this.subtitleResId = subtitleResId;
		return this;
	}

	public BaseToast withDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public void display() {
		// A new Toast is made on each call, so the same builder can be shown again.
		Toast toast = new Toast(context);
		toast.setView(createView(context));
		toast.setDuration(duration);
		toast.show();
	}

	// The names below are the ones callers use.

	public BaseToast setTitle(int titleResId) {
		return withText(titleResId);
	}

	public BaseToast setMessage(int subtitleResId) {
		return withLine(subtitleResId);
	}

	public void show() {
		display();
	}
}
