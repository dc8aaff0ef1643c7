/*
 * Builds a form panel from the select_chapter layout, with fields bound through @ViewInject, for
 * entering a chapter, page, number and measure. The constructor calls createView right after
 * super, before any field is read. Each show method passes one input, together with the shared
 * next button, to showViews. Each get method returns that input's text trimmed.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui2.BaseInjectView;
import com.obdera.chinaacc.phone.app.ui2.ContentView;
import com.obdera.chinaacc.phone.app.ui2.ViewInject;

@ContentView(layoutId = R.layout.select_chapter_layout)
public class ChapterPanel extends BaseInjectView {

	public ChapterPanel(Context context) {
		super(context);
		this.createView(context);
	}

	@Override
	protected boolean usesActivityLayout() {
		return false;
	}

	@ViewInject(viewId = R.id.et_chapter_ll)
	private RelativeLayout chapterLayout;
	@ViewInject(viewId = R.id.bt_next)
	private Button nextButton;
	@ViewInject(viewId = R.id.et_chapter)
	private EditText chapterInput;
	@ViewInject(viewId = R.id.et_page)
	private EditText pageInput;
	@ViewInject(viewId = R.id.et_number)
	private EditText numberInput;
	@ViewInject(viewId = R.id.et_measure)
	private EditText measureInput;
	@ViewInject(viewId = R.id.bt_select_chapter)
	private ImageButton selectChapterButton;

	@Override
	public void onViewReady() {
		// Hands the select-chapter and next buttons to the base class's click handling. No click
		// listener is defined in this class.
		setClickListeners(selectChapterButton, nextButton);
	}

	public void showChapter() {
		showViews(chapterLayout, nextButton);
	}

	public String getChapter() {
		// Trimming means "  12 " gives "12" and a blank field gives an empty string, never null.
		return chapterInput.getText().toString().trim();
	}

	public void showPage() {
		showViews(pageInput, nextButton);
	}

	public String getPage() {
		return pageInput.getText().toString().trim();
	}

	public void showNumber() {
		showViews(numberInput, nextButton);
	}

	public String getNumber() {
		return numberInput.getText().toString().trim();
	}

	public void showMeasure() {
		showViews(measureInput, nextButton);
	}

	public String getMeasure() {
		return measureInput.getText().toString().trim();
	}

	/**
	 * Returns the same field as getChapterContainer.
	 */
	public RelativeLayout getChapterLayout() {
		return chapterLayout;
	}

	public void setChapterText(CharSequence title) {
		chapterInput.setText(title);
	}

	public RelativeLayout getChapterContainer() {
		return chapterLayout;
	}

	public EditText getPageInput() {
		return pageInput;
	}

	public EditText getNumberInput() {
		return numberInput;
	}

	public EditText getMeasureInput() {
		return measureInput;
	}
}
