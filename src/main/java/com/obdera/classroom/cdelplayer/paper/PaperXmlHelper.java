/*
 * Reads a paper response from XML into a map and writes a time-node list back to an XML file.
 * parseResponse walks the document with a pull parser and keeps the return code, the concatenated
 * nodeText HTML and a list of PaperTimeNode objects. Each node's start and end come from
 * consecutive videotime values. saveTimeList serializes such a list as timeNode elements under a
 * ret root.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.util.Xml;

import com.obdera.frame.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings({"rawtypes", "unchecked"})
public class PaperXmlHelper {
	/**
	 * 讲义
	 */
	public static Map<String, Object> parseResponse(InputStream dis) {
		// Stays null if parsing fails before the start-document event; after that, an exception
		// returns whatever was collected so far.
		Map<String, Object> map = null;
		// 解析失败时沿用上一个节点的时间
		int time = 0;
		XmlPullParser parser = Xml.newPullParser();
		PaperTimeNode timeNode = null;
		StringBuffer paperStr = null;
		List<PaperTimeNode> timeNodes = null;
		try {
			parser.setInput(dis, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					map = new HashMap<String, Object>();
					timeNodes = new ArrayList<PaperTimeNode>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("ReturnCode")) {
						map.put("code", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("ReturnHTML")) {
						paperStr = new StringBuffer();
						event = parser.next();
						// TEXT is tested first because getName returns null for text events; the
						// inner loop ends at the closing ReturnHTML tag.
						while (event == XmlPullParser.TEXT
								|| !parser.getName().equalsIgnoreCase(
										"ReturnHTML")) {
							switch (event) {
							case XmlPullParser.START_TAG:
								if (parser.getName().equalsIgnoreCase("node")) {
									timeNode = new PaperTimeNode();
								} else if (parser.getName().equalsIgnoreCase(
										"nodeid")) {
									timeNode.setNodeId(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase(
										"timestart")) {
									// The text is consumed but ignored; starts come only from
									// videotime.
									parser.nextText();
								} else if (parser.getName().equalsIgnoreCase(
										"videotime")) {
									try {
										time = Integer.valueOf(parser.nextText());
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Each videotime starts the current node and ends the previous
									// one. E.g. 0, 90 and 200 yield 0–90, 90–200, and a last node
									// starting at 200 whose end stays 0.
									timeNode.setStartTime(time);
									if (timeNodes.size() > 0) {
										timeNodes.get(timeNodes.size() - 1)
												.setEndTime(time);
									}
								} else if (parser.getName().equalsIgnoreCase(
										"nodeText")) {
									// All nodeText bodies are appended into one HTML string with
									// no separator.
									paperStr.append(parser.nextText());
								}
								break;
							case XmlPullParser.END_TAG:
								if (parser.getName().equalsIgnoreCase("node")) {
									timeNodes.add(timeNode);
								}
								break;
							}
							event = parser.next();
						}
						map.put("paper", paperStr.toString());
						map.put("timelist", timeNodes);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public static void saveTimeList(List<PaperTimeNode> timeList, File file) {
		// A null list writes nothing; exceptions are printed and swallowed.
		if (timeList != null) {
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// 建立序列化器
				XmlSerializer serializer = Xml.newSerializer();
				FileOutputStream fos = new FileOutputStream(file);
				serializer.setOutput(fos, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "ret");
				for (int i = 0, size = timeList.size(); i < size; i++) {
					serializer.startTag("", "timeNode");
					serializer.startTag("", "timestart");
					// Times are written through TimeUtil.formatTime, while the id is written as
					// stored.
					serializer.text(TimeUtil.formatTime(timeList.get(i)
							.getStartTime()));
					serializer.endTag("", "timestart");

					serializer.startTag("", "timeEnd");
					serializer.text(TimeUtil.formatTime(timeList.get(i)
							.getEndTime()));
					serializer.endTag("", "timeEnd");

					serializer.startTag("", "id");
					serializer.text(timeList.get(i).getNodeId());
					serializer.endTag("", "id");
					serializer.endTag("", "timeNode");
				}
				serializer.endTag("", "ret");
				serializer.endDocument();
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
