/*
 * Shows a centred loading view, then routes the user by login state and by a course-detail
 * request. Without a login it waits one second and opens login, passing the incoming string array
 * on. With a login it builds a signed query from the uid, the first two array entries and the
 * current time, and queues it on the app-wide request queue. The response picks between playing
 * the parsed lessons and adding the first course to the cart before opening major selection; a
 * network error falls back to the main tab. Every outcome is posted to messageHandler, which calls
 * exactly one navigation method, and each path finishes this activity.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.player.SimplePlayController;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.shopping.ui.ChooseMajorActivity;
import com.obdera.chinaacc.phone.shopping.util.CartManager;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.LoadingView;
import com.obdera.tracking.crypto.Encryptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跳转的中转页面
 */
@SuppressWarnings("deprecation")
public class TransferActivity extends Activity {
    /**
     * Tag for the Log.v calls on the response and error paths.
     */
    private String logTag = "TransferActivity";

    /**
     * Only created inside openChooseMajor, with the uid current at that moment.
     */
    private CartManager shoppingCart;
    /**
     * Set only by the 9529 case, so on the 9528 path it is still "" when startPlayer passes it as
     * subjectID.
     */
    private String courseId = "";
    /**
     * Index 0 is read as cwID and index 1 as videoID in requestCourseInfo; when the extra is
     * absent both stay "".
     */
    private String[] extraStrings = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before any waiting starts, so the loading text is visible
        // throughout.
        showLoadingView();
        initData();
    }

    /**
     * @Description: 初始化数据
     */
    private void initData() {
        // 获取传递的数据
        extraStrings = getIntent().getStringArrayExtra(
                "extra_string_array");
        if (UserSession.isLoggedIn()) {
            requestCourseInfo();
        } else {
            // The one-second delay keeps the loading screen on screen briefly before login opens.
            messageHandler.sendEmptyMessageDelayed(9526, 1000);
        }
    }

    /**
     * Created during field initialisation on the main thread, so every case below runs on the UI
     * thread, including those posted from the network callbacks.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only by the error listener; opens the main tab with an empty subjectId.
                case 9527:
                    openNextAndFinish("", TabMainActivity.class);
                    break;
                case 9526:
                    goToLogin();
                    break;
                case 9529:
                    Bundle chooseData = msg.getData();
                    // courseID is in the bundle only when the response had a non-empty courseList.
                    courseId = chooseData.getString("courseID");
                    openChooseMajor();
                    break;
                case 9528:
                    Bundle bundle = msg.getData();
                    // The cast matches the ArrayList<Lesson> that onResponse stored under
                    // "videoList".
                    @SuppressWarnings("unchecked")
                    ArrayList<Lesson> videoList = (ArrayList<Lesson>) bundle.getSerializable("videoList");
                    startPlayer(videoList);
                    break;
            }
            // Returning true consumes every message, including codes no case handles.
            return true;
        }
    });

    /**
     * 用户未登录时跳转到登录
     */
    private void goToLogin() {
        Intent intent = new Intent(TransferActivity.this, LoginActivity.class);
        // Forwards the same string array unchanged, plus a marker extra whose value equals its
        // key.
        intent.putExtra("extra_string_array", getIntent().getStringArrayExtra("extra_string_array"));
        intent.putExtra("extra_from_transfer", "extra_from_transfer");
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from login does not return
        // here.
        finish();

    }

    /**
     * 修改显示
     */
    private void showLoadingView() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        LoadingView loadingView = new LoadingView(this);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(mParams);
        loadingView.show();
        loadingView.setMessage("正在初始化数据...");
        relativeLayout.addView(loadingView);
        setContentView(relativeLayout);
    }

    /**
     * @Description:请求课程的信息
     */
    private void requestCourseInfo() {
        // pkey is uid + cwID + lastPlayTime + key, encrypted; for uid "u1", cwID "c2" and time T
        // it is the encryption of "u1c2T" followed by the key.
        Properties properties = ConfigManager.getInstance().getProperties();
        String uid = UserSession.getUid();
        // The same timestamp goes into both pkey and the "time" parameter, so the two always
        // agree.
        String lastPlayTime = DateUtil.formatDateTime(new Date());
        String key = ConfigManager.getInstance().getProperties()
                .getProperty("PERSONAL_KEY5", "PERSONAL_KEY_PLACEHOLDER");
        Map<String, String> map = new HashMap<String, String>();
        // A fresh random long is added on every request.
        String random = String.valueOf(new Random().nextLong());
        map.put("random", random);
        String cwID = "";
        String videoID = "";
        // Only null is checked before indexes 0 and 1 are read.
        if (extraStrings != null) {
            cwID = extraStrings[0];
            videoID = extraStrings[1];
        }
        map.put("videoID", videoID);
        map.put("cwID", cwID);
        String pkey = uid + cwID + lastPlayTime + key;
        map.put("pkey", Encryptor.encrypt(pkey));
        map.put("time", lastPlayTime);
        map.put("uid", uid);
        map.put("isMObileClass", "0");
        // The base URL is two configuration properties joined end to end; buildUrl then appends
        // the map as query parameters.
        String url = properties.getProperty("courseapi")
                + properties.getProperty("CWARE_DETAIL");
        url = StringUtil.buildUrl(url, map);

        // The two-listener StringRequest constructor issues a GET, and Volley delivers both
        // callbacks on the main thread.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(logTag, response);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                Bundle bundle = new Bundle();
                                // Only the first course's courseID is kept, whatever the code
                                // turns out to be.
                                JSONArray courseArry = jsonObj.optJSONArray("courseList");
                                if (null != courseArry && courseArry.length() > 0) {
                                    JSONObject firstCourse = (JSONObject) courseArry.get(0);
                                    bundle.putString("courseID", firstCourse.optString("courseID"));
                                }
                                // optString gives "" for a missing code, which is not "1", so that
                                // case also leads to major selection.
                                String code = jsonObj.optString("code");
                                // code为1时播放视频，否则直接跳转到选专业页面
                                if ("1".equals(code)) {
                                    JSONArray jsonArray = jsonObj.optJSONArray("videoList");
                                    if (null != jsonArray && jsonArray.length() > 0) {
                                        // 将所有的视频都添加进来
                                        ArrayList<Lesson> videoList = new ArrayList<Lesson>();
                                        // Every element becomes a Lesson; optString leaves "" for
                                        // any absent key, and both the "cwareid" and "cwareID"
                                        // spellings are read separately.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject videoJson = (JSONObject) jsonArray.get(i);
                                            Lesson video = new Lesson();
                                            video.setCwareId(videoJson.optString("cwareid"));
                                            video.setCwareIdAlt(videoJson.optString("cwareID"));
                                            video.setCwareUrl(videoJson.optString("cwareurl"));
                                            video.setVideoUrl(videoJson.optString("videourl"));
                                            video.setShortName(videoJson.optString("videoType"));
                                            videoList.add(video);
                                        }
                                        // The same bundle carries courseID and videoList, though
                                        // the 9528 case reads only videoList.
                                        bundle.putSerializable("videoList", videoList);
                                        Message msg = new Message();
                                        msg.what = 9528;
                                        msg.setData(bundle);
                                        messageHandler.sendMessage(msg);
                                    } else {
                                        // 这种情况虽然code是1，但是却没有videoList，直接跳转到选专业页面
                                        Message msg = new Message();
                                        // A code of "1" with no videos is handled exactly like any
                                        // other code.
                                        msg.what = 9529;
                                        msg.setData(bundle);
                                        messageHandler.sendMessage(msg);
                                    }
                                } else {
                                    // 这种情况code不是1，直接跳转到选专业页面
                                    Message msg = new Message();
                                    msg.what = 9529;
                                    msg.setData(bundle);
                                    messageHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                // A parse failure here only prints the stack trace; no message is
                                // sent.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(logTag, error.toString());
                // On failure the user sees a toast and is sent on to the main tab.
                Toast.makeText(TransferActivity.this, "初始化数据失败", Toast.LENGTH_SHORT).show();
                //加载失败
                messageHandler.sendEmptyMessage(9527);
            }
        });

        // The request runs later on the shared queue; this method returns at once.
        BaseApplication.getInstance().addRequest(stringRequest);

    }

    /**
     * @Description: 打开选专业的页面
     */
    private void openChooseMajor() {
        shoppingCart = new CartManager(TransferActivity.this, UserSession.getUid());
        // Adds the course, then announces the change with the "shopping_cart_change" broadcast
        // action before navigating.
        shoppingCart.addToCart(courseId);
        sendBroadcast(new Intent("shopping_cart_change"));
        openNextAndFinish("", ChooseMajorActivity.class);
    }

    /**
     * @Description: 开始播放视频
     */
    private void startPlayer(ArrayList<Lesson> videoList) {
        // With a null or empty list nothing is started and the activity just finishes.
        if (videoList != null && videoList.size() > 0) {
            Lesson currVideo = videoList.get(0);
            Intent intent = new Intent(TransferActivity.this, SimplePlayController.class);
            Bundle bundle = new Bundle();
            // Index 0 matches currVideo, the first lesson, whose identifiers and URL are copied
            // alongside the full list.
            bundle.putInt("index", 0);
            bundle.putString("cwID", currVideo.getCwId());
            bundle.putString("cwareID", currVideo.getCwareId());
            bundle.putString("cName", "");
            bundle.putString("cwareUrl", currVideo.getCwareUrl());
            bundle.putString("subjectID", courseId);
            bundle.putSerializable("videos", videoList);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // Runs on both branches, so this screen never stays open after playback is chosen.
        finish();
    }

    /**
     * @param key
     * @param cls
     * @Description:打开下个页面
     */
    private void openNextAndFinish(String key, Class<?> cls) {
        Intent intent = new Intent(TransferActivity.this, cls);
        // Every caller shown passes "" as the key.
        intent.putExtra("subjectId", key);
        startActivity(intent);
        finish();
    }

}
