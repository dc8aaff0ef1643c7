package com.obdera.chinaacc.phone.app.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view that a Guide shows next to its highlighted target.
 */
public interface GuideComponent {
	/** getGravity: the side of the target the view sits on. */
	int ANCHOR_LEFT = 1;
	int ANCHOR_RIGHT = 2;
	int ANCHOR_BOTTOM = 3;
	int ANCHOR_TOP = 4;
	/**
	 * This value, and any value not listed, centres the view on the target.
	 */
	int ANCHOR_OVER = 5;
	/** getPadding: how the view lines up along that side. */
	int FIT_CENTER = 16;
	int FIT_START = 32;
	/**
	 * Values other than FIT_START and FIT_END centre the view along the side.
	 */
	int FIT_END = 48;

	View createView(LayoutInflater inflater);

	/** One of the ANCHOR_ values. */
	int getGravity();

	/** One of the FIT_ values. */
	int getPadding();

	/** Shifts in dp, added after placing. */
	int getOffsetX();

	/**
	 * The vertical shift, also in dp.
	 */
	int getOffsetY();
}
