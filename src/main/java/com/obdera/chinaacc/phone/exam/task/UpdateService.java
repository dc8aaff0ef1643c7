/*
 * Downloads the papers for one centre in the background and reports progress as "updatePaper"
 * broadcasts. onStartCommand records the centre in the static lastCenterId and starts an
 * UpdateTask thread, which lists the papers through ExamPaperRepository and loads each paper's
 * questions. The task posts codes to UpdateHandler, which is created on the main thread in
 * onCreate. The handler turns each code into a broadcast carrying cmd and centerID, and stops the
 * service for codes 1 and 4. An "updatingPaper" broadcast with cmd 0 sets cancelled, which the
 * task checks before each paper.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.frame.util.NetworkUtil;

import java.util.ArrayList;

/**
 * 下载最新试卷资源的服务
 */
public class UpdateService extends Service {
	private UpdateHandler handler;
	public static int lastCenterId = -2;
	private ModelApplication app;
	private Boolean cancelled = false;
	private CMDReceiver cmdReceiver;
	private ExamPaperRepository repository;

	public class CMDReceiver extends BroadcastReceiver {
		public CMDReceiver() {

		}

		@Override
		public void onReceive(Context arg0, Intent broadcast) {
			int cmd = broadcast.getIntExtra("cmd", -1);
			if (cmd == 0) {
				cancelled = true;
				Intent intent = new Intent();
				intent.setAction("updatePaper");
				intent.putExtra("cmd", -1);
				// The cancel is acknowledged with cmd -1 before the service stops.
				sendBroadcast(intent);
				stopSelf();
			}
		}
	}

	public void onCreate() {
		super.onCreate();
		app = (ModelApplication) getApplicationContext();
		handler = new UpdateHandler();
		cmdReceiver = new CMDReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updatingPaper");
		registerReceiver(cmdReceiver, filter);
		repository = new ExamPaperRepository(this);
	}

	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressLint("HandlerLeak")
	private class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case 1:
				cancelled = true;
				intent = new Intent();
				intent.setAction("updatePaper");
				intent.putExtra("cmd", msg.what);
				// centerID is read before lastCenterId is reset to -2 below, so the broadcast
				// carries the centre that just finished.
				intent.putExtra("centerID", lastCenterId);
				sendBroadcast(intent);
				stopSelf();
				lastCenterId = -2;
				break;
			case 2:
				String title = (String) msg.obj;
				intent = new Intent();
				intent.setAction("updatePaper");
				intent.putExtra("cmd", msg.what);
				intent.putExtra("centerID", lastCenterId);
				intent.putExtra("courseName", title);
				sendBroadcast(intent);
				break;
			case 3:
				intent = new Intent();
				intent.setAction("updatePaper");
				intent.putExtra("cmd", msg.what);
				intent.putExtra("centerID", lastCenterId);
				sendBroadcast(intent);
				break;
			case 4:
				intent = new Intent();
				intent.setAction("updatePaper");
				intent.putExtra("cmd", msg.what);
				intent.putExtra("centerID", lastCenterId);
				sendBroadcast(intent);
				stopSelf();
				break;
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("updateExam", false)) {
			// Without a centerID extra the id becomes -2, which the task then uses as the string
			// "-2".
			lastCenterId = intent.getIntExtra("centerID", -2);
			new Thread(new UpdateTask()).start();
		} else {
			// A null intent, as on a restart, or an updateExam value of false stops the service
			// without doing any work.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private final class UpdateTask implements Runnable {
		@Override
		public void run() {
			try {
				cancelled = false;
				String centerId = "" + lastCenterId;
				ArrayList<QuestionDetail> papers = repository.loadExamPaper(centerId);
				int totalCount = papers.size();
				int downloadedCount = 0;
				for (int i = 0; i < totalCount; i++) {
					// A cancel takes effect only between papers: a paper that is already loading
					// finishes first, and no final code is sent.
					if (cancelled) {
						return;
					}
					if (NetworkUtil.isNetworkAvailable(UpdateService.this)) {
						Message msg = handler.obtainMessage(2, papers.get(i)
								.getContent());
						handler.sendMessage(msg);
						repository.loadPaperQuestions(papers.get(i).getAnalysis(),
								papers.get(i).getSort(), centerId);

						downloadedCount++;
					} else {
						// Losing the network ends the loop early, so downloadedCount falls short
						// of totalCount and code 4 is sent.
						break;
					}
				}
				// With no papers both counts are 0, so code 1 is sent.
				if (downloadedCount == totalCount) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a null paper list, is reported as code 1, the same code
				// as a full download.
				handler.sendEmptyMessage(1);
			}
		}
	}

	public void onDestroy() {
		// This pairs with registerReceiver in onCreate.
		unregisterReceiver(cmdReceiver);
		super.onDestroy();
	}
}
