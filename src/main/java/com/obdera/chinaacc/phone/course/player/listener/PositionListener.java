/*
 * Callback with one method that receives a new int position.
 */
package com.obdera.chinaacc.phone.course.player.listener;

public interface PositionListener {
	public void onPositionChanged(int position);
}
