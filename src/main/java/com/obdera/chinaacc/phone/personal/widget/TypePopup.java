/*
 * Shows the same kind of full-screen option list, but the current choice comes from
 * UserSession.getLoginAccount, falling back to the first item. Selection flags are set by label
 * before the rows are inflated. Clicks are bound afterwards, mapping each row position to its
 * item. Tapping the back area calls selectItem(null), so the ResultCallback receives null and must
 * handle it before the popup is dismissed.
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

public class TypePopup extends PopupWindow {

	private TypePopup self;
	private List<OptionItem> items;
	private LinearLayout typeLayout;
	private ResultCallback<OptionItem> listener;
	private View rootView;

	@SuppressWarnings("deprecation")
	public TypePopup(Context context, List<OptionItem> items,
			ResultCallback<OptionItem> listener) {
		super(context);
		// Set first, so the back and row handlers built below can call it.
		this.listener = listener;
		this.items = items;
		self = this;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater
				.inflate(R.layout.activity_usercoupon_typepop, null);
		typeLayout = (LinearLayout) rootView.findViewById(R.id.type_layout);
		RelativeLayout back = (RelativeLayout) rootView
				.findViewById(R.id.type_back);
		OptionItem currentItem = null;
		// A null login account makes the first item the selected one, so an empty list throws
		// here.
		if(UserSession.getLoginAccount() == null){
			currentItem = items.get(0);
		}else{
			currentItem = UserSession.getLoginAccount();
		}
		// 设定items的checked状态
		for (int i = 0; i < items.size(); i++) {
			OptionItem stateItem = items.get(i);
			// Compared by label: every item with that label is marked and all others are cleared,
			// in place in the caller's list.
			if (currentItem.getLabel().equals(stateItem.getLabel())) {
				stateItem.setSelected(true);
				items.set(i, stateItem);
			} else {
				stateItem.setSelected(false);
				items.set(i, stateItem);
			}
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports null to the listener as the cancel signal and then dismisses; selectItem
				// has already dismissed as well.
				selectItem(null);
				TypePopup.this.dismiss();
			}
		});
		addTypeViews(context);
		bindClicks();
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void bindClicks() {
		for (int i = 0; i < typeLayout.getChildCount(); i++) {
			final int position = i;
			typeLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(items.get(position));
				}
			});
		}
	}

	private void addTypeViews(Context context) {

		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				OptionItem stateItem = items.get(i);
				// The last row hides its separator line.
				if (i == (items.size() - 1)) {
					typeLayout.addView(createTypeView(context, stateItem, i,
							true));
				} else {
					typeLayout.addView(createTypeView(context, stateItem, i,
							false));
				}
			}

		}
	}

	@SuppressWarnings("deprecation")
	private View createTypeView(Context context, OptionItem stateItem, int i,
			boolean isLast) {
		View typeView = View.inflate(context, R.layout.user_coupon_pop_item,
				null);
		TextView type = (TextView) typeView.findViewById(R.id.type_all);
		View line = typeView.findViewById(R.id.type_line);

		// The selected row uses the theme color, and the others use the coupon_pop_selector
		// resource color.
		if (stateItem.isSelected()) {
			type.setTextColor(ThemeColor.themeColor);
		} else {
			type.setTextColor(context.getResources().getColor(
					R.color.coupon_pop_selector));
		}
		if (isLast) {
			line.setVisibility(View.GONE);
		}
		type.setText(stateItem.getValue());
		return typeView;
	}

	public void selectItem(OptionItem item) {
		listener.onResult(item);
		self.dismiss();
	}

}
