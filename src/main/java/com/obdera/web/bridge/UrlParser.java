package com.obdera.web.bridge;

import com.obdera.frame.util.StringUtil;

public class UrlParser {

	/**
	 * 提取栏目id
	 */
	public static String extractCategoryId(String url){
		String  categoryId = "";
		if(StringUtil.isNotEmpty(url)){
			// Takes the text between the second dash of the path and the next slash (a dash in the
			// host is skipped); an empty string is returned for empty input or when no slash follows.
			String ret = url.substring(url.indexOf("-", url.indexOf("/bbs/")) + 1);
			int end = ret.indexOf("/");
			if(end > ret.indexOf("-")){
				categoryId = ret.substring(ret.indexOf("-") + 1,end);
			}
		}
		return categoryId;
	}

	/**
	 * 提取帖子id
	 */
	public static String extractPostId(String url){
		String  postId = "";
		if(StringUtil.isNotEmpty(url)){
			// Takes the text between the last dash and ".html"; empty when there is no ".html".
			int end = url.indexOf(".html");
			if(end >= 0){
				postId = url.substring(url.lastIndexOf("-") + 1,end);
			}
		}
		return  postId;
	}
}
