package com.obdera.chinaacc.phone.faq.parser;

import com.obdera.frame.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：删除页面<br>
 * 解析json
 * 
 */
public class FaqDeleteParser extends BaseParser<String> {

	/**
	 * 注：已经解析json，并返回状态码。
	 * json字段：
	 * <table border=2 cellpadding=3 cellspacing=0>
	 * <tr align=center>
	 * <td><b>key</b></td>
	 * <td><b>类型</b></td>
	 * <td><b>说明</b></td>
	 * </tr>
	 * <tr>
	 * <td>code</td>
	 * <td>String</td>
	 * <td>状态码</td>
	 * </tr>
	 * <tr>
	 * <td>msg</td>
	 * <td>String</td>
	 * <td>描述</td>
	 * </tr>
	 * </table>
	 * 
	 * @param jsonString
	 *            json字符串
	 * @return 状态码code
	 * @throws JSONException 
	 */
	public String parseDeleteCode(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		String code = jsonObject.getString("code");
		// The msg value is read only so that its absence throws.
		jsonObject.getString("msg");
		LogUtil.info("FaqDelete", code);
		return code;
	}

}
