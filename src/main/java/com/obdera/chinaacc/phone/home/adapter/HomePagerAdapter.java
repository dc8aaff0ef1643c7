/*
 * Builds one ColumnPageView per pager position from the CategoryItem at that position, and uses
 * the page's content view as the pager's key object. A map from content view to page lets
 * destroyItem find the page to clear when the pager drops it. Page titles are the item names.
 */
package com.obdera.chinaacc.phone.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.home.ui.ColumnPageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目分页选择的Adapter
 * 
 */
public class HomePagerAdapter extends PagerAdapter {

	private List<CategoryItem> items;
	/**
	 * Holds the page most recently built by instantiateItem, which can be a preloaded neighbour
	 * rather than the page on screen.
	 */
	private ColumnPageView currentView;
	private Map<View, ColumnPageView> pages = new HashMap<View, ColumnPageView>();
	private Context context;

	public HomePagerAdapter(Context context, List<CategoryItem> items) {
		super();
		this.items = items;
		this.context = context;
	}

	/**
	 * Clears the page whose content view is being destroyed.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the content view returned by instantiateItem. remove returns null for an
		// unknown view, and clear is then skipped.
		ColumnPageView page = pages.remove(object);
		if (page != null) {
			page.clear();
		}
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		currentView = new ColumnPageView(context);
		currentView.setColumn(items.get(position));
		((ViewPager) container).addView(currentView.getContentView(), 0);
		pages.put(currentView.getContentView(), currentView);
		return currentView.getContentView();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.items.get(position).getName();
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity match is enough, because instantiateItem returns the exact view it added to
		// the container.
		return view == object;
	}

}
