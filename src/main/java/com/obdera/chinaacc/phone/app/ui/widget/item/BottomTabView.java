/*
 * Builds a bottom bar of four tabs in code. Each tab is a TextView with an icon on top, wrapped in
 * its own RelativeLayout, and the TextView's id is its index. setSelectedTab recolours the tabs
 * through updateTabs, which finds each TextView by that index id. setOnTabClickListener attaches
 * to each tab a MobclickClickListener with a per-tab event name. On click that listener records
 * the event, selects the tab and then notifies the caller. The fourth tab also holds a hidden
 * badge with id 1000, which setBadgeVisible finds and toggles.
 */
package com.obdera.chinaacc.phone.app.ui.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.util.MobclickClickListener;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.config.ThemeColor;

public class BottomTabView extends ExpandableItem<Object, Object> {
	/**
	 * TITLES, NORMAL_ICONS and SELECTED_ICONS are parallel arrays indexed by tab position and must
	 * keep the same length, since the loops read one array's length and index the others.
	 */
	public static final String[] TITLES = { "首页", "课堂", "发现", "我的" };
	private static final int[] NORMAL_ICONS = { R.drawable.tab_1_normal,
			R.drawable.tab_2_normal, R.drawable.tab_3_normal,
			R.drawable.tab_4_normal };
	private static final int[] SELECTED_ICONS = { R.drawable.tab_1_selected,
			R.drawable.tab_2_selected, R.drawable.tab_3_selected,
			R.drawable.tab_4_selected };

	/**
	 * -1 matches no tab, so nothing is highlighted at first and the first setSelectedTab call with
	 * any index 0–3 always redraws.
	 */
	private int selectedIndex = -1;
	private Context context;

	public BottomTabView(Context context) {
		super(null);
		this.context = context;
		initTabs(context);
	}

	/**
	 * Calling this again replaces every tab's click listener. A null listener still records the
	 * event and updates the selection.
	 */
	public void setOnTabClickListener(final OnTabSelectedListener listener) {
		LinearLayout container = (LinearLayout) view;
		for (int i = 0; i < container.getChildCount(); i++) {
			// Only positions 0–3 get a name; a child beyond that would keep the empty string.
			String eventId = "";
			switch (i) {
			case 0:
				eventId = "tabindex";
				break;
			case 1:
				eventId = "tabclassroom";
				break;
			case 2:
				eventId = "tabdiscovery";
				break;
			case 3:
				eventId = "tabmy";
				break;
			}
			final int index = i;
			// 点击统计事件
			container.getChildAt(i).setOnClickListener(new MobclickClickListener(context, eventId) {
				@Override
				public void onClick(View v) {
					// Runs the statistics call first. The listener is then told about the click
					// even if the tab was already selected; only the redraw is skipped.
					super.onClick(v);
					setSelectedTab(index);
					if (listener != null) {
						listener.onTabSelected(index);
					}
				}
			});
		}
	}

	public void setSelectedTab(int index) {
		// Repeating the current index does nothing, so repeated clicks do not reload the
		// drawables.
		if (this.selectedIndex != index) {
			this.selectedIndex = index;
			updateTabs(selectedIndex);
		}
	}

	private void updateTabs(int selectedIndex) {
		LinearLayout container = (LinearLayout) view;
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			// Works because createTab gave each TextView its position as id, and each tab wraps
			// one TextView; for example, the third tab's TextView has id 2.
			TextView tabText = (TextView) v.findViewById(i);
			if (i == selectedIndex) {
				tabText.setTextColor(ThemeColor.themeColor);
				tabText.setCompoundDrawablesWithIntrinsicBounds(null, context
						.getResources().getDrawable(SELECTED_ICONS[i]), null,
						null);
			} else {
				tabText.setTextColor(Color.parseColor("#666666"));
				tabText.setCompoundDrawablesWithIntrinsicBounds(null, context
						.getResources().getDrawable(NORMAL_ICONS[i]), null,
						null);
			}
		}
	}

	private void initTabs(Context context) {
		LinearLayout container = new LinearLayout(context);
		// Padding values are raw pixels.
		container.setPadding(0, 15, 0, 10);
		container.setBackgroundColor(Color.WHITE);
		container.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < NORMAL_ICONS.length; i++) {
			View tab = createTab(context, NORMAL_ICONS[i], TITLES[i],
					i);
			// Inserting at index i keeps child order equal to tab index, which updateTabs and
			// setBadgeVisible rely on.
			container.addView(tab, i);
		}
		view = container;
	}

	private View createTab(Context context, int iconId, String title,
			int position) {
		RelativeLayout container = new RelativeLayout(context);
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		clp.gravity = Gravity.CENTER;
		container.setLayoutParams(clp);
		TextView tab = new TextView(context);
		// 先在这里用做索引
		tab.setId(position);
		tab.setTextColor(Color.parseColor("#666666"));
		tab.setCompoundDrawablesWithIntrinsicBounds(null, context
				.getResources().getDrawable(iconId), null, null);
		tab.setCompoundDrawablePadding(6);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(10f);
		tab.setText(title);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		tab.setLayoutParams(rlp);
		// Only the fourth tab gets the badge; it is added before the TextView but is placed by id,
		// so the order does not matter.
		if (position == 3) {
			addNewBadge(container, position);
		}
		container.addView(tab);
		return container;
	}

	private void addNewBadge(RelativeLayout parent, int position) {
		ImageView badge = new ImageView(context);
		badge.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		badge.setImageResource(R.drawable.my_ico_new);
		// Positions the badge to the right of the view whose id equals position, which is this
		// tab's TextView.
		lp.addRule(RelativeLayout.RIGHT_OF, position);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.rightMargin = 5;
		badge.setLayoutParams(lp);
		// 997 + 3 gives 1000, the id setBadgeVisible looks up.
		badge.setId(997 + position);
		parent.addView(badge);
	}

	public void setBadgeVisible(boolean visible) {
		LinearLayout container = (LinearLayout) view;
		try {
			// Child 3 is the fourth tab. Any failure here, such as a missing child, is caught and
			// printed, so the call then has no effect.
			View badge = container.getChildAt(3).findViewById(
					1000);
			badge.setVisibility(visible ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

}
