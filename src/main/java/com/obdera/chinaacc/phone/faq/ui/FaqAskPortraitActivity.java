/*
 * Lets the user compose a question in portrait layout as text, up to three photos and a voice
 * clip, and send it in one of two modes. Ebook mode is chosen from the "faqtype" extra. It reads a
 * scan bundle and uploads through ScanFaqUploadTask, whose result comes back in uploadCallback.
 * Normal mode reads intent extras by questionType and hands the question to the submit service. It
 * then waits for the "com.obdera.faq.submit" broadcast; on success it asks for the answer time and
 * finishes with RESULT_OK from answerTimeHandler. The handlers share question, photoPaths and the
 * progressShowing flag, so question and photoPaths must be filled by readIntentExtras before the
 * send, photo and voice handlers use them.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.faq.adapter.ImageDeleteAdapter;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.entity.ChapterInput;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.image.ImageSink;
import com.obdera.chinaacc.phone.faq.image.UploadTaskBuilder;
import com.obdera.chinaacc.phone.faq.task.AnswerTimeRequester;
import com.obdera.chinaacc.phone.faq.task.ScanFaqUploadTask;
import com.obdera.chinaacc.phone.faq.ui.widget.ChapterSelector;
import com.obdera.chinaacc.phone.faq.ui.widget.FaqAskView;
import com.obdera.chinaacc.phone.faq.ui.widget.PhotoPicker;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.faq.ui.widget.VoiceRecordWidget;
import com.obdera.chinaacc.phone.faq.view2.FaqBounds;
import com.obdera.chinaacc.phone.faq.view2.QuestionEditText;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanFaq;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问页面（竖屏）
 */
public class FaqAskPortraitActivity extends BaseUIActivity implements
		ImageDeleteAdapter.OnDeleteListener {

	private FaqAskView askLayout; // 存放提问控件的布局
	private QuestionEditText questionInput; // 问题输入
	private PhotoPicker photoPicker; // 图片提问
	private VoiceRecordWidget voiceInput; // 语音提问
	private ChapterSelector submitHelper; // 提交问题
	/**
	 * Selects which extras readIntentExtras reads, and whether the back action offers to save a
	 * draft (only type 4). Being static, one value is shared by every instance.
	 */
	public static int questionType;
	private LinearLayout photoLayout;
	private FaqQuestion question;
	/**
	 * Extra parameters for the submit service: null for type 0, read from the intent for types 2
	 * and 99, and built by buildLectureParams for type 3. submitQuestion adds content and title
	 * only when the map is non-null.
	 */
	private HashMap<String, String> extraMaps;
	/**
	 * Set only once a submit starts, so onDestroy unregisters only when a submit has happened.
	 */
	private SubmitResultReceiver submitReceiver;
	private String siteCourseId;
	/**
	 * Formatted at instance creation and used as the question's create time. Type 1 replaces it
	 * with the stored question's time, and onSave removes the earlier draft that has this time.
	 */
	private String askTime = DateUtil.formatDateTime(new Date());
	private GridView photoGrid;
	/**
	 * Created only in the normal-mode branch of readIntentExtras, so it stays null in ebook mode.
	 */
	private List<String> photoPaths; // 已选图片的路径
	/**
	 * Set to 3 in createBodyView; free photo slots are always computed as maxPhotos minus
	 * photoPaths.size().
	 */
	private int maxPhotos;
	private ImageDeleteAdapter photoAdapter;
	private ExamApiParams examHelper;
	private String userId;
	private String sceneTitle;

	private AnswerTimeRequester recallTask;
	private FaqRequest faqRequest;
	private String faqType;
	private boolean isEbook;

	private String courseCode;
	private ChapterInput chapterInput;

	/**
	 * "ask" for a first question; any other value makes readScanBundle load a stored ScanFaq and
	 * makes the upload task get true for its flag.
	 */
	private String askOrAgain;
	/**
	 * "3" puts the scan question on a ScanQuestionAnalysis, "4" on a ScanPoint; readScanBundle
	 * sets the editor hint only for these two values.
	 */
	private String scanType;
	private ScanFaq scanFaq;
	private ScanPaper scanResult;
	private ScanQuestionAnalysis scanQuestion;
	private ScanPoint scanPoint;
	private ScanFaqUploadTask scanUploadTask;
	private String courseName;
	private String paperId;
	private String sceneCode;
	private String subjectId;
	private String questionSource;
	private String qPaperId;
	private String questionPic;
	private int difficulty;

	/**
	 * Receives the outcome of submitToBoard: 9999 carries the answer-hours string in obj, and 8888
	 * means no time was obtained. Both dismiss the progress dialog and finish with RESULT_OK.
	 */
	private Handler answerTimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9999:
				dismissProgressDialog();
				String answerHours = (String) msg.obj;
				// An empty or non-positive hour count falls back to the plain success text. For
				// example "24" produces the message naming 24 hours, while "0" shows the generic
				// success string.
				if (StringUtil.isEmpty(answerHours) || Integer.valueOf(answerHours) <= 0) {
					ToastUtil.showMessage(activity,
							R.string.faq_ask_success);
				} else {
					ToastUtil.showMessage(activity,
							"上传成功，网校老师将在" + answerHours + "小时内解答，敬请关注");
				}
				finishWithSuccess();
				break;
			case 8888:
				dismissProgressDialog();
				ToastUtil.showMessage(activity, R.string.faq_ask_success);
				finishWithSuccess();
				break;
			}
		}
	};

	/**
	 * Reads the mode before building anything. Ebook mode hides both the media and voice areas.
	 * Otherwise the image grid is kept, sized for maxPhotos, and the voice area starts hidden. The
	 * question editor is placed inside the view's head layout.
	 */
	@Override
	protected View createBodyView() {
		// 根据传入参数重置布局
		faqType = getIntent().getStringExtra("faqtype");
		if ("ebook".equals(faqType)) {
			this.isEbook = true;
		}
		this.maxPhotos = 3;
		askLayout = new FaqAskView(this);
		questionInput = new QuestionEditText(this);
		((ModelApplication) getApplication()).getAnalysisTracker().start();
		photoLayout = askLayout.getHeadLayout();
		photoLayout.addView(questionInput);
		if (this.isEbook) {
			askLayout.hideMediaLayout();
			askLayout.hideVoiceLayout();
		} else {
			photoGrid = askLayout.getImageGrid();
			askLayout.setImageSize(maxPhotos);
			askLayout.hideVoiceLayout();
			askLayout.setVoiceSize(120);
		}
		return askLayout.getRootView();
	}

	@Override
	protected void initData() {
		userId = UserSession.getUid();
		// submitHelper is later used by checkAnswerTime and submitQuestion. photoPicker and
		// voiceInput must exist before readIntentExtras, because the type 1 branch passes the
		// question to both.
		submitHelper = new ChapterSelector(activity);
		photoPicker = new PhotoPicker(activity, askLayout);
		voiceInput = new VoiceRecordWidget(activity, askLayout);
		examHelper = new ExamApiParams(this);
		faqRequest = new FaqRequest();
		// Writes 3, as a string, into preferences: the same number as maxPhotos.
		AppPreferences.getInstance().setSelectImage(String.valueOf(3));
	}

	@Override
	protected void bindListeners() {
		askLayout.onViewReady();

		askLayout.setVoiceLongClickListener(voiceLongClickListener);
		askLayout.setVoiceTouchListener(voiceTouchListener);

		// photoGrid is only assigned outside ebook mode, so the click listener is attached only
		// when the grid exists.
		if (photoGrid != null) {
			photoGrid.setOnItemClickListener(photoItemClickListener);
		}
	}

	@Override
	protected void loadData() {
		titleView.setTitle("提问");
		titleView.setRightText("发送");
		// Fills question, photoPaths and the scan fields that the send, back and photo handlers
		// read later.
		readIntentExtras();
	}

	@Override
	protected void onPause() {
		// Stops a clip that is still playing, together with its icon animation, so playback does
		// not continue while the page is paused.
		if (voiceInput != null && voiceInput.isPlayerPlaying()) {
			voiceInput.stopPlayer();
			voiceInput.stopPlayAnimation(askLayout.getVoiceIcon());
			voiceInput.setPlaying(false);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (voiceInput != null && voiceInput.isPlayerPlaying()) {
			voiceInput.stopPlayer();
			voiceInput.stopPlayAnimation(askLayout.getVoiceIcon());
			voiceInput.setPlaying(false);
		}
		if (submitReceiver != null) {
			unregisterReceiver(submitReceiver);
		}
		super.onDestroy();
	}

	// 处理返回键
	@Override
	protected void onBackClick() {
		tryAskOrExit();
	}

	/**
	 * While an upload runs, back only shows a toast. Otherwise the page exits, except when the
	 * editor holds text, the user's subject flag is set in preferences and questionType is 4. In
	 * that case the question is given a title and content, and photoPicker's save dialog decides
	 * between saving a draft and closing.
	 */
	private void tryAskOrExit() {
		if (progressShowing) {
			ToastUtil.showMessage(activity,
					R.string.faq_pic_up_back);
		} else {
			if (isEbook) {
				exitActivity();
			} else {
				String text = questionInput.getQuestion();
				if (!TextUtils.isEmpty(text)) {
					boolean isSubject = AppPreferences.getInstance()
							.isSubject(UserSession.getUid());
					if (isSubject) {
						if (questionType == 4) {
							if (StringUtil.isNotEmpty(sceneTitle)) {
								question.setTitle(getSiteName() + " "
										+ sceneTitle);
							} else {
								// The title is the site name plus at most 19 characters of text.
								// For example, a 12-character text is kept whole, while a
								// 30-character text is cut to its first 19.
								if (text.length() < 20) {
									question.setTitle(getSiteName()
											+ " " + text);
								} else {
									question.setTitle(getSiteName()
											+ " "
											+ text.substring(0, 19));
								}
							}
							question.setContent(text);
							hideSoftKeyboard();
							photoPicker.showSaveDialog();
							photoPicker.setSaveCallback(photoPickCallback);
						} else {
							exitActivity();
						}
					} else {
						exitActivity();
					}

				} else {
					exitActivity();
				}
			}
		}
	}

	public String getSiteName() {
		return getResources().getString(R.string.site_name);
	}

	// 处理提交按钮
	@Override
	protected void onRightClick() {
		// progressShowing blocks a second send while a submit or scan upload is still running.
		if (progressShowing) {
			ToastUtil.showMessage(activity, R.string.faq_repeat_sub);
		} else {
			if (isEbook) {
				submitScanQuestion();
			} else {
				submitQuestion();
			}
		}
	}

	// 提交问题
	private void submitQuestion() {
		// Validates the input, builds the title and content, then hands the question to the submit
		// service. The result comes back by broadcast to SubmitResultReceiver, not as a return
		// value.
		if (NetworkUtil.isConnected(activity)) {
			String text = questionInput.getQuestion();
			question.setImages(photoPaths);
			// The question is empty only when there is no text, no photo and no voice path, all at
			// once; any single one of them is enough to send.
			if ("".equals(text) && question.getImages().size() == 0 && question.getVoicePath() == null) {
				ToastUtil.showToast(activity, "请输入提问内容");
			} else {
				// A scene title from the intent takes precedence over the text as the title
				// source.
				if (StringUtil.isNotEmpty(sceneTitle)) {
					question.setTitle(getSiteName() + " " + sceneTitle);
				} else {
					if (text.length() < 20) {
						question.setTitle(getSiteName() + " " + text);
					} else {
						question.setTitle(getSiteName() + " "
								+ text.substring(0, 19));
					}
				}
				question.setContent(text);
				if (extraMaps != null) {
					extraMaps.put("content", text);
					extraMaps.put("title", question.getTitle());
				}
				// Uses askTime, so a type 1 question keeps the create time it was first stored
				// with.
				question.setCreateTime(askTime);
				// 隐藏输入法
				hideSoftKeyboard();
				showProgressDialog(getResources().getString(
						R.string.global_uploading));

				// 注册广播接收上传结果，再交由后台提交
				if (submitReceiver != null) {
					unregisterReceiver(submitReceiver);
				}
				submitReceiver = new SubmitResultReceiver();
				IntentFilter submitFilter = new IntentFilter("com.obdera.faq.submit");
				// On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so
				// broadcasts from other apps are not delivered to it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(submitReceiver, submitFilter,
							Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(submitReceiver, submitFilter);
				}
				// Set before the service starts, so back and send presses are held off until the
				// receiver clears the flag.
				progressShowing = true;
				submitHelper.startSubmitService(question, extraMaps, courseCode, chapterInput,
						questionType);
			}
		} else {
			ToastUtil.showToast(activity, R.string.global_no_internet);
		}
	}

	// 处理界面控件点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Plays the recorded file at the question's voice path and animates the voice icon.
		case R.id.faq_ask_voicelayout:
			voiceInput.playRecord(question.getVoicePath(),
					askLayout.getVoiceIcon());
			break;
		case R.id.faq_ask_voicedelete:
			voiceInput.discardRecording(question);
			break;
		case R.id.faq_ask_photo_button:
			// The picker is told how many photos may still be added. For example, with 1 chosen it
			// gets 3 - 1 = 2; with 3 chosen it shows the limit message instead.
			if ((maxPhotos - photoPaths.size()) > 0) {
				photoPicker.setSelectCount(maxPhotos - photoPaths.size());
				photoPicker.showPickerDialog();
			} else {
				ToastUtil.showMessage(this, R.string.pic_max);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result with a request code other than 2 is treated as a camera capture and is
		// read from the picker's camera URI. Request code 2 with data runs the gallery branch.
		if (resultCode == RESULT_OK && requestCode != 2) {
			Uri uri = photoPicker.getImageUri();
			String photoPath = photoPicker.saveImage(uri);
			// Nothing is uploaded when saveImage returns null.
			if (photoPath != null) {
				uploadPhoto(photoPath, "camera");
			}
		} else if (requestCode == 2 && data != null) { // 相册选图返回
			ArrayList<String> paths = data
					.getStringArrayListExtra("selectImages");
			if (paths != null) {
				for (int i = 0; i < paths.size(); i++) {
					String path = paths.get(i);
					uploadPhoto(path, String.valueOf(i));
				}
			}
		}
	}

	/**
	 * Starts a processing task for the file in mode 1. The finished file arrives in
	 * imageLoadListener.saveFile, which adds it to photoPaths.
	 */
	private void uploadPhoto(String filePath, String tag) {
		File photoFile = new File(filePath);
		UploadTaskBuilder.with(this).load(photoFile, tag)
				.setMode(1).setListener(imageLoadListener)
				.start();
	}

	/**
	 * The adapter is created on the first photo, which is also when the grid becomes visible.
	 * Later calls only notify the adapter, which was constructed with photoPaths.
	 */
	private void refreshPhotoGrid() {
		if (photoAdapter == null) {
			photoAdapter = new ImageDeleteAdapter(this, photoPaths, this);
			photoGrid.setVisibility(View.VISIBLE);
			photoGrid.setAdapter(photoAdapter);
		} else {
			photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 读取 Intent 中传入的提问参数，按 type 区分提问来源
	 */
	private void readIntentExtras() {
		// Each type fills a different subset of fields. For example, only type 4 builds a new
		// FaqQuestion from a ChapterQuestion and sets paperId, sceneCode, subjectId and
		// difficulty, which onSave later copies back onto the question.
		if (isEbook) {
			readScanBundle();
		} else {
			photoPaths = new ArrayList<String>();
			Intent intent = getIntent();
			// A missing "type" extra reads as 0, the first branch.
			questionType = intent.getIntExtra("type", 0);
			if (questionType == 0) {
				courseCode = intent.getStringExtra("code");
				sceneTitle = intent.getStringExtra("faqTitle");
				questionInput.setScene(sceneTitle);
				question = (FaqQuestion) intent
						.getSerializableExtra("question");
				chapterInput = (ChapterInput) intent
						.getSerializableExtra("chapterInput");
				siteCourseId = question.getSiteCourseId();
				courseName = question.getCourseName();
				extraMaps = null;
				questionSource = "1";
			} else if (questionType == 1) {
				question = (FaqQuestion) intent
						.getSerializableExtra("question");
				courseCode = "1";
				siteCourseId = question.getSiteCourseId();
				courseName = question.getCourseName();
				// Type 1 reopens a stored question. Its text is put back in the editor, the
				// question is passed to photoPicker and voiceInput, and its create time replaces
				// askTime.
				askTime = question.getCreateTime();
				questionInput.setQuestion(question.getContent());
				photoPicker.validateQuestion(question);
				voiceInput.markRecorded(question);
			} else if (questionType == 2) {
				question = (FaqQuestion) intent
						.getSerializableExtra("question");
				intent.getStringExtra("qNoName");
				String qNoPaperName = intent.getStringExtra("QNoPaperName");
				// The scene title is the subject name and the paper name joined by ">".
				sceneTitle = UserSession.getSubjectName() + ">" + qNoPaperName;
				questionInput.setScene(sceneTitle);
				question.setSceneTitle(sceneTitle);
				siteCourseId = question.getSiteCourseId();
				courseName = question.getCourseName();
				extraMaps = (HashMap<String, String>) intent
						.getSerializableExtra("maps");
				questionSource = "0";
			} else if (questionType == 4) {
				ChapterQuestion chapterQuestion = (ChapterQuestion) intent
						.getSerializableExtra("question");
				sceneTitle = getIntent().getStringExtra("title");
				questionInput.setScene(sceneTitle);
				question = new FaqQuestion();
				siteCourseId = chapterQuestion.getSiteCourseId();
				courseName = chapterQuestion.getCourseName();
				paperId = chapterQuestion.getPaperId();
				sceneCode = chapterQuestion.getSceneCode();
				subjectId = chapterQuestion.getSubjectId();
				questionSource = chapterQuestion.getQuestionSource();
				qPaperId = chapterQuestion.getQPaperId();
				questionPic = chapterQuestion.getQuestionPic();
				difficulty = chapterQuestion.getDifficulty();
				question.setPaperId(paperId);
				question.setSiteCourseId(siteCourseId);
				question.setCourseName(courseName);
				question.setSceneCode(sceneCode);
				question.setSubjectId(subjectId);
				question.setQuestionSource(questionSource);
				question.setQPaperId(qPaperId);
				question.setQuestionPic(questionPic);
			} else if (questionType == 99) {
				String qNo = null, qNoPaperName = null;
				question = (FaqQuestion) intent
						.getSerializableExtra("question");
				qNo = intent.getStringExtra("qNoName");
				qNoPaperName = intent.getStringExtra("QNoPaperName");
				// The scene title joins qNo and the paper name with a space; a missing extra is
				// concatenated as the text "null".
				sceneTitle = qNo + " " + qNoPaperName;
				questionInput.setScene(sceneTitle);
				siteCourseId = question.getSiteCourseId();
				courseName = question.getCourseName();
				extraMaps = (HashMap<String, String>) intent
						.getSerializableExtra("maps");

			} else if (questionType == 5) {
				sceneTitle = intent.getStringExtra("faqTitle");
				questionInput.setScene(sceneTitle);
				question = (FaqQuestion) intent
						.getSerializableExtra("question");
				// 场景code
				sceneCode = question.getSceneCode();
				courseName = question.getCourseName();
				siteCourseId = question.getSiteCourseId();
				// 题源
				questionSource = question.getQuestionSource();
			} else if (questionType == 3) {
				// Type 3 builds its own question and lecture parameters from string extras,
				// passing an empty string for one argument.
				sceneTitle = intent.getStringExtra("cName");
				questionInput.setScene(sceneTitle);
				siteCourseId = intent.getStringExtra("siteCourseID");
				String qNo = intent.getStringExtra("QNo");
				String serviceTime = intent.getStringExtra("url");
				String platformSource = intent.getStringExtra("from");
				extraMaps = new FaqRequest().buildLectureParams(userId,
						UserSession.getCookie(), siteCourseId, qNo, serviceTime,
						platformSource,"",sceneTitle);
				question = new FaqQuestion();
				question.setSiteCourseId(siteCourseId);
				question.setQuestionSource("1");
			}
			// Both calls run for every normal-mode type. checkAnswerTime reads the course id from
			// question, so each branch has to leave question non-null.
			loadRecallTask(siteCourseId);
			checkAnswerTime(question.getSiteCourseId());
		}
	}

	/**
	 * Reads the "value" bundle. Type "3" uses a ScanQuestionAnalysis and any other type a
	 * ScanPoint; for a repeat question, the stored ScanFaq replaces the empty one created here.
	 */
	private void readScanBundle() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("value");
		askOrAgain = bundle.getString("askOrAgainAsk");
		scanType = bundle.getString("type");
		scanResult = (ScanPaper) bundle.getSerializable("scanResult");
		scanFaq = new ScanFaq();
		if (scanType.equals("3")) {
			if (askOrAgain.equals("ask")) {
				scanQuestion = (ScanQuestionAnalysis) bundle
						.getSerializable("scanQuestion");
			} else {
				scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
				scanQuestion = (ScanQuestionAnalysis) bundle
						.getSerializable("scanQuestion");
			}
		} else {
			if (askOrAgain.equals("ask")) {
				scanPoint = (ScanPoint) bundle.getSerializable("scanPoint");
			} else {
				scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
				scanPoint = (ScanPoint) bundle.getSerializable("scanPoint");
			}
		}

		// 设置提示语
		if ("3".equals(scanType)) {
			// The scan question or point name is HTML, so it is converted with Html.fromHtml
			// before being shown as the scene.
			questionInput.setScene(Html.fromHtml(scanQuestion.getQuestionName()));
			questionInput.setAim("@针对题目");
			questionInput.setQuesHint(getString(R.string.scan_faq_ask_hint_question));
		} else if ("4".equals(scanType)) {
			questionInput.setScene(Html.fromHtml(scanPoint.getPointName()));
			questionInput.setAim("@针对知识点");
			questionInput.setQuesHint(getString(R.string.scan_faq_ask_hint_point));
		}
	}

	private class SubmitResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// An intent without a type reads as 0, which still deletes the photos but matches
				// no case.
				int type = intent.getIntExtra("type", 0);
				// Temporary photo files are deleted on every result type except 258, which keeps the
				// page open, so a retry after 259 cannot reuse the same files.
				if (type != 258) {
					deleteTempPhotos();
				}
				String msg = null;
				// 257 已提交，258 提示信息，259 网络错误，260 提示后关闭
				switch (type) {
				// The message here is passed on as the board ID for the answer-time request. The
				// progress dialog stays open until answerTimeHandler receives 9999 or 8888.
				case 257:
					progressShowing = false;
					msg = intent.getStringExtra("msg");
					// The progress dialog stays open here; answerTimeHandler dismisses it once the
					// answer-time request ends.
					submitToBoard(msg);
					faqRequest.requestFreeCount(UserSession.getUid(),
							logTag);
					break;
				case 258:
					// The page stays open and the photos are kept, so the user can edit and send
					// again.
					progressShowing = false;

					dismissProgressDialog();
					msg = intent.getStringExtra("msg");
					if (AppPreferences.getInstance().isSubject(
							UserSession.getUid())) {
						if (questionType == 4) {
							ToastUtil.showMessage(activity, msg);
						} else {
							ToastUtil.showMessage(activity, msg);
						}
					} else {
						ToastUtil.showMessage(activity, msg);
					}
					break;
				case 259:
					progressShowing = false;
					LogUtil.error("SubmitService", "netfail");
					ToastUtil.showMessage(
							FaqAskPortraitActivity.this,
							"网络错误，请检查网络重试");
					// Closes the page after the network error; the photos were already deleted
					// above.
					finish();
					break;
				case 260:
					// Shows the message from the intent, then closes the page.
					dismissProgressDialog();
					String otherMsg = intent
							.getStringExtra("msg");
					ToastUtil.showToast(FaqAskPortraitActivity.this, otherMsg);
					finish();
					break;
				}
			}
		}
	}

	/**
	 * 设置成功结果并关闭页面
	 */
	private void finishWithSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	 /**
	  * Posts to the audit-time URL with a signed parameter set. The response is handed to
	  * answerTimeHandler as 9999 with the hours, or as 8888 for a non-"1" code, a JSON error or a
	  * Volley error. Without a network only a toast appears.
	  */
	 private void submitToBoard(String boardId){
		if (NetworkUtil.isConnected(activity)){
			FaqRequest faqReq=new FaqRequest();
			String url =faqReq.getAuditTimeUrl();
			PostStringRequest request = new PostStringRequest(
					Request.Method.POST, url,new Response.Listener<String>(){
				@Override
				public void onResponse(String response) {
					try {
						JSONObject object=new JSONObject(response);
						String code=object.optString("code");
						// Only code "1" is read further, taking answerTime from the answerHour
						// object.
						if("1".equals(code)){
							JSONObject answerHour= object.optJSONObject("answerHour");
							String time=answerHour.optString("answerTime");
							Message msg = Message.obtain();
							msg.obj = time;
							msg.what = 9999;
							answerTimeHandler.sendMessage(msg);
						} else {
							answerTimeHandler.sendEmptyMessage(8888);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						answerTimeHandler.sendEmptyMessage(8888);
					}

				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
				Message msg = Message.obtain();
				msg.what = 8888;
				answerTimeHandler.sendMessage(msg);
				}
			});

			Map<String, String> params = null;
			try {
				params = request.getParams();
				String pk = AppPreferences.getInstance().getToken();
				String lTime = AppPreferences.getInstance().getLoginTime();
				String version = DeviceInfo.getVersionName(this);
				Date date = new Date();
				String time = DateUtil.formatDateTime(date);
				Properties props = ConfigManager.getInstance().getConfig();
                // pkey is an MD5 over, in this order: user id, board id, formatted time, "1", app
                // version, a key from the config properties and the stored token. The same time,
                // version and platform value "1" are also sent as separate fields.
                String question_pk = Md5Util.md5Utf8(UserSession.getUid()+boardId+time+ "1"+version+ props.getProperty("PERSONAL_KEY3")+pk);

				params.put("ltime", lTime);
				params.put("boardID", boardId);
				params.put("pkey", question_pk);
				params.put("platformSource", "1");
				params.put("time", time);
				params.put("userID", UserSession.getUid());
				params.put("version", version);

			} catch (AuthFailureError e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = 8888;
				answerTimeHandler.sendMessage(msg);
			}
			BaseApplication.getInstance().addRequest(request);
		}else{
			ToastUtil.showToast(activity, "请连接网络");
		}
	 }

	// 返回键处理
	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path as the title bar's back button.
		tryAskOrExit();
	}

	@Override
	public void onItemDelete(int position) {
		FileUtil.deleteFile(photoPaths.get(position));
		photoPaths.remove(position);
		photoAdapter.notifyDataSetChanged();
		askLayout.setImageSize(maxPhotos - photoPaths.size());
	}

	// 删除所有提问中的图片
	private void deleteTempPhotos() {
		if (photoPaths != null && photoPaths.size() > 0) {
			for (String path : photoPaths) {
				FileUtil.deleteFile(path);
			}
		}
	}

	// 长按语音按钮启动录音
	private View.OnLongClickListener voiceLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.faq_ask_voice_button:
				voiceInput.startRecording();
				question.setVoicePath(voiceInput
						.getFilePath());
				break;
			default:
				break;
			}
			return false;
		}
	};
	private PhotoPicker.SaveCallback photoPickCallback = new PhotoPicker.SaveCallback() {

		@Override
		public void onSave() {
			question.setSubmitStatus("2");
			question.setAnswer(null);
			question.setAnswerCount(0);
			question.setCreateTime(askTime);
			question.setUserId(userId);
			question.setSiteCourseId(siteCourseId);
			question.setCourseName(courseName);
			question.setSceneCode(sceneCode);
			question.setPaperId(paperId);
			question.setReadFlag("0");
			question.setSubjectId(subjectId);
			//题源
			question.setQuestionSource(questionSource);
			question.setQPaperId(qPaperId);
			question.setQuestionPic(questionPic);
			question.setDifficulty(difficulty);
			question.setImages(photoPaths);
			FaqDao.deleteSubmittedQuestion(UserSession.getUid(), question.getCreateTime(), "2", "1");
			FaqDao.syncQuestion(null, question, "2");
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onCancel() {
			finish();
			FaqAskPortraitActivity.this.overridePendingTransition(0,
					R.anim.activity_down_out);
		}
	};
	// 松开语音按钮停止录音
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				voiceInput.stopRecording();
				break;
			default:
				break;
			}
			return false;
		}
	};
	private ImageSink imageLoadListener = new ImageSink() {

		@Override
		public void saveFile(File path) {
			photoPaths.add(path.getPath());
			refreshPhotoGrid();
			askLayout.setImageSize(maxPhotos - photoPaths.size());
		}

		@Override
		public void saveBitmap(String key, Bitmap bitmap) {
			LogUtil.error(logTag, key);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	};

	private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent viewIntent = new Intent(activity, FaqTouchActivity.class);
			viewIntent.putExtra("images", (ArrayList<String>) photoPaths);
			viewIntent.putExtra("index", position);
			viewIntent.putExtra("from", 1);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			FaqBounds bounds = new FaqBounds();
			bounds.left = location[0];
			bounds.top = location[1];
			bounds.right = view.getWidth();
			bounds.bottom = view.getHeight();
			viewIntent.putExtra("locs", bounds);
			viewIntent.putExtra("isLocal", true);
			startActivity(viewIntent);
		}
	};

	private AnswerTimeRequester.AnswerTimeCallback recallCallback = new AnswerTimeRequester.AnswerTimeCallback() {

		@Override
		public void onResult(Map<String, String> params) {
			String reCallTime = params.get("reCallTime");
			questionInput.setHint("请输入问题，专业老师会在" + reCallTime
					+ "小时内答复您");
		}
	};
	private ScanCallback uploadCallback = new ScanCallback() {

		@Override
		public void handleResult(Message msg) {
			try {
				dismissProgressDialog();
				progressShowing = false;
				switch (msg.what) {
				case -2:
					ToastUtil.showToast(activity,
							R.string.please_online_fault);
					break;
				case 0:
					ToastUtil.showToast(activity,
							R.string.faq_upload_arm_success);
					finish();
					break;
				case 1:
					Toast.makeText(activity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The answer time is fetched only when the application's email domain equals the fixed value;
	 * otherwise a generic hint is set.
	 */
	private void loadRecallTask(String courseId) {
		if ("@exam-school.example".equals(BaseApplication.emailDomain)) {
			recallTask = new AnswerTimeRequester(this, recallCallback);
			recallTask.requestAnswerTime(courseId);
		} else {
			questionInput.setHint("请输入您需要提问的详细描述");
		}
	}

	/**
	 * fillScanContent copies the editor text into scanFaq before the task is built. Types 3 and 4
	 * differ only in passing scanQuestion or scanPoint, and the boolean is true for a repeat
	 * question.
	 */
	private void submitScanQuestion() {
		if (NetworkUtil.isConnected(activity)) {
			progressShowing = true;
			showProgressDialog(getResources().getString(
					R.string.global_uploading));
			if (scanType.equals("3")) {
				fillScanContent();
				if (askOrAgain.equals("ask")) {
					scanUploadTask = new ScanFaqUploadTask(this, scanFaq,
							scanType, scanQuestion, null, false,
							uploadCallback, scanResult);
				} else {
					scanUploadTask = new ScanFaqUploadTask(activity, scanFaq,
							scanType, scanQuestion, null, true, uploadCallback,
							scanResult);
				}
				scanUploadTask.upload();
			} else if (scanType.equals("4")) {
				fillScanContent();
				if (askOrAgain.equals("ask")) {
					scanUploadTask = new ScanFaqUploadTask(this, scanFaq,
							scanType, null, scanPoint, false, uploadCallback,
							scanResult);
				} else {
					scanUploadTask = new ScanFaqUploadTask(activity, scanFaq,
							scanType, null, scanPoint, true, uploadCallback,
							scanResult);
				}
				scanUploadTask.upload();
			}
		} else {
			ToastUtil.showToast(activity,
					R.string.please_online_fault);
		}
	}

	private void fillScanContent() {
		scanFaq.setContent(questionInput.getQuestion());
	}

	@Override
	protected void releaseResources() {
		photoPicker.recycleBitmap();
	}
	
	/**
	 * 退出当前 activity，包括清理图片、隐藏输入法、设置退出动画
	 */
	private void exitActivity() {
		// finish only schedules the close, so the cleanup after it still runs. Every exit through
		// here deletes the temporary photo files.
		finish();
		deleteTempPhotos();
		hideSoftKeyboard();
		overridePendingTransition(0, R.anim.activity_down_out);
	}
	
	// 检测答疑时间
	private void checkAnswerTime(String courseId) {
		if (NetworkUtil.isConnected(activity)) {
			submitHelper.checkVoiceSupport(courseId);
			submitHelper.setStringCallback(new ResultCallback<String>() {

				@Override
				public void onSuccess(String result) {
					if ("1".equals(result)) { // 结果为 "1" 时显示按钮
						askLayout.showVoiceButton();
					} else {
						askLayout.hideVoiceButton();
					}
				}

				@Override
				public void onFailure() { 
					// 请求失败时隐藏按钮
					askLayout.hideVoiceButton();
				}
			});
		} else {
			ToastUtil.showToast(activity, R.string.global_no_internet);
		}
	}
}
