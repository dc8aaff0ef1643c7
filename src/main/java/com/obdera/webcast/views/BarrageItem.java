/*
 * Holds one scrolling barrage entry: its TextView, animation duration in ms, top offset, style,
 * text and measured width.
 */
package com.obdera.webcast.views;

import android.widget.TextView;

/**
 * 弹幕的一条实体
 */
public class BarrageItem {
	public TextView textView;
	public int moveSpeed;
	public int verticalPos;
	public int textSize, textColor;
	public String text;
	public int textMeasuredWidth;
}
