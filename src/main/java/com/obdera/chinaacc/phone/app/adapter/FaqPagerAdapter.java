/*
 * Serves fragments and tab titles to a ViewPager from a list of PageInfo entries, kept in the
 * order addPage received them. Position n returns the fragment and title of the nth page added,
 * and the page count is the size of that list.
 */
package com.obdera.chinaacc.phone.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FaqPagerAdapter extends FragmentPagerAdapter {

	List<PageInfo> pages = new ArrayList<PageInfo>();
	Context context;

	public FaqPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	public void addPage(PageInfo pageInfo) {
		pages.add(pageInfo);
	}

	@Override
	public Fragment getItem(int position) {
		// The same fragment instance stored in the PageInfo is returned every time this position
		// is requested.
		return pages.get(position).getFragment();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getTitle();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * Pairs a tab title with its fragment and an argument bundle, all fixed at construction.
	 */
	public static class PageInfo {
		private Fragment fragment;
		private String title;
		private Bundle args;

		public PageInfo(String title, Fragment fragment, Bundle args) {
			this.title = title;
			this.fragment = fragment;
			this.args = args;
		}

		public String getTitle() {
			return title;
		}

		public Fragment getFragment() {
			return fragment;
		}
	}
}
