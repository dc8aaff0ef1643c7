/*
 * Screen where the user ticks an agreement box and then asks the server to open course downloads
 * early. Tapping the image toggles the agreed flag and its checkbox drawable, and updateOkButton
 * recolours the OK button to match. The OK click does nothing unless agreed is true. When it is, a
 * signed GET request is built from session, preference and device values and queued through the
 * application. A reply with code 1 marks downloads as opened in DownloadDao and closes the screen;
 * any other reply only shows its message.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.frame.widget.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 开通下载界面
 *
 */
public class OpenDownloadActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTextView;
    private TextView leftButton;
    private ImageView imageView;
    private TextView okBtn;
    /**
     * Starts false, so the OK button is grey and inert until the checkbox is tapped once.
     */
    private boolean agreed = false;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.open_download_layout);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        titleTextView = (TextView) findViewById(R.id.bar_title);
        leftButton = (TextView) findViewById(R.id.bar_left);
        ViewUtil.expandTouchArea(leftButton, 80, 80, 80, 80);
        imageView = (ImageView) findViewById(R.id.imageView);
        okBtn = (TextView) findViewById(R.id.okButton);

        titleTextView.setText("申请提前开通下载权限");

        // Applies the initial grey background, since agreed is still false here.
        updateOkButton();
    }

    @Override
    protected void bindListeners() {
        leftButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.imageView:
                // Each tap flips agreed and swaps the checkbox image, so the two always match.
                if (agreed) {
                    agreed = false;
                    imageView.setImageResource(R.drawable.checkbox_unselected);
                } else {
                    agreed = true;
                    imageView.setImageResource(R.drawable.checkbox_selected);
                }
                updateOkButton();
                break;
            case R.id.okButton:
                if (agreed) {
                    String uid = UserSession.getUid();
                    String datetime = DateUtil.formatDateTime(new Date());
                    String versionNumber = DeviceInfo.getVersionName(activity);
                    String platform = "1";
                    String signKey = AppPreferences.getInstance().getPlatformKey();
                    String privatekey = AppPreferences.getInstance().getPrivateKey();
                    // 对绑定信息MD5加密
                    String pkey = Md5Util.md5Utf8(uid + datetime + platform + versionNumber + signKey + privatekey);

                    // 请求URL
                    String url = config.getProperty("courseapi")
                            + config.getProperty("OPEN_COURSE_DOWNLOAD_URL");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pkey", pkey);
                    params.put("time", datetime);
                    params.put("platformSource", platform);
                    params.put("version", versionNumber);
                    params.put("userID", uid);
                    params.put("ltime", AppPreferences.getInstance().getLoginTime());
                    // A fresh random long makes each URL differ even when every other parameter is
                    // the same.
                    params.put("random", String.valueOf(new Random().nextLong()));
                    url = StringUtil.buildUrl(url, params);

                    // 创建请求
                    StringRequest request = new StringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        int code = json.optInt("code");
                                        String msg = json.optString("msg");
                                        // Only code 1 counts as success. optInt yields 0 when code
                                        // is absent, which falls into the failure branch and just
                                        // shows msg.
                                        if (code == 1) {
                                            // Records the open state for the current subject and
                                            // user, then closes the screen.
                                            DownloadDao.updateDownloadOpen(UserSession.getSubjectId(),
                                                    UserSession.getUid(), 1);
                                            ToastUtil.showToast(activity, msg);
                                            finish();
                                        } else {
                                            ToastUtil.showToast(activity, msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP errors show a fixed retry message and leave the
                            // screen open.
                            ToastUtil.showToast(activity, "请求失败请稍后重试");
                        }
                    });
                    LogUtil.info(logTag, "downloaded_url = " + url);
                    // 调用请求
                    BaseApplication.getInstance().addRequest(request, logTag);
                }
                break;
        }
    }

    /**
     * Blue background when agreed, grey otherwise. Only the look changes; the click handler checks
     * agreed itself.
     */
    private void updateOkButton() {
        if (agreed) {
            okBtn.setBackgroundResource(R.drawable.registe_btn_blue);
        } else {
            okBtn.setBackgroundResource(R.drawable.login_btn_test_normal_gray);
        }
    }

    @Override
    protected void releaseResources() {
    }
}
