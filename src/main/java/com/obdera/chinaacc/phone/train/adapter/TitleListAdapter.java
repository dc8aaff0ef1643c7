/*
 * Backs a flat list with one row per QuestionDetail, showing its getName() in the
 * train_listview_item layout. A row is inflated only when no recycled view is supplied. After
 * that, its holder is read back from the view's tag, and item ids are simply positions.
 */
package com.obdera.chinaacc.phone.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.train.model.QuestionDetail;

import java.util.ArrayList;

public class TitleListAdapter extends BaseAdapter {
	private ArrayList<QuestionDetail> items = null;
	private Context context;
	private LayoutInflater inflater;

	public TitleListAdapter(Context context, ArrayList<QuestionDetail> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView titleView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			// Inflated with no parent, so the row is not attached here; the list attaches the
			// returned view itself.
			convertView = inflater.inflate(R.layout.train_listview_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.titleTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry is dereferenced, so the list must not hold null elements.
		QuestionDetail item = items.get(position);
		holder.titleView.setText(item.getName());
		return convertView;
	}
}
