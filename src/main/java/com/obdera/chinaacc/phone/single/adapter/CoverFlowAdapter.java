/*
 * Base adapter for a FancyCoverFlow. Subclasses supply only the item view, and the final getView
 * wraps it in a FancyCoverFlowItemWrapper that copies the cover flow's reflection settings.
 */
package com.obdera.chinaacc.phone.single.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdera.chinaacc.phone.single.view.FancyCoverFlow;
import com.obdera.chinaacc.phone.single.view.FancyCoverFlowItemWrapper;

public abstract class CoverFlowAdapter extends BaseAdapter {

	public abstract View getCoverFlowItem(int position, View convertView,ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the adapter to be attached to a FancyCoverFlow; any other parent
		// throws ClassCastException.
		FancyCoverFlow fancyCoverFlow = (FancyCoverFlow) parent;
		FancyCoverFlowItemWrapper coverFlowItem;
		View child = null;
		// A recycled wrapper hands its inner child back to the subclass for reuse, and
		// removeAllViews detaches it first so it can be added again below.
		if (convertView != null) {
			coverFlowItem = (FancyCoverFlowItemWrapper) convertView;
			child = coverFlowItem.getChildAt(0);
			coverFlowItem.removeAllViews();
		} else {
			coverFlowItem = new FancyCoverFlowItemWrapper(parent.getContext());
		}
		View returnedChild = this.getCoverFlowItem(position, child, parent);
		if (returnedChild == null) {
			throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
		}
		// Gap and ratio are copied only when reflection is on.
		boolean reflect = fancyCoverFlow.isReflectionEnabled();
		coverFlowItem.setReflectionEnabled(reflect);
		if (reflect) {
			coverFlowItem.setReflectionGap(fancyCoverFlow.getReflectionGap());
			coverFlowItem.setReflectionRatio(fancyCoverFlow.getReflectionRatio());
		}
		coverFlowItem.addView(returnedChild);
		// The wrapper takes the child's layout params so the cover flow sizes the wrapper as the
		// child asked.
		coverFlowItem.setLayoutParams(returnedChild.getLayoutParams());
		return coverFlowItem;
	}

}
