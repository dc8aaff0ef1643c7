/*
 * A settings screen with a single switch that is stored as the JoinXueba flag in AppPreferences
 * and synchronised with a server through ScholarUploader. initViews creates the uploader and,
 * unless the ReadDisturb flag is set, calls upload("") to ask for the current state. The callback
 * copies the reply into the switch, the preference and switchOn. onStop uploads "1" or "2" only
 * when the switch differs from the last state the server reported.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.single.request.ScholarUploader;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.util.ViewUtil;

/**
 * 防打扰
 * 
 */
public class FangDaRaoActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView titleView, backButton;
	private ScholarUploader reporter;
	private CheckBox switchBox;
	/**
	 * Holds the last state reported by the server, true by default, and onStop compares the switch
	 * against it.
	 */
	private boolean switchOn = true;
	

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_fangdarao);
	}

	@Override
	protected void initViews() {
		if (reporter == null) {
			reporter = new ScholarUploader(messageHandler);
		}
		if (!AppPreferences.getInstance().isReadDisturbCheck()) {
			reporter.upload("");
		}
	}

	@Override
	protected void initData() {
		titleView = (TextView) findViewById(R.id.bar_title);
		titleView.setText("防打扰");
		backButton = (TextView) findViewById(R.id.bar_left);
		ViewUtil.expandTouchArea(backButton,80,80,80,80);
		switchBox = (CheckBox) findViewById(R.id.xbb_switch);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		switchBox.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initRequests() {
		switchBox.setChecked(AppPreferences.getInstance().isJoinXuebaCheck());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.bar_left){
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
		case R.id.xbb_switch:
			AppPreferences.getInstance().setJoinXuebaCheck(isChecked);
			break;

		default:
			break;
		}
	}

	ScanCallback messageHandler = new ScanCallback() {
		@Override
		public void handleResult(Message msg) {
			switch (msg.what) {
			case 0:
			case -2:
				// For codes 0 and -2, msg.obj must be a Boolean, or the cast throws; setChecked
				// also fires onCheckedChanged, which stores the same value.
				switchOn = (Boolean) msg.obj;
				switchBox.setChecked(switchOn);
				AppPreferences.getInstance().setJoinXuebaCheck(switchBox.isChecked());
				break;
			}
		}
	};
	
	    @Override
	    protected void onStop() {
	        super.onStop();
	        // Uploads only when the state has changed: with switchOn true and the box unchecked,
	        // !false == true, so "2" is sent; with the box still checked nothing is sent.
	        if (!switchBox.isChecked() == switchOn) {
	            reporter.upload(switchBox.isChecked() ? "1" : "2");
	        }
	    }
	

}
