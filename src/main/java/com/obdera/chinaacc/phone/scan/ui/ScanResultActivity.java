/*
 * Shows the outcome of a scan: it reads a hasData flag and a serialized ScanPaper from the
 * launching intent's extras, builds both a no-data view and a result view, and makes only one of
 * their containers visible. The title text and the result rendering follow the same flag, so
 * initData must have filled hasData and scanResult before initViews and loadData use them. The
 * left title button closes the screen.
 */
package com.obdera.chinaacc.phone.scan.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.view.ScanDataView;
import com.obdera.chinaacc.phone.scan.view.ScanNoDataView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

/**
 * 搜索结果
 */
public class ScanResultActivity extends BaseActivity {

	// 根视图
	private ScanNoDataView emptyView;
	/**
	 * Created once and attached to its container; the null checks in initViews keep a repeated
	 * call from adding a second copy.
	 */
	private ScanDataView resultView;

	private ViewGroup noDataContainer, dataContainer;

	private TextView titleText;// 标题栏
	private TextView leftButton;

	private ScanPaper scanResult;//scan试题

	private boolean hasData = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_scan_result);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key reads as false, so an intent without extras or without the flag always
			// shows the no-data container.
			hasData = bundle.getBoolean("hasData");
			scanResult= (ScanPaper)bundle.getSerializable("scanResult");
		}
	}

	@Override
	protected void initViews() {
		noDataContainer = (ViewGroup)findViewById(R.id.scan_no_data_container);
		dataContainer = (ViewGroup)findViewById(R.id.scan_data_container);

		if (emptyView == null) {
			emptyView = new ScanNoDataView(this);
			noDataContainer.addView(emptyView.getView());
		}
		noDataContainer.setVisibility(View.GONE);
		if (resultView == null) {
			resultView = new ScanDataView(this);
			dataContainer.addView(resultView.getRootView());
		}

		if (hasData) {
			noDataContainer.setVisibility(View.GONE);
			dataContainer.setVisibility(View.VISIBLE);
		} else {
			noDataContainer.setVisibility(View.VISIBLE);
			dataContainer.setVisibility(View.GONE);
		}

		titleText = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);
		ViewUtil.expandClickArea(leftButton, 100, 100, 100, 100);
		leftButton.setOnClickListener(this);

		updateTitle(hasData);
	}

	@Override
	protected void bindListeners() {
	}

	// 更新标题显示
	private void updateTitle(boolean titleStatus) {
		 getResources();
		// True gives the scan-recognition title and false the query-result title, matching the
		// container made visible in initViews.
		if(titleStatus){
			titleText.setText("扫描识别");
		}else{
			titleText.setText("查询结果");
		}

		ViewUtil.expandClickArea(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(View.VISIBLE);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.leftButton://左侧标题
				finish();
				break;
		}
	}

	@Override
	protected void loadData() {
		showResult();
	}

	private void showResult() {
		// When hasData is false scanResult is never passed on, so a null or absent ScanPaper only
		// matters when the flag is true.
		if (hasData) {
			resultView.setResult(scanResult);
		}
	}

}
