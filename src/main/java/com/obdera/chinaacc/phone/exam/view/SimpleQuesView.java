/*
 * A LinearLayout for inflation from XML whose constructor forces vertical orientation, overriding
 * any orientation attribute set in the layout.
 */
package com.obdera.chinaacc.phone.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SimpleQuesView extends LinearLayout {

	private Context context = null;

	public SimpleQuesView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		setVerticalOrientation();
	}

	private void setVerticalOrientation() {
		this.setOrientation(VERTICAL);
	}
}
