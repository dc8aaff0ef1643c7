/*
 * Runs a chat screen that sends text, picked images and press-and-hold audio clips, uploads media
 * one file at a time, and shows the group messages that arrive as broadcasts. Each outgoing
 * message goes out as a broadcast intent built by WebSocketBroadType. Incoming broadcasts are
 * routed by command to processChat or processGAG, and parseMsg turns each message into a text,
 * image, audio or video entity appended to mDataArrays, the list behind the adapter. Local media
 * is shown at once and queued in uploadList; under lock only the head is uploaded, and on success
 * the server path is wrapped in a "[@type,...@]" token and sent as a group message. The receiver
 * is registered in onResume and unregistered in onPause.
 */
package com.obdera.webcast.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.webcast.R;
import com.obdera.webcast.activity.MainScene;
import com.obdera.webcast.adapter.ChatMsgViewAdapter;
import com.obdera.webcast.consts.Global;
import com.obdera.webcast.consts.UrlDefine;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.webcast.service.ServerTimeService;
import com.obdera.webcast.vo.ChatImgVO;
import com.obdera.webcast.vo.ChatMsgEntity;
import com.obdera.webcast.vo.ChatTextEntity;
import com.obdera.webcast.vo.MsgEntity;
import com.obdera.webcast.websocket.WebSocketBroadType;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

	/**
	 * Passed as the dialog tag and request code when the image picker dialog is shown with this
	 * fragment as its target.
	 */
	public static final String EVALUATE_DIALOG = "evaluate_dialog";
	public static final int REQUEST_EVALUATE = 0x0110;
	private ImageView soundVolume;
	/**
	 * Delay in milliseconds between microphone amplitude polls made by mPollTask.
	 */
	private static final int POLL_INTERVAL = 300;
	private SurfaceView mSurfaceView;
	private IntentFilter filter;
	private ListView mListView;
	private Button btnSendMessage;
	private Button btnSate;
	private Button btnWordInput;
	private Button btnSeletImg;
	private Button btnRecord;
	private Button btnCommon;
	private Button btnHideVideo;
	private Button btnRecordeA;
	private Button btnNetLine;
	private Button shutUpBtn;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * 320x240 is used both as the preview surface's fixed size and as the recorder's video size.
	 */
	private static final int VIDEO_WIDTH = 320;
	private static final int VIDEO_HEIGHT = 240;
	private ChatMsgViewAdapter mAdapter;
	private EditText sendMessage;
	private Bitmap photo;
	private File dir;
	/**
	 * Runs mPollTask, which redraws the volume meter while audio is recording.
	 */
	private Handler micHandler = new Handler();
	private ChatReceiveBroadcase receive;
	private TextView txt_video_countdown;
	private TextView txt_audio_countdown;
	private TextView txt_aRecPrompt;
	private TextView txt_vRecPrompt;
	private AnimationDrawable curAudioAnim;
	/**
	 * Set by videoClick, so a tap on the surface view then hides it and calls releasePlayMedia.
	 */
	private boolean isPlayingVideo = false;
	private Handler countDownHandler = new Handler();
	/**
	 * Whole seconds recorded so far, counted up by countDownPollTask. startCountDown resets it,
	 * and so does a kept recording in stopMediaRecorder.
	 */
	private int recordTime = 0;

	/**
	 * curRecordType is -1 when idle, otherwise RECORD_TYPE_AUDIO or RECORD_TYPE_VIDIO.
	 * record_state is -1 when idle and 1 once the recorder has started.
	 */
	private int curRecordType;
	private int record_state = -1;

	private ImageView curProIV;

	/**
	 * Bounds for the on-screen size of an image message. addImgToEditor scales a picked bitmap
	 * against them.
	 */
	private float imgMaxW = 100;
	private float imgMaxH = 80;
	private String currentImgInfo;
	/**
	 * Type codes carried as the first field of a "[@...@]" token, both when built after an upload
	 * and when read in parseMsg. msgType keeps the upload code chosen last in stopMediaRecorder.
	 */
	private String MSG_IMG = "0";
	private String MSG_VIDEO = "1";
	private String MSG_AUDIO = "2";
	private String msgType;

	/**
	 * Set when the finger slides up by more than 50 px, or when a recording is too short.
	 * stopMediaRecorder then deletes the file rather than sending it.
	 */
	private boolean isCanceled = false;
	private View view;
	private float downY;

	/**
	 * Upload queue in arrival order. Its head is the entity being uploaded, and
	 * curUploadChatMsgEntity is null whenever no upload is running.
	 */
	private List<MsgEntity> uploadList;
	private MsgEntity curUploadChatMsgEntity = null;

	private LayoutInflater inflate;

	private TextView common_tip;

	private boolean isSetVideoFrameRate = true;

	private int recordVideoErrorNum = 0;
	/** 队列最大容量 */
	private final int listMaxSize = 200;
	/** 超出容量时清除的记录个数 */
	private final int removelistSize = 50;
	/**
	 * Collects the entries cut from the front of mDataArrays when the list reaches listMaxSize.
	 * removeAll uses it to take them out.
	 */
	private List<MsgEntity> trimmedMessages = Collections
			.synchronizedList(new ArrayList<MsgEntity>());
	/**
	 * Remembers whether the tip was asked for, so classModeHandler can restore it after showing
	 * the class-mode controls.
	 */
	private boolean commonTipIsShow = false;

	/**
	 * Press-and-hold handling for video, in the same way as onATouchListener below.
	 */
	private View.OnTouchListener onVTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (record_state == -1) {
					downY = event.getY();
					startMediaRecorder(RECORD_TYPE_VIDIO);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (record_state != -1) {
					if (recordTime <= 1) {
						isCanceled = true;
						showToast("时间太短录制失败");
					}
				}
				stopMediaRecorder();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				if (downY - moveY > 50) {
					isCanceled = true;
					txt_vRecPrompt.setText(R.string.recorde_stopP);
				}
				if (downY - moveY < 20) {
					isCanceled = false;
					txt_vRecPrompt.setText(R.string.recorde_cancelP);
				}
				break;
			}
			return true;
		}
	};
	private View rcChat_popup;
	/**
	 * Press starts audio recording and release stops it. Sliding more than 50 px up marks the clip
	 * as cancelled, and coming back within 20 px clears that mark; between 20 and 50 px the last
	 * state stays. On release, a clip of 1 second or less is cancelled: with recordTime at 1,
	 * isCanceled is set and the file is deleted.
	 */
	private View.OnTouchListener onATouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (record_state == -1) {
					downY = event.getY();
					startMediaRecorder(RECORD_TYPE_AUDIO);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (record_state != -1) {
					if (recordTime <= 1) {
						isCanceled = true;
						showToast("时间太短录制失败");
					}
					stopMediaRecorder();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				if (downY - moveY > 50) {
					isCanceled = true;
					txt_aRecPrompt.setText(R.string.recorde_stopP);
				}
				if (downY - moveY < 20) {
					isCanceled = false;
					txt_aRecPrompt.setText(R.string.recorde_cancelP);
				}
				break;
			}
			return true;
		}
	};
	private LinearLayout recorde_stat;

	private final static int RECORD_TYPE_AUDIO = 1;

	private final static int RECORD_TYPE_VIDIO = 2;

	/**
	 * Reschedules itself every POLL_INTERVAL ms until stopMicAnim removes it from micHandler.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = getAmplitude();
			updateDisplay(amp);
			micHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Guards the hand-off of curUploadChatMsgEntity and uploadList between UI calls and the HTTP
	 * callbacks.
	 */
	private Object lock = new Object();

	private int stat = 0; // 0:显示文字 1:显示录音按钮

	/** 是否为课堂模式 */
	private boolean isClassMode = true;
	/**
	 * Backs the chat list adapter directly, so every change must be followed by
	 * notifyDataSetChanged. addMsgToList trims it.
	 */
	private List<MsgEntity> mDataArrays = Collections
			.synchronizedList(new ArrayList<MsgEntity>());
	/**
	 * Receives every entry that mDataArrays receives, but it is not trimmed.
	 */
	private List<MsgEntity> chatInfoDataList = new ArrayList<MsgEntity>();

	private boolean teacherOnline = false;// 老师端是否在线

	/**
	 * Binds the views, sets up the recording surface and the storage folder, and wires the
	 * listeners. The StrictMode policy only logs disk and network work on the main thread. With
	 * the default flags (class mode, teacher offline), deskModeHandler runs here and switches to
	 * desk mode.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = inflater;
		view = inflater.inflate(R.layout.chat_layout, container, false);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		curRecordType = -1;
		record_state = -1;
		recorde_stat = (LinearLayout) view.findViewById(R.id.recorde_panel);
		sendMessage = (EditText) view.findViewById(R.id.et_sendmessage);
		btnSendMessage = (Button) view.findViewById(R.id.btn_send);
		btnSeletImg = (Button) view.findViewById(R.id.btn_selectImg);
		btnRecord = (Button) view.findViewById(R.id.btn_recorde_av);
		btnCommon = (Button) view.findViewById(R.id.btn_commonDoc);
		btnHideVideo = (Button) view.findViewById(R.id.btn_showTeacherVideo);
		btnHideVideo.setVisibility(View.GONE);
		btnWordInput = (Button) view.findViewById(R.id.btn_wordInput);
		btnRecordeA = (Button) view.findViewById(R.id.btn_recorde_a);
		btnNetLine = (Button) view.findViewById(R.id.btn_showNetLine);
		mSurfaceView = (SurfaceView) view.findViewById(R.id.videoView);
		mSurfaceView.setZOrderMediaOverlay(true);
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setFixedSize(VIDEO_WIDTH, VIDEO_HEIGHT);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setKeepScreenOn(true);
		String sdCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();// 获取SD卡根目录
		String dirName = "cdelV";
		String storageDirectory = sdCardRoot + File.separator + dirName + File.separator;// 存放路径

		// 获得文件
		dir = new File(storageDirectory);

		// 判断文件目录是否存在
		if (!dir.exists()) {
			// File.createTempFile creates audio recordings, and video recordings in recordVideo,
			// in this folder. mkdir creates only its last level.
			dir.mkdir();
		}
		mListView = (ListView) view.findViewById(R.id.listview);
		// The adapter shares mDataArrays and does not receive a copy of it.
		mAdapter = new ChatMsgViewAdapter(mDataArrays, inflate);
		mListView.setAdapter(mAdapter);
		rcChat_popup = view.findViewById(R.id.rcChat_popup);
		soundVolume = (ImageView) view.findViewById(R.id.volume);
		txt_video_countdown = (TextView) view
				.findViewById(R.id.txt_video_countdown);
		txt_audio_countdown = (TextView) view
				.findViewById(R.id.txt_audio_countdown);
		common_tip = (TextView) view.findViewById(R.id.tip_txt);
		txt_aRecPrompt = (TextView) view.findViewById(R.id.txt_aRecPrompt);
		txt_vRecPrompt = (TextView) view.findViewById(R.id.txt_vRecPrompt);
		sendMessage.addTextChangedListener(new EditChangedListener());
		uploadList = new ArrayList<MsgEntity>();
		shutUpBtn = (Button) view.findViewById(R.id.id_shutUpBtn);

		// classModeHandler may have run before the view existed, and it stores its flags for this
		// check.
		if (!isClassMode || !teacherOnline) {
			deskModeHandler();
		}
		
		shutUpHandler();
		initEvents();
		return view;
	}
	
	/**
	 * Stores the flag so a later classModeHandler call shows or hides the tip the same way.
	 */
	public void showCommonTip(boolean ifShow)
	{
		if(ifShow){
			commonTipIsShow = true;
			common_tip.setVisibility(View.VISIBLE);
		}
		else{
			commonTipIsShow = false;
			common_tip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration done in onResume. No broadcasts are handled while the
		// fragment is paused.
		getActivity().unregisterReceiver(receive);
	}

	@Override
	public void onResume() {
		super.onResume();
		initBroadcastListener();

	}

	// 显示聊天界面
	public void showListView() {
		mListView.setVisibility(View.VISIBLE);
	}

	// 隐藏聊天界面
	public void hideListView() {
		mListView.setVisibility(View.GONE);
	}

	private void initEvents() {
		btnRecordeA.setOnTouchListener(onATouchListener);
		// Sends only non-empty text. The message reaches the list only when it comes back through
		// the websocket broadcast and parseMsg.
		btnSendMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = sendMessage.getText().toString();
				if (message.length() > 0) {
					sendGroupMsgHandler(message);
					sendMessage.setText("");
				}
			}
		});
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isPlayingVideo) {
					mSurfaceView.setVisibility(View.GONE);
					releasePlayMedia();
				}

			}
		});
		btnSeletImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSelectImgFragment();
			}
		});
		// Switches to the voice panel. stat = 1 stops imgBtnHandler from showing the image button
		// while that panel is open.
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recorde_stat.setVisibility(View.VISIBLE);
				sendMessage.setVisibility(View.GONE);
				btnSendMessage.setVisibility(View.GONE);
				btnSeletImg.setVisibility(View.GONE);
				btnRecord.setVisibility(View.GONE);
				btnWordInput.setVisibility(View.VISIBLE);
				stat = 1;
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0);
			}
		});
		// Returns to text mode and lets imgBtnHandler choose between the image and send buttons
		// from the current text.
		btnWordInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(sendMessage, InputMethodManager.SHOW_FORCED);
		        
				recorde_stat.setVisibility(View.GONE);
				sendMessage.setVisibility(View.VISIBLE);
				btnSendMessage.setVisibility(View.VISIBLE);
				btnRecord.setVisibility(View.VISIBLE);
				btnWordInput.setVisibility(View.GONE);
				stat = 0;
				imgBtnHandler();
			}
		});
		btnCommon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainScene) getActivity()).goTeacherPage();
			}
		});
		common_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainScene) getActivity()).goTeacherPage();
			}
		});
		btnNetLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainScene) getActivity()).addNetChangeFragment();

			}
		});
	}

	/**
	 * Opens the picker dialog with this fragment as its target and REQUEST_EVALUATE as the request
	 * code.
	 */
	private void addSelectImgFragment() {
		ChatSelectPicFragment selectImg = new ChatSelectPicFragment();
		selectImg.setTargetFragment(ChatFragment.this, REQUEST_EVALUATE);
		selectImg.show(getFragmentManager(), EVALUATE_DIALOG);
	}

	private void initBroadcastListener() {
		if (receive == null) {
			receive = new ChatReceiveBroadcase();
		}
		if (filter == null) {
			filter = new IntentFilter("com.app.websocketReceive");
		}
		// It only receives broadcasts from this app: from API 33 it is registered as not
		// exported, below that the signature permission keeps other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receive, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receive, filter, WebSocketBroadType.PERMISSION, null);
		}
	}

	/**
	 * Frees the previous bitmap first. With a URI, request 1 decodes the URI path as a file, and
	 * request 2 resolves a document URI to a file path. Without a URI, the camera thumbnail in the
	 * "data" extra is saved as a JPEG. A resolved image goes to addImgToEditor.
	 */
	@Override
	@SuppressLint({ "NewApi", "SdCardPath" })
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		destoryBimap();
		System.out.println("拍摄的数据：" + data);
		if (data != null) {
			Uri originalUri = data.getData(); // 获得图片的uri
			Boolean isDealWithimg = false;
			String imgPath = null;
			System.out.println("data.getData()：" + data.getData());
			if (originalUri != null) {
				// 获取图片的路径
				switch (requestCode) {
				case 1:
					String path = originalUri.getPath();
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inSampleSize = 1;
					photo = BitmapFactory.decodeFile(path, o);
					if (photo != null && path != null)
						addImgToEditor(photo, path);
					break;
				// 通过文档选取相册图片
				case 2:
					try {
						// The document id has the form "type:id". The part after the colon is
						// looked up by _ID in the external images table to read its file path.
						photo = MediaStore.Images.Media.getBitmap(getActivity()
								.getContentResolver(), originalUri);
						String wholeID = DocumentsContract
								.getDocumentId(originalUri);
						String[] split = wholeID.split(":");
						String mediaId = split[1];
						final int idIndex = 0;
						final String[] projection = { MediaStore.Images.Media.DATA };
						final String selection = MediaStore.Images.Media._ID
								+ "=?";
						final String[] selectionArgs = new String[] { mediaId };
						final Cursor cursor = getActivity()
								.getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										projection, selection, selectionArgs, null);
						final int columnIndex = cursor.getColumnIndex(projection[idIndex]);
						cursor.moveToFirst();
						imgPath = cursor.getString(columnIndex);
						System.out.println("图片的地址为：" + imgPath);
						if (imgPath != null) {
							isDealWithimg = true;
						}
						// Reads the DATA column of the URI itself when the _ID lookup gave no
						// path.
						if (!isDealWithimg) {
							photo = MediaStore.Images.Media
									.getBitmap(getActivity().getContentResolver(),
											originalUri);
							if (photo != null) {
								final String[] proj = { MediaStore.Images.Media.DATA };      
					            Cursor actualimagecursor = getActivity().managedQuery(originalUri,proj,null,null,null);      
					            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);      
					            actualimagecursor.moveToFirst();    
					            imgPath = actualimagecursor.getString(actual_image_column_index);
								System.out.println("图片的地址为：" + imgPath);
								if (imgPath != null) {
									isDealWithimg = true;
								}
							}
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					// Runs the same URI fallback again if the first block threw before a path was
					// found.
					try {
						if (!isDealWithimg) {
							
							photo = MediaStore.Images.Media
									.getBitmap(getActivity().getContentResolver(),
											originalUri);
							if (photo != null) {
								final String[] proj = { MediaStore.Images.Media.DATA };      
					            Cursor actualimagecursor = getActivity().managedQuery(originalUri,proj,null,null,null);      
					            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);      
					            actualimagecursor.moveToFirst();    
					            imgPath = actualimagecursor.getString(actual_image_column_index);
								System.out.println("图片的地址为：" + imgPath);
								if (imgPath != null) {
									isDealWithimg = true;
								}
							}
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					if (isDealWithimg) {
						if (imgPath.endsWith(".png")
								|| imgPath.endsWith(".PNG")
								|| imgPath.endsWith(".jpg")
								|| imgPath.endsWith(".JPG")
								|| imgPath.endsWith(".jpeg")) {
							// 3145728 bytes is 3 × 1024 × 1024, the 3 MB limit named in the toast.
							if (new File(imgPath).length() > 3145728) {
								showToast("图片超出(3MB)允许大小！！！");
							} else {
								addImgToEditor(photo, imgPath);
							}
						} else {
							Toast.makeText(getActivity(), "图片格式不支持！！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "你的手机不支持该操作!!!",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} else {
				System.out.println("data.getExtras():" + data.getExtras());
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					photo = (Bitmap) bundle.getParcelable("data");
					if (photo != null) {
						String saveDir = Environment.getExternalStorageDirectory()
								+ "/cdel";
						File dir = new File(saveDir);
						// 判断文件目录是否存在
						if (!dir.exists()) {
							dir.mkdir();
						}
						// The name is the current time in milliseconds, for example
						// "1700000000000.jpeg", under the "cdel" folder.
						String fileName = new Date().getTime() + ".jpeg";
						if (saveBitmap(photo, saveDir, fileName)) {
							String path = saveDir + "/" + fileName;
							addImgToEditor(photo, path);
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces any file of the same name and writes the bitmap as a JPEG at quality 80. Returns
	 * true only when writing, flush and close all succeed.
	 */
	private Boolean saveBitmap(Bitmap bitmap, String filePath, String fileName) {
		Boolean isSave = false;
		File file = new File(filePath, fileName);

		if (file != null) {
			if (file.exists()) { // 如果图像已存在，覆盖原图像
				file.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(file);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

				out.flush();
				out.close();
				isSave = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isSave;
	}

	private void destoryBimap() {
		// Recycles the last picked bitmap before a new one replaces it. The field is cleared so
		// the same bitmap is not recycled twice.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	@SuppressLint("NewApi")
	private void get_camera() throws Exception {
		// Uses the first front-facing camera found, and camera 0 when there is none. unlock lets
		// MediaRecorder take the camera.
		int cameraId = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i; // 前置
					break;
				}
			}
		}
		if (myCamera == null) {
			myCamera = Camera.open(cameraId);
			myCamera.unlock();
		}
	}

	private boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private Camera myCamera;
	private MediaRecorder recorder;
	private File myRecAudioFile;

	/**
	 * Sets up the camera, an MPEG-4 file, and H.264 video with AAC audio at 320x240, capped at
	 * 20000 ms. On failure it frees the recorder and camera, then retries after 1 second without
	 * setting a frame rate. Retries run while the failure count is at most 3.
	 */
	@SuppressLint("NewApi")
	private void recordVideo() {
		if (hasSDCard()) {
			try {
				curRecordType = RECORD_TYPE_VIDIO;
				get_camera();
				recorder = new MediaRecorder();
				recorder.setCamera(myCamera);
				myRecAudioFile = File.createTempFile(UUID.randomUUID()
						.toString(), ".mp4", dir);
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT); // 这里使用的是和SurfaceVeiw一样
				if (isSetVideoFrameRate)
					recorder.setVideoFrameRate(10);
				recorder.setMaxDuration(20000);
				recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
				mSurfaceView.setVisibility(View.VISIBLE);
				txt_vRecPrompt.setVisibility(View.VISIBLE);
				recorder.setPreviewDisplay(mSurfaceHolder.getSurface());
				recorder.prepare();
				recorder.start();
				record_state = 1;
				startCountDown(RECORD_TYPE_VIDIO);
			} catch (Exception e) {
				recordVideoErrorNum++;
				System.out.println("recordVideo"+e.getMessage());
				stopRecordReleaseCamera();//释放资源
				if(recordVideoErrorNum <= 3){
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isSetVideoFrameRate = false;
							recordVideo();
						}
					},1000);
				}
			}
		} else {
			showToast("没有找到SD卡，无法录制！");
		}
	}

	/**
	 * Records AAC audio into an MPEG-4 file named with a random UUID in dir, capped at 20000 ms.
	 * record_state becomes 1 only after start succeeds, so after an IOException the fragment stays
	 * idle.
	 */
	@SuppressLint("NewApi")
	private void recordAudio() {
		if (hasSDCard()) {
			try {
				curRecordType = RECORD_TYPE_AUDIO;
				int type = MediaRecorder.AudioEncoder.AAC;
				recorder = new MediaRecorder();
				myRecAudioFile = File.createTempFile(UUID.randomUUID()
						.toString(), ".mp4", dir);
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(type);
				recorder.setMaxDuration(20000);
				recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
				startMicAnim();
				startCountDown(RECORD_TYPE_AUDIO);
				record_state = 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			showToast("没有找到SD卡，无法录制！");
		}
	}

	/**
	 * Does nothing while a recording is running. Any playback is stopped first, and only a
	 * non-video type starts recording here.
	 */
	private void startMediaRecorder(int type) {
		if (record_state == -1) {
			releasePlayMedia();
			if (type != RECORD_TYPE_VIDIO) {
				btnRecordeA.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
				btnRecordeA.setText(R.string.recorde_stop);
				rcChat_popup.setVisibility(View.VISIBLE);
				recordAudio();
			}
		}
	}

	/**
	 * Restores the audio button, then, if a recording is running, frees the recorder and builds an
	 * entity whose id is the current list size. A cancelled clip is deleted. A kept clip of 10
	 * bytes or fewer is also deleted as failed; otherwise it is added to the list with the server
	 * time and queued for upload. countDownPollTask also calls this at the 20-second limit.
	 */
	private void stopMediaRecorder() {
		if (curRecordType != RECORD_TYPE_VIDIO) {
			btnRecordeA.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
			btnRecordeA.setText(R.string.recorde_a);
			rcChat_popup.setVisibility(View.GONE);
		}
		// With no recording running only the button is reset, so a release after a failed start
		// adds nothing.
		if (record_state != -1) {
			stopRecordReleaseCamera();
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			chatMsgEntity.setId(mDataArrays.size());
			if (curRecordType == RECORD_TYPE_VIDIO) {
				msgType = UPLOAD_MSG_VIDEO;
				chatMsgEntity.setMsgType(MSG_TYPE_VIDEO);
			} else {
				msgType = UPLOAD_MSG_AUDIO;
				stopMicAnim();
				chatMsgEntity.setMsgType(MSG_TYPE_AUDIO);
			}
			stopCountDown();
			curRecordType = -1;
			record_state = -1;
			if (isCanceled) {
				try{
					myRecAudioFile.delete();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				isCanceled = false;
			} else {
				chatMsgEntity.setPath(myRecAudioFile.getAbsolutePath());
				chatMsgEntity.setTimeLen(recordTime);
				chatMsgEntity.setName(Global.userNick);
				chatMsgEntity.setFromMobile("1");
				recordTime = 0;
				// 录制音频时间太短时
				File file = new File(myRecAudioFile.getAbsolutePath());
				if (file.length() <= 10) {
					Toast.makeText(getActivity(), "录音异常", Toast.LENGTH_SHORT)
							.show();
					file.delete();
				} else {
					addMsgToList(chatMsgEntity, "" + ServerTimeService.getServerTime());
					addUploadQueueing(chatMsgEntity);
				}
			}
		}
	}

	/**
	 * Waits 1 second on the calling thread before stopping. Exceptions from the recorder are
	 * caught, so the camera below is still freed.
	 */
	private void stopRecordReleaseCamera() {
		if (recorder != null) {
			try {
				// 停止录制要给点间隔时间
				Thread.sleep(1000);
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);
				recorder.stop();
				recorder.reset();
				recorder.release();
				recorder = null;
			} catch (Exception e) {
				System.out.println("停止录制异常：" + e.getMessage());
			}
		}
		if (myCamera != null) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
	}

	// 添加文件到队列
	private void addUploadQueueing(MsgEntity entity) {
		// Queues the entity. startMediaUpload returns at once if another upload is already
		// running.
		uploadList.add(entity);
		startMediaUpload();
	}

	// 开始上传
	private void startMediaUpload() {
		// Starts the head of the queue only when no upload is running, and marks it as uploading
		// before its request is built.
		synchronized (lock) {
			if (curUploadChatMsgEntity == null && uploadList.size() > 0) {
				curUploadChatMsgEntity = uploadList.get(0);
				curUploadChatMsgEntity.setUploadState(MsgEntity.STATE_UPLOADING);// 上传中
				addParams();
			}
		}
	}

	// 开始下一个上传
	private void startNextMediaUpload() {
		// Drops the finished head and clears the current entity, then starts the next entry if one
		// is waiting.
		synchronized (lock) {
			if (uploadList.size() > 0) {
				uploadList.remove(0);
				curUploadChatMsgEntity = null;
			}
			startMediaUpload();
		}
	}

	/**
	 * 
	 * @param msgType
	 *            0:文本，1:声音，2:视频，3:图片
	 */
	private String getMsgTypeByChatMsgEntity(int msgType) {
		// Maps the int type to the upload code: 1 (audio) gives "2", 2 (video) gives "1", and text
		// or image give "".
		String resultStr = "";
		switch (msgType) {
		case MSG_TYPE_AUDIO:
			resultStr = MSG_AUDIO;
			break;
		case MSG_TYPE_VIDEO:
			resultStr = MSG_VIDEO;
			break;
		}
		return resultStr;
	}

	private void shutUpHandler() {
		// A shutuptag of 0 hides the button and any other value shows it. processGAG updates the
		// tag from the server.
		if (Global.shutuptag == 0) {
			shutUpBtn.setVisibility(View.GONE);

		} else {
			shutUpBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上传当前队列中的文件
	 */
	private void addParams() {
		// Builds the request for the current upload. Audio and video fill the UPLOAD_MEDIA URL
		// template with the room, user, nickname, type code and key. An image goes to
		// CHATUPLOADIMG with its file name and display size as query parameters. Returns without
		// sending when the room id or user name equals "".
		if (Global.roomId == "" || Global.userName == "")
			return;
		String asyncUrl = "";
		String msgType = getMsgTypeByChatMsgEntity(curUploadChatMsgEntity.getMsgType());
		// The key is the MD5 of room id, user name, media type string and a salt, then passed to
		// Md5Util.md5Partial with 16. An image upload has type 3, which maps to "", so its key is built from
		// an empty type.
		String key = Global.roomId + Global.userName
				+ msgType + "UPLOAD_KEY_SALT";
		key = Md5Util.md5Partial(key, 16);
		RequestParams params = new RequestParams();
		File uploadFile = null;
		try {
			if (curUploadChatMsgEntity.getMsgType() != MSG_TYPE_TEXT) {
				if (curUploadChatMsgEntity.getMsgType() == MSG_TYPE_AUDIO
						|| curUploadChatMsgEntity.getMsgType() == MSG_TYPE_VIDEO) {
					asyncUrl = UrlDefine.UPLOAD_MEDIA
							.replace("#CSID#", Global.roomId)
							.replace("#USERNAME#", Global.userName)
							.replace("#NICKNAME#",Global.userNick)
							.replace("#MSGTYPE#", msgType)
							.replace("#KEY#", key);
					uploadFile = new File(((ChatMsgEntity) curUploadChatMsgEntity)
							.getPath());
					if(uploadFile == null)
						return;
					params.put("file", uploadFile);
					asyncHttpSendMessage(asyncUrl, params);
				} else if (curUploadChatMsgEntity.getMsgType() == MSG_TYPE_IMG) {
					uploadFile = new File(((ChatImgVO) curUploadChatMsgEntity)
							.getPath());
					if(uploadFile == null)
						return;
					ChatImgVO mChatImgVO = (ChatImgVO) curUploadChatMsgEntity;
					sendMessage.setText("");
					String imgFileName = uploadFile.getName();
					String[] destA = { "&", "/*", ":", "=" };
					// Each pass removes "=" from the image file name before it goes into the query
					// string.
					for (int i = 0; i < destA.length; i++) {
						imgFileName = imgFileName
								.replaceAll("=", "");
					}
					asyncUrl = UrlDefine.CHATUPLOADIMG
							+ "?imagename="
							+ imgFileName
							+ "&imageWidth="
							+ ((ChatImgVO) curUploadChatMsgEntity)
									.getImgW()
							+ "&imageHeight="
							+ ((ChatImgVO) curUploadChatMsgEntity)
									.getImgH();
					params.put("file", uploadFile);

					asyncHttpSendMessage(asyncUrl, params);
				}
			}
		} catch (FileNotFoundException e) {
			showToast("文件不存在");
		}
	}

	/**
	 * Posts one file with a new AsyncHttpClient. Success, failure and progress all update the
	 * current queue entry and, when done, move to the next one.
	 */
	private void asyncHttpSendMessage(String asyncUrl, RequestParams params) {
		AsyncHttpClient client = new AsyncHttpClient();
		System.out.println("asyncUrl:" + asyncUrl);
		client.post(asyncUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					synchronized (lock) {
						if (curUploadChatMsgEntity != null) {
							curUploadChatMsgEntity.setUploadState(MsgEntity.STATE_OVER);
							mAdapter.notifyDataSetChanged();
							// The body is decoded as GB2312 and trimmed before it is checked or
							// parsed.
							String responseText = new String(responseBody, "GB2312");
							responseText = responseText.trim();
							if (curUploadChatMsgEntity.getMsgType() == MSG_TYPE_VIDEO) {
								try {
									JSONObject json = new JSONObject(responseText);
									if (json == null)
										return;
									String path = json.getString("path");
									// Example: a video stored at "v.mp4" that lasted 8 seconds
									// becomes "[@1,v.mp4,8,horizontal@]", which parseMsg reads as
									// type, path and length.
									String msg = "[@"
											+ MSG_VIDEO
											+ ","
											+ path
											+ ","
											+ ((ChatMsgEntity) curUploadChatMsgEntity)
											.getTimeLen() + ",horizontal@]";
									sendGroupMsgHandler(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else if (curUploadChatMsgEntity.getMsgType() == MSG_TYPE_AUDIO) {
								try {
									JSONObject json = new JSONObject(responseText);
									if (json == null)
										return;
									String path = json.getString("path");
									// Same layout with code "2". A 5-second clip at "a.mp4"
									// becomes "[@2,a.mp4,5,horizontal@]".
									String msg = "[@"
											+ MSG_AUDIO
											+ ","
											+ path
											+ ","
											+ ((ChatMsgEntity) curUploadChatMsgEntity).getTimeLen() + ",horizontal@]";
									sendGroupMsgHandler(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else if (curUploadChatMsgEntity.getMsgType() == MSG_TYPE_IMG) {
								// A body of exactly "null" means the image upload failed. The
								// entry is marked failed and the queue moves on.
								if (responseText.equals("null")) {
									// 上传失败
									curUploadChatMsgEntity.setUploadState(MsgEntity.STATE_FAILED);
									showFileUploadPro(0);
									showToast("图片上传失败(可能您的图片过大)！！！");
									startNextMediaUpload();
									return;
								}
								// Example: the stored names "b.jpg,s.jpg" sized 100x80 become
								// "[@0,b.jpg,s.jpg,100.0,80.0@]". parseMsg on the receiving side
								// reads index 1 as the large and index 2 as the small path; a
								// single name is used as both.
								currentImgInfo = "[@"
										+ MSG_IMG
										+ ","
										+ responseText
										+ ","
										+ ((ChatImgVO) curUploadChatMsgEntity)
												.getImgW()
										+ ","
										+ ((ChatImgVO) curUploadChatMsgEntity)
												.getImgH() + "@]";
								sendGroupMsgHandler(currentImgInfo);
							}
							// Resets the progress bar and starts the next queued file once the
							// upload has been handled.
							showFileUploadPro(0);
							startNextMediaUpload();
							System.out.println("上传成功：" + responseText);
						}
					}

				} catch (UnsupportedEncodingException e1) {
					System.out.println("异常：" + e1.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Marks the current upload as failed and moves the queue forward. The entity stays
				// in the list, and reUploadVideoAudio can queue it again.
				synchronized (lock) {
					if (curUploadChatMsgEntity != null) {
						curUploadChatMsgEntity.setUploadState(MsgEntity.STATE_FAILED);
						showFileUploadPro(0);
						startNextMediaUpload();
						Toast.makeText(getActivity(), "上传失败!", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Integer percent. Example: 512 of 2048 bytes gives 51200 / 2048 = 25.
				int percent = (bytesWritten * 100) / totalSize;
				if (percent <= 100) {
					showFileUploadPro(percent);
				}
				System.out.println("*****上传：" + percent);
			}
		});
	}

	/**
	 * The time is a millisecond timestamp as a string, shown as "yyyy-MM-dd HH:mm:ss". The entry
	 * goes into both lists, MainScene is told about it, and the list scrolls to the end.
	 */
	private void addMsgToList(final MsgEntity chatMsgEntity, final String time) {
			// 获取当前时间
			Date dt = new Date(Long.parseLong(time));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateText = sdf.format(dt);
			chatMsgEntity.setDate(dateText);
			try {
				synchronized (mDataArrays) {
					mDataArrays.add(chatMsgEntity);
				}
				synchronized (chatInfoDataList) {
					chatInfoDataList.add(chatMsgEntity);
				}
				((MainScene)getActivity()).showChatInfo(chatMsgEntity);
				mAdapter.notifyDataSetChanged();
				mListView.smoothScrollToPosition(mListView.getCount() - 1);
				//数据处理
				if (mDataArrays.size() >= listMaxSize) {
					// Once the list reaches 200 entries, its first 50 are removed. For example,
					// 200 entries become 150 and the newest stay visible.
					for (int i = 0; i < removelistSize; i++) {
						trimmedMessages.add(mDataArrays.get(i));
					}
					synchronized (mDataArrays) {
						mDataArrays.removeAll(trimmedMessages);
					}
					mAdapter.notifyDataSetChanged();
					mListView.smoothScrollToPosition(mListView.getCount() - 1);
				}
				
				System.out.println("****************************************");
				System.out.println("mListView集合中总长度：" + mListView.getCount());
				System.out.println("mListView集合中已显示总长度："
						+ mListView.getChildCount());
				System.out.println("****************************************");
			} catch (Exception e) {
				System.out.println("list插入数据异常：" + e.getMessage());
			}
	}

	/**
	 * Sets the display size. Width ≤ 100 and height > 80 gives height 80 with width scaled, so
	 * 50x160 becomes 25x80. A bitmap that fits both bounds keeps its size. Any wider bitmap also
	 * gets height 80, so 400x200 becomes 160x80. Both preview paths point at the local file, so
	 * the image shows before the upload finishes.
	 */
	private void addImgToEditor(final Bitmap bitmap, final String imgPath) {
		System.out.println("bitmap.getWidth():" + bitmap.getWidth()
				+ " bitmap.getHeight()" + bitmap.getHeight());
		String msg = "[@" + imgPath + "@]";
		ChatImgVO mChatImgVO = new ChatImgVO();
		if (bitmap.getWidth() <= imgMaxW && bitmap.getHeight() > imgMaxH) {
			mChatImgVO.setImgH(imgMaxH);
			mChatImgVO.setImgW(bitmap.getWidth() * mChatImgVO.getImgH()
					/ bitmap.getHeight());
		} else if (bitmap.getWidth() <= imgMaxW && bitmap.getHeight() <= imgMaxH) {
			mChatImgVO.setImgW(bitmap.getWidth());
			mChatImgVO.setImgH(bitmap.getHeight());
		} else {
			mChatImgVO.setImgH(imgMaxH);
			mChatImgVO.setImgW(mChatImgVO.getImgH() * bitmap.getWidth()
					/ bitmap.getHeight());
		}

		mChatImgVO.setPath(imgPath);
		mChatImgVO.setRemotePath_big("file://" + imgPath);
		mChatImgVO.setRemotePath_small("file://" + imgPath);
		mChatImgVO.setName(Global.userNick);
		mChatImgVO.setFromMobile("1");
		addMsgToList(mChatImgVO, "" + ServerTimeService.getServerTime());
		addUploadQueueing(mChatImgVO);
	}

	private void imgBtnHandler() {
		// The image button shows only when the text is empty and stat is 0 (text mode). The send
		// button shows only when there is text.
		if (sendMessage.getText().toString().length() == 0) {
			if (stat == 0) {
				btnSeletImg.setVisibility(View.VISIBLE);
			}
			btnSendMessage.setVisibility(View.GONE);
		} else {
			btnSeletImg.setVisibility(View.GONE);
			btnSendMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发送群消息的Handler
	 * 
	 * @param msg
	 */
	private void sendGroupMsgHandler(String msg) {
		// 具体的发送消息的方法
		Intent intent = WebSocketBroadType.getSendGroupMsgBundle(msg);
		// Every outgoing message, text or media token, leaves through this broadcast.
		getActivity().sendBroadcast(intent);
	}

	/**
	 * 进度条
	 * 
	 * @param percent
	 */
	private void showFileUploadPro(int percent) {
		// 更新部分
		curUploadChatMsgEntity.setUploadPro(percent);
		// Writes to the entity being uploaded, so it is called only while curUploadChatMsgEntity
		// is set.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Int types kept on entities: 0 text, 1 audio, 2 video, 3 image. They differ from the string
	 * codes used inside tokens.
	 */
	private static final int MSG_TYPE_TEXT = 0;
	private static final int MSG_TYPE_AUDIO = 1;
	private static final int MSG_TYPE_VIDEO = 2;
	private static final int MSG_TYPE_IMG = 3;

	/**
	 * These match MSG_VIDEO and MSG_AUDIO.
	 */
	private String UPLOAD_MSG_VIDEO = "1";

	private String UPLOAD_MSG_AUDIO = "2";

	/**
	 * 得到麦克风的大小
	 * 
	 * @return
	 */
	public double getAmplitude() {
		// MediaRecorder.getMaxAmplitude returns the peak since the last call. Divided by 2700, a
		// peak of 13500 gives 5.0.
		if (recorder != null)
			return (recorder.getMaxAmplitude() / 2700.0);
		else
			return 0;

	}

	/**
	 * 开始麦克风动画
	 */
	private void startMicAnim() {
		// The first poll runs one interval after recording starts.
		micHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * 停止麦克风动画
	 */
	private void stopMicAnim() {
		// Stops polling and puts back the lowest meter image.
		micHandler.removeCallbacks(mPollTask);
		soundVolume.setImageResource(R.drawable.amp1);
	}

	private void updateDisplay(double signalEMA) {
		// The level is truncated, and each pair of levels picks one of seven images. For example
		// 5.0 picks amp3, and anything from 12 up picks amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			soundVolume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			soundVolume.setImageResource(R.drawable.amp2);
			break;

		case 4:
		case 5:
			soundVolume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			soundVolume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			soundVolume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			soundVolume.setImageResource(R.drawable.amp6);
			break;
		case 12:
		case 13:
			soundVolume.setImageResource(R.drawable.amp7);
			break;
		default:
			soundVolume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * 播放音频时隐藏视频界面并记录当前动画
	 */
	public void audioClick(View v) {
		// Keeps the button's left compound drawable, which must be an AnimationDrawable, so
		// stopAudioAnim can reset it later.
		mSurfaceView.setVisibility(View.GONE);
		curAudioAnim = (AnimationDrawable) ((Button) v).getCompoundDrawables()[0];
	}

	/**
	 * 播放视频
	 */
	public void videoClick(View v) {
		System.out.println("里边的点击事件");
		mSurfaceView.setVisibility(View.GONE);
		// The flag lets a later tap on the surface view call releasePlayMedia.
		isPlayingVideo = true;
	}

	/**
	 * 桌面课堂模式处理
	 */
	public void deskModeHandler() {
		// Works before the view exists: the flag is stored and the views are touched only once
		// btnCommon is bound.
		isClassMode = false;
		if(btnCommon != null){
			btnCommon.setVisibility(View.GONE);
			common_tip.setVisibility(View.GONE);
			btnHideVideo.setVisibility(View.GONE);	
		}
		 
	}

	/**
	 * 班级课堂模式获取老师在线信息
	 */
	public void classModeHandler(boolean teacherOnline) {
		// Stores the mode and teacher status, which onCreateView reads. If the views exist, the
		// teacher button is shown and the tip follows commonTipIsShow.
		isClassMode = true;
		this.teacherOnline = teacherOnline;
		if(btnCommon != null){
			btnCommon.setVisibility(View.VISIBLE);
			if(commonTipIsShow){
				common_tip.setVisibility(View.VISIBLE);
			}else{
				common_tip.setVisibility(View.GONE);
			}
			btnHideVideo.setVisibility(View.GONE);
		}
	}

	/**
	 * Only onTextChanged acts: it refreshes the send and image buttons after each edit.
	 */
	class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			imgBtnHandler();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 获取当前多媒体文件路径
	 * 
	 * @param v
	 * @return 为空时表示点击的为文本
	 */
	public String getMediaPath(View v) {
		// The view's tag holds the item's position in mDataArrays as text. Images give their large
		// remote path, and any other type is read as a ChatMsgEntity path.
		int position = Integer.parseInt(v.getTag().toString());
		MsgEntity msgItem = mDataArrays.get(position);
		if (msgItem == null) {
			return null;
		} else if (msgItem.getMsgType() == MSG_TYPE_IMG) {
			return ((ChatImgVO) msgItem).getRemotePath_big();
		} else {
			return ((ChatMsgEntity) msgItem).getPath();
		}
	}

	/**
	 * 停止音频动画
	 */
	private void stopAudioAnim() {
		// Stops the playing animation and shows its first frame.
		if (curAudioAnim != null) {
			curAudioAnim.stop();
			curAudioAnim.selectDrawable(0);
		}
	}

	/**
	 * 关闭video
	 */
	private void releasePlayMedia() {
		// INVISIBLE keeps the surface's layout space, unlike GONE elsewhere.
		stopAudioAnim();
		mSurfaceView.setVisibility(View.INVISIBLE);
		isPlayingVideo = false;
	}

	public int getCurRecordType() {
		return curRecordType;
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**************************************** 录制时间限制 START ******************************************/
	private Runnable countDownPollTask = new Runnable() {
		// Ticks once a second. After 12 ticks it shows 8 seconds left. At 20 it stops polling and
		// ends the recording through stopMediaRecorder.
		public void run() {
			recordTime++;
			int showTime = 20 - recordTime;
			setShowRecordTime(showTime);
			if (recordTime < 20)
				countDownHandler.postDelayed(countDownPollTask, 1000);
			else {
				countDownHandler.removeCallbacks(countDownPollTask);
				stopMediaRecorder();
			}
		}
	};

	private void startCountDown(int recordType) {
		// Shows 20, but setShowRecordTime only displays values of 10 or less, so the countdown
		// appears from 10 onward.
		recordTime = 0;
		curRecordType = recordType;
		setShowRecordTime(20);
		countDownHandler.postDelayed(countDownPollTask, 1000);
	}

	private void stopCountDown() {
		countDownHandler.removeCallbacks(countDownPollTask);
		hideRecordTimeText();
	}

	private void setShowRecordTime(int recordTime) {
		// The parameter is the number of seconds left, not the field of the same name.
		if (recordTime <= 10) {
			if (curRecordType == RECORD_TYPE_AUDIO) {
				txt_audio_countdown.setText(recordTime + "");
				 txt_audio_countdown.setVisibility(View.VISIBLE);
			} else {
				txt_video_countdown.setText(recordTime + "");
				System.out.println("txt_video_countdown.getVisibility():"
						+ txt_video_countdown.getVisibility());
				txt_video_countdown.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideRecordTimeText() {
		// Chooses the video or audio countdown by curRecordType, which must still be set here, so
		// stopMediaRecorder calls this before clearing it.
		if (curRecordType == RECORD_TYPE_VIDIO)
			txt_video_countdown.setVisibility(View.GONE);
		else
			txt_audio_countdown.setVisibility(View.GONE);
	}

	/**************************************** 录制时间限制 END ******************************************/

	// 消息解析
	private void parseMsg(String content, String nickName, String time,
			String userName, String fromMobile) {
		// Only the first "[@...@]" token is handled. Text before it is kept as preStr, and text
		// after it, minus one character, as backStr. Without a token the whole text becomes a text
		// entry. Media sent by this user is skipped because the local copy was added when it was
		// recorded or picked. This user's own text is shown and clears the input box.
		Pattern p = Pattern.compile("\\[@+([\\s\\S]*?)+@\\]");
		String tmpTex = content.replaceAll("\\[BR\\]", "\n");//屏蔽掉回车
		// 把匹配搜索范围设为整个文本
		Matcher mr = p.matcher(tmpTex);
		boolean fromSelf = userName.equals(Global.userName);
		if (mr.find()) {
			int startP = mr.start();
			int endP = mr.end();
			// The match positions come from tmpTex, the text the substrings are cut from. If the
			// end of the match runs past the end of the text, the message is dropped.
			if (endP > tmpTex.length())
				return;
			// Takes off the "[@" and "@]" and splits the fields on commas.
			String msg = tmpTex.substring(startP + 2, endP - 2);
			String[] mArray = msg.split(",");
			String preStr = tmpTex.substring(0, startP);
			String backStr = "";
			if (tmpTex.length() >= endP + 1) {// mr.end()代表当前消息下一个下标
				backStr = tmpTex.substring(endP + 1);
			}
			String mType = mArray[0];
			if (mType.equals(MSG_IMG)) {
				if(!fromSelf){
					ChatImgVO mChatImgVO = new ChatImgVO();
					mChatImgVO.setName(nickName);
					// With more than 4 fields, the layout is type, big, small, width, height. With
					// fewer, one path serves both sizes. Example: "0,a.jpg,100,80" has 4 fields,
					// so widthIndex is 2 and the small path is also a.jpg.
					int widthIndex = mArray.length > 4 ? 3 : 2;
					mChatImgVO.setRemotePath_small(UrlDefine.CHATIMGLOAD + mArray[widthIndex - 1]);
					mChatImgVO.setRemotePath_big(UrlDefine.CHATIMGLOAD + mArray[1]);
					mChatImgVO.setImgW(Float.parseFloat(mArray[widthIndex]));
					mChatImgVO.setImgH(Float.parseFloat(mArray[widthIndex + 1]));
					mChatImgVO.setMsgType(MSG_TYPE_IMG);
					mChatImgVO.setPreStr(preStr);
					mChatImgVO.setBackStr(backStr);
					mChatImgVO.setFromMobile(fromMobile);
					addMsgToList(mChatImgVO, time);
				}
			} else if (mType.equals(MSG_VIDEO)) {
				if(!fromSelf){
					ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
					chatMsgEntity.setName(nickName);
					chatMsgEntity.setMsgType(MSG_TYPE_VIDEO);
					chatMsgEntity.setPath(UrlDefine.PLAY_MEDIA
							+ mArray[1]);
					chatMsgEntity.setTimeLen(Integer.parseInt(mArray[2]));
					chatMsgEntity.setFromMobile(fromMobile);
					addMsgToList(chatMsgEntity, time);
				}
				else{
					System.out.println("自己发的视频消息不显示");
				}

			} else if (mType.equals(MSG_AUDIO)) {
				if(!fromSelf){
					ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
					chatMsgEntity.setName(nickName);
					chatMsgEntity.setMsgType(MSG_TYPE_AUDIO);
					chatMsgEntity.setPath(UrlDefine.PLAY_MEDIA+ mArray[1]);
					// The audio length is parsed as a float and truncated, so "5.7" gives 5.
					chatMsgEntity.setTimeLen((int) Float.parseFloat(mArray[2]));
					chatMsgEntity.setFromMobile(fromMobile);
					addMsgToList(chatMsgEntity, time);
				}
				else{
					System.out.println("自己发的音频消息不显示");
				}
			}
		} else {
			ChatTextEntity chatTextEntity = new ChatTextEntity();
			chatTextEntity.setMsgType(MSG_TYPE_TEXT);
			chatTextEntity.setText(tmpTex);
			chatTextEntity.setName(nickName);
			chatTextEntity.setFromMobile(fromMobile);
			addMsgToList(chatTextEntity, time);
			if(fromSelf){
				sendMessage.setText("");
			}
		}
	}

	/**
	 * The group message content is JSON whose "msg" field holds the chat text. The client number
	 * becomes fromMobile. Any parse or runtime error drops the message.
	 */
	private void processChat(GroupMsg groupMsg) {
		try {
			String msg = groupMsg.getContent();
			JSONObject obj;
			if (msg != null) {
				obj = new JSONObject(msg);
				String msgContent = obj.getString("msg");
				parseMsg(msgContent, groupMsg.getNickname(), groupMsg.getTime().toString(), groupMsg.getUsername(), String.valueOf(groupMsg.getClient()));
			}
		} catch (JSONException ex) {

		} catch (Exception ex) {

		}

	}

	/**
	 * Reads the "tag" field into Global.shutuptag and updates the button. Bad content is ignored.
	 */
	private void processGAG(GroupMsg groupMsg) {
		try {
			String content = groupMsg.getContent();
			JSONObject obj;
			if (content != null) {
				obj = new JSONObject(content);
				Global.shutuptag = Integer.valueOf(obj.getString("tag"));
				shutUpHandler();
			}
		} catch (JSONException ex) {

		} catch (Exception ex) {

		}
	}

	public void reUploadVideoAudio(MsgEntity chatMsgEntity) {
		// Queues the entity again. It is marked as uploading once it reaches the head of the
		// queue.
		addUploadQueueing(chatMsgEntity);
	}

	/**
	 * Accepts only the "com.app.websocketReceive" action and a bundle of type "websokcetReceiver"
	 * holding a GroupMsg. It handles the "chat" and "gag" commands and ignores all others.
	 */
	public class ChatReceiveBroadcase extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.app.websocketReceive")) {

				Bundle bundle = intent.getBundleExtra("websocketMsg");
				if (bundle != null) {
					String type = bundle.getString("webscoketType");
					if ("websokcetReceiver".equals(type)) {
						GroupMsg rec = (GroupMsg) bundle.getSerializable("websocketContent");
						if (rec != null) {
							if ("chat".equals(rec.getCmd())) {
								processChat(rec);
							} else if ("gag".equals(rec.getCmd())) {
								processGAG(rec);
							}
						}

					}
				}

			}

		}

	}
}
