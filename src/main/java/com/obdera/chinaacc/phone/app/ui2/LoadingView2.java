/*
 * Loading panel inflated from its own layout. It offers calls that show or hide the progress
 * image, the status text and the state area, and that set the Wi-Fi text.
 */
package com.obdera.chinaacc.phone.app.ui2;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

@ContentView(layoutId = R.layout.client_import_loading_layout)
public class LoadingView2 extends BaseInjectView {

	@ViewInject(viewId = R.id.client_import_loading_bar)
	private ImageView progressBar;

	@ViewInject(viewId = R.id.client_import_loading_text)
	private TextView loadingText;

	@ViewInject(viewId = R.id.client_import_wifi)
	private TextView wifiText;

	@ViewInject(viewId = R.id.ll_all_state)
	private LinearLayout stateLayout;

	public LoadingView2(Context context) {
		super(context);
		// Inflates and injects at once, so every field is ready when the constructor returns.
		createView(context);
	}

	@Override
	protected boolean usesActivityLayout() {
		return false;
	}

	public void showProgress() {
		this.showViews(progressBar);
		// Each call resets the image to the waiting drawable after making it visible.
		progressBar.setImageResource(R.drawable.pcsync_waiting);
	}

	public void hideProgress() {
		this.hideViews(progressBar);
	}

	public void show() {
		this.showViews(rootView);
	}

	public void showStateLayout() {
		this.showViews(stateLayout);
	}

	public void hideLoadingText() {
		this.hideViews(loadingText);
	}

	public void setWifiText(CharSequence text) {
		setText(wifiText, text);
	}
}
