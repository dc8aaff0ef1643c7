package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.faq.entity.FaqCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：我的提问栏目目录<br>
 * 解析json
 * 
 */
public class MyQuestionParser extends BaseParser<List<FaqCategory>> {
	
	private Context context;

	public MyQuestionParser(Context context) {
		this.context = context;
	}

	/**
	 * 解析json，返回值为：List<FaqCategory>
	 * 
	 * @param jsonString
	 *            json字符串
	 * @return List<FaqCategory>
	 */
	public List<FaqCategory> parseMyQuestions(String jsonString) {
		List<FaqCategory> list = new ArrayList<FaqCategory>();
		FaqCategory faqCategory = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// 解析myQueList
			if (jsonObject.has("myQueList")) {
				// has() guarded the key, but optJSONArray still returns null if the value is not
				// an array, so the loop checks for null before reading it.
				JSONArray myQueList = jsonObject.optJSONArray("myQueList");
				for (int i = 0; myQueList != null && i < myQueList.length(); i++) {
					JSONObject obj = myQueList.optJSONObject(i);
					if (obj != null) {
						faqCategory = new FaqCategory();
						int categoryId = obj.optInt("categoryID");
						int boardId = obj.optInt("boardID");
						int listId = obj.optInt("listID");
						String categoryName = obj.optString("categoryName");
						// Categories with this exact name are dropped from the result; every other
						// entry keeps its IDs, which default to 0 when absent.
						if (!"练习中心".equals(categoryName)) {
							faqCategory.setCategoryId(categoryId);
							faqCategory.setBoardId(boardId);
							faqCategory.setListId(listId);
							faqCategory.setCategoryName(categoryName);
							list.add(faqCategory);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
