package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;

/**
 * One page of the first-start guide: a picture in the middle, a row of four page dots at the
 * bottom with this page's dot marked, and (on the last page) a button above the dots.
 */
public class GuideView extends FrameLayout {
	/**
	 * The dot row always has four dots, so setIndicator accepts index 0 to 3 only.
	 */
	private static final int PAGES = 4;

	private final ImageView middleView;
	private final ImageView[] dots = new ImageView[PAGES];
	private final Button button;

	public GuideView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		float density = getResources().getDisplayMetrics().density;

		middleView = new ImageView(context);
		middleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(middleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		bottomParams.bottomMargin = (int) (24 * density);
		// The bottom block is added after the picture, so the button and dots draw over it.
		addView(bottom, bottomParams);

		button = new Button(context);
		button.setText(R.string.guide_start);
		button.setVisibility(GONE);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.bottomMargin = (int) (16 * density);
		// The button is added before the dot row, so it sits above the dots. GONE keeps it from
		// taking space on pages that never call setButton.
		bottom.addView(button, buttonParams);

		LinearLayout dotRow = new LinearLayout(context);
		dotRow.setOrientation(LinearLayout.HORIZONTAL);
		bottom.addView(dotRow);
		int size = (int) (8 * density);
		for (int i = 0; i < PAGES; i++) {
			dots[i] = new ImageView(context);
			dots[i].setImageResource(R.drawable.dot_normal);
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(size, size);
			// Half a dot's size on each side leaves one dot's width between neighbours: 8 dp dots
			// with 4 dp margins.
			dotParams.leftMargin = dotParams.rightMargin = size / 2;
			dotRow.addView(dots[i], dotParams);
		}
	}

	public void setMiddleView(int resId) {
		middleView.setImageResource(resId);
	}

	/**
	 * Marks the dot of page index with the given image.
	 */
	public void setIndicator(int index, int resId) {
		// Only this dot changes. The others keep whatever image they had, dot_normal unless set
		// before.
		dots[index].setImageResource(resId);
	}

	/**
	 * Shows the button, with the given background.
	 */
	public void setButton(int resId) {
		button.setBackgroundResource(resId);
		button.setVisibility(VISIBLE);
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}
}
