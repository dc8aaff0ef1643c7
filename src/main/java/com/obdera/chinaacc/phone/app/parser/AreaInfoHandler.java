/*
 * Caches and parses the area-info response into a list of provinces, each a Chapter carrying its
 * cities as Note objects. requestAreaList writes any non-empty response to a file before parsing
 * it. The static parseAreaList is shared with AreaInfoQueryHandler, which reads that same file
 * back through the two static keys below. Parsing first groups the areaList entries by parent id,
 * then walks provinceList and attaches each province's group.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.Chapter;
import com.obdera.chinaacc.phone.app.model.Note;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.personal.profile2.FileCache;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功 能: 省份信息<BR>
 */
public class AreaInfoHandler implements Module {

	/**
	 * Cache file name and path key. AreaInfoQueryHandler reads these same public fields, so
	 * changing either makes data written earlier unreachable.
	 */
	public static String areaInfoCacheKey = "area_info" + FileCache.fileExtension;
	public static String areaInfoKey = "area_info";

	@Override
	public String getName() {
		return RequestType.Get_AreaInfo.name();
	}

	@Override
	public Object handle(Context context, RequestData params,
			String json) {
		return requestAreaList(context, params, json);
	}

	/** 缓存并解析请求返回的json数据 */
	public List<Chapter> requestAreaList(Context context, RequestData params,
			String json) {
		// Stays null for empty or null json, so callers get null here but an empty list from
		// parseAreaList, and the cache file is left untouched.
		List<Chapter> area = null;
		if (!TextUtils.isEmpty(json)) {
			// Written before parsing and whatever the response code, so a failed response still
			// replaces the cache that the query handler later reads.
			FileCache.writeFile(areaInfoCacheKey, FileCache.getFilesDirPath()
					+ FileCache.getAppPath(areaInfoKey), json);
			area = parseAreaList(json);
		}
		return area;
	}

	/** 根据json数据相应的解析 */
	public static List<Chapter> parseAreaList(String json) {
		List<Chapter> chapterList = new ArrayList<Chapter>();
		if (!TextUtils.isEmpty(json)) {
			Map<Integer, List<Note>> areaMap = new TreeMap<Integer, List<Note>>();
			try {
				JSONObject object = new JSONObject(json);
				String code = object.optString("code");
				// Any other code, or no code at all, yields an empty list.
				if ("1".equals(code)) {
					// 处理省份下的城市名称和id
					JSONArray cityArray = object.optJSONArray("areaList");
					if (cityArray != null) {
						int length = cityArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject cityObject = cityArray.optJSONObject(i);
							Note note = new Note();
							// Note fields are reused: index holds the parent id, count the area id
							// and text the name; missing keys become 0 and an empty string.
							int parentId = cityObject.optInt("parentAreaID");
							note.setIndex(parentId);
							int areaID = cityObject.optInt("areaID");
							note.setCount(areaID);
							String areaName = cityObject.optString("areaName");
							note.setText(areaName);
							List<Note> list = null;
							// Groups cities by parent id, e.g. entries with parentAreaID 3, 3, 5
							// give {3=[a, b], 5=[c]}.
							if (!areaMap.containsKey(parentId)) {
								list = new ArrayList<Note>();
								list.add(note);
							} else {
								list = areaMap.get(parentId);
								list.add(note);
							}
							areaMap.put(parentId, list);
						}
					}
					JSONArray provinceArray = object.optJSONArray("provinceList");
					// 处理省份名称和id
					if (provinceArray != null) {
						int length = provinceArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject provinceObject = provinceArray.optJSONObject(i);
							Chapter chapter = new Chapter();
							String provinceName = provinceObject.optString("provinceName");
							chapter.setName(provinceName);
							int provinceID = provinceObject.optInt("provinceID");
							chapter.setPosition(provinceID);
							List<Note> noteList = new ArrayList<Note>();

							Iterator<Map.Entry<Integer, List<Note>>> it = areaMap.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<Integer, List<Note>> entry = it.next();
								int key = entry.getKey();
								// The matched group is removed, so a province id that repeats in
								// provinceList finds no cities the second time and is dropped.
								if (key == provinceID) {
									List<Note> list = entry.getValue();
									noteList.addAll(list);
									it.remove();
									break;
								}
							}
							// Provinces with no cities are left out, and cities whose parent id
							// matches no province never reach the result.
							if (!noteList.isEmpty()) {
								chapter.setNotes(noteList);
								chapterList.add(chapter);
							}
						}
					}
				}	
			} catch (Exception e) {
				// On any parse failure the provinces collected so far are returned.
				e.printStackTrace();
			}
		}
		return chapterList;
	}

}
