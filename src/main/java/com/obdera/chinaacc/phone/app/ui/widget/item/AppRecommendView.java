/*
 * Shows a horizontal list of recommended apps with a loading bar, inflated from a layout when the
 * item is built. loadApps creates a new AppListAdapter and asks it to refresh, but only while the
 * network is available. The adapter is attached to the list only in its success callback, and both
 * callbacks hide the loading bar. Tapping a row hands that row's ResponseInfo to the one shared
 * AppLoader and starts a load.
 */
package com.obdera.chinaacc.phone.app.ui.widget.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.AppListAdapter;
import com.obdera.chinaacc.phone.app.ui.widget.HorizontalListView;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.model.ResponseInfo;
import com.obdera.frame.tool.AppLoader;
import com.obdera.frame.util.NetworkUtil;
import com.analytics.agent.StatisticsAgent;

public class AppRecommendView extends ExpandableItem<Object, Object> {

	/**
	 * Kept so loadApps can check the network and build adapters after construction.
	 */
	private Context context;
	private View loadingBar;
	private AppLoader loader;
	private AppListAdapter adapter;
	private HorizontalListView appList;

	public AppRecommendView(Context context) {
		super(View.inflate(context, R.layout.app_recommend, null));
		this.context = context;
		initView(context);
	}

	private void initView(final Context context) {
		appList = (HorizontalListView) view.findViewById(R.id.app_list);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		loadingBar = view.findViewById(R.id.loading_bar);
		// A single loader is reused for every tap; each click overwrites its info before calling
		// load.
		loader = new AppLoader(context);
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// adapter is null until loadApps has run at least once, so taps before that do
					// nothing.
					if (adapter != null) {
						StatisticsAgent.onEvent(context, "tabmyRecommend");
						// Rows are cast to ResponseInfo, and any exception from the cast or the
						// load is caught and printed, so a bad row never crashes the click.
						loader.setInfo((ResponseInfo) adapter.getItem(position));
						loader.load();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void loadApps() {
		// With no network nothing changes: no loading bar is shown and any earlier adapter stays
		// in place.
		if (NetworkUtil.isNetworkAvailable(context)) {
			loadingBar.setVisibility(View.VISIBLE);
			// Each call builds a fresh adapter and replaces the field at once, so taps during the
			// refresh read from the new, still-unattached adapter.
			adapter = new AppListAdapter(context) {
				@Override
				public void onSuccess() {
					loadingBar.setVisibility(View.GONE);
					// The list gets the adapter only after data arrives, so the list stays as it
					// was until the refresh succeeds.
					appList.setAdapter(this);
					super.onSuccess();
				}

				@Override
				public void onFailure(Throwable error) {
					loadingBar.setVisibility(View.GONE);
					super.onFailure(error);
				}
			};
			adapter.refresh();
		}
	}

}
