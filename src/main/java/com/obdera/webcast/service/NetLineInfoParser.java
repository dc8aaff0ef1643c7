package com.obdera.webcast.service;

import com.obdera.webcast.consts.Global;
import com.obdera.webcast.vo.NetLineInfoVO;
import com.obdera.webcast.vo.NetLineItemVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析播放线路：{"ret":1,"list":[{"type":"类型","lines":[{"name","ip","cdnType"}]}]}
 */
public class NetLineInfoParser {
	public static List<NetLineInfoVO> getFMSListFromJson(JSONObject json) throws JSONException {
		List<NetLineInfoVO> list = new ArrayList<NetLineInfoVO>();
		// A missing list, type, lines, name, ip or cdnType throws JSONException; ret is not
		// checked.
		JSONArray types = json.getJSONArray("list");
		for (int i = 0; i < types.length(); i++) {
			JSONObject type = types.getJSONObject(i);
			NetLineInfoVO info = new NetLineInfoVO(type.getString("type"));
			JSONArray lines = type.getJSONArray("lines");
			for (int j = 0; j < lines.length(); j++) {
				JSONObject line = lines.getJSONObject(j);
				info.getItems().add(new NetLineItemVO(line.getString("name"), line.getString("ip"),
						line.getInt("cdnType")));
			}
			list.add(info);
		}
		// 用户未选线路时用第一条线路
		if (Global.videoPlayUrl == null && !list.isEmpty() && !list.get(0).getItems().isEmpty()) {
			Global.videoPlayUrl = list.get(0).getItems().get(0);
			// currentIp is set together with the chosen line.
			Global.currentIp = Global.videoPlayUrl.getIp();
		}
		return list;
	}
}
