/*
 * Feeds an expandable list with names grouped by a LetterIndexer. The constructor copies every
 * name into the indexer's cache once and orders both the groups and the names inside each group
 * with a PinyinComparator; every getter then reads that cache, not the names list. A group header
 * shows the index letter of the group's first name. Tapping a name sends the handler a Message
 * with what 2, carrying the name and its pinyin. sortGroups is private and called only from the
 * constructor, so a changed list needs a new adapter.
 */
package com.obdera.chinaacc.phone.home.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.home.index.LetterIndexer;
import com.obdera.chinaacc.phone.home.index.PinyinConverter;
import com.obdera.chinaacc.phone.home.pinyin.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按首字母分组显示名称的Adapter
 * 
 */
public class ChatGroupAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private Handler handler;

	/**
	 * Returns the same indexer whose cache this adapter displays, so callers see the grouping
	 * exactly as shown.
	 */
	public LetterIndexer getStore() {
		return store;
	}

	private List<String> names;

	private LetterIndexer store = new LetterIndexer();

	private PinyinComparator comparator = new PinyinComparator();

	public ChatGroupAdapter(Context context, List<String> names, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		// A null list is swapped for an empty one, so sortGroups iterates nothing and the cache
		// stays empty.
		if (this.names == null) {
			this.names = new ArrayList<String>();
		}
		long start = System.currentTimeMillis();

		sortGroups();
	}

	/**
	 * Order matters: add each name to the cache, sort the groups, then sort each group's names in
	 * place. Collections.sort works on the list getGroup returns, so that list must be mutable.
	 */
	private void sortGroups() {
		for (String name : names) {
			store.getCache().addName(name);
		}
		store.getCache().sort(comparator);
		int groupCount = store.getCache().getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			Collections.sort(store.getCache().getGroup(i), comparator);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return store.getCache().getChild(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// Only a missing row is inflated from adapter_chat; a recycled row is reused, and just its
		// text and listener are reset.
		if (convertView == null)
			itemView = inflater.inflate(R.layout.adapter_chat, null);
		((TextView) itemView.findViewById(R.id.name)).setText(store.getCache()
				.getChild(groupPosition, childPosition));
		// A new listener is set on every bind and captures this bind's final group and child
		// positions, so a recycled row reports the name it currently shows.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The name is read from the cache again at click time and converted with
                // PinyinConverter. Both strings go into the bundle, under "pinyinname" and "name".
                String pinyinname=PinyinConverter.toPinyin(store.getCache()
						.getChild(groupPosition, childPosition));
				Message msg=new Message();
				msg.what=2;
				Bundle bundle=new Bundle();
				bundle.putString("pinyinname", pinyinname);
				bundle.putString("name", store.getCache()
						.getChild(groupPosition, childPosition));
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return store.getCache().getGroup(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return store.getCache().getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return store.getCache().getGroupCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The header text is child 0 of the group passed through toIndexLetter, so every group
		// shown must hold at least one name.
		View itemView = convertView;
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.list_group_item, null);
			// setClickable is applied only when the header is first inflated; recycled headers
			// keep it from then on.
			itemView.setClickable(true);
		}
		((TextView) itemView.findViewById(R.id.name)).setText(store
				.toIndexLetter(store.getCache().getChild(groupPosition,
						0)));
		return itemView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
