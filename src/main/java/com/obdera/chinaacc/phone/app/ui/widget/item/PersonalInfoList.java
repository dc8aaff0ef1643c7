/*
 * Stacks PersonalInfoItem rows vertically in a LinearLayout made in code, filling one row per
 * Entry. The base item gets null, so getView is overridden to return that container. setItems
 * appends rows to the container and never clears it.
 */
package com.obdera.chinaacc.phone.app.ui.widget.item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.ExpandableItem;

import java.util.List;

public class PersonalInfoList extends ExpandableItem<Object, Object> {

	LinearLayout container;
	Context context;

	public PersonalInfoList(Context context) {
		super(null);
		container = createContainer(context);
		// Context is stored after the container is built; createContainer uses its own parameter,
		// so the order does not matter.
		this.context = context;
	}

	@Override
	public View getView() {
		return container;
	}

	/**
	 * Returns whatever object is stored as the child's tag, cast to PersonalInfoItem. Position
	 * must be below the child count.
	 */
	public PersonalInfoItem getItem(int position) {
		View v=container.getChildAt(position);
		return (PersonalInfoItem)v.getTag();
	}

	/**
	 * 创建容器
	 */
	public static LinearLayout createContainer(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(lp);
		container.setOrientation(LinearLayout.VERTICAL);
		return container;
	}

	public void setItems(List<PersonalInfoItem.Entry> items) {
		// Null or empty input leaves the list unchanged rather than clearing it.
		if (items == null || items.isEmpty()) {
			return;
		}
		int size = items.size();
		for (int i = 0; i < size; i++) {
			PersonalInfoItem.Entry entry = items.get(i);
			// Each row is a new item; calling setItems twice adds rows instead of replacing them.
			PersonalInfoItem entryItem = new PersonalInfoItem(context);
			View view = entryItem.getView();
			container.addView(view);
			entryItem.descView.setText(entry.desc);
			entryItem.contentView.setText(entry.content);
			// Only the last row's divider has its left margin set to 0; the other rows keep the
			// layout's margin.
			if (i == size-1) {
				View viewLine = view.findViewById(R.id.line);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewLine
						.getLayoutParams();
				lp.leftMargin = 0;
			}
		}
	}
}
