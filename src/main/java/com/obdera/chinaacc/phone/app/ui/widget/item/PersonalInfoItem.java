/*
 * One label/value row inflated from a layout, with the value view pushed to start just after the
 * label. Once, after the first global layout, it sets the value's left margin to the label's
 * measured width plus the label's own left and right margins. The listener then removes itself.
 * Entry is a plain pair of label and value strings used to fill these rows.
 */
package com.obdera.chinaacc.phone.app.ui.widget.item;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.ExpandableItem;

public class PersonalInfoItem extends ExpandableItem<Object, Object> {

	/**
	 * Public so the owning list can set the texts directly.
	 */
	public TextView descView;
	public TextView contentView;

	public PersonalInfoItem(Context context) {
		super(View.inflate(context, R.layout.personal_info_item, null));
		descView = (TextView) view.findViewById(R.id.tv_desc);
		contentView = (TextView) view.findViewById(R.id.tv_content);
		
		contentView.setTag(false);
		ViewTreeObserver observer = contentView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Both casts assume the layout places these views in a RelativeLayout.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) descView.getLayoutParams();
				// For example, label margins of 10 and 5 with a measured width of 60 give a value
				// margin of 75.
				lp.leftMargin= lp2.leftMargin + lp2.rightMargin + descView.getMeasuredWidth();
				// Removing the listener makes the adjustment run only on the first layout pass;
				// later changes to the label width do not move the value.
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * 内部类-描述+个人信息结构
	 */
	public static class Entry {
		public String desc;
		public String content;
		public Entry(String desc,String content){
			this.desc =desc;
			this.content = content;
		}
	}
}
