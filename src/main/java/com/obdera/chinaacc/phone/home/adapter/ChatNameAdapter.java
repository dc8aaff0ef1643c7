/*
 * Shows a flat list of names in adapter_chat rows. Tapping a row's city_name_layout sends the
 * handler a Message with what 2 and the tapped name under "name". setNames swaps the whole list
 * and redraws.
 */
package com.obdera.chinaacc.phone.home.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称列表的Adapter
 * 
 */
public class ChatNameAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> names = new ArrayList<String>();
	private Handler handler;

	public ChatNameAdapter(Context context, List<String> names,
			Handler handler) {
		this.context = context;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		this.names = names;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are never reached for it.
		return names == null ? 0 : names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder = null;
		
		// The first bind inflates the row and stores its name text and click area in a
		// ChatViewHolder on the tag; later binds reuse them.
		if (convertView == null) {
			holder = new ChatViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.adapter_chat, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			holder.cityLayout = (LinearLayout)convertView.findViewById(R.id.city_name_layout);
			convertView.setTag(holder);
		}else{
			holder = (ChatViewHolder)convertView.getTag();
		}
		
		holder.nameText.setText(names.get(position));
		
		// The listener is replaced on each bind and captures the final position. It reads names at
		// click time, so it reports the name at that position in the list held when the click
		// happens.
		holder.cityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=2;
				Bundle bundle=new Bundle();
				bundle.putString("name",names.get(position));
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}
	
	/**
	 * Keeps the given list by reference rather than copying it, then asks the list view to redraw.
	 */
	public void setNames(List<String> names) {
		this.names = names;
		notifyDataSetChanged();
	}

	private static class ChatViewHolder{
		TextView nameText;
		LinearLayout cityLayout;
	}
	
}
