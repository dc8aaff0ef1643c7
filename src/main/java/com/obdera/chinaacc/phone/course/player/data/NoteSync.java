package com.obdera.chinaacc.phone.course.player.data;

import android.content.Context;

import com.obdera.chinaacc.phone.course.dao.HistoryDao;

/**
 * 按用户、视频和课件读写 HistoryDao 中的记录
 */
public class NoteSync{

    private String userId;
    private String videoId;
    private String cwareId;
    
    public NoteSync(Context ctx,String userId,String videoId,String cwareId) {
        this.userId = userId;
        this.videoId = videoId;
        this.cwareId = cwareId;
    }
    
    public void saveNodeIndex(String index, int nodeId) {
    	
		// 更新到数据库
    	HistoryDao.updatePlayPosition(index , videoId, nodeId, userId, cwareId);
    }
    
    /**
     * 尚未记录时保存
     */
    public void saveNoteIfMissing(String index,String nodeId) {
    	
    	boolean result = hasNote(index);
    			
		if(!result) {
	    	// 更新到数据库
	    	HistoryDao.addRecord(index , userId, videoId, cwareId, nodeId);
		}
    }

    public int getNoteCount(String index) {
        int num = HistoryDao.getLastPlayPosition(index, videoId, userId);
        return num;
    }

    public boolean hasNote(String index) {
        boolean result = HistoryDao.isRecorded(index, videoId, userId, cwareId);
        return result;
    }

}
