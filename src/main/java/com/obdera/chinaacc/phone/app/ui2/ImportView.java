/*
 * Wraps the import screen: inflates the import layout, injects its list and container, and appends
 * a loading view to the container.
 */
package com.obdera.chinaacc.phone.app.ui2;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinaacc.phone.R;

@ContentView(layoutId = R.layout.client_import_layout)
public class ImportView extends BaseInjectView {

	@ViewInject(viewId = R.id.import_list_view)
	private ListView listView;

	@ViewInject(viewId = R.id.import_ll)
	private LinearLayout container;

	public LoadingView2 loadingView;

	public ImportView(Context context) {
		super(context);
		// Must run first, because it sets this.context and the container field that the next two
		// lines use.
		createView(context);
		loadingView = new LoadingView2(this.context);
		container.addView(loadingView.getRootView());
	}

	@Override
	protected boolean usesActivityLayout() {
		return false;
	}

	public void hideListView() {
		this.hideViews(listView);
	}

	public void showLoading() {
		loadingView.showProgress();
	}
}
