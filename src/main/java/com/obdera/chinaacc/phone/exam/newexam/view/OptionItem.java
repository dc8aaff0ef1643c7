/*
 * One answer-option row: an OptionItemButton next to a CommonContentView that shows
 * answerItem.getAnalysis() and getAnswer() joined by a dot. The row's text color follows the
 * button's checked state. When enabled, a tap anywhere on the row toggles the button and recolors
 * the text at once, then reports the new state to the CheckStateChangeListener 50 ms later.
 * setOption fills the row for answering, and setOptionResult shows a graded result and disables
 * the button.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;

public class OptionItem extends LinearLayout {

	private OptionItemButton optionButton;
	private CommonContentView contentView;

	public OptionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public OptionItem(Context context) {
		super(context);
		initView();
	}

	public void check() {
		optionButton.setChecked(true);
		updateTextColor(isOptionChecked());
	}

	public String getOptionButtonText() {
		// The label is stored as the button's tag by OptionItemButton's setOption or
		// setOptionResult; calling this earlier finds a null tag and throws NullPointerException.
		return optionButton.getTag().toString();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_question_option, this);
		optionButton = (OptionItemButton) findViewById(R.id.option_button);
		contentView = (CommonContentView) findViewById(R.id.option_value);

		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.drawable.common_btn_gray_selector);
		setTag("skin:common_btn_gray_selector:background");
		setPadding(5, 5, 5, 5);
		// This must come after optionButton is looked up, because setEnabled uses it; enabling
		// here installs the row's click listener.
		setEnabled(true);
		contentView.setTextColorValue(R.color.do_ques_black_2);
		contentView.setTextTagValue("skin:do_ques_black_2:textColor");
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		optionButton.setEnabled(enabled);
		if (enabled) {
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// OptionItemButton.toggle changes only the button's text color, not its
					// background.
					optionButton.toggle();
					// 延迟通知选中状态的变化
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// checkListener must be set before an enabled row is tapped, or this
							// delayed call throws NullPointerException.
							checkListener.onCheckedChanged(optionButton
									.isChecked());
						}
					}, 50);
					// The text color changes right away, before the delayed listener call.
					updateTextColor(isOptionChecked());
				}
			});
		} else {
			setOnClickListener(null);
			// CommonContentView forwards this to its TextView as well, clearing any listener set
			// on it.
			contentView.setOnClickListener(null);
		}
	}

	private void updateTextColor(boolean checked) {
		if (checked) {
			contentView.setTextColorValue(R.color.main_color);
		} else {
			contentView.setTextColorValue(R.color.do_ques_black_2);
		}
	}

	public void setContentFontSize(int size) {
		contentView.setFontSize(size);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch stops at this row, so the option button and the content view, including any
		// clickable image spans in it, never receive touches.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public void setOption(AnswerItem answerItem, String typeCode) {
		optionButton.setOption(answerItem.getAnalysis(), typeCode, false);
		contentView.setContent(answerItem.getAnalysis() + "."
				+ answerItem.getAnswer());
	}

	public void setOptionResult(AnswerItem answerItem, String typeCode,
			boolean showChecked, boolean isWrongAnswer) {
		optionButton.setOptionResult(answerItem.getAnalysis(), typeCode,
				showChecked, isWrongAnswer);
		contentView.setContent(answerItem.getAnalysis() + "."
				+ answerItem.getAnswer());
		// The text turns to main_color only when showChecked is true; otherwise the text keeps
		// whatever color it had.
		if (showChecked) {
			updateTextColor(true);
		}
	}

	public CommonContentView getContentView() {
		return contentView;
	}

	public boolean isOptionChecked() {
		return optionButton.isChecked();
	}

	public final void setChecked(boolean checked) {
		// OptionItemButton.setChecked updates the button's text color and background, and the next
		// line recolors the row's text.
		optionButton.setChecked(checked);
		updateTextColor(checked);
	}

	public interface CheckStateChangeListener {
		
		void onCheckedChanged(boolean checked);
		
	}

	protected CheckStateChangeListener checkListener;

	public void setOnCheckStateChangeListener(CheckStateChangeListener listener) {
		this.checkListener = listener;
	}

}
