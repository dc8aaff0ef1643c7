/*
 * Stores, reads and clears playback-operation records in OPERAT_INFO. insert maps eighteen
 * OrderRecord getters to the columns by position and adds a random UUID as unguid. queryAll reads
 * the same columns back into the matching setters and hands unguid and _id to buildKey.
 */
package com.obdera.analysis.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.play.model.OrderRecord;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 描述：操作记录统计数据库
 * 
 */
public class OperatDao {
	private SQLiteDatabase database;

	public OperatDao(Context context) {
		this.database = AnalysisDbHelper.getDatabase(context);
	}

	// 插入数据
	public void insert(OrderRecord info) {

		// Nineteen values bound by position to the column list below: getTime fills operatetype,
		// getNote fills operdate, getSummary fills deviceid, and the UUID goes last into unguid.
		Object[] bindArgs = new Object[] { info.getId(),
                info.getName(), info.getType(), info.getUrl(),
                info.getTime(), info.getStatus(), info.getContent(),
                info.getRemark(), info.getLevel(), info.getCode(),
                info.getTitle(), info.getAuthor(), info.getTag(),
                info.getSize(), info.getNote(), info.getPath(),
                info.getFlag(), info.getSummary() ,UUID.randomUUID().toString()};
		try {

			// "Beforetime" in mixed case still names the beforetime column, because SQLite column
			// names ignore case.
			database.execSQL(
					"insert into OPERAT_INFO(datatype, userid, cwareid, videoid, operatetype, Beforetime, aftertime, speednum, effect, lighter, contrast,saturation, requestutl,website, operdate, latitude, appkey, deviceid,unguid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					bindArgs);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// 查询操作记录，最多50条
	public ArrayList<OrderRecord> queryAll() {

		// Newest first by operdate, the column filled from getNote; at most 50 rows.
		Cursor cursor = database
				.rawQuery(
						"select datatype, userid, cwareid, videoid, operatetype, Beforetime, aftertime, speednum, effect, lighter, contrast,saturation, requestutl,website, operdate, latitude, appkey, deviceid, _id, unguid from OPERAT_INFO  order by operdate desc limit 0,50",
						null);
		// Created before the cursor check, so an empty table gives an empty list, not null.
		ArrayList<OrderRecord> list = new ArrayList<OrderRecord>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OrderRecord tmp = new OrderRecord();
				// Select order equals insert order, so index 14 (operdate) goes back to setNote,
				// matching the getNote that wrote it.
				tmp.setId(cursor.getString(0));
				tmp.setName(cursor.getString(1));
				tmp.setType(cursor.getString(2));
				tmp.setUrl(cursor.getString(3));
				tmp.setTime(cursor.getString(4));
				tmp.setStatus(cursor.getString(5));
				tmp.setContent(cursor.getString(6));
				tmp.setRemark(cursor.getString(7));
				tmp.setLevel(cursor.getString(8));
				tmp.setCode(cursor.getString(9));
				tmp.setTitle(cursor.getString(10));
				tmp.setAuthor(cursor.getString(11));
                tmp.setTag(cursor.getString(12));
                tmp.setSize(cursor.getString(13));
                tmp.setNote(cursor.getString(14));
                tmp.setPath(cursor.getString(15));
                tmp.setFlag(cursor.getString(16));
                tmp.setSummary(cursor.getString(17));
				tmp.buildKey(cursor.getString(cursor.getColumnIndex("unguid")), cursor.getString(cursor.getColumnIndex("_id")));
				list.add(tmp);
			}
			cursor.close();
		}
		return list;
	}

	// 删除所有表数据
	public void deleteAll() {
		try {
			// Clears all rows, not just the 50 that queryAll can return.
			database.execSQL("delete from OPERAT_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
