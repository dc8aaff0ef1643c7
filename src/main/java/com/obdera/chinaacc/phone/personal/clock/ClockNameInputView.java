/*
 * Builds a white vertical panel in code that holds a name EditText and a thin grey divider. The
 * EditText starts with a default text and accepts at most 15 characters. Callers read the name
 * through getNameEdit and place the panel through getRootView.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdera.frame.account.ExpandableItem;

public class ClockNameInputView extends ExpandableItem<Object, Object> {

	LinearLayout rootLayout;
	EditText nameEdit;

	public ClockNameInputView(Context context) {
		// The ExpandableItem parent gets null; the view tree here is built entirely by the two
		// calls that follow.
		super(null);
		buildLayout(context);
		// Must come after buildLayout, because buildContent adds its views to rootLayout, which is
		// still null until buildLayout creates it.
		buildContent(context);
	}

	public View getRootView() {

		return rootLayout;
	}

	public void buildLayout(Context context) {

		rootLayout = new LinearLayout(context);
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setPadding(20, 25, 20, 25);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(rootLayoutParams);

	}

	private void buildContent(Context context) {

		nameEdit = new EditText(context);
		nameEdit.setText("\u95f9\u949f");
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		nameEdit.setTextColor(Color.BLACK);
		nameEdit.setBackgroundColor(Color.WHITE);
		// Typed or pasted text beyond 15 characters is cut off, so the name read through
		// getNameEdit stays within that length.
		nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		nameEdit.setLayoutParams(linearLayoutParams);
		rootLayout.addView(nameEdit);

		View v = createDivider(context, 0);
		rootLayout.addView(v);

	}

	private View createDivider(Context context, int margin) {
		View view = new View(context);
		int color = Color.parseColor("#cccccc");
		view.setBackgroundColor(color);
		// A height of 1 pixel gives a hairline that spans the parent's width.
		LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		// buildContent passes 0, so the divider runs edge to edge; a larger margin would inset it
		// equally on both sides.
		linear.rightMargin = margin;
		linear.leftMargin = margin;
		view.setLayoutParams(linear);
		return view;
	}

	public EditText getNameEdit() {
		return nameEdit;
	}
}
