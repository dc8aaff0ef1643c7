/*
 * Shows the account security screen: the list of authorized login devices plus entries that lead
 * to login history, password change and the anti-disturb page. initRequests calls loadDevices,
 * which sends a signed Volley request. The response listener parses devices into deviceList and
 * posts a message to SafeHandler. The handler redraws sharedDeviceLayout from that list (what 0)
 * or shows only this phone's model as a single entry (what 1). onDestroy nulls the handler and the
 * listener checks for null before posting, so replies that arrive after the screen closes draw
 * nothing.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.LoginDevice;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.personal.home.ProfileFragment;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心——>账号安全
 */
public class AccountSafeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	TextView barTitle;
	TextView barLeft;
	TextView historyDeviceButton;
	ProgressBar progressBar;
	LinearLayout sharedDeviceLayout;
	LinearLayout changePwdLayout;
	LinearLayout fangDaRaoLayout;
	DeviceItemHolder currentItem;
	/**
	 * Filled by the response listener and read by SafeHandler; it is replaced only when the server
	 * returns a non-empty mlist, so an empty list keeps whatever it held before.
	 */
	private List<LoginDevice> deviceList = new ArrayList<LoginDevice>();
	private SafeHandler handler = new SafeHandler(this);

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_account_safe);
	}

	@Override
	protected void initViews() {

	}

	/**
	 * initListeners dereferences the fields found here, so it relies on this method having run
	 * first.
	 */
	@Override
	protected void initData() {
		barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText("账号安全");
		barLeft = (TextView) findViewById(R.id.bar_left);
		ViewUtil.expandTouchArea(barLeft, 100, 100, 100, 100);
		historyDeviceButton = (TextView) findViewById(R.id.tv_btn_lsdlsb);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		changePwdLayout = (LinearLayout) findViewById(R.id.ll_xgmm);
		fangDaRaoLayout = (LinearLayout) findViewById(R.id.ll_fdr);
		sharedDeviceLayout = (LinearLayout) findViewById(R.id.ll_shouquan_shebei);// 授权设备layout
	}

	@Override
	protected void initListeners() {
		barLeft.setOnClickListener(this);
		historyDeviceButton.setOnClickListener(this);
		changePwdLayout.setOnClickListener(this);
		fangDaRaoLayout.setOnClickListener(this);
	}

	@Override
	protected void initRequests() {
		// 加载设备
		loadDevices();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field is what stops loadDevices' listener from posting after destroy, since
		// the listener tests handler for null.
		if (handler != null) {
			handler.removeCallbacks(null);
			handler = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 历史登录设备
		case R.id.tv_btn_lsdlsb:
			// History opens only when online; otherwise a short toast is shown.
			if(NetworkUtil.isConnected(this.hostContext)){
				startActivity(new Intent(AccountSafeActivity.this,HistotyDeviceActivity.class));
			}else{
				Toast.makeText(hostContext, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}
			
			break;
		// 修改密码
		case R.id.ll_xgmm:
			// 17 is the field code that ProfileValidator and ProfileUpdater treat as a password
			// change; the ModifyInfo travels to PersonalModifyActivity under the modify_info
			// extra.
			openModifyPage(17, 3, "修改密码");

			break;
		// 防打扰
		case R.id.ll_fdr:
			Intent intent = new Intent(this, FangDaRaoActivity.class);
    		startActivity(intent);
			break;
		case R.id.bar_left:
			AccountSafeActivity.this.finish();
			break;
		default:
			break;
		}
	}

	private void openModifyPage(int type, int barType, String value) {
		Intent intent = new Intent(this, PersonalModifyActivity.class);
		ProfileFragment.ModifyInfo modifyInfo = new ProfileFragment.ModifyInfo();
		modifyInfo.value = value;
		modifyInfo.type = type;
		modifyInfo.position = barType;

		intent.putExtra("modify_info", modifyInfo);
		startActivity(intent);
	}

	private void loadDevices() {
		Map<String, String> map = new HashMap<String, String>();
		String appkey = DeviceInfo.getAppKey(this);
		String ltime = AppPreferences.getInstance().getLtime();
		String signKey = AppPreferences.getInstance().getSignKey();
		String time = DateUtil.formatDateTime(new Date());
		String userId = UserSession.getUid();
		String version = DeviceInfo.getVersionName(hostContext);
		String mid = DeviceInfo.getMid(hostContext);
		// pkey is the MD5 of userId, "1", version, time, signKey and the PERSONAL_KEY3 config
		// value, joined in that order; the same time string is also sent as the time parameter, so
		// the digest and the query carry the same timestamp.
		String pkey = Md5Util.md5Utf8(userId + "1" + version
				+ time + signKey
				+ ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3"));

		map.put("appkey", appkey);
		map.put("appname", "kjydkt1");
		map.put("ltime", ltime);
		map.put("time", time);
		map.put("memberlevel", "android");
		map.put("memberkey", "MEMBER_KEY_PLACEHOLDER");
		map.put("mid", mid);
		map.put("platformSource", "1");
		map.put("userID", userId);
		map.put("version", version);
		map.put("pkey", pkey);
		// The request address is the courseapi property followed by the GET_EQUIPMENT property.
		String url = StringUtil.buildUrl(ConfigManager.getInstance().getConfig().getProperty("courseapi") + ConfigManager.getInstance().getConfig().getProperty("GET_EQUIPMENT"),
				map);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if ("1".equals(json.getString("code"))) {
                                // optJSONArray gives null for a missing mlist; in that case, or
                                // when the array is empty, the old deviceList is kept and message
                                // 0 still redraws it.
                                JSONArray ja = json.optJSONArray("mlist");
                                if (ja != null && ja.length() > 0) {
                                    deviceList.clear();
                                    for (int i = 0; i < ja.length(); i++) {
                                        LoginDevice device = new LoginDevice();
                                        JSONObject jo = ja.getJSONObject(i);
                                        device.setId(jo.optString("id"));
                                        device.setAppName(jo.optString("appname"));
                                        device.setDeviceName(jo.optString("mname"));
                                        device.setMid(jo.optString("mid"));
                                        // beself is kept as a string; DeviceItemHolder marks the
                                        // row as this device when it equals "1", ignoring case.
                                        device.setBeSelf(jo.optString("beself"));
                                        device.setDelFlag(jo.optString("delflag"));
                                        deviceList.add(device);
                                    }
                                }
                                // 页面已销毁时不再发送消息
                                if (handler != null) {
                                    handler.sendEmptyMessage(0);
                                }
                            }else{
                                if (handler != null) {
                                    handler.sendEmptyMessage(1);
                                }
                            }

                        } catch (JSONException e) {
                            System.out.print("e--->"+e.toString());
                            e.printStackTrace();
                        }
                        // The progress bar is hidden after any parse outcome; a JSONException
                        // sends no message, so the layout is left unchanged.
                        progressBar.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only a toast appears, and deviceList and the layout
						// are not touched.
						progressBar.setVisibility(View.GONE);
						LogUtil.info(logTag, "获取失败" + error.toString());
						Toast.makeText(AccountSafeActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
					}
				});
		BaseApplication.getInstance().addRequest(request, null);
	}

	private class DeviceItemHolder {
		TextView nameText;
		TextView infoText;
		TextView selfText;
		View lineView;
		View itemView;

		/**
		 * Inflates one device row without a parent and shows the device name; the self marker is
		 * shown only for the current device.
		 */
		public DeviceItemHolder(Context context, LoginDevice device) {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.his_device_list_item, null);
			nameText = (TextView) itemView.findViewById(R.id.tv_first_sb_name);
			infoText = (TextView) itemView.findViewById(R.id.tv_first_sb_info);
			selfText = (TextView) itemView.findViewById(R.id.tv_self);
			lineView = itemView.findViewById(R.id.line);

			// 设备名称
			String deviceName = device.getDeviceName();
			nameText.setText(deviceName);

			// 是否是本设备

			if(device.getBeSelf().equalsIgnoreCase("1")){
				selfText.setVisibility(View.VISIBLE);
			}else{
				selfText.setVisibility(View.GONE);
			}

		}

		public View getView() {
			return itemView;
		}
	}

	/**
	 * 显示授权设备信息
	 */
	private void showDevices(List<LoginDevice> devices) {
		// Rows are appended, so the caller must clear sharedDeviceLayout first, as both handler
		// cases do; the last row's divider is hidden, and currentItem ends up holding that last
		// row.
		for (int i = 0; i < devices.size(); i++) {
			currentItem = new DeviceItemHolder(this, devices.get(i));
			sharedDeviceLayout.addView(currentItem.getView());
			if (i == devices.size() - 1) {
				currentItem.lineView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static and holding the activity through a WeakReference, so queued messages do not keep a
	 * closed activity alive; if the activity has been collected, handleMessage returns early.
	 */
	static class SafeHandler extends Handler {
		WeakReference<AccountSafeActivity> activityRef;

		public SafeHandler(AccountSafeActivity activity) {
			activityRef = new WeakReference<AccountSafeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AccountSafeActivity activity = activityRef.get();
			if (null == activity) {
				return;
			}
			switch (msg.what) {
                case 0:
                    activity.sharedDeviceLayout.removeAllViews();
                    activity.showDevices(activity.deviceList);
                    break;
                // Used when the server code is not "1": the list is reset to a single entry named
                // after this phone's model from DeviceUtil.getModel.
                case 1:
                    activity.deviceList.clear();
                    activity.sharedDeviceLayout.removeAllViews();
                    LoginDevice device = new LoginDevice();
                    device.setDeviceName(DeviceUtil.getModel().trim());
                    activity.deviceList.add(device);
                    activity.showDevices(activity.deviceList);
                    break;
			}
		}
	}

}
