/*
 * PopupWindow subclass that adds no fields or behavior of its own.
 */
package com.obdera.chinaacc.phone.course.player.widget;

import android.widget.PopupWindow;

public class PlayerPopup extends PopupWindow{
	
}
