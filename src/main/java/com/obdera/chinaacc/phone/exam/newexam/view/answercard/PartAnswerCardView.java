/*
 * Lays out an adapter's cells in rows of getColumnCount() items, each row a horizontal
 * LinearLayout. The cells are sized from the screen width minus this view's horizontal padding.
 * setAdapter clears and rebuilds every row each time it is called.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.answercard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.exam.newexam.util.UiHelper;
import com.obdera.frame.util.DeviceInfo;

public class PartAnswerCardView extends LinearLayout {

	private final int screenWidth = DeviceInfo.getScreenWidth(getContext());
	private final int horizontalPadding = UiHelper.dipToPx(getContext(), 10);
	private final int verticalPadding = UiHelper.dipToPx(getContext(), 5);

	public PartAnswerCardView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(horizontalPadding, verticalPadding, horizontalPadding,
				verticalPadding);
	}

	public PartAnswerCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(horizontalPadding, verticalPadding, horizontalPadding,
				verticalPadding);
	}

	private int toPosition(int rowIndex, int colIndex, int countPerRow) {
		return rowIndex * countPerRow + colIndex;
	}

	public void setAdapter(AnswerCardAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();

		int count = adapter.getCount();
		int columnCount = adapter.getColumnCount();
		// Rounds up so a partial last row still gets a row: 7 items in 5 columns give (7+4)/5 = 2
		// rows.
		int rowCount = (count + columnCount - 1) / columnCount;
		int itemWidth = (screenWidth - 2 * horizontalPadding) / columnCount;
		// Spreads the width left over after integer division across the gaps between columns. An
		// inner width of 1020 px in 7 columns gives items of 145 px with 5 px left over, and 5/6 =
		// 0 px per gap.
		int itemDividerWidth = (screenWidth -  2 * horizontalPadding - itemWidth
				* columnCount)
				/ (columnCount - 1);

		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			for (int colIndex = 0; colIndex < columnCount; colIndex++) {
				int itemIndex = toPosition(rowIndex, colIndex, columnCount);
				// Cells past the last item in a partial final row are skipped, which leaves that
				// row short.
				if (itemIndex + 1 > count) {
					continue;
				}
				// convertView is passed as null, so every cell is a new view.
				View itemView = adapter.getView(itemIndex, null, row);
				LayoutParams params = new LayoutParams(itemWidth,
						LayoutParams.WRAP_CONTENT);
				// no right margin after the last item of a row
				if ((itemIndex + 1) % columnCount != 0) {
					params.setMargins(0, 0, itemDividerWidth, 0);
				}
				row.addView(itemView, params);
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	private AnswerCardAdapter adapter;
}
