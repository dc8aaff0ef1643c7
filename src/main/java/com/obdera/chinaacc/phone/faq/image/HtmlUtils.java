/*
 * Static helpers check HTML strings for tables, images or several rows by substring or regex
 * search. They also decode a few entities while renaming iframe and script tags, and extract or
 * strip img src values. extractImageUrls strips backslashes first, so an escaped \" becomes a
 * plain quote before matching.
 */
package com.obdera.chinaacc.phone.faq.image;

import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {
	/**
	 * 判断html是否有表格
	 */
	public static boolean hasTable(String html) {
		if (StringUtil.isEmpty(html)) {
			return false;
		}
		// Only all-lowercase or all-uppercase tag names count, so "<Table" returns false.
		if (html.contains("<table") || html.contains("<TABLE")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断html是否有图片
	 */
	public static boolean hasImg(String html) {
		if (StringUtil.isEmpty(html)) {
			return false;
		}
		if (html.contains("<img") || html.contains("<IMG")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断html是否有表格或图片
	 */
	public static boolean hasTableOrImg(String html) {
		return hasTable(html) || hasImg(html);
	}

	/**
	 * 判断html是否有多行数据
	 */
	public static boolean hasMultipleRows(String html) {
		boolean multiple = false;
		String patternStr = "<tr";
		Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
		String lowerHtml = html.toLowerCase();
		Matcher matcher = pattern.matcher(lowerHtml);
		int i = 0;
		// Counting stops at the second "<tr" match: "<tr><tr>" gives true, and a single row gives
		// false.
		while (matcher.find()) {
			i++;
			if (i > 1) {
				multiple = true;
				break;
			}
		}
		return multiple;
	}

	/**
	 * Decodes HTML entities and neutralizes iframe and script tags.
	 */
	public static String decodeHtmlEntities(String str) {
		if (StringUtil.isNotEmpty(str)) {
			// &amp; is replaced first, so "&amp;lt;" ends as "<". &quot; is dropped rather than
			// turned into a quote.
			str = str.replace("&amp;", "&").replace("&lt;", "<")
					.replace("&gt;", ">").replace("&quot;", "")
					.replace("<iframe", "<内嵌框架").replace("</iframe>", "</内嵌框架>")
					.replace("<script", "<js脚本").replace("</script>", "</js脚本>");
		}
		return str;
	}

	/**
	 * 提取图片URL
	 */
	public static ArrayList<String> extractImageUrls(String html) {
		String links = "";
		ArrayList<String> result = new ArrayList<String>();
		html = HtmlUtils.removeBackslashes(html);
		// 匹配img标签
		String regex = "(<img.*src\\s*=\\s*(.*?)[^>]*?>)";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			// links accumulates every tag found so far; only the current tag is scanned for URLs.
			links = links + "," + matcher.group();
			// Group 1 runs up to a quote, ">" or whitespace, so src="a.png" yields a.png.
			regex = "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)";
			pattern = Pattern.compile(regex);
			Matcher srcMatcher = pattern.matcher(matcher.group());
			while (srcMatcher.find()) {
				result.add(srcMatcher.group(1));
			}
		}
		return result;
	}

	/**
	 * 去掉图片标签
	 */
	public static String removeImgTags(String value) {
		String regex = "(<img[^>]*src\\s*=\\s*(.*?)[^>]*?>)";
		String stripped = value.replaceAll(regex, "");
		// The first pass matches only lowercase img, so mixed-case tags such as <Img stay in
		// place.
		if (stripped.contains("<IMG")) {
			regex = "(<IMG[^>]*src\\s*=\\s*(.*?)[^>]*?>)";
			stripped = stripped.replaceAll(regex, "");
		}
		return stripped;
	}

	/**
	 * 去掉html中的反斜杠
	 */
	public static String removeBackslashes(String html) {
		// The regex is two backslash characters and matches one literal backslash each time.
		String regex = "\\\\";
		return html.replaceAll(regex, "");
	}
}
