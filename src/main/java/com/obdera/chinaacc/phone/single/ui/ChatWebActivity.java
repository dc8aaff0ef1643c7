/*
 * Hosts the online customer-service chat page in an X5 web view and connects it to native media
 * features. loadData registers a JavaScriptInterface under the name "app", so the page can start
 * and stop voice recordings, open the photo picker and view a full-size image. Recordings and
 * photos are uploaded on worker threads through MediaHelper, which reports back through
 * messageHandler. sendMessageToWeb then passes the server's JSON to the page's appSendMsg function
 * on the UI thread. The recording flag and chatMediaHelper are shared between the bridge calls and
 * onDestroy, which stops and discards any unfinished recording.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.personal.widget.PhotoPickerDialog;
import com.obdera.chinaacc.phone.personal.widget.imagecropper.InternalStorageContentProvider;
import com.obdera.chinaacc.phone.single.media.MediaHelper;
import com.obdera.chinaacc.phone.single.media.ServerConfig;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.ClickUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.web.widget.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：在线客服界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class ChatWebActivity extends BaseActivity {

    protected RelativeLayout titleLayout;

    /**
     * 进度条对象
     */
    protected ProgressBar progressBar;

    /**
     * 左边按钮
     */
    protected TextView leftBar;

    /**
     * 中间显示
     */
    protected TextView titleText;

    /**
     * 右边显示
     */
    protected TextView rightBar;

    /**
     * 右边显示图标
     */
    protected ImageView rightIcon;

    /**
     * 加载错误布局对象
     */
    private LinearLayout errorLayout;

    /**
     * 加载错误提示信息
     */
    private TextView errorMsg;

    /**
     * 加载错误点击重试
     */
    private TextView errorRetry;

    /**
     * webview对象
     */
    protected X5WebView webView;

    /**
     * Name of the most recently stopped recording, read from chatMediaHelper before stopRecording
     * is called; it is passed on either to deleteAudio or to uploadVoice.
     */
    private String recordingName = "";

    public static String tempPhotoFileName = "temp_photo_chat.jpg";
    /**
     * Chosen once in initData; both the camera output and the fileName argument of every picture
     * upload point here.
     */
    private File tempPhotoFile;

    private MediaHelper chatMediaHelper;

    /** 是否正在录音 */
    private volatile boolean recording = false;

    /**
     * Captured once in initViews, so a retry from the error view still sends the sid that was
     * current when the activity was created.
     */
    private String sessionId;

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper. Expects a bundle with "json" and "name" keys and hands both to
     * sendMessageToWeb.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String json = bundle.getString("json");
            String name = bundle.getString("name");
            sendMessageToWeb(json, name);
        }
    };

    /**
     * 来源页面，来自个人中心时访问地址不同
     */
    private String sourceFrom;


    /**
     * Injects json into a single-quoted JavaScript call on the page. When name is non-null, the
     * audio file with that name is then deleted, unless chatMediaHelper was already cleared by
     * onDestroy.
     */
    public void sendMessageToWeb(final String json, final String name) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:appSendMsg('" + json + "')");
                    if (name != null && chatMediaHelper != null) {
                        chatMediaHelper.deleteAudio(name);
                    }
                }
            }
        });
    }

    public void showSendingImageTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:showTip('图片发送中')");
                }
            }
        });
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_baseweb_layout_chat);

    }

    @Override
    protected void initData() {
        sourceFrom = getIntent().getStringExtra("from");
        // Must make the same mount check as takePhoto, so that the path read back for request 9528
        // is the file the camera actually wrote to.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 有SD卡
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), tempPhotoFileName);
        } else {
            tempPhotoFile = new File(getFilesDir(), tempPhotoFileName);
        }

    }

    // 动态设置颜色
    @Override
    protected void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.base_web_title_view);
        titleLayout.setBackgroundColor(ThemeColor.themeColor);
        progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        leftBar = (TextView) findViewById(R.id.web_bar_left);
        titleText = (TextView) findViewById(R.id.web_bar_title);
        rightBar = (TextView) findViewById(R.id.web_bar_right);
        errorLayout = (LinearLayout) findViewById(R.id.web_error_layout);
        errorMsg = (TextView) findViewById(R.id.web_error_msg);
        errorRetry = (TextView) findViewById(R.id.web_error_retry);
        webView = (X5WebView) findViewById(R.id.base_web_wenView);
        ViewUtil.expandTouchArea(leftBar, 100, 100, 100, 100);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        sessionId = UserSession.getSid();
        chatMediaHelper = new MediaHelper(this);

        rightIcon.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        rightIcon.setBackgroundResource(R.drawable.navigationbar_phone_selector);
        titleText.setText("在线客服");


    }

    @Override
    protected void loadData() {
        // 将当前对象交给浏览器对象管理
        JavaScriptInterface jsi = new JavaScriptInterface();
        // Exposes startRecord, stopRecord, openImg and bigImg to page scripts as window.app.
        webView.addJavascriptInterface(jsi, "app");
        webView.setWebViewClient(webViewClient);
        // Returning true consumes every long press, so the web view's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return true;
            }
        });

        loadWebUrl();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Probes the microphone by actually opening an AudioRecord; failure only shows a toast and
        // the page still loads.
        if (!checkRecordPermission()) {
            Toast.makeText(ChatWebActivity.this, "暂未获取录音权限，若发送语音请设置！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 功能：web访问地址方法
     */
    private void loadWebUrl() {
        // When there is no network, only the error view is shown, and its retry button calls back
        // into this method.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            errorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            String deviceId = DeviceInfo.getDeviceId(this);
            // 查看是否是来源于个人中心
            if ((sourceFrom != null) && (sourceFrom.equals("personal"))) {
                LogUtil.info(logTag, "=from=>" + ServerConfig.getBaseUrl() + "?utype=5&from=ydkt&deviceID=" + deviceId + "&iconUrl=" + AppPreferences.getInstance().getImageUrl(UserSession.getUid()));
                webView.loadUrl(ServerConfig.getBaseUrl() + "?utype=5&from=ydkt&sid=" + sessionId + "&deviceID=" + deviceId + "&iconUrl=" + AppPreferences.getInstance().getImageUrl(UserSession.getUid()));

            } else {
                LogUtil.info(logTag, "==>" + ServerConfig.getBaseUrl() + "?from=ydkt&deviceID=" + deviceId + "&iconUrl=" + AppPreferences.getInstance().getImageUrl(UserSession.getUid()));
                webView.loadUrl(ServerConfig.getBaseUrl() + "?from=ydkt&sid=" + sessionId + "&deviceID=" + deviceId + "&iconUrl=" + AppPreferences.getInstance().getImageUrl(UserSession.getUid()));

            }
        } else {
            showErrorView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is forwarded to the web view whatever the result code, so the page's file
        // input always gets an answer, including on cancel.
        if (requestCode == 0) {    // the page's file input (X5WebView's chooser)
            webView.onFileChosen(resultCode, data);
        }
        if (resultCode == RESULT_OK) {// 如果成功
            String picturePath = "";
            switch (requestCode) {
                // Camera result from takePhoto; the image is read back from tempPhotoFile, not
                // from the returned intent.
                case 9528:    // 拍照返回
                    try {
                        picturePath = tempPhotoFile.getAbsolutePath();
                    } catch (Exception e) {
                    }
                    break;
                case 28:    //发送选择照片的Intent
                    // A null intent or an unresolvable URI throws here; the exception is
                    // swallowed, so picturePath stays empty and nothing is uploaded.
                    try {
                        picturePath = MediaHelper.getPathFromUri(this, data.getData());
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
            try {
                // 注意：最好经过检测再取值
                if (picturePath != null && picturePath.length() != 0) {
                    showSendingImageTip();
                    // The second argument is always the temp photo path, even when the image came
                    // from the gallery.
                    uploadPicture(picturePath, tempPhotoFile.getAbsolutePath());

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 上传语音，并删除
     */
    private void uploadVoice(final String duration, final String filePath) {
        // Upload endpoint is the chat base URL plus the WEB_CHAT_AMR property; the upload runs off
        // the UI thread because it does network I/O.
        final String url = ServerConfig.getBaseUrl() + ConfigManager.getInstance().getProperties().getProperty("WEB_CHAT_AMR");
        Thread voiceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("duration", duration);

                // Sends the recording in the helper's directory as the file named filePath, with
                // the duration as a form field; the result comes back through messageHandler.
                MediaHelper.uploadAudio(url, map, chatMediaHelper.getFilePath(), messageHandler, filePath);

            }
        });
        voiceThread.start();
    }

    /**
     * 上传照片
     */
    private void uploadPicture(final String imagePath, final String fileName) {
        final String url = ServerConfig.getBaseUrl() + ConfigManager.getInstance().getProperties().getProperty("WEB_CHAT_PIC");

        Thread chatThread = new Thread((new Runnable() {
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                // A fixed "img"="jpg" field goes with every picture, whatever the source image's
                // format.
                map.put("img", "jpg");

                MediaHelper.uploadImage(url, map, imagePath, messageHandler, fileName);
            }
        }));
        chatThread.start();

    }

    @Override
    protected void bindListeners() {
        leftBar.setOnClickListener(backClickListener);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                final ExitDialog dialog = new ExitDialog(ChatWebActivity.this);
                dialog.show();
                ExitDialog.ExitDialogView contentView = dialog.getContentView();
                // The phone number comes from the customer_phone_num1 string resource and is used
                // both in the dialog text and in the tel: URI.
                contentView.messageView.setText("咨询网校客服，拨打" + getResources().getString(R.string.customer_phone_num1));
                contentView.exitView.setText("确定");
                dialog.setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // ACTION_CALL dials at once without showing the dialer, and it needs the
                        // CALL_PHONE permission at runtime.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + getResources().getString(R.string.customer_phone_num1)));
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * 功能：拍照
     */
    public void takePhoto() {
        String sdCardState = Environment.getExternalStorageState();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // With external storage mounted, the camera writes straight into tempPhotoFile;
            // otherwise it writes to InternalStorageContentProvider's URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(sdCardState) ? Uri.fromFile(tempPhotoFile) : InternalStorageContentProvider.CONTENT_URI);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 9528);
        } catch (Exception e) {
            Log.d(logTag, "cannot take picture", e);
        }
    }

    private void showErrorView() {
        // web控件隐藏，进度条隐藏，显示加载异常界面
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // The listener is replaced every time the error view is shown, so repeated failures do not
        // stack handlers.
        errorRetry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadWebUrl();
            }
        });
    }

    /**
     * 功能：返回键控制web回退及退出web页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only entered when there is web history. Without history, the key falls through to super,
        // which handles back as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // A fast repeated press leaves the chat at once instead of stepping back page by page.
            if (ClickUtil.isFastClick()) {
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 功能：代理类
     */
    @SuppressWarnings("deprecation")
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                // Every branch returns true, so the web view never navigates on its own; each URL
                // is either reloaded explicitly or handed to another app.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("outurl:")) {
                    // replace strips every "outurl:" occurrence, not only the prefix; the rest is
                    // opened in an external app.
                    String outerUrl = url.replace("outurl:", "");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(outerUrl)));
                } else if (isChatUrl(url)) {
                    // Only pages on the chat server's own host stay inside this view; any other
                    // URL goes to an external viewer.
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception e) {
                // Covers cases such as no app being able to handle the intent, or a malformed URI;
                // the link is then simply ignored.
                e.printStackTrace();
            }
            return true;
        }


    };


    private boolean isChatUrl(String url) {
        String host = Uri.parse(url).getHost();
        // Hosts are compared case-insensitively. A URL with no host gives null, so it is treated
        // as external.
        return host != null && host.equalsIgnoreCase(Uri.parse(ServerConfig.getBaseUrl()).getHost());
    }

    /**
     * 功能：标题点击事件
     */
    protected OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Mirrors onKeyDown for the title-bar back button, except that it does not require web
            // history before it acts.
            if (ClickUtil.isFastClick()) {
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

        }
    };

    public class JavaScriptInterface {

        JavaScriptInterface() {

        }

        @JavascriptInterface
        public void startRecord() {
            // The flag is set only after the helper starts, so onDestroy will try to stop only a
            // recording that has already begun.
            chatMediaHelper.startRecording();
            recording = true;
        }

        @JavascriptInterface
        public void stopRecord(String duration) {
            recording = false;
            // The name must be read before stopRecording, because the shown code always takes it
            // from the helper first.
            recordingName = chatMediaHelper.getFileName();
            chatMediaHelper.stopRecording();
            // duration is the page's count as a decimal string. For example, "1" deletes the clip
            // as too short, while "5" uploads it. A non-numeric value throws
            // NumberFormatException.
            if ((Integer.parseInt(duration)) <= 1) {
                chatMediaHelper.deleteAudio(recordingName);
            } else {
                // A second probe catches a permission that was revoked since onCreate. In that
                // case the file is neither uploaded nor deleted.
                if (!checkRecordPermission()) {
                    Toast.makeText(ChatWebActivity.this, "暂未获取录音权限，录音失败！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    uploadVoice(duration, recordingName);
                }

            }
        }


        @JavascriptInterface
        public void openImg() {
            // The picker dialog is expected to start the camera or gallery itself; its results
            // come back through onActivityResult.
            PhotoPickerDialog photoPickerDialog = new PhotoPickerDialog(ChatWebActivity.this);
            photoPickerDialog.show();
        }

        @JavascriptInterface
        public void bigImg(String imgSrc) {
            // Opens the image in ChatWebImgActivity, which reads the "imgsrc" extra as its URL.
            Intent intent = new Intent(ChatWebActivity.this, ChatWebImgActivity.class);
            intent.putExtra("imgsrc", imgSrc);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {

        // The web view is torn down first, so no bridge callbacks arrive while the media state is
        // being cleared.
        if (webView != null) {
            try {
                webView.setVisibility(View.GONE);
                webView.removeAllViews();
                webView.destroy();
                clearWebViewConfigCallback();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An unfinished recording is stopped and its file deleted rather than uploaded.
        if (recording && chatMediaHelper != null) {
            recording = false;
            String pendingName = chatMediaHelper.getFileName();
            chatMediaHelper.stopRecording();
            chatMediaHelper.deleteAudio(pendingName);
        }
        // Clearing the helper makes later sendMessageToWeb calls skip audio deletion.
        chatMediaHelper=null;
        super.onDestroy();
    }

    /**
     * Fixed parameters used only by checkRecordPermission's probe recording: 44.1 kHz, stereo,
     * 16-bit PCM.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSize = 0;

    /*
     * 检测录音权限
     */
    public static boolean checkRecordPermission() {
        boolean isOpen;
        bufferSize = 0;
        // Recomputed on every call, so bufferSize always holds the minimum size for the current
        // parameters.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        // 开始录制音频
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Permission is judged by whether recording actually started, not by the manifest, because
        // a denied microphone leaves the state not recording. The recorder is released on both
        // paths.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            isOpen = false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            isOpen = true;
        }
        return isOpen;

    }


    /**
     * 清除WebView内部静态的sConfigCallback引用
     */
    public void clearWebViewConfigCallback() {
        try {
            // Below Jelly Bean, the field is reached by following the declared types of
            // WebView.class's mWebViewCore and mBrowserFrame. From Jelly Bean on, BrowserFrame is
            // looked up by name.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Field webViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
                Class<?> webViewCoreType = webViewCoreField.getType();
                Field browserFrameField = webViewCoreType.getDeclaredField("mBrowserFrame");
                Class<?> browserFrameType = browserFrameField.getType();
                Field sConfigCallbackField = browserFrameType.getDeclaredField("sConfigCallback");
                sConfigCallbackField.setAccessible(true);
                // A null target sets the static field, so the reference is dropped for the whole
                // process.
                sConfigCallbackField.set(null, null);
            } else {
                Class<?> factoryClass = Class.forName("android.webkit.BrowserFrame");
                if (factoryClass != null) {
                    Field sConfigCallbackField = factoryClass.getDeclaredField("sConfigCallback");
                    if (sConfigCallbackField != null) {
                        sConfigCallbackField.setAccessible(true);
                        sConfigCallbackField.set(null, null);
                    }
                }
            }
        } catch (NoSuchFieldException e) {
        } catch (ClassNotFoundException e) {

        } catch (IllegalAccessException e) {
        }
    }
}
