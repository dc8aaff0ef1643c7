/*
 * Shows the devices the signed-in account has been used on. loadHistoryDevices builds a signed GET
 * URL from stored session values and config properties, and queues it through the application's
 * Volley queue. On a success code, the mlist entries are copied into records and message 10 is
 * posted to handler, which binds a DeviceHistoryAdapter over that same list to listView. Every
 * reply path touches progressBar, and the success path touches handler. Those fields are assigned
 * in initData and initRequests, so both must have run before a reply arrives.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserProfile;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.personal.adapter.DeviceHistoryAdapter;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistotyDeviceActivity extends BaseFragmentActivity {

    private ListView listView;
    private DeviceHistoryAdapter adapter;
    /**
     * The same list instance is refilled by the response listener and handed to the adapter on
     * message 10, so the adapter sees whatever the last successful reply stored.
     */
    private List<UserProfile> records = new ArrayList<UserProfile>();

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_history_device);
    }

    @Override
    protected void initViews() {
        devices = new ArrayList<>();
        // The request runs asynchronously, and its results arrive later through the listeners set
        // up inside this call.
        loadHistoryDevices();
    }

    private void loadHistoryDevices() {
        Map<String, String> params = new HashMap<String, String>();
        String appkey = DeviceInfo.getAppKey(this);
        String ltime = AppPreferences.getInstance().lastRefreshTime();
        String sessionKey = AppPreferences.getInstance().sessionKey();
        String time = DateUtil.formatDateTime(new Date());
        String userid = UserSession.getUid();
        String version = DeviceInfo.getVersionName(hostContext);
        String mid = DeviceInfo.getDeviceId(hostContext);
        String key = "1";
        // pkey is the MD5 of userid, "1", version, time, sessionKey and the PERSONAL_KEY3
        // property, concatenated in that order. time is computed once and used both here and as
        // the time parameter, so the signed and the sent timestamps are always identical.
        String pkey = Md5Util.md5Utf8(userid + key + version + time + sessionKey
                + ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));

        params.put("appkey", appkey);
        params.put("appname", "kjydkt1");
        params.put("ltime", ltime);
        params.put("time", time);
        params.put("memberlevel", "android");
        params.put("memberkey", "YOUR_MEMBER_KEY");
        params.put("mid", mid);
        // platformSource reuses key, the same "1" that is folded into pkey.
        params.put("platformSource", key);
        params.put("userID", userid);
        params.put("version", version);
        params.put("pkey", pkey);
        String deviceUrl = ConfigManager.getInstance().getProperties().getProperty("courseapi")
                + ConfigManager.getInstance().getProperties().getProperty("GET_HIS_EQUIPMENT");
        // The base URL is the courseapi property followed by GET_HIS_EQUIPMENT, with params then
        // added to it by StringUtil.buildUrl.
        deviceUrl = StringUtil.buildUrl(deviceUrl, params);
        StringRequest stringRequest = new StringRequest(deviceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when code is absent. That lands in the catch
                    // below, and the progress bar is still hidden afterwards.
                    final String code = jsonObject.getString("code");
                    // 获取成功
                    if ("1".equals(code)) {

                        JSONArray mlist = jsonObject.optJSONArray("mlist");
                        // optJSONArray gives null for a missing mlist. records is cleared only
                        // when the array has entries, so a missing or empty list leaves earlier
                        // records in place while message 10 is still sent.
                        if (mlist != null && mlist.length() > 0) {
                            records.clear();
                            for (int i = 0; i < mlist.length(); i++) {
                                UserProfile device = new UserProfile();
                                JSONObject deviceJson = mlist.getJSONObject(i);
                                // Each device's fields go into UserProfile setters: id into school
                                // name, appname into avatar URL, mname into user name, mid into
                                // phone, beself into user id and delflag into email. For example,
                                // a two-entry mlist yields two UserProfile objects in records.
                                device.setSchoolName(deviceJson.optString("id"));
                                device.setAvatarUrl(deviceJson.optString("appname"));
                                device.setUserName(deviceJson.optString("mname"));
                                device.setPhone(deviceJson.optString("mid"));
                                device.setUserId(deviceJson.optString("beself"));
                                device.setEmail(deviceJson.optString("delflag"));
                                records.add(device);
                            }

                        }
                        // 10 is the only what value the handler callback acts on. It rebuilds the
                        // adapter on the handler's looper rather than on the Volley callback.
                        handler.sendEmptyMessage(10);
                    }
                    // 获取失败，原因
                    else {
                        // Any code other than "1" is a failure. The server's msg is shown as a
                        // toast only when it is non-empty.
                        final String msg = jsonObject.optString("msg");
                        if (msg != null && !"".equals(msg)) {
                            ToastHelper.showText(hostContext, msg);
                        }
                    }
                } catch (JSONException e) {
                    System.out.print("e--->" + e.toString());
                    e.printStackTrace();
                }
                // This is reached after success, a server failure or a parse failure, so the
                // spinner hides whenever any response string arrives.
                progressBar.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors (no response or an HTTP error) hide the spinner and show a generic
                // failure toast. records and the list are left unchanged.
                progressBar.setVisibility(View.GONE);
                LogUtil.info(logTag, "获取失败" + error.toString());
                Toast.makeText(HistotyDeviceActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }
        });
        BaseApplication.getInstance().addRequest(stringRequest, null);
    }

    TextView backButton;
    ProgressBar progressBar;
    ArrayList devices;
    Handler handler;
    LinearLayout container;

    @Override
    protected void initData() {
        // initListeners dereferences backButton, so this lookup has to have run before it.
        titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText("账号安全");
        backButton = (TextView) findViewById(R.id.bar_left);
        container = (LinearLayout) findViewById(R.id.ll_history_device);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void initRequests() {
        // A fresh adapter is built on every message 10 instead of notifying an existing one.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case 10:
                    adapter = new DeviceHistoryAdapter(HistotyDeviceActivity.this, records);
                    listView.setAdapter(adapter);
                    break;
                default:
                    break;
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing here.
                return false;
            }
        });
    }
    TextView titleView;

}
