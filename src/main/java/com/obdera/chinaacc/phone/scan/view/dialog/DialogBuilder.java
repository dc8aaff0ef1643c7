/*
 * Builds a dialog in code on a translucent no-title theme: a vertical column holding an
 * icon-and-title row, an HTML message and a row of three buttons. getInstance keeps one builder in
 * a static field and creates a new one only when the Context differs by identity. Repeated calls
 * for the same Context therefore get the same dialog, with every text, color, listener and
 * visibility left over from its last use. Each setter returns the builder. Most change the views
 * at once, while the duration and animation are kept for show, which displays the dialog and then
 * animates the whole column.
 */
package com.obdera.chinaacc.phone.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带图标、标题、内容和三个按钮（取消/确定/中间）的提示框，每个 Context 一个（getInstance），以链式 set* 设置后 show()。
 * setExhausted(true) 时只显示中间按钮，否则显示取消与确定按钮。
 */
public class DialogBuilder {

	private static DialogBuilder instance;

	private final Context context;
	private final Dialog dialog;
	private final LinearLayout root;
	private final ImageView icon;
	private final TextView title;
	private final TextView message;
	private final Button negative;
	private final Button positive;
	private final Button neutral;
	private long duration;
	private DialogAnimation animation;

	public static DialogBuilder getInstance(Context context) {
		// Compares the Context by reference: another Activity, or the application context,
		// replaces the builder and drops the old dialog's settings.
		if (instance == null || instance.context != context) {
			instance = new DialogBuilder(context);
		}
		return instance;
	}

	private DialogBuilder(Context context) {
		this.context = context;
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout head = new LinearLayout(context);
		icon = new ImageView(context);
		title = new TextView(context);
		head.addView(icon);
		head.addView(title);
		message = new TextView(context);
		LinearLayout buttons = new LinearLayout(context);
		negative = new Button(context);
		neutral = new Button(context);
		positive = new Button(context);
		buttons.addView(negative);
		buttons.addView(neutral);
		buttons.addView(positive);
		// Hidden by default, so a new builder shows the negative and positive buttons until
		// setExhausted(true) is called.
		neutral.setVisibility(View.GONE);
		root.addView(head);
		root.addView(message);
		root.addView(buttons);
		dialog.setContentView(root);
	}

	public DialogBuilder setBackgroundRes(int res) {
		root.setBackgroundResource(res);
		return this;
	}

	public DialogBuilder setTitle(CharSequence text) {
		title.setText(text);
		return this;
	}

	public DialogBuilder setTitleColor(String color) {
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
		// anything it cannot parse.
		title.setTextColor(Color.parseColor(color));
		return this;
	}

	/** The message is HTML (its callers break lines with <br>). */
	public DialogBuilder setMessage(CharSequence text) {
		// String.valueOf turns a null message into the text "null". Line breaks need <br> because
		// HTML rendering collapses plain newlines.
		message.setText(Html.fromHtml(String.valueOf(text)));
		return this;
	}

	public DialogBuilder setMessageColor(String color) {
		message.setTextColor(Color.parseColor(color));
		return this;
	}

	public DialogBuilder setIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		// Sets back-key cancelling and outside-touch cancelling to the same value.
		dialog.setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public DialogBuilder setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public DialogBuilder setAnimation(DialogAnimation animation) {
		this.animation = animation;
		return this;
	}

	public DialogBuilder setNegativeText(CharSequence text) {
		negative.setText(text);
		return this;
	}

	public DialogBuilder setPositiveText(CharSequence text) {
		positive.setText(text);
		return this;
	}

	public DialogBuilder setNeutralText(CharSequence text) {
		neutral.setText(text);
		return this;
	}

	public DialogBuilder setExhausted(boolean exhausted) {
		negative.setVisibility(exhausted ? View.GONE : View.VISIBLE);
		positive.setVisibility(exhausted ? View.GONE : View.VISIBLE);
		neutral.setVisibility(exhausted ? View.VISIBLE : View.GONE);
		return this;
	}

	public DialogBuilder setNegativeListener(View.OnClickListener listener) {
		negative.setOnClickListener(listener);
		return this;
	}

	public DialogBuilder setPositiveListener(View.OnClickListener listener) {
		positive.setOnClickListener(listener);
		return this;
	}

	public DialogBuilder setNeutralListener(View.OnClickListener listener) {
		neutral.setOnClickListener(listener);
		return this;
	}

	public void show() {
		dialog.show();
		if (animation != null) {
			// Starts after dialog.show(). The duration stays 0 unless setDuration was called, and
			// a zero duration jumps straight to the end position.
			animation.start(root, duration);
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
