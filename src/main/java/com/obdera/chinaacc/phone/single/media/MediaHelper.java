/*
 * Records microphone audio into AMR files under the app's private chat_audio directory, one
 * recorder at a time, and uploads audio or image files. An upload calls FileUploader.upload with
 * the session uid on the caller's thread. The returned json and the file name then go to a Handler
 * as message data, so the result is read where that Handler's looper runs.
 */
package com.obdera.chinaacc.phone.single.media;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.util.FileUploader;

import java.io.File;
import java.util.Map;

/**
 * 在线客服语音录制、删除及语音/图片上传；上传结果以消息数据json、name交给handler
 */
public class MediaHelper {

	private final File dir;
	private MediaRecorder recorder;
	private String fileName;

	public MediaHelper(Context context) {
		dir = new File(context.getFilesDir(), "chat_audio");
		dir.mkdirs();
	}

	/** 录音目录 */
	public String getFilePath() {
		return dir.getAbsolutePath();
	}

	/** 当前（最近一次）录音的文件名 */
	public String getFileName() {
		return fileName;
	}

	public void startRecording() {
		// Stopping first means a second start never leaves the earlier recorder unreleased.
		stopRecording();
		// The name is the current time in milliseconds plus ".amr", and getFileName returns it
		// even when recording fails below.
		fileName = System.currentTimeMillis() + ".amr";
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, output format, encoder and output file, then
			// prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(new File(dir, fileName).getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopRecording();
		}
	}

	public void stopRecording() {
		if (recorder != null) {
			try {
				// stop throws a RuntimeException when too little audio was captured; release still
				// runs, so the microphone is freed.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	public void deleteAudio(String name) {
		if (name != null) {
			new File(dir, name).delete();
		}
	}

	/** 上传目录filePath下的录音name */
	public static void uploadAudio(String url, Map<String, String> params, String filePath, Handler handler, String name) {
		send(handler, FileUploader.upload(url, params, UserSession.getUid(), new File(filePath, name).getAbsolutePath()), name);
	}

	/** 上传图片imagePath；结果中name为null，不删除文件 */
	public static void uploadImage(String url, Map<String, String> params, String imagePath, Handler handler, String fileName) {
		send(handler, FileUploader.upload(url, params, UserSession.getUid(), imagePath), null);
	}

	private static void send(Handler handler, String json, String name) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("json", json);
		// The Handler reads the keys "json" and "name"; image uploads put null under "name".
		data.putString("name", name);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/** 相册返回的Uri对应的文件路径 */
	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other schemes are resolved through MediaStore's DATA column. No cursor, or a cursor with
		// no row, gives null, and the cursor is closed in every case.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
