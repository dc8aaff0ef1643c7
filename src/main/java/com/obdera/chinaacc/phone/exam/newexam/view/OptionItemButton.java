/*
 * A CheckedTextView that marks one answer option and is styled by a question type code. setOption
 * and setOptionResult store the code, and setOptionResult also stores the highlight and
 * wrong-answer flags; both then pick the text color and background in applyStyle. Codes that
 * ExamUtils reports as single choice or judgment use the single-style drawables, and all other
 * codes use the multi-style ones. Checking or toggling switches the text between white and
 * option_text_blue, and the option text is kept only as the view's tag.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckedTextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamUtils;
import com.obdera.chinaacc.phone.exam.newexam.util.UiHelper;

public class OptionItemButton extends CheckedTextView {


	/**
	 * Parsed with Integer.parseInt in applyStyle, so it must be a decimal integer string; null or
	 * non-numeric input throws NumberFormatException.
	 */
	private String typeCode;
	private boolean highlighted = false;
	private boolean isWrongAnswer = false;
	private boolean resultShown = false;

	public OptionItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes();
	}

	public OptionItemButton(Context context) {
		super(context);
		initAttributes();
	}

	private void initAttributes() {
		setGravity(Gravity.CENTER);
		int bottomPadding = 10;
		setPadding(0, 0, 0, bottomPadding);
		setFocusable(false);
		// Not focusable or clickable, so the button takes no taps itself; OptionItem toggles it.
		setClickable(false);
	}

	@Override
	public void toggle() {
		// Unlike setChecked, toggle updates only the text color and leaves the background as it
		// was.
		super.toggle();
		boolean checked = isChecked();
		updateTextColor(checked);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		updateTextColor(checked);
		updateBackground(checked);
	}

	private void updateTextColor(boolean checked) {
		if (checked) {
			setTextColor(getContext().getResources().getColor(R.color.white));
		} else {
			setTextColor(getContext().getResources().getColor(
					R.color.option_text_blue));
		}
	}

	private void updateBackground(boolean checked) {
		if (UiHelper.isValidString(typeCode)) {
			return;
		}
		if (checked) {
			if (ExamUtils.isSingleChoice(Integer.parseInt(typeCode))
					|| ExamUtils.isJudgment(Integer.parseInt(typeCode))) {
				setBackgroundResource(R.drawable.exam_icon_checked_single);
			} else {
				setBackgroundResource(R.drawable.exam_icon_checked);
			}
		}
		return;
	}

	private void applyStyle() {
		if (ExamUtils.isSingleChoice(Integer.parseInt(typeCode))
				|| ExamUtils.isJudgment(Integer.parseInt(typeCode))) {
			// resultShown is never reset, so after one setOptionResult call a later setOption
			// keeps the result look while highlighted is true.
			if (resultShown && highlighted) {
				setTextColor(getContext().getResources()
						.getColor(R.color.white));
				if (isWrongAnswer) {
					setBackgroundResource(R.drawable.bitmap_bg_checked_single);
				} else {
					setBackgroundResource(R.drawable.bitmap_bg_checked_single);

				}
			} else {
				setTextColor(getContext().getResources().getColor(
						R.color.color_option_text));
				setBackgroundResource(R.drawable.selector_question_option_single_old);
			}
		} else {
			if (resultShown && highlighted) {
				setTextColor(getContext().getResources()
						.getColor(R.color.white));
				if (isWrongAnswer) {
					setBackgroundResource(R.drawable.bitmap_bg_checked_multi);
				} else {
					setBackgroundResource(R.drawable.bitmap_bg_checked_multi);
				}
			} else {
				setTextColor(getContext().getResources().getColor(
						R.color.color_option_text));
				setBackgroundResource(R.drawable.selector_question_option_muli_old);
			}
		}
	}

	private void setOptionText(String optionText) {
		setTag(optionText);
	}

	public void setOption(String optionText, String typeCode, boolean checked) {
		this.typeCode = typeCode;
		// Style depends only on the stored fields, so it is applied before the tag is set.
		applyStyle();
		setOptionText(optionText);
	}

	public void setOptionResult(String optionText, String typeCode,
			boolean isHighLight, boolean isWrongAnswer) {
		this.typeCode = typeCode;
		this.resultShown = true;
		this.isWrongAnswer = isWrongAnswer;
		this.highlighted = isHighLight;
		// Disabled before styling so the result is read-only; nothing in this class enables it
		// again.
		setEnabled(false);
		applyStyle();
		setOptionText(optionText);
	}

}
