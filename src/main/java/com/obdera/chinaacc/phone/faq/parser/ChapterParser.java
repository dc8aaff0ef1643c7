/*
 * Builds a ChapterInfo from a chapter-catalogue reply. The faqInfoList array becomes ChapterItem2
 * modes, and the top-level chapterInfoList array becomes ChapterItem chapters. Chapters are read
 * only while handling a mode whose modeView is 0, so without such a mode the chapter list is never
 * set. Lists and code are set only for a code other than "0". Otherwise, or if parsing throws
 * before that point, an empty ChapterInfo is returned.
 */
package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.faq.entity.ChapterInfo;
import com.obdera.chinaacc.phone.faq.entity.ChapterItem;
import com.obdera.chinaacc.phone.faq.entity.ChapterItem2;
import com.obdera.frame.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能：获取学科下的所有章节<br>
 * 解析json
 * 
 */
public class ChapterParser extends BaseParser<ChapterInfo> {

	private Context context;
	private final static String TAG = "ChapterParser";

	public ChapterParser(Context context) {
		this.context = context;
	}

	/**
	 * 解析json,返回类型：ChapterInfo。
	 * 
	 * @param jsonString
	 *            json字符串
	 * @return ChapterInfo
	 */
	public ChapterInfo parseChapters(String jsonString) {
		ChapterInfo chapterInfo = new ChapterInfo();
		List<ChapterItem2> modeList = new ArrayList<ChapterItem2>();
		List<ChapterItem> chapterList = new ArrayList<ChapterItem>();
		try {
			JSONObject root = new JSONObject(jsonString);
			// getString throws when code is missing, and the catch then returns a ChapterInfo with
			// nothing set.
			String code = root.getString("code");

			LogUtil.info(TAG, code);
			// Any code other than "0" counts as success, e.g. "1" or "2".
			if (code != null && !"0".equals(code)) {
				// 解析faqInfoList-->modeList
				JSONArray modeInfoList = root.optJSONArray("faqInfoList");
				if (modeInfoList != null) {
					for (int i = 0; i < modeInfoList.length(); i++) {
						ChapterItem2 modeItem = new ChapterItem2();
						JSONObject modeJson = modeInfoList.optJSONObject(i);
						modeItem.setCategoryId(modeJson.optInt("categoryID"));
						modeItem.setCategoryName(modeJson
								.optString("categoryName"));
						modeItem.setModeId(modeJson.optInt("modeID"));
						modeItem.setModeName(modeJson.optString("modeName"));
						modeItem.setModeDesc(modeJson.optString("modeDesc"));
						modeItem.setModeView(modeJson.optInt("modeView"));
						// Each mode with modeView 0 reads chapterInfoList again and appends to the
						// same chapterList. For example, two such modes and three chapters give
						// six entries.
						if (modeItem.getModeView() == 0) {
							// 解析chapterList
							JSONArray chapterInfos = root
									.optJSONArray("chapterInfoList");
							for (int j = 0; j < chapterInfos.length(); j++) {
								ChapterItem chapterItem = new ChapterItem();
								JSONObject chapterJson = chapterInfos.optJSONObject(j);
								chapterItem
										.setChapterListId(chapterJson
												.optInt("chapterListID"));
								chapterItem.setChapterId(chapterJson
										.optString("chapterID"));
								chapterItem.setChapterName(chapterJson
										.optString("chapterName"));
								chapterList.add(chapterItem);
							}
							chapterInfo.setChapterList(chapterList);
						}
						modeList.add(modeItem);
					}
					chapterInfo.setModeList(modeList);
				}
				// code is set even when faqInfoList is absent, in which case the mode list stays
				// unset.
				chapterInfo.setCode(code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chapterInfo;
	}

}
