package com.obdera.frame.util;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlUtil {

	public static String streamToString(InputStream in) {
		return StreamUtil.readStream(in);
	}

	/**
	 * Returns the whole stream as text, the same as streamToString.
	 */
	public static String toDocumentSource(InputStream in) {
		return StreamUtil.readStream(in);
	}

	/**
	 * 解析xml文本，出错时返回null
	 */
	public static Document toDocument(String xml) {
		try {
			// A null string also fails here, through the StringReader, and so also gives null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
