/*
 * Stores upload records locally and sends them, either one at a time as they are saved or in
 * batches when startUpload runs. startUpload checks for any records of the current user, then
 * groups them by type ("qz", "cware", "cwareNew") into batches of up to 20, wraps each in a
 * BatchUploadDataRequest and queues it. Only the first request is sent directly. The handler sends
 * each later one when message 1001 or 1003 arrives, and clearQueue drops whatever is still
 * waiting.
 */
package com.obdera.cdel.datamanager;

import android.os.Handler;
import android.os.Message;

import com.obdera.cdel.datamanager.db.UploadDataDao;
import com.obdera.cdel.datamanager.analysis.AnalysisConfig;
import com.obdera.cdel.datamanager.analysis.UploadInfo;
import com.obdera.cdel.datamanager.upload.BatchUploadDataRequest;
import com.obdera.cdel.datamanager.upload.UploadDataRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;

import java.util.EmptyStackException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传管理类
 *
 */
public class UploadManager {
    public static UploadManager instance;
    /**
     * Filled by startUpload only to test whether the user has any records; the batches themselves
     * are reloaded type by type.
     */
    private List<UploadInfo> pendingRecords;
    /**
     * Recreated on each startUpload that finds records, so batches queued by an earlier run are no
     * longer reachable; it stays null until then, which the handler and clearQueue both check.
     */
    private BlockingQueue<BatchUploadDataRequest> uploadQueue;
    /**
     * The request most recently taken from the queue and sent.
     */
    private BatchUploadDataRequest currentTask;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first creates the manager and handles messages on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both message codes do the same thing, taking the next queued batch if any and
                // sending it, so batches go out one after another rather than all at once.
                case 1001: {
                    if (uploadQueue != null) {
                        try{
                            if(uploadQueue.size()>0){
                                currentTask=uploadQueue.poll();
                                currentTask.upload();
                            }
                        }catch (EmptyStackException e){
                            LogUtil.error("UploadData","queue is empty");
                        }
                    }
                    break;
                }
                case 1003:{
                    if(uploadQueue!=null){
                        try{
                            if(uploadQueue.size()>0){
                                currentTask=uploadQueue.poll();
                                currentTask.upload();
                            }
                        }catch (EmptyStackException e){
                            LogUtil.error("UploadData","queue is empty");
                        }
                    }
                    break;
                }
            }
        }
    };

    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }
	
	/**
	 * 注册处理上传后返回结果的回调函数
	 * @param type
	 * @param callback
	 */
    public void registerResultCallback(String type, UploadCallback callback) {
        // Null callbacks are dropped, so this method can never clear an existing registration for
        // a type.
        if (callback != null) {
            ResultCallbackRegistry.getInstance().register(type, callback);
        }
    }
	
	 /**
	 * 注册处理上传后返回结果的回调函数
	 * @param type
	 * @param callback
	 */
    public void registerProgressCallback(String type, UploadCallback callback) {
        // Same null rule as registerResultCallback, but these go to the separate progress registry
        // that uploadByType consults.
        if (callback != null) {
            ProgressCallbackRegistry.getInstance().register(type, callback);
        }
    }

    /**
     * 存储上传数据
     *
     * @param record
     */
    public void saveRecord(UploadInfo record) {
        // The record is written first, keyed by guid, so it is stored even when offline and a
        // later startUpload run can send it.
        UploadDataDao.upsert(record);
        if (NetworkUtil.isNetworkAvailable(BaseApplication.appContext)) {
            //实时获取纪录并单条上传
            UploadDataRequest uploadRequest = new UploadDataRequest(record, null);
            uploadRequest.upload();
        }

    }

	/**
	 * 开始上传
	 */
	public void startUpload() {
		LogUtil.info("upload","upload data");
		// An empty result leaves any existing queue untouched and sends nothing.
		pendingRecords = UploadDataDao.loadAll();
		if (pendingRecords.size() > 0) {
			uploadQueue = new LinkedBlockingDeque<BatchUploadDataRequest>();
			// Types are queued in this fixed order, so every "qz" batch is sent before any "cware"
			// batch, and those before "cwareNew".
			uploadByType("qz");
			uploadByType("cware");
			uploadByType("cwareNew");
			try{
				// Only the head of the queue is sent here; the handler sends each following batch.
				if(uploadQueue.size()>0){
					currentTask=uploadQueue.poll();
					currentTask.upload();
				}
			}catch (EmptyStackException e){
				LogUtil.error("UploadData","queue is empty");
			}
		}
	}
	
	/**
	 * 根据类型上传
	 * @param type
	 */
	private void uploadByType(String type){
		List<UploadInfo> records = UploadDataDao.loadByType(type);
		if (records.size() > 0) {
			// The progress callback registered under "qz" is notified for every type. If nothing
			// was registered under "qz", no notification is sent.
			UploadCallback progress = ProgressCallbackRegistry.getInstance().find("qz");
			if (progress != null) {
				progress.onResult("");
			}
			// Fewer than 20 records become one batch from the already loaded list; 20 or more are
			// re-read from the database in pages of 20.
			if(records.size()<20){
				enqueueBatch(records,type);
			}else{
				int start=0;
				int end=20-1;;
				//获取总页数 并分页提交
				int page=(records.size()/20);
				if(records.size()%20>0){
					page+=1;
				}
				for(int i=0;i<page;i++){
					// Each pass asks for 20 rows from offset start, which goes 0, 20, 40 while end
					// goes 19, 39, 59; records is overwritten by each page.
					records=UploadDataDao.loadPage(type, String.valueOf(start), String.valueOf(20));
					enqueueBatch(records,type);
					start=end+1;
					end+=20;
				}	
			}
		}else{
			LogUtil.info("UploadData", "\u6ca1\u6709"+type+"\u6570\u636e");
		}
	}
	
	private void enqueueBatch(List<UploadInfo> records,String type){
		// Sized to the batch so that buildUploadJson can fill one guid per record in list order.
		String guids[] = new String[records.size()];
		UploadInfo batchRecord = new UploadInfo();
		// The batch is a new UploadInfo holding the joined JSON; its online flag is empty for "qz"
		// and "0" otherwise, and it carries the current uid rather than each record's own.
		if(type.equals("qz")){
			batchRecord.setOnline("");
		}else{
			batchRecord.setOnline("0");
		}
		batchRecord.setType(type);
		batchRecord.setUid(AnalysisConfig.getInstance().getUid());
		batchRecord.setData(buildUploadJson(records, guids));
		BatchUploadDataRequest uploadRequest=new BatchUploadDataRequest(messageHandler,guids, batchRecord);
		// Only queued here, which needs uploadQueue to exist; startUpload creates it before any
		// uploadByType call.
		uploadQueue.add(uploadRequest);
	}
	
	/**
	 * Builds {"guidList":[{"guid":..., "paperScores"|"studyKcjyTime"|"studyVideoJson": data},
	 * ...]} and fills guids in the same order; the data key follows each record's own type, and
	 * any other type gets only its guid.
	 */
	private String buildUploadJson(List<UploadInfo> records, String guids[]) {
		if(records.size()>0){
			JSONArray guidList = new JSONArray();
			for (int i = 0; i < records.size(); i++) {
				UploadInfo record = records.get(i);
				JSONObject json = new JSONObject();
				guids[i] = record.getGuid();
				try {
					json.put("guid", record.getGuid());
					if (record.getType().equals("qz")) {
						json.put("paperScores", record.getData());
					} else if (record.getType().equals("cware")) {
						json.put("studyKcjyTime", record.getData());
					}else if (record.getType().equals("cwareNew")) {
						json.put("studyVideoJson", record.getData());
					}
				} catch (JSONException e) {
					// A failing put is only printed, and the object is still added, possibly
					// without its data key.
					e.printStackTrace();
				}
				guidList.put(json);
			}
			JSONObject guidListJson = new JSONObject();
			try {
				guidListJson.put("guidList", guidList);
				return guidListJson.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		// An empty list, or a failure while building the outer object, yields an empty string.
		return "";
	}

	public void clearQueue(){
		if(uploadQueue!=null){
			// Only waiting batches are removed; a batch already polled and sent is not affected.
			uploadQueue.clear();
		}
	}
}
