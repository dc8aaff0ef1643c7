/*
 * Runs the loading screen that sets up a live course session by chaining network requests, each
 * started only from the success callback of the one before: room info, then the listen server
 * list, then the server time through ServerTimeService, then course info. Results go into Global,
 * Common and the PritarenApp instance as shared state. A failed request or a bad response sets the
 * failure result and finishes. After the last step MainScene is started for a result, and the code
 * it returns is passed back to whoever started this activity.
 */
package com.obdera.webcast.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.webcast.PritarenApp;
import com.obdera.webcast.Common;
import com.obdera.webcast.R;
import com.obdera.webcast.consts.Global;
import com.obdera.webcast.consts.UrlDefine;
import com.obdera.webcast.http.HttpUtil;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.webcast.service.ServerTimeService;
import com.obdera.webcast.vo.CourseVO;
import com.obdera.webcast.vo.ServerAddr;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity implements ServerTimeService.IServerTimeCompleteEvent {

	private ProgressBar progressBar;
	private TextView loadingDescTxt;
	
	/**
	 * Login time from the "loginTime" extra, used both inside the hashed key and as the plain t
	 * parameter; if the extra is absent, string concatenation writes the null as the text null in
	 * both places.
	 */
	private String time;
	
	private IntentFilter filter;
	IntentFilter filter_conn;
	IntentFilter filter_conn_outTimes;
	static final int SEND_SMS_REQUEST = 1;
	private String wsPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.loading_layout);
		
		Intent intent = getIntent();
		time = intent.getStringExtra("loginTime");
		
		progressBar = (ProgressBar) findViewById(R.id.id_loading);
		progressBar.setMax(100);
		loadingDescTxt = (TextView) findViewById(R.id.loadingDesc);
		
		// The request is asynchronous, so the 1% set below shows at once, and the room info
		// callback raises it later.
		getRoomInfo();
		
		progressBar.setProgress(1);
		loadingDescTxt.setText(getResources().getString(R.string.loading_desc)+"1%");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		
	}

	
	//完成处理
	private void finishHandler(){
		// Marks the launch as failed for the caller before closing; the error paths of all three
		// request steps end here.
		this.setResult(Global.REQUEST_FAIL);
		finish();
	}
	
	//获取房间信息
	private void getRoomInfo(){	
		Global.classRest =1;
		String userId = Global.userId;
		String userName = Global.userName;
		String courseCode = Global.course_code;
		// The fixed suffix goes only into the hashed string, never into the t parameter of the
		// URL.
		String time_now = time+"YOUR_KEY_SALT";
		// Joins user id, user name, course code and the suffixed time with no separators, in that
		// order, and passes 16 as the second argument to Md5Util.md5Partial.
		String key = Md5Util.md5Partial(userId+userName+courseCode+time_now, 16);
		String roomUrl = UrlDefine.ROOMINFO+"?coursecode="+Global.course_code+"&userId="+Global.userId+"&username="+Global.userName+"&t="+time+"&key="+key;
		HttpUtil.get(roomUrl, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int result = response.getInt("rtn");
					// Only rtn == 1 moves on. Any other value logs and finishes with result code 4.
					if(result==1){
							// roomid is read as a number and kept in Global.roomId as its decimal
							// text.
							Global.roomId = String.valueOf(response.getInt("roomid"));
							// The server list request starts before the bar moves to 33%; its
							// callback can only run after this one returns.
							getConnectSocketServer();
							progressBar.setProgress(33);
							loadingDescTxt.setText(getResources().getString(R.string.loading_desc)+"33%");
					}
					else{
						Log.i("getRoomInfo--->>", "error!!");
						finishHandler();
					}
				} catch (JSONException e) {
					finishHandler();
				} catch (Exception e) {
					finishHandler();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String response, Throwable e) {
				super.onFailure(statusCode, headers, response, e);
				Log.i("getRoomInfo--->>", "onFailure");
				finishHandler();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.i("getRoomInfo--->>", "onFinish");
			}
		});
	
	}
	/**
	 * ServerTimeService calls this after serverTimeRequest(this) in the server list step; course
	 * info is requested only from here.
	 */
	@Override
	public void getTimeComplete() {
		// 获取课件信息
		getCourseInfo();
	}

	/** 获取连接服务器地址 */
	private void getConnectSocketServer() {
		// Requests the listen server list from a fixed host; only code "200" counts as success.
		HttpUtil.get("http://live-api.example/api/"+UrlDefine.GETLISTENURL, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getString("code").equals("200")){
					JSONArray array = response.getJSONArray("list");
					// Each entry becomes a ServerAddr in Common, with weight stored as the
					// priority. An empty list skips the loop and still moves on to the time
					// request.
					for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							ServerAddr addr = new ServerAddr();
							addr.setAddr(object.getString("addr"));
							addr.setPort(object.getInt("port"));
							addr.setPriority(object.getLong("weight"));
							Common.putAddrObj(addr);
					}
						// 请求服务器时间
						ServerTimeService.serverTimeRequest(Welcome.this);
						progressBar.setProgress(60);
						loadingDescTxt.setText(getResources().getString(R.string.loading_desc)+"42%");	
						}else{
							finishHandler();
						}
				} catch (Exception e) {
					// A parse error logs and finishes with result code 4.
					Log.d("长连接异常--》》", "异常。。。。。", e);
					finishHandler();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String response, Throwable e) {
				super.onFailure(statusCode, headers, response, e);
				Toast.makeText(Welcome.this, "分配长连接服务器失败！", Toast.LENGTH_LONG).show();
				finishHandler();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});
	}

	/**
	 * Passes MainScene's result code straight back to this activity's caller and closes; results
	 * for other request codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (requestCode == SEND_SMS_REQUEST) {
			this.setResult(resultCode);
			finish();
		}
	}

	/** 获标准课件信息 */
	private void getCourseInfo(){
		HttpUtil.get(UrlDefine.COURSEINFO_URL+"?coursecode="+Global.course_code, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// This endpoint signals success with the string "1", not "200". Any other code
					// finishes the activity.
					if (response.getString("code").equals("1")) {
						// All four fields are read before anything is stored, so a missing one
						// throws JSONException and finishes without saving a partial CourseVO.
						CourseVO vo = new CourseVO();
						vo.teacherName = response.getString("teacherName");
						// 课件信息
						vo.desc = response.getString("intro");
						// 房间名称
						vo.roomName = response.getString("roomName");
						// 讲师头像
						vo.teacherImgUrl = response.getString("teacherImgUrl");
						PritarenApp.getInstance().setCourseInfo(vo);
						// 开启主界面
						startMain();
						progressBar.setProgress(93);
						loadingDescTxt.setText(getResources().getString(R.string.loading_desc)+"93%");
					} else {
						finishHandler();
					}
				} catch (JSONException e) {
					finishHandler();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable e) {
				super.onFailure(statusCode, headers, response, e);
				Log.i("getCourseInfo-->>", "onFailure");
				finishHandler();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Uses SEND_SMS_REQUEST as the request code, which is the code onActivityResult matches.
	 */
	private void startMain() {
		Intent intent = new Intent();
		intent.setClass(Welcome.this, MainScene.class);
		startActivityForResult(intent, SEND_SMS_REQUEST);
	}
}
