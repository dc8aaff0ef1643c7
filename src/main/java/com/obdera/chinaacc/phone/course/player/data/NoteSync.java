/*
 * Binds a user, courseware and subject id once and passes them, with a video id, to static
 * HistoryDao calls that save, add and read play-history records. The Context argument is not kept.
 */
package com.obdera.chinaacc.phone.course.player.data;

import android.content.Context;

import com.obdera.chinaacc.phone.course.dao.HistoryDao;

/**
 * 按用户、视频和课件读写 HistoryDao 中的记录
 */
public class NoteSync{

    private String userId;
    private String cwareId;
    private String subjectId;
    
    public NoteSync(Context ctx,String userId,String cwareId,String subjectId) {
        this.userId = userId;
        this.cwareId = cwareId;
        this.subjectId = subjectId;
    }
    
    public void savePlayPosition(String videoId, int position) {
    	
		// 更新到数据库
    	HistoryDao.updatePlayPosition(videoId , cwareId, position, userId, subjectId);
    }
    
    /**
     * 尚未记录时保存
     */
    public void addRecordIfMissing(String videoId,String isGongJian) {
    	
    	// The check and the add are two separate HistoryDao calls.
    	boolean result = isRecorded(videoId);
    			
		if(!result) {
	    	// 更新到数据库
	    	HistoryDao.addRecord(videoId , userId, cwareId, subjectId, isGongJian);
		}
    }

    /**
     * Looks up by video, courseware and user only; subjectId is not passed.
     */
    public int getLastPlayPosition(String videoId) {
        return HistoryDao.getLastPlayPosition(videoId, cwareId, userId);
    }

    public boolean isRecorded(String videoId) {
        return HistoryDao.isRecorded(videoId, cwareId, userId, subjectId);
    }

}
