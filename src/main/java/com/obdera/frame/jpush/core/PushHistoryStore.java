/*
 * Keeps received push messages in a content provider whose URI comes from the URI_JPUSH_HISTORY
 * config property, and reads them back for the message list. save inserts a message only when its
 * pushID is not yet stored, then forces it read once it is more than three days old.
 * updateReadState rewrites rows matched by msg_id or pushID. toContentValues maps a PushMessage to
 * columns, with state 1 for read and 0 for unread, and loadHistory reverses that mapping. When the
 * property is empty nothing is written and loadHistory returns an empty list.
 */
package com.obdera.frame.jpush.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.jpush.model.PushMessage;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;

import java.util.ArrayList;

public class PushHistoryStore {

	/**
	 * Save push history.
	 * 
	 * @param message
	 *            推送消息
	 * @param isRead
	 *            已读？
	 */
	public static void save(Context context, PushMessage message,
			boolean isRead) {
		//collect all push id
		String id = message.getPushId();
		// Reads the stored pushIDs and checks membership in memory, so each save runs a query over
		// the table.
		ArrayList<String> ids = queryPushIds(context, message);
		//if not contain
		if (!ids.contains(id)) {
			//set isRead true or false
			message.setRead(isRead);
			//insert into db
			insertMessage(context, message);
		}
		// The age check also runs for duplicates. If DateUtil.daysBeforeToday returns more than 3,
		// e.g. 4, the row is rewritten as read; 3 or fewer keeps the state chosen above.
		int days = DateUtil.daysBeforeToday(message.getPushDate());
		//超出3天直接为已读
		if (days > 3) {
			updateReadState(context, message, true);
		}
	}

	public static void saveAll(Context context, ArrayList<PushMessage> messages) {
		for (int i = 0; i < messages.size(); i++) {
			// Every message in the batch is stored unread unless the age rule in save marks it
			// read.
			save(context, messages.get(i), false);
		}
	}

	/**
	 * Update read state for pushMessage.
	 * 
	 * @param message
	 *            推送消息
	 * @param isRead
	 *            已读？
	 */
	public static void updateReadState(Context context, PushMessage message,
			boolean isRead) {
		//set isRead
		message.setRead(isRead);
		//update db
		updateMessage(context, message);
	}

	/**
	 * Load all push history. Ordered by state asc, pushDate desc.
	 */
	public static ArrayList<PushMessage> loadHistory(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// The URI is read from configuration on each call; an empty value skips the query, leaving
		// the list empty.
		String uri = ConfigManager.getInstance().getProperties().getProperty("URI_JPUSH_HISTORY");
		ArrayList<PushMessage> list = new ArrayList<PushMessage>();
		if (!TextUtils.isEmpty(uri)) {
			Cursor cursor = null;
			try {
				// Unread rows (state 0) come before read rows (state 1), and within each group the
				// larger pushDate comes first.
				cursor = resolver.query(Uri.parse(uri), null, null, null,
						"state asc,pushDate desc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						PushMessage message = new PushMessage();
						message.setMsgId(cursor.getString(cursor
								.getColumnIndex("msg_id")));
						message.setPushTitle(cursor.getString(cursor
								.getColumnIndex("title")));
						message.setPushContent(cursor.getString(cursor
								.getColumnIndex("message")));
						message.setUid(cursor.getString(cursor
								.getColumnIndex("uid")));
						message.setAction(cursor.getString(cursor
								.getColumnIndex("action")));
						message.setPushDate(cursor.getString(cursor
								.getColumnIndex("pushDate")));
						message.setCategoryName(cursor.getString(cursor
								.getColumnIndex("categoryName")));
						message.setPublisher(cursor.getString(cursor
								.getColumnIndex("publisher")));
						message.setPushCategory(cursor.getString(cursor
								.getColumnIndex("pushCategory")));
						message.setPushId(cursor.getString(cursor
								.getColumnIndex("pushID")));
						message.setPushStyle(cursor.getString(cursor
								.getColumnIndex("pushStyle")));
						message.setUrl(cursor.getString(cursor
								.getColumnIndex("url")));
						message.setDate(cursor.getLong(cursor
								.getColumnIndex("date")));
						// Only a state of exactly 1 means read; any other value loads as unread.
						if (cursor.getInt(cursor
								.getColumnIndex("state")) == 1)
							message.setRead(true);
						else
							message.setRead(false);
						// 过滤CAU_ASK、CAU_CWARE、CAU_APP类型的消息
						String action = message.getAction();
						// Messages with the actions CAU_ASK, CAU_CWARE or CAU_APP stay stored but
						// are left out of the returned history.
						if (!action.equals("CAU_ASK")
								&& !action.equals("CAU_CWARE")
								&& !action.equals("CAU_APP"))
							list.add(message);
					}
				}
			} catch (Exception e) {
				// A failure while reading is printed and the rows collected so far are returned;
				// the cursor is still closed in finally.
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return list;
	}

	/**
	 * update one record
	 */
	private static void updateMessage(Context context, PushMessage message) {
		if (context != null && message != null) {
			ContentResolver resolver = context.getContentResolver();
			String uri = ConfigManager.getInstance().getProperties()
					.getProperty("URI_JPUSH_HISTORY");
			if (!TextUtils.isEmpty(uri)) {
				// A null result means an open-app or update message, which is never written.
				ContentValues values = toContentValues(context, message);
				if (values != null) {
					try {
						// A row matches if either id is equal; String.valueOf turns a null id into
						// the text null, so that side can match only a row storing that text.
						String where = "msg_id=? or pushID=?";
						String arg1 = String.valueOf(message.getMsgId());
						String arg2 = String.valueOf(message.getPushId());
						resolver.update(Uri.parse(uri), values, where,
								new String[] { arg1, arg2 });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else
				LogUtil.v("JPUSH", "can not find URI_JPUSH_HISTORY at property");
		}
	}

	/**
	 * Insert one push message
	 */
	private static void insertMessage(Context context, PushMessage message) {
		if (context != null && message != null) {
			ContentResolver resolver = context.getContentResolver();
			String uri = ConfigManager.getInstance().getProperties()
					.getProperty("URI_JPUSH_HISTORY");
			ContentValues values = toContentValues(context, message);
			if (!TextUtils.isEmpty(uri)) {
				if (values != null) {
					try {
						resolver.insert(Uri.parse(uri), values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else
				LogUtil.v("JPUSH", "can not find URI_JPUSH_HISTORY at property");
		}
	}

	/**
	 * query all pushId
	 */
	public static ArrayList<String> queryPushIds(Context context,
			PushMessage message) {
		ArrayList<String> ids = new ArrayList<String>();
		if (context != null && message != null) {
			Cursor cursor = null;
			try {
				ContentResolver resolver = context.getContentResolver();
				String uri = ConfigManager.getInstance().getProperties()
						.getProperty("URI_JPUSH_HISTORY");
				if (!TextUtils.isEmpty(uri)) {
					// Only rows whose pushID is above 0 are collected, newest insert first; the
					// message argument is checked for null but not used in the query.
					cursor = resolver.query(Uri.parse(uri), null,
							"pushID>?",
							new String[] { String.valueOf(0) },
							"_id desc");
					if (cursor != null)
						while (cursor.moveToNext()) {
							String pushId = cursor.getString(cursor
									.getColumnIndex("pushID"));
							ids.add(pushId);
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return ids;
	}

	private static ContentValues toContentValues(Context context,
			PushMessage message) {
		ContentValues values = new ContentValues();
		String action = message.getAction();
		// Open-app and update messages return null, which makes both insertMessage and
		// updateMessage skip the provider.
		if (action != null && (action.equals("command_action_open_app")
				|| action.equals("command_action_update")))
			return null;
		else {
			values.put("action", message.getAction());
			values.put("uid", message.getUid());
			values.put("data", message.getPushDate());
			values.put("msg_id", message.getMsgId());
			values.put("title", message.getPushTitle());
			values.put("message", message.getPushContent());

			values.put("url", message.getUrl());
			values.put("pushID", message.getPushId());
			values.put("pushDate", message.getPushDate());
			values.put("pushCategory",
					message.getPushCategory());
			values.put("categoryName",
					message.getCategoryName());
			values.put("pushStyle", message.getPushStyle());
			values.put("publisher", message.getPublisher());
			// The 1 or 0 written here is what loadHistory decodes and sorts on.
			if (message.isRead())
				values.put("state", 1);
			else
				values.put("state", 0);
			return values;
		}
	}

}
