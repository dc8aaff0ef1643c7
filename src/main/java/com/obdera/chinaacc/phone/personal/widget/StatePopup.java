/*
 * Shows a full-screen popup that lists OptionItems, one inflated row per item, with the current
 * choice drawn in the theme color. The constructor first sets each item's selected flag by
 * matching its label against UserSession.getCurrentAccount, or against the first item when there
 * is none. It then builds the rows, which read that flag, and binds clicks last, because binding
 * iterates the built rows. Tapping a row passes its item to the ResultCallback and dismisses;
 * tapping the back area only dismisses, without notifying the callback.
 */
package com.obdera.chinaacc.phone.personal.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.personal.profile.OptionItem;
import com.obdera.chinaacc.phone.personal.settings.ResultCallback;
import com.obdera.frame.config.ThemeColor;

import java.util.List;

public class StatePopup extends PopupWindow {

	private StatePopup self;
	private Context context;
	private List<OptionItem> items;
	private LinearLayout stateLayout;
	private View rootView;
	private ResultCallback<OptionItem> listener;

	public StatePopup(final Context context, List<OptionItem> items,
			ResultCallback<OptionItem> listener) {
		super(context);
		this.context = context;
		this.items = items;
		self = this;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.activity_usercoupon_statespop,
				null);
		stateLayout = (LinearLayout) rootView
				.findViewById(R.id.state_layout);
		// 设定items的checked状态
		OptionItem currentItem = null;
		// With no current account the first item counts as selected, so items must not be empty
		// here or get(0) throws.
		if(UserSession.getCurrentAccount() == null){
			currentItem = items.get(0);
		}else{
			currentItem = UserSession.getCurrentAccount();
		}
		for (int i = 0; i < items.size(); i++) {
			OptionItem stateItem = items.get(i);
			// Matching is by label, so every item that shares the current label is marked. The
			// flags are written into the caller's own item objects and list.
			if (currentItem.getLabel().equals(stateItem.getLabel())) {
				stateItem.setSelected(true);
				items.set(i, stateItem);
			} else {
				stateItem.setSelected(false);
				items.set(i, stateItem);
			}
		}
		RelativeLayout back = (RelativeLayout) rootView
				.findViewById(R.id.state_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatePopup.this.dismiss();
			}
		});
		addStateViews(context);
		bindClicks();
		setContentView(rootView);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.listener = listener;
	}

	private void bindClicks() {
		// Child i was built from items.get(i), so the position maps each row back to its item.
		for (int i = 0; i < stateLayout.getChildCount(); i++) {
			final int position = i;
			stateLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(items.get(position));
				}
			});

		}
	}

	private void addStateViews(Context context) {

		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				OptionItem stateItem = items.get(i);
				// The last row hides its separator line, so the list ends without a trailing rule.
				if (i == (items.size() - 1)) {
					stateLayout.addView(createStateView(context, stateItem,
							true));
				} else {
					stateLayout.addView(createStateView(context, stateItem,
							false));
				}
			}

		}
	}

	private View createStateView(Context context, OptionItem stateItem,
			boolean isLast) {
		View stateView = View.inflate(context,
				R.layout.user_coupon_states_item, null);
		TextView state = (TextView) stateView
				.findViewById(R.id.states_all);
		View line = stateView.findViewById(R.id.states_line);
		if (stateItem.isSelected()) {
			state.setTextColor(ThemeColor.themeColor);
		} else {
			state.setTextColor(context.getResources().getColor(
					R.color.coupon_pop_selector));
		}
		if (isLast) {
			line.setVisibility(View.GONE);
		}
		state.setText(stateItem.getValue());
		return stateView;
	}

	/**
	 * listener is assigned at the end of the constructor, so row clicks reach it only after the
	 * popup is shown.
	 */
	public void selectItem(OptionItem item) {
		listener.onResult(item);
		self.dismiss();
	}
}
