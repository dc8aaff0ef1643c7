/*
 * Fills in the BasePaper view for one courseware video, fetching the paper HTML and its time
 * points through a PaperLoader that reports back through the PaperCallback methods. Callers run
 * init with the ids and paths, then loadPaper, then showPaper, which polls until onGetPaperSuccess
 * sets html. Downloaded papers and time points are cached under downloadDir/cwareId/videoId unless
 * the loader read them locally. studyTime is counted by callers and reported per div through
 * TrackingAgent, and it is zeroed after each report and each accepted sync.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.content.Context;

import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.tracking.TrackingAgent;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class PaperForClass extends BasePaper implements PaperCallback {
	private PaperLoader paperLoader;
	protected String cwareId, cwareUrl, videoId, userId;
	private String downloadDir;
	protected Properties properties;
	/**
	 * Seconds spent on the current div, raised by callers outside this class and reset to 0 by the
	 * report and sync methods.
	 */
	public int studyTime = 0;
	// studyActions里保存所有的记录
	public Hashtable<String, PaperPlayRecord> studyActions;

	public PaperForClass(Context context) {
		super(context);
		this.properties = ConfigManager.getInstance().getProperties();
		this.studyActions = new Hashtable<String, PaperPlayRecord>();
		// The loader gets the same TimePointManager that BasePaper took from getInstance.
		paperLoader = new PaperLoader(context, timeList);
		paperLoader.setListener(this);
	}

	public boolean isNewPaper() {
		return paperLoader.isUseNewPaper();
	}

	/**
	 * Both this view and the loader are reset first, so a later loadPaper is not blocked by an
	 * earlier ready or loading flag.
	 */
	public void init(String cwareid, String ware_url, String videoid, String paperUrl) {
		this.reset();
		paperLoader.reset();
		this.showLoading();
		this.cwareId = cwareid;
		this.cwareUrl = ware_url;
		this.videoId = StringUtil.normalize(videoid);
		userId = DeviceIdUtil.getDeviceId(context);
		downloadDir = DownloadHelper.getAvailableDownloadPath(context);
		// With no paperUrl, the path is built as downloadDir/cwareId/videoId, e.g. "/dl", "c1",
		// "v2" give "/dl/c1/v2"; a given paperUrl is used as is.
		String basePath = StringUtil.isEmpty(paperUrl) ? downloadDir + File.separator
				+ cwareId + File.separator + videoId : paperUrl;
		paperLoader.setPaperParams(cwareId, cwareUrl, videoId, basePath, userId);
	}

	public String getCwareID() {
		return cwareId;
	}

	public void setCwareID(String cwareid) {
		this.cwareId = cwareid;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String ware_url) {
		this.cwareUrl = ware_url;
	}

	public String getVideoid() {
		return videoId;
	}

	public void setVideoid(String videoid) {
		this.videoId = videoid;
	}

	public void loadPaper() {
		// A second call while a fetch is running, or after success, returns at once; init must run
		// first to load again.
		if (ready || loading) {
			return;
		}
		loading = true;
		int textSize = PlayerConfig.getPaperTextSize();
		String bColor = PlayerConfig.getBackgroundColor();
		paperLoader.loadPaper();
	}

	public void setNewUrl(String newUrl) {
		paperLoader.setNewPaperUrl(newUrl);
	}

	public void setOldUrl(String oldUrl) {
		paperLoader.setOldPaperUrl(oldUrl);
	}

	public void setOldTimeUrl(String timeUrl) {
		paperLoader.setPaperUrl(timeUrl);
	}

	@Override
	public void onGetPaperSuccess(String paper) {
		loading = false;
		// An empty result leaves ready false and html unchanged, so showPaper keeps polling.
		if (StringUtil.isNotEmpty(paper)) {
			this.ready = true;
			// A paper read from local storage is not written back to disk.
			if (!paperLoader.isLocalLoading()) {
				PaperFileHelper.createPaperXml(paper, downloadDir + File.separator + cwareId + File.separator
						+ videoId, userId);
			}
			this.html = paper;
			String bColor = PlayerConfig.getBackgroundColor();
			setIBackgroundColor(bColor);
			int textSize = PlayerConfig.getPaperTextSize();
		}
	}

	@Override
	public void showPaper() {
		super.showPaper();
	}

	@Override
	public void onGetPaperFail() {
		LogUtil.error("BasePaper", "加载讲义失败");
		this.ready = false;
		this.loading = false;
		String bColor = PlayerConfig.getBackgroundColor();
		setIBackgroundColor(bColor);
		int textSize = PlayerConfig.getPaperTextSize();
	}

	@Override
	public void onTimeListSuccess(List<PaperTimeNode> timelist) {
		LogUtil.info("BasePaper", "加载时间点成功");
		// Time points that did not come from the cache are saved in the same video folder used for
		// the paper.
		if (!paperLoader.isCached()) {
			String tempDir = downloadDir + File.separator + cwareId + File.separator + videoId;
			FileUtil.createDirectory(tempDir);
			PaperFileHelper.saveTimePoints(timelist, tempDir);
		}
		// The manager may have been cleared by release, so it is fetched again before use.
		if (timeList == null) {
			timeList = TimePointManager.getInstance(context);
		}
		timeList.setLoaded(true);
		timeList.setTimeNodes(timelist);
	}

	@Override
	public void onTimeListFail() {
		LogUtil.error("BasePaper", "加载时间点失败");
	}

	// 客户端上报
	public PaperPlayRecord getStudyAction(int position, String action, String seconds) {
		// DivID为空 action为空 studyTime==0 return null
		if (StringUtil.isNotEmpty(divId) && StringUtil.isNotEmpty(action) && studyTime != 0) {
			PaperPlayRecord record = new PaperPlayRecord();
			record = new PaperPlayRecord();
			record.cwareId = cwareId;
			record.duration = studyTime + "";
			record.jyId = divId;
			record.studyTime = DateUtil.formatDateTime(new Date());
			record.userId = action;
			record.videoId = videoId;
			record.videoPlayPosition = position + "";
			try {
				// Rounds seconds to whole minutes with Math.rint, which rounds halves to even: 90
				// s gives 1.5 and then 2, while 150 s gives 2.5 and then 2.
				int minutes = (int) Math.rint(Integer.valueOf(record.duration) / 60.0);
				TrackingAgent.courseUserPlayVideoPositionRecord(record.userId, record.cwareId, record.videoId, record.videoPlayPosition.toString(),
						minutes + "", seconds);
			} catch (Exception e) {
				LogUtil.error("BasePaper", e.toString());
			}
			studyTime = 0;
			return record;
		}
		return null;
	}

	// 客户端上报
	public void recordStudyAction(int position, String action, String seconds) {
		// DivID为空或action为空时不上报
		if (StringUtil.isNotEmpty(divId) && StringUtil.isNotEmpty(action)) {
			PaperPlayRecord record = studyActions.get(divId);
			if (record != null) {
				// studyTime 累加
				int total = studyTime;
				// If the stored duration cannot be parsed, the total falls back to the current
				// studyTime alone.
				try {
					int oldTime = Integer.parseInt(record.duration);
					total = studyTime + oldTime;
				} catch (Exception e) {
					LogUtil.error("BasePaper", e.toString());
				}
				// Example: a stored "120" plus studyTime 45 gives duration "165".
				record.duration = total + "";
				record.studyTime = DateUtil.formatDateTime(new Date());
				record.videoPlayPosition = position + "";
			} else {
				record = new PaperPlayRecord();
				record.cwareId = cwareId;
				record.duration = studyTime + "";
				record.jyId = divId;
				record.studyTime = DateUtil.formatDateTime(new Date());
				record.userId = action;
				record.videoId = videoId;
				record.videoPlayPosition = position + "";
				studyActions.put(divId, record);
			}
			int minutes = (int) Math.rint(Integer.valueOf(record.duration) / 60.0);
			try {
				TrackingAgent.courseUserPlayVideoPositionRecord(record.userId, record.cwareId, record.videoId, record.videoPlayPosition.toString(),
						minutes + "", seconds);
			} catch (Exception e) {
				LogUtil.error("BasePaper", e.toString());
			}
			studyTime = 0;
		}
	}

	@Override
	public void syncPaper(String divid) {
		super.syncPaper(divid);
		// Uses the same test as BasePaper.syncPaper, so studyTime restarts only when the page
		// really moved to a new div.
		if (this.ready && StringUtil.isNotEmpty(divid)) {
			studyTime = 0;
		}
	}

}
