/*
 * Supplies a list widget with one row per ProgressVO in the list given to the constructor, each
 * row showing an option name, a text value and a horizontal progress bar. Rows are inflated from
 * result_single_radio only when no recycled view is offered. Otherwise the holder stored in the
 * view's tag is reused, so the child lookups run once per inflated row. The list is not copied, so
 * later edits to it are seen by getCount and getView.
 */
package com.obdera.webcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.vo.ProgressVO;

import java.util.ArrayList;

public class MyResultAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Must be non-null, since getCount calls size on it directly.
	 */
	private ArrayList<ProgressVO> coll;

	public MyResultAdapter(Context context,ArrayList<ProgressVO> coll){
		this.coll = coll;
		layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vHodler = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.result_single_radio, null);
			vHodler = new ViewHodler();
			vHodler.singleOptionName = ((TextView) convertView.findViewById(R.id.singleOptionName));
			vHodler.singleOptionTxt = ((TextView) convertView.findViewById(R.id.singleOptionTxt));
			vHodler.progress_horizontal = ((ProgressBar) convertView.findViewById(R.id.progress_horizontal));
			// Storing the holder in the tag lets a recycled view skip the three lookups in the
			// else branch.
			convertView.setTag(vHodler);
		} else {
			vHodler = (ViewHodler) convertView.getTag();
		}
		// All three widgets are rebound on every call, because a recycled view still shows the
		// previous row's values.
		vHodler.singleOptionName.setText(coll.get(position).getOptionName());
		vHodler.singleOptionTxt.setText(coll.get(position).getOptionPecent());
		vHodler.progress_horizontal.setProgress(coll.get(position).getOptionValue());
		return convertView;
	}
	
	/**
	 * Caches the three child views of one inflated row.
	 */
	public final class ViewHodler {
		public TextView singleOptionName;
		public TextView singleOptionTxt;
		public ProgressBar progress_horizontal;
	}
	

}
