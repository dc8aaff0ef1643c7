/*
 * Runs the landscape live classroom screen. It hosts chat, document, video, question and result
 * fragments in fixed containers and reacts to websocket messages that arrive as broadcasts. Room
 * state lives in static Global fields (room mode, rest flag, teacher online). The broadcast
 * receiver updates those fields, and videoChangeHandler reads them to decide whether to fetch a
 * desktop stream or a class-mode stream. The stream address is requested on a background
 * HandlerThread, retried up to 15 consecutive failures. The resulting view changes are posted back
 * through runOnUiThread and skipped once the activity is finishing. Line-info config is loaded at
 * startup, and its success makes the first video decision.
 */
package com.obdera.webcast.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatisticsAgent;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.webcast.PritarenApp;
import com.obdera.webcast.R;
import com.obdera.webcast.consts.Global;
import com.obdera.webcast.consts.UrlDefine;
import com.obdera.webcast.domain.QuestionType;
import com.obdera.webcast.fragments.ChatFragment;
import com.obdera.webcast.fragments.DocFragment;
import com.obdera.webcast.fragments.ImageFragment;
import com.obdera.webcast.fragments.NetChangeFragment;
import com.obdera.webcast.fragments.RadioFragment;
import com.obdera.webcast.fragments.ResultFragment;
import com.obdera.webcast.fragments.SubjectFragment;
import com.obdera.webcast.fragments.VideoFragment;
import com.obdera.webcast.fragments.VideoPreviewFragment;
import com.obdera.webcast.http.HttpUtil;
import com.obdera.webcast.mediaPlay.MediaPlayerHandler;
import com.obdera.webcast.mediaPlay.MediaPlayerHandler.IMediaPlayerComplete;
import com.obdera.webcast.service.NetLineInfoParser;
import com.obdera.webcast.service.ServerTimeService;
import com.obdera.webcast.utils.DES;
import com.obdera.webcast.utils.JSONEX;
import com.obdera.webcast.utils.UtilString;
import com.obdera.webcast.views.BarrageView;
import com.obdera.webcast.vo.ChatMsgEntity;
import com.obdera.webcast.vo.MsgEntity;
import com.obdera.webcast.vo.NetLineInfoVO;
import com.obdera.webcast.vo.QuestionVO;
import com.obdera.webcast.websocket.WebSocketBroadType;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.enums.UserRole;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class MainScene extends FragmentActivity implements OnTouchListener, IMediaPlayerComplete {
	private RelativeLayout root;
	private FragmentTransaction ft;
	private ChatFragment chatFragment;
	private DocFragment docFragment;
	private VideoFragment videoFragment;
	private RadioFragment radioFragment;
	private SubjectFragment subjectFragment;
	private ResultFragment resultFragment;
	private ImageFragment imageFragment;
	private VideoPreviewFragment videoPlayFragment;
	private NetChangeFragment netChangeFragment;
	private BarrageView chatBulle;
	private RelativeLayout chatContainer;
	private RelativeLayout docContainer;
	private RelativeLayout videoContainer1;
	private RelativeLayout deskVideoContainer;
	private RelativeLayout radioContainer;
	private RelativeLayout subjectContainer;
	private RelativeLayout resultContainer;
	private RelativeLayout imageContainer;
	private RelativeLayout videoPlayContainer;
	// Starts true. clickChatIcon and scaleDocContainer flip it. videoClick reads it to decide
	// whether to lay out the preview, and showDeskVideo reads it to collapse the document scale
	// before desktop video.
	private Boolean chatIsVisible = true;
	private Boolean onlyAudio = false;
	// Subtracted from the screen width in the scale ratio and the preview layout. No assignment
	// appears in this class, so it keeps its default of 0 unless set elsewhere.
	private int chatWidth;
	private ReceiveBroadcase msgReceive;
	private ScaleAnimation scaleAnim1;
	private NetworkStateReceiver netReceive;
	// Recomputed as screenWidth minus imgW before each doc animation. Because imgW is the screen
	// width, it is 0 for the same display.
	private int gapsH;
	private int imgW;
	private AnimationDrawable curAudioAnim;
	private MediaPlayerHandler audioMediaPlayer;
	private TextView pageNumTxt;
	private RelativeLayout teacherStatus;
	private Button goTeacherPageBtn;
	private TextView teacherPageTxt;
	private QuestionVO teacherQuestionVo;
	// Answers from other students that arrive before this student submits. They are handed to
	// ResultFragment when the result view is first built and cleared whenever a question opens or
	// closes.
	private ArrayList<QuestionVO> questionAnswers = new ArrayList<QuestionVO>();
	// Set true by submitAnswerToAll and false by processQuestin. It decides whether an incoming
	// answer is queued or shown straight away.
	private Boolean answerQuestioned;
	// Whether the ResultFragment was already created for the current question, so later answers
	// use setData instead of a new fragment.
	private Boolean initAnswerView = false;
	private QuestionVO studentQuestionVo;
	// Document scale factor when the chat panel is shown: (screen width minus chatWidth) divided
	// by imgW.
	private float scaleWH;
	private ImageView img_chatIcon_open;
	// Line list parsed from the config response. It stays null until loadFmsConfig succeeds.
	private List<NetLineInfoVO> fmsList;
	private Handler handler;
	private RelativeLayout bulleContainer;
	// Single background task that fetches the play address for the current room state. It is
	// posted, never run directly, so it always runs on the QueryPlayUrl thread.
	private Runnable QueryPlayUrlTask;
	private Handler QueryPlayUrlHandler;
	// Compared against Global.room_mode. ROOMMODE_CLASS selects the floating class video, and any
	// other value takes the desktop path.
	private static int ROOMMODE_VIDEO = 1;
	private static int ROOMMODE_DESKTOP = 2;
	private static int ROOMMODE_CLASS = 3;
	// Held by the play-URL task while it reads Global.classRest and Global.room_mode and performs
	// the blocking request, so two runs of the task never overlap.
	private Object mode_lock = new Object();
	// Consecutive failed address requests. A non-null response resets it to 0, and the 15th
	// failure in a row ends retrying.
	private Integer QueryFailedCount=0;
	private static String NETTYPE_WIFI="wifi";
	private IntentFilter otherMsgFilter;
	private IntentFilter filter;
	private IntentFilter hgttpMsgFilter;
	private IntentFilter playExceptionFilter;
	// Keeps the non-wifi dialog from being stacked. It is set when the dialog opens and cleared by
	// either dialog button.
	private boolean isshowNet=false;
	// Vertical space for centering the video preview: screen height minus 30dp.
	private int spaceV;
	private int screenWidth;
	// Offsets between the finger and the floating video's margins, captured on ACTION_DOWN. Moves
	// then keep the grab point under the finger.
	private int _xDelta;
	private int _yDelta;
	// URL of the stream in the current player. createDeskWindow and createClassWindow skip
	// rebuilding when it matches. Removal and play_exception clear it to force a rebuild.
	private String currentVideoUrl="";
	private String oldVideoUrl="";
	// Millisecond timestamps taken in onResume and onPause; their difference is added to the usage
	// total.
	private long stopTime;
	private long startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		setContentView(R.layout.main_scene);
		// Resets the rest flag to in-class until a rest or state message says otherwise. The
		// play-URL task reads this flag.
		Global.classRest = 0;
		// initView must come first because initEvent attaches listeners to the views it looks up
		// and hideChatInputBar uses bulleContainer.
		this.initView();
		this.initEvent();
		this.showDoc();
		// Only message code 1 is handled: it shows a long toast recommending wifi.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						Toast.makeText(MainScene.this.getApplicationContext(), "建议在wifi下看课！", Toast.LENGTH_LONG).show();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		// 播放地址的请求在后台线程，界面的更新回到主线程（退出教室后不再更新）
		HandlerThread queryPlayUrlThread = new HandlerThread("QueryPlayUrl");
		queryPlayUrlThread.start();
		QueryPlayUrlHandler = new Handler(queryPlayUrlThread.getLooper());
		QueryPlayUrlTask = new Runnable() {
			public void run() {
				// Drops any copies of this task still queued. Several postDelayed calls made close
				// together (mode switch, rest change, teacher join) therefore collapse into this
				// one run.
				QueryPlayUrlHandler.removeCallbacks(this);
				synchronized (mode_lock) {
					// A classRest of 0 means class is running. Any other value shows the rest
					// screen instead of a stream.
					if (Global.classRest == 0) {//上课
						// Class mode uses the small floating video and shows the page number.
						// Every other mode uses the full desktop player and hides the page number.
						if (Global.room_mode == ROOMMODE_CLASS) {//论坛
							showClassVideo();
							runOnUiThread(new Runnable() {
								public void run() {
									if (!isFinishing()) pageNumTxt.setVisibility(View.VISIBLE);
								}
							});
						} else {//桌面
							showDeskVideo();
							runOnUiThread(new Runnable() {
								public void run() {
									if (!isFinishing()) pageNumTxt.setVisibility(View.GONE);
								}
							});
						}
					} else {//休息
						runOnUiThread(new Runnable() {
							public void run() {
								// The literal "rest" is passed as the URL with isNewUrl false, so
								// VideoFragment gets true as its third argument. The URL
								// comparison in createClassWindow prevents rebuilding if rest is
								// already showing.
								if (!isFinishing()) createClassWindow("rest",false);
							}
						});
					}
				}
			}
		};
		
		// 获取FMS线路信息
		loadFmsConfig();
		hideChatInputBar();
		// Asks the websocket side to connect. Messages then arrive through the receiver registered
		// in onResume.
		sendBroadcast(WebSocketBroadType.getConnectBundle());
		
		// This local filter shadows the field of the same name, which initBroadcastListener uses
		// for websocket messages. The network receiver stays registered until onDestroy.
		if(netReceive==null){
			netReceive=new NetworkStateReceiver();
		}
		IntentFilter filter = new IntentFilter();  
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");  
        registerReceiver(netReceive, filter);

	}
	
	// Hides the input bar and drops the barrage container to the bottom edge. menuShow records the
	// state for chatInputBarHandler's toggle.
	private void hideChatInputBar(){
		chatContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams  params=(RelativeLayout.LayoutParams)bulleContainer.getLayoutParams();
		params.bottomMargin=0;
		bulleContainer.setLayoutParams(params);
		menuShow=false;
	}
	public void showChatInputBar(){
		chatContainer.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams  params=(RelativeLayout.LayoutParams)bulleContainer.getLayoutParams();
		// Lifts the barrage above the input bar. For example, at density 2.0, 47dp becomes 47 × 2
		// + 0.5 = 94.5, cast to 94px.
		params.bottomMargin = (int)calculateDpToPx(47);
		bulleContainer.setLayoutParams(params);
		menuShow=true;
	}

	// Runs checkNetType on every connectivity broadcast for as long as the activity lives.
	public class NetworkStateReceiver extends BroadcastReceiver {  
		  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        checkNetType();  
	    }  
	}  
	
	// 检测当前的网络情况
	private void checkNetType() {
		if(!NetworkUtil.isNetworkAvailable(getApplicationContext())){
			ToastUtil.showMessage(this, "当前网络不可用，请检查网络连接情况！");
		}
		if (!NetworkUtil.isWifi(getApplicationContext())&&!isshowNet) {
			isshowNet=true;
			this.showDialog("当前网络为非wifi，建议在wifi下看课！");
		}
	}

	// Positive button opens wireless settings and negative button just closes. Both clear
	// isshowNet, so the next non-wifi change can warn again.
	private void showDialog(String content) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage(content);
		builder.setTitle("提示");
		// "设置网络"打开手机设置界面
		builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isshowNet=false;
				Intent intent = null;
				// 判断手机系统的版本 即API大于10 就是3.0或以上版本
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});

		// "继续看课"，隐藏当前提示对话框
		builder.setNegativeButton("继续看课", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isshowNet=false;
			}
		});
		if(!builder.create().isShowing()){
			builder.create().show();
		}
	}
	
	
	// Back never closes directly; it always goes through the confirmation dialog.
	public void onBackPressed() {
		showBackDialog();
	} 
	
	// If an image viewer is open, closing it consumes the exit. Otherwise the fragments are
	// removed and the activity finishes.
	private void confirmExit() {
		if(imageFragment==null){
			// Chat and doc were added with addToBackStack, so FragmentActivity's back handling
			// pops a back-stack entry here. The finish comes from userKickedHandler below.
			super.onBackPressed();
			// Shared with the create and remove player methods, so destroying the player cannot
			// interleave with building a new one.
			synchronized (VideoFragment.lock) {
				ft = getSupportFragmentManager().beginTransaction();
				ft.remove(docFragment);
				ft.remove(chatFragment);
				if (videoFragment != null) {
					videoFragment.destory_player();
					ft.remove(videoFragment);
				}
				ft.commit();
			}
			// -1 equals Activity.RESULT_OK. This separates a user exit from the Global error codes
			// passed by the receiver.
			userKickedHandler(-1);
		}else{
			closeImg();
		}
	} 
	
	private void showBackDialog() {
		Builder builder = new AlertDialog.Builder(MainScene.this, AlertDialog.THEME_TRADITIONAL);
		builder.setMessage("确认退出教室？");
		// Not cancelable, so only the two buttons close the exit prompt.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				confirmExit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	// Called from every onResume and paired with the unregister in onPause. One receiver serves
	// four actions. Only the websocket action requires senders to hold
	// WebSocketBroadType.PERMISSION, and unregisterReceiver removes all four registrations at
	// once.
	private void initBroadcastListener(){
		if(msgReceive==null){
			msgReceive = new ReceiveBroadcase();
		}
		if(filter==null){
			filter = new IntentFilter("com.app.websocketReceive");
		}
		registerReceiver(msgReceive, filter, WebSocketBroadType.PERMISSION, null);
		
		if(otherMsgFilter==null){
			otherMsgFilter = new IntentFilter("socket_connect_outTimes");
		}
		registerReceiver(msgReceive, otherMsgFilter);
		
		if(hgttpMsgFilter==null){
			hgttpMsgFilter = new IntentFilter("http_net_exception");
		}
		registerReceiver(msgReceive, hgttpMsgFilter);
		
		if(playExceptionFilter==null){
			playExceptionFilter = new IntentFilter("play_exception");
		}
		registerReceiver(msgReceive, playExceptionFilter);
	}

	private void initEvent() {
		// A tap on the background toggles the input bar and collapses the chat list back to the
		// barrage line.
		root.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				MainScene.this.chatInputBarHandler();
				MainScene.this.hideChatPannel();
			}
		});
		
		chatBulle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				MainScene.this.showChatPanel();
			}
		});
		
		videoContainer1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// 拦截点击事件
			}
		});
	}
	
	// Delegates to the document fragment; it does nothing before the document exists.
	public void goTeacherPage(){
		if(docFragment!=null){
			docFragment.docTurnPage();
		}
	}
	
	// Swaps the scrolling barrage for the full chat list inside the chat container.
	private void showChatPanel(){
		bulleContainer.setVisibility(View.GONE);
		chatBulle.setVisible(false);
		chatContainer.setVisibility(View.VISIBLE);
		chatFragment.showListView();
	}

	// Restores the barrage but leaves chatContainer's visibility alone. The input bar is managed
	// separately by chatInputBarHandler.
	public void hideChatPannel() {
		bulleContainer.setVisibility(View.VISIBLE);
		chatBulle.setVisible(true);
		
		chatFragment.hideListView();
	}
	
	// True while the chat input bar is shown. It is set only by showChatInputBar and
	// hideChatInputBar.
	private boolean menuShow=false;

	public void chatInputBarHandler() {
		if(!menuShow){
			showChatInputBar();
		}else{
			hideChatInputBar();
		}
	}

	// Hands one message to the barrage view for scrolling display.
	public void showChatInfo(MsgEntity vo){
		chatBulle.setData(vo);
	}
	
	private void addDocAnimalEvent() {
		scaleAnim1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
	}

	private void removeChatView() {
	}

	private void initView() {
		// 聊天面板始终初始化
		chatFragment = new ChatFragment();
		chatContainer = (RelativeLayout) this.findViewById(R.id.id_chat_container);
		docContainer = (RelativeLayout) this.findViewById(R.id.id_doc_container);
		videoContainer1 = (RelativeLayout) this.findViewById(R.id.id_video_container1);
		deskVideoContainer = (RelativeLayout) this.findViewById(R.id.id_player_container);
		radioContainer = (RelativeLayout) this.findViewById(R.id.id_radio_container);
		subjectContainer = (RelativeLayout) this.findViewById(R.id.id_subject_container);
		resultContainer = (RelativeLayout) this.findViewById(R.id.id_result_container);
		imageContainer = (RelativeLayout) this.findViewById(R.id.id_image_container);
		videoPlayContainer = (RelativeLayout) this.findViewById(R.id.id_videoPlay_container);
		root = (RelativeLayout) this.findViewById(R.id.ll_root);

		ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.id_chat_container, chatFragment);
		ft.addToBackStack(null);
		ft.commit();

		// Screen size is stored in Global for other classes. onTouch reads Global.screenH for its
		// drag bounds.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int scrWidth = dm.widthPixels;
		int scrHeight = dm.heightPixels;
		screenWidth=scrWidth;
		Global.screenH = dm.heightPixels;// 获取分辨率高度
		Global.screenW = dm.widthPixels;// 获取分辨率宽度
		spaceV=(int) (scrHeight-calculateDpToPx(30));

		// 文档容器初始化尺寸
		RelativeLayout.LayoutParams docParams = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
		docParams.width = scrWidth;

		pageNumTxt = (TextView) this.findViewById(R.id.id_page_num);
		pageNumTxt.getPaint().setFakeBoldText(true); 
		bulleContainer=(RelativeLayout) this.findViewById(R.id.id_menu_container);
		chatBulle=(BarrageView) this.findViewById(R.id.chatInfoTxt);

		// imgW equals the screen width, so scaleWH = (W − chatWidth) / W. For example, 1920 − 0
		// over 1920 gives 1.0.
		imgW = Global.screenW;
		scaleWH = ((scrWidth- chatWidth) * 1.0f) / imgW;
		
		// Floating class video is 200×150dp, pinned to the right edge. At density 2 and 1920px
		// width, 200dp is 400px, giving a leftMargin of 1520.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)calculateDpToPx(200), (int)calculateDpToPx(150));
		params.leftMargin=scrWidth-(int)calculateDpToPx(200);
		videoContainer1.setLayoutParams(params);
		// Lets the user drag the floating video. onTouch returns true, so this view consumes all
		// its touches.
		videoContainer1.setOnTouchListener(this);
	}

	
	// Central video decision, called after config load, a line change, a mode switch, a rest/class
	// message and play_exception. With the teacher online it posts the fetch task. With the
	// teacher offline it tears the player down. Desktop mode always hides the floating container
	// and page number.
	private void videoChangeHandler(){
		if(Global.room_mode==ROOMMODE_CLASS){//论坛模式
			if(Global.teacher_online){
				if(chatFragment!=null){
					chatFragment.classModeHandler(true);
				}
				// Class mode posts after 10ms and desktop after 100ms. Either way the task reads
				// Global state when it runs, not when posted.
				QueryPlayUrlHandler.postDelayed(QueryPlayUrlTask, 10);
			}else{
				videoContainer1.setVisibility(View.GONE);
				removeClassVideo();
				if(chatFragment!=null){
					chatFragment.classModeHandler(false);
				}
			}
		}else{
			if(Global.teacher_online){
				QueryPlayUrlHandler.postDelayed(QueryPlayUrlTask, 100);
			}else{
				removeClassVideo();
			}
			videoContainer1.setVisibility(View.GONE);
			hideBtnsHandler();
			pageNumTxt.setVisibility(View.GONE);
			// Re-binds the desktop container's tap to toggle the input bar, as a tap on root does.
			deskVideoContainer.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					MainScene.this.chatInputBarHandler();
					MainScene.this.hideChatPannel();
				}
			});
		}
	}
	
	// Hides the page number and tells the chat fragment it is in desktop mode.
	private void hideBtnsHandler(){
		pageNumTxt.setVisibility(View.GONE);
		if(chatFragment!=null){
			chatFragment.deskModeHandler();
		}
	}

	// 显示文档容器
	private void showDoc() {
		// Removes any previous document fragment in its own commit before adding a fresh one, so
		// only one DocFragment is attached.
		removeDocFragment();
		ft = getSupportFragmentManager().beginTransaction();
		docFragment = new DocFragment();
		ft.add(R.id.id_doc_container, docFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	private void removeDocFragment() {
		if (docFragment != null) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(docFragment);
			ft.commit();
			docFragment = null;
		}
	}

	// The state becomes the activity result read by the caller: -1 for a user exit, or
	// Global.SOCKET_CONNECT_OUTTIMES or Global.REQUEST_FAIL when the receiver forces an exit.
	private void userKickedHandler(int state) {
		setResult(state);
		this.finish();
	}

	private void stopSocketService() {
		Intent intent = new Intent();
		intent.setAction("com.app.websocketServer");
		// setPackage limits the stop intent to this app's own service.
		intent.setPackage(getPackageName());
		stopService(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("总界面的onStart方法");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(videoFragment != null){
			videoFragment.player_pause();
		}
		this.unregisterReceiver(msgReceive);
		stopTime = new Date().getTime();
		Global.useTotalTime = Global.useTotalTime + (stopTime - startTime) / 1000;
		SharedPreferences sp = getSharedPreferences(Global.sharePreferenceName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("totalTime", String.valueOf(Global.useTotalTime));
		System.out.println("总界面的onPause方法____总时间：" + Global.useTotalTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Stores the app version and the pause time as "version#yyyy-MM-dd HH:mm". commit writes
		// synchronously.
		editor.putString("runSP", DeviceInfo.getAppVersion(this) + "#" + format.format(stopTime));
		editor.commit();
		StatisticsAgent.onPageEnd("MainScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("总界面的onResume方法");
		if(videoFragment != null){
			videoFragment.player_resume();
		}
		this.initBroadcastListener();
		startTime = new Date().getTime();
		StatisticsAgent.onPageStart("MainScreen");
	}

	// 更新页码
	public void updatePage(int docIndex, int totalDoc) {
		// Produces text such as "3/12页" for document 3 of 12.
		pageNumTxt.setText(docIndex + "/" + totalDoc + "页");
	}
	
	// 更新老师在线状态
	public void updateTeacherStatus(int type, int teacherPage) {
	}

	// 更新老师在线离线常用提示
	public void showCommonTip(Boolean visible) {
		// Forwards the online/offline tip visibility to the chat fragment when it exists.
		if (chatFragment != null) {
			chatFragment.showCommonTip(visible);
		}
	}

	public void docChange() {
	}

	// 视频状态更换,停止视频
	public void stopVideo() {
		oldVideoUrl="";
		removeClassVideo();
		closeVideoPreview();
		deskVideoContainer.setVisibility(View.GONE);
		videoContainer1.setVisibility(View.GONE);
	}

	// 音视频状态更换,恢复视频
	private void teacherOnline() {
		QueryPlayUrlHandler.postDelayed(QueryPlayUrlTask, 100);
		if (docFragment != null) {
			docFragment.teacherOnline();
		}
		if (chatFragment != null) {
			chatFragment.showCommonTip(false);
		}
	}

	// Ignores its arguments and only resets the image position in the document fragment.
	public void docScaleChange(int animalTime, int picType, Boolean isBigger) {
		docFragment.resetImgPos();
	}

	// Adds 0.5 before the callers' int cast, so results round to the nearest pixel. For example,
	// 47dp at density 1.5 gives 70.5 + 0.5 = 71.
	private float calculateDpToPx(int dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		// Stops the socket service first so no further room messages are produced.
		stopSocketService();
		// A value of 20 is already past the 15-failure limit, so a query still running on the
		// background thread will not schedule another retry.
		QueryFailedCount=20;
		QueryPlayUrlHandler.removeCallbacks(QueryPlayUrlTask);
		// quit ends the QueryPlayUrl thread and discards any task still queued.
		QueryPlayUrlHandler.getLooper().quit();
		if(netReceive!=null){
			unregisterReceiver(netReceive);
		}
		System.out.println("总界面的onDestroy方法");
		if (videoFragment != null) {
			videoFragment.destory_player();
		}

		// 释放资源
		root = null;
		chatFragment = null;
		docFragment = null;
		videoFragment = null;
		radioFragment = null;
		subjectFragment = null;
		resultFragment = null;
		imageFragment = null;
		videoPlayFragment = null;
		netChangeFragment = null;
		ft = null;
		chatContainer = null;
		docContainer = null;
		videoContainer1 = null;
		deskVideoContainer = null;
		radioContainer = null;
		subjectContainer = null;
		resultContainer = null;
		imageContainer = null;
		videoPlayContainer = null;
		msgReceive = null;
		scaleAnim1 = null;
		curAudioAnim = null;
		audioMediaPlayer = null;
		pageNumTxt = null;
		teacherStatus = null;
		goTeacherPageBtn = null;
		teacherPageTxt = null;
		teacherQuestionVo = null;
		questionAnswers = null;
		studentQuestionVo = null;
		img_chatIcon_open = null;
		fmsList = null;
		msgReceive = null;
		netReceive = null;
		filter = null;
		otherMsgFilter = null;
		hgttpMsgFilter = null;
		handler = null;
		playExceptionFilter = null;
		chatBulle=null;
		bulleContainer=null;
		// Swaps in an empty layout before super.onDestroy, detaching the room views from the
		// window.
		setContentView(R.layout.view_null);
		super.onDestroy();
	}

	// XML click handler that routes the on-screen back button to the same confirmation dialog.
	public void backBtnClick(View v) {
		onBackPressed();

	}

	// 音频点击事件
	public void audioClick(View e) {
		if (chatFragment.getCurRecordType() != -1) {// 正在执行录音操作，拦截回放点击事件
			return;
		}
		this.closeVideoPreview();
		chatFragment.audioClick(e);
		String filePath = chatFragment.getMediaPath(e);
		releaseAudioPlay();
		audioMediaPlayer = new MediaPlayerHandler(this);
		Drawable audioDrawable = ((Button) e).getCompoundDrawables()[0];
		curAudioAnim = (AnimationDrawable) audioDrawable;
		if (curAudioAnim != null) {
			curAudioAnim.start();
		}
		audioMediaPlayer.mediaPlay(filePath, 2);
	}

	// 视频上传失败重传点击事件
	public void uploadFailClick_video(View e) {
		if (chatFragment != null) {
			Button btn = (Button) e;
			btn.setVisibility(View.GONE);
			MsgEntity vo = (MsgEntity) e.getTag();
			chatFragment.reUploadVideoAudio(vo);
		}
	}

	// 音频上传失败重传点击事件
	public void uploadFailClick_audio(View e) {
		if (chatFragment != null) {
			Button btn = (Button) e;
			btn.setVisibility(View.GONE);
			ChatMsgEntity vo = (ChatMsgEntity) e.getTag();
			chatFragment.reUploadVideoAudio(vo);
		}
	}

	// Releases the current player and drops the reference so audioClick always starts a fresh
	// MediaPlayerHandler.
	private void releaseAudioPlay() {
		if (audioMediaPlayer != null) {
			audioMediaPlayer.releasePlayMedia();
			audioMediaPlayer = null;
		}
	}

	// 视频点击事件
	public void videoClick(View e) {
		if (chatFragment.getCurRecordType() != -1) {// 正在执行录音操作，拦截回放点击事件
			return;
		}
		chatFragment.videoClick(e);
		String fileName = chatFragment.getMediaPath(e);
		System.out.println("视频背景点击事件");
		stopAudioAnim();

		if (videoPlayFragment == null) {
			ft = getSupportFragmentManager().beginTransaction();
			Bundle bund = new Bundle();
			bund.putString("videoPath", fileName);
			videoPlayFragment = new VideoPreviewFragment();
			videoPlayFragment.setArguments(bund);
			videoPlayContainer.setVisibility(View.VISIBLE);
			if(chatIsVisible){// 聊天面板可见
				// Example: width 1920, chatWidth 0, videoWidth 640 gives left 640 and right 640.
				// spaceV 1019 and videoHeight 360 gives top 329, then +60 above and −30 below. If
				// the video is wider than the space, left becomes 0.
				int notAddChatW = screenWidth-chatWidth;
				int left = (notAddChatW - Global.videoWidth) / 2;
				int top=(spaceV-Global.videoHeight)/2;
				int right;
				if (left <= 0) {
					left = 0;
					right = screenWidth- Global.videoWidth;
				} else {
					right=chatWidth+left;
				}
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(videoPlayContainer.getLayoutParams());
				params.setMargins(left, top+60, right, top-30);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params);
				layoutParams.height = Global.videoHeight;
				layoutParams.width = Global.videoWidth;
				videoPlayContainer.setLayoutParams(layoutParams);
			}
			ft.add(R.id.id_videoPlay_container, videoPlayFragment);
			ft.commit();
		} else {//视频播放面板已存在
			videoPlayFragment.playMedia(fileName);
		}
	}

	// Releases the preview's media before removal, then clears the field so videoClick builds a
	// new preview next time.
	public void closeVideoPreview() {
		if (videoPlayFragment != null) {
			videoPlayFragment.releasePlayMedia();
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(videoPlayFragment);
			ft.commit();
			videoPlayFragment = null;
		}
	}

	// 新建一个图片展示面板
	public void imgClick1(View e) {
		String imgName = chatFragment.getMediaPath(e);
		ft = getSupportFragmentManager().beginTransaction();
		Bundle bund = new Bundle();
		bund.putString("imagePath", imgName);
		imageFragment = new ImageFragment();
		imageFragment.setArguments(bund);
		imageContainer.setVisibility(View.VISIBLE);
		ft.add(R.id.id_image_container, imageFragment);
		ft.commit();
	}


	public void closeImg() {
		if (imageFragment != null) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(imageFragment);
			ft.commit();
			imageFragment = null;
		}
	}
	
	// 点击聊天模版图标
	public void clickChatIcon(View v) {
		if (!chatIsVisible) {// 不可见
			img_chatIcon_open.setImageResource(R.drawable.showchatlogo);
			chatIsVisible = true;
			// 缩小动画
			scaleAnim1 = new ScaleAnimation(1.0f, scaleWH, 1.0f, scaleWH, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0.5f);
			scaleAnim1.setDuration(800);
			this.addDocAnimalEvent();
			gapsH = (screenWidth - imgW);
			if (docFragment != null) {
				updateDocPos(true);
			}
			scaleAnim1.setFillAfter(true);
			docContainer.setAnimation(scaleAnim1);
			scaleAnim1.start();
		} else {// 可见
			this.scaleDocContainer();
		}
	}
	
	// Returns the document to full size over 300ms and marks the chat hidden. showDeskVideo also
	// uses it before desktop video.
	private void scaleDocContainer() {
		chatIsVisible = false;
		scaleAnim1 = new ScaleAnimation(scaleWH, 1.0f, scaleWH, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim1.setDuration(300);
		gapsH = (screenWidth - imgW);
		if (docFragment != null) {
			updateDocPos(false);
		}
		scaleAnim1.setFillAfter(true);
		docContainer.setAnimation(scaleAnim1);
		scaleAnim1.start();
	}

	// Shows at most one network-change panel; a second call while it is open does nothing.
	public void addNetChangeFragment() {
		if (netChangeFragment == null) {
			netChangeFragment = new NetChangeFragment();
			ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.id_netChange_container, netChangeFragment);
			ft.commit();
		}
	}

	public void closeNetChangeFragment() {
		if (netChangeFragment != null) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(netChangeFragment);
			netChangeFragment = null;
			ft.commit();
		}
	}

	// Re-runs the video decision after the user picks another line, so the new line's address is
	// fetched.
	public void netLineChange() {
		videoChangeHandler();
	}
	
	// Blocking GET, so it runs only on the QueryPlayUrl thread. It asks for an RTMP address in
	// mode 2 (desktop) or 3 (class) on the selected line, sending the session cookie. The body is
	// returned only on HTTP 200, otherwise null. Exceptions reach the caller, which counts them as
	// failures.
	private String getUrlFromServerByHttp(Integer type)throws Exception{
		String playKey=Global.urlplaykey;
		String urlStr=playKey+"?type=rtmp&mode="+type.toString()+"&cdnType="+Global.videoPlayUrl.getType().toString()+"&userType=20&byteRate=hd";		
		java.net.URL url = new java.net.URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setRequestProperty("Cookie", Global.JSESSIONID);
		conn.setAllowUserInteraction(false);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestMethod("GET");
		conn.connect();
		int code = conn.getResponseCode();
	    if (code == 200) {	 	
	        return UtilString.InputStreamTOString( conn.getInputStream());
		}
		return null;
	};
	
	//请求桌面
	private void showDeskVideo(){
		if(chatIsVisible){
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) scaleDocContainer();
				}
			});
		}
		try {
			String serverInfo=getUrlFromServerByHttp(2);
			if (serverInfo != null) {
				QueryFailedCount=0;
				// The body is JSON followed by a "}=" marker. For '{"desc":"abc"}=xyz' the marker
				// is at 13 and substring(0, 14) keeps the object. A body without the marker ends
				// this run with no retry and no failure count.
				int jsonEnd = serverInfo.indexOf("}=");
				if(jsonEnd==-1){
					return;
				}
				serverInfo = serverInfo.substring(0, jsonEnd+1);
				JSONObject obj = new JSONObject(serverInfo);
				String data=obj.getString("desc");
				String txtByEncoding=DES.decryptDES(data, "YOUR_DES_KEY");
				String url = "rtmp://" +Global.videoPlayUrl.getIp() + "/videochat/" + txtByEncoding;
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing()) createDeskWindow(url,true);
					}
				});
			}else{
				// A null response counts as a failure. Failures 1 to 14 retry after one second,
				// and the 15th broadcasts http_net_exception, which the receiver turns into an
				// exit with Global.REQUEST_FAIL.
				QueryFailedCount++;
				if(QueryFailedCount<15){
					QueryPlayUrlHandler.postDelayed(QueryPlayUrlTask, 1000);
				}else{
					Intent intent = new Intent("http_net_exception");
			        sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			QueryFailedCount++;
			if(QueryFailedCount<15){
				QueryPlayUrlHandler.postDelayed(QueryPlayUrlTask, 1000);
			}else{
				Intent intent = new Intent("http_net_exception");
		        sendBroadcast(intent);
			}
		}
	};
	
	// Under the player lock, an unchanged URL is a no-op. Otherwise the old player is destroyed
	// and a non-class VideoFragment fills the desktop container. showDeskVideo passes isNewUrl
	// true, so the third argument is false.
	private void createDeskWindow(String url,boolean isNewUrl) {
		synchronized (VideoFragment.lock) {
			if(!url.equals(currentVideoUrl)){
				this.removeClassVideo();
				deskVideoContainer.setVisibility(View.VISIBLE);
				videoFragment = new VideoFragment(url,false,!isNewUrl);
				ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.id_player_container, videoFragment);
				ft.commit();
				currentVideoUrl=url;
			}
		}
	}

	// Class-mode counterpart of showDeskVideo, requesting mode 3, with the same marker trimming
	// and retry rules. The decrypted name is trimmed before use.
	private void showClassVideo() {
		try {
			String serverInfo=getUrlFromServerByHttp(3);
			if (serverInfo != null) {
				QueryFailedCount=0;
				int jsonEnd = serverInfo.indexOf("}=");
				if(jsonEnd==-1){
					return;
				}
				
				String jsonStr=serverInfo.substring(0, jsonEnd+1);
				JSONObject obj = new JSONObject(jsonStr);
				String data=obj.getString("desc");
				String txtByEncoding=DES.decryptDES(data, "YOUR_DES_KEY").trim();
				String url = "rtmp://" +Global.videoPlayUrl.getIp() + "/videochat/" + txtByEncoding;
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing()) createClassWindow(url,true);
					}
				});
			}else{
				QueryFailedCount++;
				if(QueryFailedCount<15){
					QueryPlayUrlHandler.postDelayed(QueryPlayUrlTask, 1000);
				}else{
					Intent intent = new Intent("http_net_exception");
			        sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			QueryFailedCount++;
			if(QueryFailedCount<15){
				QueryPlayUrlHandler.postDelayed(QueryPlayUrlTask, 1000);
			}else{
				Intent intent = new Intent("http_net_exception");
		        sendBroadcast(intent);
			}
		}
	}

	// The floating container is shown even when the URL is unchanged. A new URL replaces the
	// player with a class-mode VideoFragment and hides the desktop container. The chat is switched
	// to class mode on every call.
	private void createClassWindow(String url,boolean isNewUrl) {
		synchronized (VideoFragment.lock) {
			videoContainer1.setVisibility(View.VISIBLE);
			if(!url.equals(currentVideoUrl)){
				removeClassVideo();
				deskVideoContainer.setVisibility(View.GONE);
				videoFragment = new VideoFragment(url, true,!isNewUrl);
				ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.id_video_container1, videoFragment);
				ft.commit();
				currentVideoUrl=url;
			}
		}
		if(chatFragment!=null){
			chatFragment.classModeHandler(true);
		}
	}

	// Used for both desktop and class players. Clearing both URLs makes the next create call build
	// a player even for the same address.
	private void removeClassVideo() {
		synchronized (VideoFragment.lock) {
			if(videoFragment!=null){
				videoFragment.destory_player();
				ft = getSupportFragmentManager().beginTransaction();
				ft.remove(videoFragment);
				ft.commit();
				oldVideoUrl="";
				currentVideoUrl="";
			}
		}
	}

	private void updateDocPos(Boolean visible) {
		if (visible && gapsH == 0) {
		}
	}

	// Stops the speaker animation and returns it to its first frame.
	private void stopAudioAnim() {
		if (curAudioAnim != null) {
			curAudioAnim.stop();
			curAudioAnim.selectDrawable(0);
		}
	}

	// IMediaPlayerComplete callback from MediaPlayerHandler; resets the voice-message animation.
	@Override
	public void stopPlayer() {
		stopAudioAnim();
	}

	// Stops all video and switches the chat to desktop mode. Any exception is printed and
	// swallowed.
	public void teacherOffline() {
		try {
			stopVideo();
			this.hideBtnsHandler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Null until the line config has loaded.
	public List<NetLineInfoVO> getFMSList() {
		return fmsList;
	}

	// 显示问题详情
	private void showQuestion(QuestionVO vo) {
		ft = getSupportFragmentManager().beginTransaction();
		Bundle bund = new Bundle();
		bund.putSerializable("studentVo", vo);
		if (vo.questionType != QuestionVO.TYPE_SUBJECTIVE) {
			if (radioFragment != null) {
				radioFragment = null;
			}
			radioFragment = new RadioFragment();
			radioFragment.setArguments(bund);
			radioContainer.setVisibility(View.VISIBLE);
			ft.add(R.id.id_radio_container, radioFragment);
		} else {
			if (subjectFragment != null) {
				subjectFragment = null;
			}
			subjectFragment = new SubjectFragment();
			subjectFragment.setArguments(bund);
			subjectContainer.setVisibility(View.VISIBLE);
			ft.add(R.id.id_subject_container, subjectFragment);
		}
		ft.commit();
	}

	// 关闭提问
	public void closeQuestion() {
		this.closeRadioFrament();
		this.closeSubjectFrament();
		this.closeResultFrament();
	}

	public void closeRadioFrament() {
		if (radioFragment != null) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(radioFragment);
			ft.commit();
			radioFragment = null;
		}
	}

	public void closeSubjectFrament() {
		if (subjectFragment != null) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(subjectFragment);
			ft.commit();
			subjectFragment = null;
		}
	}

	public void closeResultFrament() {
		if (resultFragment != null) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(resultFragment);
			ft.commit();
			resultFragment = null;
		}
	}

	// 显示智能答题窗口
	public void showResult(QuestionVO studentQuestionVo) {
		this.studentQuestionVo = studentQuestionVo;
		ft = getSupportFragmentManager().beginTransaction();
		Bundle bund = new Bundle();
		bund.putSerializable("questionVoList", questionAnswers);
		bund.putSerializable("teacherQuestionVo", teacherQuestionVo);
		if (resultFragment != null) {
			resultFragment = null;
		}
		resultFragment = new ResultFragment();
		resultFragment.setArguments(bund);
		ft.add(R.id.id_result_container, resultFragment);
		ft.commit();
	}

	// Hook for the result fragment once its data is ready; it refreshes the answer display.
	public void loadResultComplete() {
		this.updateQuesetionAnswer();
	}

	// 显示答题结果
	private void updateQuesetionAnswer() {
		if (this.teacherQuestionVo.questionType != QuestionVO.TYPE_SUBJECTIVE && answerQuestioned) {
			if (resultFragment != null) {
				resultContainer.setVisibility(View.VISIBLE);
			}
			if (!initAnswerView) {
				this.showResult(this.studentQuestionVo); // 没有初始化
				initAnswerView = true;
			} else {
				resultFragment.setData(this.studentQuestionVo);
			}
		}
	}

	// 学生提交答案

	public void submitAnswerToAll(QuestionVO vo) {
		answerQuestioned = true;
		String answerStr = "";
		if (vo.questionType == QuestionType.QUESTION_TYPE_SUBJECT) {
			answerStr = vo.answer[0];
		} else {
			for (int i = 0; i < vo.answer.length; i++) {
				if (!Character.isDigit(vo.answer[i].charAt(0))) {// 不是数字
					vo.answer[i] = "0";
				}
				answerStr += vo.answer[i] + ",";
			}
			answerStr = answerStr.substring(0, answerStr.length() - 1);
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", vo.questionType);
			obj.put("answer", answerStr);
			Intent sendBundle = WebSocketBroadType.getSendAnswerBundle(obj.toString());
			sendBroadcast(sendBundle);
		} catch (JSONException e) {
		}
	}
	
	


	// The current millisecond time as t makes each request URL unique. Only a state of 1 is
	// handled, and every question in the array is parsed in turn. Only the last one survives the
	// loop to become teacherQuestionVo and be shown. Parse errors are swallowed.
	private void getQuestion(String objId, long updatetime) {
		String longTime = String.valueOf(new Date().getTime());
		String url = "http://live.webcast.example/live/question/questionSearch.shtm?t=" + longTime + "&_id=" + objId + "&updateTime=" + updatetime;
		Log.i("MainScene", "获取提问接口：" + url);
		HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				try {
					int state = jsonObject.getInt("state");
					if (state == 1) {
						JSONArray questionArray = jsonObject.getJSONArray("questions");
						QuestionVO questionVo = null;
						for (int y = 0; y < questionArray.length(); y++) {
							JSONObject obj = questionArray.getJSONObject(y);
							questionVo = new QuestionVO();
							questionVo.questionId = obj.getString("_id");
							JSONArray answerArray = obj.getJSONArray("answer");
							questionVo.answer = new String[answerArray.length()];
							for (int j = 0; j < answerArray.length(); j++) {
								questionVo.answer[j] = answerArray.getString(j);
							}
							questionVo.label = obj.getString("lable");
							questionVo.courseCode = obj.getString("courseCode");
							JSONArray optArray = obj.getJSONArray("opt");
							questionVo.option = new String[optArray.length()];
							for (int y1 = 0; y1 < optArray.length(); y1++) {
								questionVo.option[y1] = optArray.getString(y1);
							}
							questionVo.questionContent = obj.getString("problem");
							questionVo.teacherName = obj.getString("teacherId");
							questionVo.questionType = obj.getInt("type");
						}
						if (questionVo != null) {
							teacherQuestionVo = questionVo;
							showQuestion(questionVo);
						}
					}
				} catch (JSONException e) {
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// Dispatches by action. Websocket messages are routed by their cmd field. Socket timeout and
	// HTTP failure end the activity with Global error codes. play_exception clears currentVideoUrl
	// so the same address is rebuilt, then re-runs the video decision.
	public class ReceiveBroadcase extends BroadcastReceiver {
		@SuppressWarnings("unused")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.app.websocketReceive")) {
				Bundle websocketMsg = intent.getBundleExtra("websocketMsg");
				// Only bundles marked "websokcetReceiver" carrying a GroupMsg are processed. The
				// flip and gag messages this class rebroadcasts match no branch below.
				if (websocketMsg != null && "websokcetReceiver".equals(websocketMsg.getString("webscoketType"))) {
					GroupMsg msg = (GroupMsg) websocketMsg.getSerializable("websocketContent");
					if (msg != null) {
						String content = msg.getContent();
						if (content != null) {
							Log.i("websocekt", content);
						} else {
							Log.i("websocekt cmd: %s ", msg.getCmd());
						}
						try {
							JSONObject obj;
							if ("question".equals(msg.getCmd())) {// 接收提问问题模式
								obj = new JSONObject(content);
								String objId = obj.getString("id");
								Long updatetime = obj.getLong("updatetime");
								processQuestin(updatetime, objId);

							} else if ("answer".equals(msg.getCmd())) {// 接收答案模式-学生
								obj = new JSONObject(content);
								processAnswer(msg, obj);
							} else if ("switch".equals(msg.getCmd())) {// 切换桌面和论坛
								Integer mode = new JSONObject(content).getInt("mode");
								processModeChange(mode);
							} else if ("rest".equals(msg.getCmd())) {// 休息和上课
								obj = new JSONObject(content);
								// processRest maps a missing tag to 0, which keeps class running.
								Integer is_rest = JSONEX.getInteger(obj, "tag"); // 1代表休息
								Integer mode = JSONEX.getInteger(obj, "mode");
								processClassState(is_rest, mode);
							} else if ("join".equals(msg.getCmd())) {//用户进入教室
								if (videoFragment != null) {
									videoFragment.updateOnlineNum();
								}
								Global.onlineNum = msg.getCnum();
								final String role = msg.getRole();
								// A teacher joining records the teacher id and the md5 flag, then
								// schedules a stream query through teacherOnline.
								if (UserRole.ROLE_TEACHER.getRole().equals(role)) {
									Global.teacherId=msg.getUsername();
									Global.teacher_online=true;
									Global.teacherFlag = msg.getMd5();// 标记老师
									teacherOnline();
								}
							} else if ("notice".equals(msg.getCmd())) {//系统消息
								obj = new JSONObject(content);
								Integer noticeType = obj.getInt("type");
								// Notices of type 2 are ignored; any other type opens the notice
								// popup.
								if (noticeType.equals(2)) {
								} else {
									String noticeContent = obj.getString("content");
									showNotice(noticeContent);
								}

							} else if ("state".equals(msg.getCmd())) {
								processRoomState(msg);
							} else if ("leave".equals(msg.getCmd())) {
								if (videoFragment != null) {
									videoFragment.updateOnlineNum();
								}
								Global.onlineNum = msg.getCnum();
								String role = msg.getRole();
								if (UserRole.ROLE_TEACHER.getRole().equals(role)) {
									// Only a leave whose md5 matches the recorded teacher flag
									// marks the teacher offline. A leave from another teacher
									// session is ignored, and the video is not stopped here.
									if (Global.teacherFlag.equals(msg.getMd5())) {
										Global.teacher_online = false;// 老师离线
										if (docFragment != null) {
											docFragment.teacherPreOffline();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
			}else if(intent.getAction().equals("socket_connect_outTimes")){
				userKickedHandler(Global.SOCKET_CONNECT_OUTTIMES);
			}else if(intent.getAction().equals("http_net_exception")){
				userKickedHandler(Global.REQUEST_FAIL);
			}else if(intent.getAction().equals("play_exception")){
				currentVideoUrl="";
				videoChangeHandler();
			}
			
		}
	}

	
	// Drag handler for the floating video. The left margin is clamped to [−100dp, screen width −
	// 100dp] and the top margin to [−100dp, screen height − 100dp], so part of the view always
	// stays visible. At density 2 on 1920px, left stays within [−200, 1720].
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
	     final int Y = (int) event.getRawY();
	     switch (event.getAction()) {
	      case MotionEvent.ACTION_DOWN:
	          RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	          _xDelta = X - lParams.leftMargin;
	          _yDelta = Y - lParams.topMargin;
	          break;
	         case MotionEvent.ACTION_UP:
	          break;
	         case MotionEvent.ACTION_MOVE:
	        	 RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	              layoutParams.leftMargin = X - _xDelta;
	              if(X - _xDelta>=screenWidth-(int)calculateDpToPx(100)){
	            	  layoutParams.leftMargin=screenWidth-(int)calculateDpToPx(100);
	              }
	              if(X - _xDelta<=-(int)calculateDpToPx(100)){
	            	  layoutParams.leftMargin=-(int)calculateDpToPx(100);
	              }
	              layoutParams.topMargin = Y - _yDelta;
	              if(Y - _yDelta<=-(int)calculateDpToPx(100)){
	            	  layoutParams.topMargin=-(int)calculateDpToPx(100);
	              }
	              if(Y - _yDelta>=Global.screenH-(int)calculateDpToPx(100)){
	            	  layoutParams.topMargin=Global.screenH-(int)calculateDpToPx(100);
	              }
	              layoutParams.alignWithParent = false;
	              view.setLayoutParams(layoutParams);
	              view.invalidate();
	          break;
	     }
	     return true;
	}
	
	// 加载FMS配置
	private void loadFmsConfig() {
		Long ntime = ServerTimeService.getServerTimeSecond();
		String key = Md5Util.md5(ntime + "YOUR_KEY_SALT");
		HttpUtil.get(UrlDefine.playUrls + "?key=" + key + "&nowtime=" + ntime.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				Log.i("fmsConfigLoaded-->>>", responseBody);
				
				// Same "}=" marker format as the play-address response; only the JSON part before
				// it is parsed.
				int jsonEnd = responseBody.indexOf("}=");
				if(jsonEnd==-1){
					Intent intent = new Intent("http_net_exception");
				    sendBroadcast(intent);
				}
				responseBody = responseBody.substring(0, jsonEnd+1);
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					if (jsonObject != null && jsonObject.getInt("ret") == 1) {
						fmsList = NetLineInfoParser.getFMSListFromJson(jsonObject);
						PritarenApp.getInstance().setNetlineList(fmsList);
						videoChangeHandler();
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
				Log.i("fmsConfig load fail-->>", "onFailure");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.i("fmsConfig onFinish-->>", "onFinish");
			}
		});
	}

	// Shows a 300dp-wide popup in the center. It is dismissed by its close button or a touch
	// outside, and it never takes focus from the activity.
	private void showNotice(String content) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.notice_dialog, null);
		// 设置popupWindow显示的大小
		final PopupWindow window = new PopupWindow(view, (int) calculateDpToPx(300), WindowManager.LayoutParams.WRAP_CONTENT);
		TextView contentText = (TextView) view.findViewById(R.id.id_contentTxt);
		Button exitBtn1 = (Button) view.findViewById(R.id.exitBtn1);
		exitBtn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击关闭按钮退出对话框
				window.dismiss();
			}
		});

		contentText.setText(content);
		// 设置popupWindow的显示方式
		window.setAnimationStyle(android.R.style.Animation);
		// 设置点击Window外消失
		window.setOutsideTouchable(true);
		// 刷新窗体状态
		window.update();
		// 设置为不可获取焦点
		window.setFocusable(false);
		// 在指定位置显示窗体
		window.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	// An empty or null id closes every question panel, and any other id fetches the question. Both
	// paths reset the answer queue and flags, so answers from an earlier question never mix in.
	private void processQuestin(long updateTime, String objId) {
		if ("".equals(objId) || objId == null) {// 发送关闭提问消息
			closeQuestion();
			questionAnswers.clear();
			answerQuestioned = false;
			initAnswerView = false;
		} else {
			getQuestion(objId, updateTime);
			questionAnswers.clear();
			answerQuestioned = false;
			initAnswerView = false;
		}
	}

	// Objective answers are split on commas ("1,0,3" gives three entries), while subjective ones
	// stay whole. Before this student submits they are queued; afterwards each one becomes
	// studentQuestionVo and refreshes the result view.
	private void processAnswer(GroupMsg msg, JSONObject obj) {
		try {
			QuestionVO vo = new QuestionVO();
			vo.studentName = msg.getUsername();
			vo.questionType = obj.getInt("type");
			String answer = obj.getString("answer");
			if (vo.questionType != QuestionVO.TYPE_SUBJECTIVE) {// 非主观题
				vo.answer = answer.split(",");
			} else {
				vo.answer = new String[] { answer };
			}
			if (!answerQuestioned) {// 题目未结束，向队列中添加答案
				questionAnswers.add(vo);
			} else {// 题目已结束
				studentQuestionVo = vo;
				updateQuesetionAnswer();
			}
		} catch (JSONException e) {
		}

	}

	// A null or unchanged mode is ignored. A real switch closes open questions and re-runs the
	// video decision.
	private void processModeChange(Integer mode) {
		if (mode == null || mode == Global.room_mode) {
			return;
		}
		Global.room_mode = mode; // 设置模式信息
		closeQuestion(); // 关闭题目
		videoChangeHandler();
	}

	// When the mode also changes, videoChangeHandler runs twice. The task reads Global.classRest
	// at run time, so both posts see the rest value set in between, and its removeCallbacks drops
	// a duplicate still queued.
	private void processClassState(Integer is_rest, Integer mode) {
		processModeChange(mode);
		processRest(is_rest);
		videoChangeHandler();
	}

	// A missing value counts as 0, meaning class is running.
	private void processRest(Integer is_rest) {
		is_rest = is_rest == null ? 0 : is_rest;
		Global.classRest = is_rest; // 设置休息状态
	}

	// State 1 marks the teacher online and schedules a stream query, then records the md5 flag if
	// present. Any other non-null state marks the teacher offline and only warns the document
	// fragment.
	private void teacherStateChange(GroupMsg msg, JSONObject obj, Integer teacherState) {
		if (teacherState != null) {
			if (teacherState == 1) {// 老师上线
				Global.teacherId=msg.getUsername();
				Global.teacher_online = true;
				teacherOnline();
				try {
					Global.teacherFlag = obj.getString("md5");
				} catch (Exception e) {
					
				} // 标记老师
			} else {// 老师离线
				Global.teacher_online = false;
				if (docFragment != null) {
					docFragment.teacherPreOffline();
				}
			}
		}
	}

	// Re-sends the document state as a "flip" GroupMsg on the websocket receive action, using the
	// same bundle keys the receiver reads.
	private void SendLectureChangeMsg(GroupMsg msg, String content) {
		GroupMsg sendMsg = new GroupMsg();
		sendMsg.setRole(msg.getRole());
		sendMsg.setCmd("flip");
		sendMsg.setContent(content);
		Bundle bundle = new Bundle();
		bundle.putString("webscoketType", "websokcetReceiver");
		bundle.putSerializable("websocketContent", sendMsg);
		Intent intent = new Intent("com.app.websocketReceive");
		intent.putExtra("websocketMsg", bundle);
		sendBroadcast(intent);
	}

	// Wraps the mute state as a "gag" GroupMsg whose content is, for example, {"content":"1"} for
	// a state of 1.
	private void SendGAGMsg(GroupMsg msg, int gagState) {
		GroupMsg sendMsg = new GroupMsg();
		sendMsg.setRole(msg.getRole());
		sendMsg.setCmd("gag");
		sendMsg.setContent("{\"content\":\"" + gagState + "\"}");
		Bundle bundle = new Bundle();
		bundle.putString("webscoketType", "websokcetReceiver");
		bundle.putSerializable("websocketContent", sendMsg);
		Intent intent = new Intent("com.app.websocketReceive");
		intent.putExtra("websocketMsg", bundle);
		sendBroadcast(intent);
	}

	// Applies a full room snapshot. Rest and mode are written straight into Global without closing
	// questions or re-deciding video, except through teacherStateChange. getJSONObject throws when
	// "doc" is absent, but as the last step everything above is already applied before the
	// exception is caught.
	private void processRoomState(GroupMsg msg) {
		String content = msg.getContent();
		try {
			JSONObject obj = new JSONObject(content);
			Integer teacherState = JSONEX.getInteger(obj, "state");// 老师上下线
			Integer is_rest = JSONEX.getInteger(obj, "is_rest");// 上课休息
			Integer mode = JSONEX.getInteger(obj, "mode"); // 切换桌面/论坛
			if(is_rest!=null){
				Global.classRest=is_rest;	
			}
			if(mode!=null){
				Global.room_mode=mode;	
			}
			if (teacherState != null) {
				teacherStateChange(msg, obj, teacherState);
			}
			Integer is_gag = JSONEX.getInteger(obj, "is_gag");
			if(is_gag!=null){
				SendGAGMsg(msg, is_gag);	
			}
			JSONObject doc = obj.getJSONObject("doc");
			if (doc != null) {
				SendLectureChangeMsg(msg, doc.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

}
