/*
 * Turns raw paper HTML from the server into display-ready HTML and builds the address and
 * image-download tables around it. Both rewrite methods run the same two stages. First, a loop
 * finds each double-quoted image path ending in a gif- or jpg-like extension, replaces it and
 * rescans the edited text. Then four regex passes strip server tags and mouse handlers and hide
 * links and showchild divs. rewritePaperHtml points images at a remote host, while
 * rewritePaperWithImageMap points them at numbered local files and returns the remote-to-local map
 * a downloader consumes. buildImageDownloadMap does the same kind of mapping for absolute http
 * image URLs without rewriting any text.
 */
package com.obdera.classroom.cdelplayer.paper;

import com.obdera.frame.log.LogUtil;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 讲义html工具类
 *
 */
public class PaperHtmlUtil {

	/**
	 * 组装美化讲义html和下载图片的映射表
	 */
	public static HashMap<String, Object> rewritePaperWithImageMap(
			String paperStr, String pathUrl, String savePath, String downPath) {
		// Returns null when paperStr or savePath is empty or when any step throws. Otherwise it
		// returns a map whose "html" key holds the rewritten text and whose "map" key maps each
		// download URL to its local path.
		try {
			if (StringUtil.isNotEmpty(paperStr) && StringUtil.isNotEmpty(savePath)) {
				StringBuilder strBuilder = new StringBuilder(paperStr);
				HashMap<String, Object> map = new HashMap<String, Object>();
				HashMap<String, String> imageMap = new HashMap<String, String>();
				// Group 2 collects leading prefixes such as ../, and group 3 is their last
				// repetition, which is null when there are none. Group 4 is the path itself.
				Pattern pattern = Pattern
						.compile("\"(((../)*)([^\"]+.[g|j][i|p][f|g]))\"");
				Matcher matcher = pattern.matcher(strBuilder);
				// j counts every match, hidden ones included, so local file numbers can skip
				// values; e.g. a hidden ../a.gif at j=0 followed by img/b.jpg gives
				// savePath/images1.gif.
				int j = 0;
				while (matcher.find()) {
					int begin = matcher.start();
					int end = matcher.end();
					String replaceStr = "";
					// Paths that climb with ../ are not downloaded; the attribute becomes an empty
					// value styled display:none.
					if (matcher.group(3) != null && matcher.group(3) != "") {
						replaceStr = "\"\"  style=\"display:none\"";
					} else {
						String downloadUrl;
						if (matcher.group(4).startsWith("./")) {
							downloadUrl = downPath
									+ pathUrl
									+ "/kcjzjy/"
									+ matcher.group(4).replaceFirst(".", "");
						} else if (matcher.group(4).startsWith("/")) {
							downloadUrl = downPath + matcher.group(4);
						} else if (matcher.group(4).startsWith("http://")) {
							downloadUrl = matcher.group(4);
						} else {
							downloadUrl = downPath + pathUrl + "/kcjzjy/"
									+ matcher.group(4);
						}
						// A URL already mapped reuses its local file, so an image referenced twice
						// is downloaded once and both references point to the same file.
						if (imageMap.get(downloadUrl) == null
								|| imageMap.get(downloadUrl) == "") {
							replaceStr = savePath + "/images" + j + ".gif";
							imageMap.put(downloadUrl, replaceStr);
						} else {
							replaceStr = imageMap.get(downloadUrl);
						}
					}
					// Local paths are wrapped in single quotes, which the double-quote pattern
					// cannot match again; the hidden-image attribute is inserted as is.
					if (replaceStr.contains(savePath)) {
						strBuilder.replace(begin, end, "'" + replaceStr + "'");
					} else {
						strBuilder.replace(begin, end, replaceStr);
					}

					// The builder's length has changed, so the old offsets are stale; a fresh
					// matcher restarts the search from the beginning of the edited text.
					matcher = pattern.matcher(strBuilder);
					j++;
				}

				String resultStr = strBuilder.toString();
				// String.replace removes every copy of the found text at once, while the matcher
				// keeps scanning the unmodified original, so later finds of the same text change
				// nothing.
				Pattern cleanupPattern = Pattern.compile("<%[^%>]+%>");
				Matcher cleanupMatcher = cleanupPattern.matcher(resultStr);
				while (cleanupMatcher.find()) {
					resultStr = resultStr.replace(cleanupMatcher.group(), "");
				}
				// Every anchor with a non-empty href is kept but emptied and hidden.
				cleanupPattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
				cleanupMatcher = cleanupPattern.matcher(resultStr);
				while (cleanupMatcher.find()) {
					resultStr = resultStr.replace(cleanupMatcher.group(),
							"<A href=\"\" style=\"display:none\"");
				}
				// Only the uppercase <DIV class=showchild spelling is matched; the replacement
				// adds an inline display:none.
				cleanupPattern = Pattern.compile("<DIV class=showchild");
				cleanupMatcher = cleanupPattern.matcher(resultStr);
				while (cleanupMatcher.find()) {
					resultStr = resultStr.replace(cleanupMatcher.group(),
							"<div class=showchild style=\"display:none\"");
				}
				// Removes onMouseOver and onMouseOut attributes only when they appear together in
				// that order, separated by one space.
				cleanupPattern = Pattern
						.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
				cleanupMatcher = cleanupPattern.matcher(resultStr);
				while (cleanupMatcher.find()) {
					resultStr = resultStr.replace(cleanupMatcher.group(), "");
				}
				map.put("html", resultStr);
				map.put("map", imageMap);
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error("PaperUtil", e.toString());
		}
		return null;
	}

	/**
	 * 美化后的讲义html
	 */
	public static String rewritePaperHtml(String paperStr, String pathUrl,
			String downPath) {
		// Same rewrite as rewritePaperWithImageMap, but images point at downPath-based URLs
		// instead of local files and no map is built. It returns an empty string instead of null
		// on an empty paperStr or pathUrl or on any exception.
		try {
			if (StringUtil.isNotEmpty(paperStr) && StringUtil.isNotEmpty(pathUrl)) {
				StringBuilder strBuilder = new StringBuilder(paperStr);
				Pattern pattern = Pattern
						.compile("\"(((../)*)([^\"]+.[g|j][i|p][f|g]))\"");
				Matcher matcher = pattern.matcher(strBuilder);
				while (matcher.find()) {
					int begin = matcher.start();
					int end = matcher.end();
					String replaceStr = "";
					if (matcher.group(3) != null && matcher.group(3) != "") {
						replaceStr = "\"\"  style=\"display:none\"";
					} else {
						if (matcher.group(4).startsWith("./")) {
							replaceStr = downPath
									+ pathUrl
									+ "/kcjzjy/"
									+ matcher.group(4).replaceFirst(".", "");
						} else if (matcher.group(4).startsWith("/")) {
							replaceStr = downPath + matcher.group(4);
						} else if (matcher.group(4).startsWith("http://")) {
							replaceStr = matcher.group(4);
						} else {
							replaceStr = downPath + pathUrl + "/kcjzjy/"
									+ matcher.group(4);
						}
					}
					if (replaceStr.contains(downPath)) {
						strBuilder.replace(begin, end, "'" + replaceStr + "'");
					} else {
						strBuilder.replace(begin, end, replaceStr);
					}
					matcher = pattern.matcher(strBuilder);
				}
				String resultStr = strBuilder.toString();
				Pattern cleanupPattern = Pattern.compile("<%[^%>]+%>");
				Matcher cleanupMatcher = cleanupPattern.matcher(resultStr);
				while (cleanupMatcher.find()) {
					resultStr = resultStr.replace(cleanupMatcher.group(), "");
				}
				cleanupPattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
				cleanupMatcher = cleanupPattern.matcher(resultStr);
				while (cleanupMatcher.find()) {
					resultStr = resultStr.replace(cleanupMatcher.group(),
							"<A href=\"\" style=\"display:none\"");
				}
				cleanupPattern = Pattern.compile("<DIV class=showchild");
				cleanupMatcher = cleanupPattern.matcher(resultStr);
				while (cleanupMatcher.find()) {
					resultStr = resultStr.replace(cleanupMatcher.group(),
							"<div class=showchild style=\"display:none\"");
				}
				cleanupPattern = Pattern
						.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
				cleanupMatcher = cleanupPattern.matcher(resultStr);
				while (cleanupMatcher.find()) {
					resultStr = resultStr.replace(cleanupMatcher.group(), "");
				}
				return resultStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error("PaperUtil", e.toString());
		}
		return "";
	}

	/**
	 * 构造讲义地址
	 */
	public static String buildPaperUrl(boolean isNew, String urlPath,
			String pathUrl, String id, String cwareID, String paperId) {
		String paperUrl = "";
		// Returns an empty string unless both paperId and pathUrl are non-empty.
		if (StringUtil.isNotEmpty(paperId) && StringUtil.isNotEmpty(pathUrl)) {
			paperId = StringUtil.normalize(paperId);
			// New papers get a bracketed token rather than an HTTP address: [KCJYGET,c,p,i,ISNEW]
			// for cwareID c, normalized paperId p and id i.
			if (isNew) {
				paperUrl = "[KCJYGET," + cwareID + "," + paperId + "," + id
						+ ",ISNEW]";
			} else {
				String paperPath;
				String serverUrl;
				// For a pathUrl containing Netwangxiao, the first "class" in urlPath becomes
				// "classx" and the extension is .shtmx. The result is serverUrl + pathUrl +
				// /kcjzjy/m<paperId>.shtm(x)$$ + id.
				if (pathUrl.contains("Netwangxiao")) {
					serverUrl = urlPath.replaceFirst("class", "classx");
					paperPath = "/kcjzjy/m" + paperId + ".shtmx$$";
				} else {
					serverUrl = urlPath;
					paperPath = "/kcjzjy/m" + paperId + ".shtm$$";
				}
				paperUrl = serverUrl + pathUrl + paperPath + id;
			}
		}
		LogUtil.info("PaperUtil", isNew + "后台讲义地址为" + paperUrl);
		return paperUrl;
	}

	/**
	 * 构建图片下载url到本地的映射表
	 */
	public static Map<String, String> buildImageDownloadMap(String result,
			String imagePath) {
		Map<String, String> map = new HashMap<String, String>();
		Pattern p = Pattern
				.compile("[\"|']((http://)([^\"|^']+.[g|j|G|J][i|p|I|P][f|g|F|G]))[\"|']");
		Matcher m = p.matcher(result);
		while (m.find()) {
			String downloadUrl = m.group(1);
			if (map.get(downloadUrl) == null || map.get(downloadUrl) == "") {
				String filePath = imagePath + "/"
						+ Md5Util.md5Utf8(downloadUrl) + ".gif";
				map.put(downloadUrl, filePath);
			}
		}
		return map;
	}
}
