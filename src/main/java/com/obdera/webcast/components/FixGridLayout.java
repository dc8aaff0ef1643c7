/*
 * Lays children out in a grid of equal cells, filling each row left to right before wrapping.
 * Every child is measured to exactly the cell size. Cell width, cell height and an optional fixed
 * width come from the setters, and each setter requests a new layout. Until the cell sizes are set
 * they are zero, so children get zero size.
 */
package com.obdera.webcast.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按固定格子大小从左到右、满行换行排列子视图
 */
public class FixGridLayout extends ViewGroup {
	private int mCellWidth;
	private int mCellHeight;
	private int width;

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	public void setWidth(int width) {
		this.width = width;
		requestLayout();
	}

	private int columns(int available) {
		// Without a cell width a single column is used. For example, 500 px available with 120 px
		// cells gives 500 / 120 = 4 columns.
		return Math.max(1, mCellWidth > 0 ? available / mCellWidth : 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A positive width from setWidth overrides the width the parent offers.
		int available = width > 0 ? width : MeasureSpec.getSize(widthMeasureSpec);
		int cellW = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellH = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellW, cellH);
		}
		// Ceiling division: 10 children in 4 columns give (10 + 3) / 4 = 3 rows. No children give
		// 0 rows and a height of zero.
		int rows = (getChildCount() + columns(available) - 1) / columns(available);
		setMeasuredDimension(resolveSize(available, widthMeasureSpec), rows * mCellHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Columns here use the laid-out width r - l, not the width field.
		int cols = columns(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = (i % cols) * mCellWidth;
			int y = (i / cols) * mCellHeight;
			child.layout(x, y, x + mCellWidth, y + mCellHeight);
		}
	}
}
