/*
 * A single listener that reports the same analytics event for plain view clicks, adapter item
 * clicks and expandable-list child clicks, then logs the event id. The id defaults to an empty
 * string. setEventId changes it for every later click of any kind.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.analytics.agent.StatisticsAgent;

public class MobclickClickListener implements View.OnClickListener,
		AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

	private Context context;
	private String eventId = "";

	public MobclickClickListener(Context context) {
		this.context = context;
	}

	public MobclickClickListener(Context context, String eventId) {
		this.context = context;
		this.eventId = eventId;
	}

	@Override
	public void onClick(View v) {
		StatisticsAgent.onEvent(context, eventId);
		Log.d("MobclickListener", eventId);
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StatisticsAgent.onEvent(context, eventId);
		Log.d("MobclickListener", eventId);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		StatisticsAgent.onEvent(context, eventId);
		Log.d("MobclickListener", eventId);
		// Returning true tells the ExpandableListView the child click was handled.
		return true;
	}
}
