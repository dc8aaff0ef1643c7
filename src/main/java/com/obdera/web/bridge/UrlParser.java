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
			// host is skipped); an empty string is returned for empty input.
			String ret = url.substring(url.indexOf("-", url.indexOf("/bbs/")) + 1);
			categoryId = ret.substring(ret.indexOf("-") + 1,ret.indexOf("/"));
		}
		return categoryId;
	}

	/**
	 * 提取帖子id
	 */
	public static String extractPostId(String url){
		String  postId = "";
		if(StringUtil.isNotEmpty(url)){
			// Takes the text between the last dash and ".html".
			postId = url.substring(url.lastIndexOf("-") + 1,url.indexOf(".html"));
		}
		return  postId;
	}
}
