/*
 * Static string helpers for checks on empty, email and mobile input, for query strings with UTF-8
 * encoding, for percent-escaping of download addresses, for file and key paths, and for addresses
 * on the local playback proxy at PROXY_PORT. Many public methods only forward to buildUrl, encode,
 * toSafePath, replaceHost, normalize or toFileName, so a change to one of these changes every
 * alias with it.
 */
package com.obdera.frame.util;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtil {

	/** 本地播放代理（libhproxy）监听的端口 */
	public static final int PROXY_PORT = 12581;

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Eleven digits: a leading 1, then a digit from 3 to 9, then nine more, e.g. "13812345678".
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isNotNull(String str) {
		return isNotEmpty(str);
	}

	/**
	 * 非空且不是"null"
	 */
	public static boolean isValid(String str) {
		// The trim applies only to the "null" test, so "  NULL " is invalid while "   " still
		// counts as valid.
		return isNotEmpty(str) && !"null".equalsIgnoreCase(str.trim());
	}

	/**
	 * null、空串或只有空白
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * 11位手机号
	 */
	public static boolean isMobileNumber(String str) {
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	/**
	 * 把参数追加到url后：已有"?"时用"&"连接，键和值按UTF-8编码，null值记为空串
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		if (url == null || params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// An empty url takes '?' as its last character here but has no '?' inside, so it becomes
		// "?k=v". A url that ends in '?' or '&' gets no extra separator.
		char last = url.length() > 0 ? url.charAt(url.length() - 1) : '?';
		if (url.indexOf('?') < 0) {
			sb.append('?');
		} else if (last != '?' && last != '&') {
			sb.append('&');
		}
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			// Pairs follow the map's iteration order; "a?x=1" with {k: "v w"} gives "a?x=1&k=v+w",
			// since URLEncoder writes a space as '+'.
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	public static String buildQueryUrl(String url, Map<String, String> params) {
		return buildUrl(url, params);
	}

	public static String buildUrlWithParams(String url, Map<String, String> params) {
		return buildUrl(url, params);
	}

	public static String appendParams(String url, Map<String, String> params) {
		return buildUrl(url, params);
	}

	public static String joinParams(String url, Map<String, String> params) {
		return buildUrl(url, params);
	}

	/**
	 * UTF-8 URL编码，null记为空串
	 */
	public static String encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	public static String encodeParam(String str) {
		return encode(str);
	}

	public static String formatParam(String str) {
		return encode(str);
	}

	/**
	 * 把下载地址中的空格、中文等不安全字符做百分号编码，保留已有的%xx和url的分隔符
	 */
	public static String toSafePath(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Printable ASCII outside the listed set is kept, so '%', '/', '?' and existing %xx
		// escapes pass through. Every other character is encoded alone, so a space becomes "%20"
		// through the '+' replace.
		for (char c : url.toCharArray()) {
			if (c > 32 && c < 127 && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^' && c != '`'
					&& c != '{' && c != '|' && c != '}') {
				sb.append(c);
			} else {
				sb.append(encode(String.valueOf(c)).replace("+", "%20"));
			}
		}
		return sb.toString();
	}

	public static String convertUrl(String url) {
		return toSafePath(url);
	}

	public static String toDownloadUrl(String url) {
		return toSafePath(url);
	}

	public static String toSecureUrl(String url) {
		return toSafePath(url);
	}

	/**
	 * 没有协议头的地址补上"http://"
	 */
	public static String toHttpUrl(String url) {
		if (url == null || url.contains("://")) {
			return url;
		}
		return "http://" + url;
	}

	/**
	 * 把url的主机换成ip（ip可带端口）
	 */
	public static String replaceHost(String url, String ip) {
		try {
			URI uri = new URI(url);
			String authority = uri.getRawAuthority();
			if (authority == null || isEmpty(ip)) {
				return url;
			}
			int at = url.indexOf(authority);
			return url.substring(0, at) + ip + url.substring(at + authority.length());
		} catch (Exception e) {
			return url;
		}
	}

	public static String replaceIp(String url, String ip) {
		return replaceHost(url, ip);
	}

	/**
	 * 去掉首尾空白，null记为空串（视频id、讲义id等）
	 */
	public static String normalize(String str) {
		return str == null ? "" : str.trim();
	}

	public static String toKey(String str) {
		return normalize(str);
	}

	public static String toVideoId(String str) {
		return normalize(str);
	}

	public static String format(String str) {
		return normalize(str);
	}

	/**
	 * 可作文件/目录名的形式：去掉路径分隔符等文件名中不允许的字符
	 */
	public static String toFileName(String str) {
		// After trimming, each of \ / : * ? " < > | becomes '_', so "a/b:c" gives "a_b_c".
		return normalize(str).replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public static String formatId(String str) {
		return toFileName(str);
	}

	public static String toDirName(String str) {
		return toFileName(str);
	}

	/**
	 * 地址或路径的最后一段（去掉查询串），不含"/"时为其本身
	 */
	public static String getFileName(String path) {
		String name = normalize(path);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return toFileName(name.substring(name.lastIndexOf('/') + 1));
	}

	/**
	 * 最后一段去掉扩展名
	 */
	public static String getFileBaseName(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// The test dot > 0 keeps a name that only starts with a dot whole, so ".key" stays ".key",
		// while "a.b.mp4" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * 视频文件旁的密钥文件videofile.key
	 */
	public static String getKeyFilePath(String path) {
		return new File(path).getParent() + File.separator + "videofile.key";
	}

	/**
	 * 在线播放时代理去取的原地址
	 */
	public static String getOnlineUrl(String url) {
		return toSafePath(url);
	}

	/**
	 * 在线播放时交给播放器的本地代理地址
	 */
	public static String getOnlineProxyUrl(String url) {
		return "http://127.0.0.1:" + PROXY_PORT + "/" + getFileName(url);
	}

	/**
	 * 本地加密视频交给播放器的本地代理地址（地址的路径即文件路径）
	 */
	public static String getLocalProxyUrl(String path) {
		return "http://127.0.0.1:" + PROXY_PORT + (path.startsWith("/") ? path : "/" + path);
	}

	/**
	 * 以","连接
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				// The comma depends on the builder's length, so leading empty items add none and
				// ["", "a"] gives "a". A null list gives "", and a null item is written as "null".
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}
}
