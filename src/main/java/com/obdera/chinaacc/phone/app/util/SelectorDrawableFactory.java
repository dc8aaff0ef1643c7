/*
 * Builds StateListDrawable selectors in code instead of from XML. Because a StateListDrawable uses
 * the first added entry whose state set matches, each method adds the more specific combinations
 * before the general ones and ends with an empty set as a catch-all.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * android按钮selector工厂类
 */

public class SelectorDrawableFactory {

	/**
	 * 简单创建selector，只有点击两种效果，按下，和普通 效果
	 * 
	 * @param normalDrawable
	 *            普通效果Drawable
	 * @param pressDarwable
	 *            按下效果Drawable
	 * @return selector
	 */
	public static StateListDrawable createPressedSelector(Drawable normalDrawable, Drawable pressDarwable) {
		StateListDrawable selector = new StateListDrawable();

		// Pressed-and-enabled is added first; if the enabled entry came first, it would also match
		// a pressed view and the pressed drawable would never show.
		selector.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressDarwable);
		selector.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		selector.addState(new int[] {}, normalDrawable);
		return selector;
	}

	/**
	 * 创建按钮selector
	 * 
	 * @param context
	 *            上下文
	 * @param normal
	 *            普通状态资源
	 * @param press
	 *            点击状态资源
	 * @param focus
	 *            获得焦点状态资源
	 * @return selector
	 */
	public static StateListDrawable createButtonSelector(Context context, int normal, int press, int focus) {
		StateListDrawable selector = new StateListDrawable();
		// A resource id of -1 gives a null drawable for that state, so the view draws nothing
		// there.
		Drawable normalDrawable = normal == -1 ? null : context.getResources().getDrawable(normal);
		Drawable pressDrawable = press == -1 ? null : context.getResources().getDrawable(press);
		Drawable focusDrawable = focus == -1 ? null : context.getResources().getDrawable(focus);

		// Focus entries precede pressed ones, so a view that is focused and pressed at once shows
		// the focus drawable.
		selector.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focusDrawable);
		selector.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressDrawable);
		selector.addState(new int[] { android.R.attr.state_focused }, focusDrawable);
		selector.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
		selector.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		selector.addState(new int[] {}, normalDrawable);

		return selector;
	}
}
