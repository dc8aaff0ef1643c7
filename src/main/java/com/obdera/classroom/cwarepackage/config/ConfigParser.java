/*
 * Reads courseware package zip files and builds one CwareConfig for each config.xml found one
 * directory below the archive root. parseConfigs walks every archive entry, turns a matching
 * entry's stream into a DOM document through XmlUtil, and hands it to parseDocument, which copies
 * the text of eight named tags into the config. Errors are logged and end the scan instead of
 * being thrown.
 */
package com.obdera.classroom.cwarepackage.config;

import com.obdera.frame.crypto.DesUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 课件配置文件解析类
 */
public class ConfigParser {
	/**
	 * 解析压缩包中加密的config.xml,构建CwareConfig实例
	 * 
	 * @param filename
	 *            压缩包路径
	 */
	public static List<CwareConfig> parseConfigs(String filename) {
		// An empty path returns null, while an unreadable archive returns an empty or partial
		// list, so callers must handle both.
		if (StringUtil.isEmpty(filename))
			return null;
		List<CwareConfig> list = new ArrayList<CwareConfig>();
		try {
			ZipFile zip = new ZipFile(filename);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					String entryFile = entry.getName();
					InputStream ins = zip.getInputStream(entry);
					// Only the second path segment is checked: "pack/config.xml" matches, but a
					// root "config.xml" or "pack/sub/config.xml" does not.
					String[] strs = entryFile.split("/");
					if (strs.length > 1) {
						String fileName = strs[1];
						if ("config.xml".equals(fileName)) {
							String parse = XmlUtil.toDocumentSource(ins);
							Document doc = XmlUtil.toDocument(parse);
							CwareConfig config = parseDocument(doc);
							list.add(config);
						}
					}
					ins.close();
				}
			}
		} catch (Exception e) {
			// Any failure ends the whole scan, keeping the configs already added.
			LogUtil.info("ConfigParser", "解析Config数组异常" + e.toString());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析config.xml文档
	 */
	private static CwareConfig parseDocument(Document doc) {
		CwareConfig config = new CwareConfig();
		Element element = doc.getDocumentElement();
		// Each tag's first element anywhere under the root is used, matched case-sensitively, and
		// only its first child's text is read; a missing or empty tag leaves the field null, or 0
		// for playType.
		Node node = element.getElementsByTagName("CwareID").item(0);
		if (node != null && node.getFirstChild() != null) {
			String cwareId = node.getFirstChild().getNodeValue();
			config.setCwareId(cwareId);
		}
		node = element.getElementsByTagName("cwid").item(0);
		if (node != null && node.getFirstChild() != null) {
			String cwid = node.getFirstChild().getNodeValue();
			config.setCwid(cwid);
		}
		node = element.getElementsByTagName("CwareName").item(0);
		if (node != null && node.getFirstChild() != null) {
			String cwareName = node.getFirstChild().getNodeValue();
			config.setCwareName(cwareName);
		}
		node = element.getElementsByTagName("pathurl").item(0);
		if (node != null && node.getFirstChild() != null) {
			String pathUrl = node.getFirstChild().getNodeValue();
			config.setPathUrl(pathUrl);
		}
		node = element.getElementsByTagName("VideoID").item(0);
		if (node != null && node.getFirstChild() != null) {
			String videoId = node.getFirstChild().getNodeValue();
			config.setVideoId(videoId);
		}
		node = element.getElementsByTagName("VideoName").item(0);
		if (node != null && node.getFirstChild() != null) {
			String videoName = node.getFirstChild().getNodeValue();
			config.setVideoName(videoName);
		}
		node = element.getElementsByTagName("PlayType").item(0);
		if (node != null && node.getFirstChild() != null) {
			// Non-numeric PlayType text throws NumberFormatException, which escapes to
			// parseConfigs and ends its scan.
			int playType = Integer.parseInt(node.getFirstChild().getNodeValue());
			config.setPlayType(playType);
		}
		node = element.getElementsByTagName("VideoUrl").item(0);
		if (node != null && node.getFirstChild() != null) {
			String videoUrl = node.getFirstChild().getNodeValue();
			config.setVideoUrl(videoUrl);
		}
		return config;
	}
}
