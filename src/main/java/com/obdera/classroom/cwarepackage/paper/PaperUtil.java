/*
 * Rewrites downloaded paper HTML for offline display, returning "" for empty input or on any
 * exception.
 */
package com.obdera.classroom.cwarepackage.paper;

import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperUtil {
	public static String rewritePaperResources(String content, String downloadPath) {
		try {
			if (StringUtil.isNotEmpty(content) && StringUtil.isNotEmpty(downloadPath)) {
				StringBuilder sb = new StringBuilder(content);
				String regex;
				Pattern pattern;
				Matcher matcher;
				// Matches a quoted image name with optional leading ../ segments; group 3 holds
				// the last ../ matched, so null or empty means the name had no ../ prefix.
				regex = "\"(((../)*)([^\"]+.[g|j][i|p][f|g]))\"";
				pattern = Pattern.compile(regex);
				matcher = pattern.matcher(sb);
				while (matcher.find()) {
					String parentPrefix = matcher.group(3);
					String replacement;
					// Names without ../ become 'downloadPath/name' in single quotes, e.g. "p1.gif"
					// becomes 'dir/p1.gif'. Names with ../ are replaced by an empty attribute plus
					// display:none.
					if (parentPrefix == null || parentPrefix.isEmpty()) {
						replacement = downloadPath + "/" + matcher.group(4);
					} else {
						replacement = "\"\"  style=\"display:none\"";
					}
					int start = matcher.start();
					int end = matcher.end();
					if (replacement.contains(downloadPath)) {
						sb.replace(start, end, "'" + replacement + "'");
					} else {
						sb.replace(start, end, replacement);
					}
					// The matcher is rebuilt over the edited builder because each replacement
					// changes its length. Each search restarts from the beginning and relies on
					// rewritten values no longer matching.
					matcher = pattern.matcher(sb);
				}
				String html = sb.toString();

				// Next, <% %> blocks are stripped, links and showchild divs are hidden, and paired
				// mouse handlers are dropped; String.replace removes every copy of each match.
				regex = "<%[^%>]+%>";
				pattern = Pattern.compile(regex);
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(), "");
				}

				regex = "<[A|a] href=\"[^\"]+\"";
				pattern = Pattern.compile(regex);
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(),
							"<A href=\"\" style=\"display:none\"");
				}

				regex = "<DIV class=showchild";
				pattern = Pattern.compile(regex);
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(),
							"<div class=showchild style=\"display:none\"");
				}

				regex = "onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"";
				pattern = Pattern.compile(regex);
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(), "");
				}
				return html;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error("PaperUtil", e.toString());
		}
		return "";
	}
}
