/*
 * Delegates every count, item, id, view type and view to the wrapped adapter. An observer added in
 * the constructor repeats the wrapped adapter's change and invalidation notices on the wrapper.
 * That way a list bound to the wrapper refreshes when the inner data changes.
 */
package com.obdera.classroom.faq.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdera.frame.widget.XListView;

/**
 * Hands a list the rows of another adapter, and its data changes, for the list it is set on.
 */
public class AdapterWrapper extends BaseAdapter {
	private final BaseAdapter adapter;
	private XListView listView;

	public AdapterWrapper(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setListView(XListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When no parent is given, the list from setListView stands in; it is null until that is
		// called.
		return adapter.getView(position, convertView, parent != null ? parent : listView);
	}
}
