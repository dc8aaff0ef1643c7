/*
 * Parses a calendar study-record reply into Subject objects. Subject's url, name and code fields
 * are reused to hold the isRight, createTime and userID values. Only a code of "1" yields entries;
 * any other code shows the server's msg as a toast and returns an empty list.
 */
package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.single.model.Subject;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能：查询日历学习日志记录
 * 
 */
public class CalendarRecordParser extends BaseParser<List<Subject>> {

	private Context context;

	public CalendarRecordParser(Context context) {
		this.context = context;
	}

	/**
	 * 注：已经解析json，并返回给调用方法所需要的数据。
	 * 返回类型：List<Subject>
	 * <table border=2 cellpadding=3 cellspacing=0>
	 * <tr align=center>
	 * <td><b>key</b></td>
	 * <td><b>返回类型</b></td>
	 * <td><b>说明</b></td>
	 * </tr>
	 * <tr>
	 * <td>code</td>
	 * <td>int</td>
	 * <td>1</td>
	 * </tr>
	 * <tr>
	 * <td>calendarInfo</td>
	 * <td>JSONArray</td>
	 * <td>具体信息</td>
	 * </tr>
	 * </table>
	 * 
	 * @param jsonString
	 *            json字符串
	 * @return List<Subject>
	 */
	public List<Subject> parseCalendarRecords(String jsonString) {
		List<Subject> list = new ArrayList<Subject>();
		Subject subject;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// optString gives "" when code is missing, and that falls through to the toast branch.
			String code = jsonObject.optString("code");

			LogUtil.info("GetCalendarRecordParser", code);
			if ("1".equals(code)) {
				JSONArray jsonAry = jsonObject.optJSONArray("calendarInfo");
				if (jsonAry != null) {
					for (int i = 0; i < jsonAry.length(); i++) {
						subject = new Subject();
						JSONObject obj = jsonAry.optJSONObject(i);
						subject.setUrl(obj.optString("isRight"));
						subject.setName(obj.optString("createTime"));
						subject.setCode(obj.optString("userID"));
						list.add(subject);
					}
				}
			} else {
				// This is the only place the Context from the constructor is used.
				ToastUtil.showToast(context, jsonObject.optString("msg"));
			}
		} catch (Exception e) {
			// Any exception ends parsing, and the list is returned with the entries added before
			// it. The result is never null.
			LogUtil.info("GetCalendarRecordParser", "json解析异常");
		}

		return list;
	}

}
