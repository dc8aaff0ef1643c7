/*
 * Compound title bar that inflates its own layout once from whichever constructor runs and keeps
 * references to the title, the left and right buttons, a count badge and an about view. Callers
 * then use the setters to change text, visibility, clickability, listeners and the right button's
 * look. Every setter relies on initView having run, and each constructor guarantees that. The hide
 * methods pair GONE with setClickable(false) so a hidden button also stops taking clicks, and
 * showLeftButton reverses both.
 */
package com.obdera.chinaacc.phone.shopping.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.util.ViewUtil;

public class TitleBarView extends RelativeLayout {

	private TextView titleTextView;
	private TextView leftButton;
	private TextView rightButton;
	private TextView numTextView;
	private View aboutButton;

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TitleBarView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout's children directly to the bar, so
		// findViewById on the returned view finds them.
		View view = inflate(getContext(), R.layout.title_bar, this);
		titleTextView = (TextView) view.findViewById(R.id.titlebarTextView);
		leftButton = (TextView) view.findViewById(R.id.leftButton);
		rightButton = (TextView) view.findViewById(R.id.rightButton);
		numTextView = (TextView) view.findViewById(R.id.numTextView);
		aboutButton = view.findViewById(R.id.btn_shop_about);
		// The right button starts with the selector background; setBtnRight later replaces it with
		// transparent when an icon is used instead.
		rightButton.setBackgroundResource(R.drawable.title_custom_selector);

		// Grows the left button's hit area by 100 on each side through the shared helper, so it
		// takes taps beyond its drawn bounds.
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
	}

	/**
	 * The listener goes to rightButton, the same target as setRightOnClickListener, so whichever
	 * of the two is called last wins.
	 */
	public void setBtnAboutClickListener(OnClickListener aboutListener) {
		rightButton.setOnClickListener(aboutListener);
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
		titleTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * The int overload takes a string resource id, which TextView.setText(int) resolves.
	 */
	public void setTitle(int title) {
		titleTextView.setText(title);
		titleTextView.setVisibility(View.VISIBLE);
	}

	public void setRightBtnText(String text) {
		rightButton.setText(text);
	}

	public void setRightBtnText(int text) {
		rightButton.setText(text);
	}

	public void setRightOnClickListener(OnClickListener onClickListener) {
		rightButton.setClickable(true);
		rightButton.setOnClickListener(onClickListener);
	}

	public void setLeftOnClickListener(OnClickListener onClickListener) {
		leftButton.setClickable(true);
		leftButton.setOnClickListener(onClickListener);
	}

	/**
	 * The count is always written as text; zero hides the badge with INVISIBLE, which keeps its
	 * space in the layout. For example, setNum(0) sets "0" but hides it, and setNum(3) shows "3".
	 */
	public void setNum(int num) {
		numTextView.setText("" + num);
		if (num == 0) {
			numTextView.setVisibility(View.INVISIBLE);
		} else {
			numTextView.setVisibility(View.VISIBLE);
		}
	}

	public void hideRightButton() {
		rightButton.setVisibility(View.GONE);
		rightButton.setClickable(false);
	}

	/** The plain bar of a screen with no right action (the shake screen). */
	public void applyDefaultStyle() {
		// Hiding the right button also disables its clicks, so this style leaves only the title
		// and left button active.
		hideRightButton();
	}

	/**
	 * 隐藏左边按钮
	 */
	public void hideLeftButton() {
		leftButton.setVisibility(View.GONE);
		leftButton.setClickable(false);
	}

	/**
	 * 显示左边按钮
	 */
	public void showLeftButton() {
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setClickable(true);
	}

	public void setRightBtnBackgroundRes(int resId) {
		rightButton.setBackgroundResource(resId);
	}

	/**
	 * Clears the background to transparent and puts the drawable to the left of the button's text
	 * at its intrinsic size.
	 */
	public void setBtnRight(int resId) {
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		Drawable rightDrawable = getResources().getDrawable(resId);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null,
				null, null);
	}

}
