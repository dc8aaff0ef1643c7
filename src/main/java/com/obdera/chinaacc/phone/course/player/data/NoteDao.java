/*
 * Reads and writes rows of cware_user_note through the shared DbHelper instance, each row
 * identified by CwareID, VideoID, NodeID and UserID. save calls exists first and then either
 * updates or inserts, and saveAll repeats that for each note. Every method catches exceptions and
 * prints them; queryNotes reports a failure as null, exists reports it as false, and the write
 * methods return nothing.
 */
package com.obdera.chinaacc.phone.course.player.data;

import android.database.Cursor;

import com.obdera.chinaacc.phone.course.model.Note;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记数据访问类
 */
public class NoteDao {

	/**
	 * Returns one user's notes for one video of one courseware, ordered by NodeID ascending; an
	 * empty list means no rows, while null means the query or a read failed.
	 */
	public static ArrayList<Note> queryNotes(String cwareId, String videoID, String userId) {
		ArrayList<Note> notes = null;
		Cursor cursor = null;
		Note note = null;
		try {
			cursor = DbHelper
					.getInstance()
					.rawQuery(
							"select CwareID,VideoID,UserID,NodeID,title,content from cware_user_note " +
									"where CwareID=? and VideoID =? and UserID = ? order by NodeID asc",
							new String[] { cwareId, videoID, userId });
			notes = new ArrayList<Note>();
			while (cursor.moveToNext()) {
				note = new Note();
				note.setCwareId(cursor.getString(cursor.getColumnIndex("CwareID")));
				note.setVideoId(cursor.getString(cursor.getColumnIndex("VideoID")));
				note.setUserId(cursor.getString(cursor.getColumnIndex("UserID")));
				note.setNodeId(cursor.getString(cursor.getColumnIndex("NodeID")));
				note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				note.setContent(cursor.getString(cursor.getColumnIndex("content")));
				notes.add(note);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			notes = null;
		} 
		return notes;
	}

	public static boolean exists(Note note) {
		Cursor cursor;
		// Starts true and is cleared on a null cursor, zero rows or any exception, so only a query
		// that returns rows reports existence.
		boolean exist = true;
		try {
			cursor=DbHelper.getInstance().rawQuery(
					"select * from cware_user_note where CwareID=? and VideoID =? and NodeID=? and UserID = ?",
					new String[] {note.getCwareId(), note.getVideoId(),note.getNodeId(),note.getUserId() });
			if (cursor == null || cursor.getCount() <= 0) {
				exist = false;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			exist = false;
		}
		return exist;
	}

	/**
	 * A null list is ignored; each note is saved on its own, so each costs one lookup and one
	 * write.
	 */
	public static void saveAll(List<Note> notes) {
		if(notes!=null){
			for (int i = 0; i < notes.size(); i++) {
				Note note = notes.get(i);
				save(note);
			}
		}
	}
	
	/**
	 * A row with the same four keys gets its title and content updated; otherwise a new row is
	 * inserted.
	 */
	public static void save(Note note) {
		boolean exist = exists(note);
		if (exist) {
			update(note);
		} else {
			try {
				DbHelper.getInstance().execSQL(
						"insert into cware_user_note(CwareID,VideoID,NodeID,UserID,title,content) "
								+ " values (?,?,?,?,?,?)",
						new String[] { note.getCwareId(), note.getVideoId(),
								note.getNodeId(), note.getUserId(),
								note.getTitle(), note.getContent() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void delete(Note note) {
		try {
			DbHelper.getInstance().execSQL(
					"delete from cware_user_note where CwareID = ? and VideoID=? and NodeID=? and UserID=?",
					new String[] { note.getCwareId(), note.getVideoId(),note.getNodeId(), note.getUserId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only title and content change; the four key columns select the row, and the argument array
	 * follows placeholder order, with title and content first.
	 */
	public static void update(Note note) {
		try {
			DbHelper.getInstance().execSQL(
					"update cware_user_note set title =?,content=? where CwareID = ? and VideoID=? and NodeID=? and UserID=?",
					new String[] { note.getTitle(), note.getContent(), note.getCwareId(),note.getVideoId(),  note.getNodeId(),note.getUserId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
