/*
 * URL-encodes and decodes text as UTF-8, returning "" for null and the input unchanged if the
 * codec throws.
 */
package com.obdera.frame.crypto;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL编码，空格编为%20，页面里的decodeURIComponent能还原
 */
public class UrlCodec {

	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			// A literal plus in the input is already %2B at this point, so only the encoded spaces
			// become %20.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return text;
		}
	}

	public static String decode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
