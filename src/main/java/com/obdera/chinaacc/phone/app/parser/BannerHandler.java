/*
 * Turns the banner response into Category objects, one per element of resulturl, with the image
 * URL stored as code and the link URL as label.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.model.Category;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功 能: banner数据<BR>
 */
public class BannerHandler implements Module {
	@Override
	public String getName() {

		return RequestType.Banner.name();
	}

	@Override
	public Object handle(Context context, RequestData params,
			String json) {
		return parseBanners(context, params, json);
	}

	/**
	 * Never returns null: a missing resulturl array or invalid JSON gives an empty list, and no
	 * response code is checked.
	 */
	public List<Category> parseBanners(Context context, RequestData params,String json) {
		List<Category> categoryList = new ArrayList<Category>();
		// 解析数据  
		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = object.optJSONArray("resulturl");
			if (array != null) {
				int length = array.length();
				categoryList = new ArrayList<Category>();
				for (int i = 0; i < length; i++) {
				// A non-object element yields null here; the exception from the next call is
				// caught, and the banners added before it are kept.
				JSONObject jsonObject = array.optJSONObject(i);
				Category category = new Category();
				String imgurl = jsonObject.optString("imgurl");
				category.setCode(imgurl);
				String linkurl = jsonObject.optString("linkurl");
				category.setLabel(linkurl);
				categoryList.add(category);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return categoryList;
	}

	
}
