/*
 * Holds the time nodes of a paper's video, each a node id with a start and end time, and answers
 * two lookups: which node covers a play position, and where a given node starts. Nodes come either
 * from a server request parsed with a pull parser or from timepoint.xml in a local directory
 * parsed as a DOM, and a failed network parse retries from that file. Each successful parse
 * replaces the list, notifies the listener and then sets loaded; both lookups return their
 * defaults until loaded is true. One shared instance keeps the Context passed on first use.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.content.Context;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.InputStreamRequest;
import com.obdera.classroom.ClassroomStrings.StringIds;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.NumberUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * 时间点的管理类
 */
public class TimePointManager {
	private static TimePointManager instance;
	private Context context;
	// 时间点相关
	private List<PaperTimeNode> timeNodes; // 时间点集合
	private Properties config; // 配置文件
	private boolean loaded; // 时间点是否加载成功
	private PaperCallback listener;
	/**
	 * Set true by loadFromLocal, including the fallback after a failed network parse, so isLocal
	 * then reports local data even though loadFromNetwork started the load.
	 */
	protected boolean local = false;
	private String basePath;
	private String paperId;

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setTimeNodes(List<PaperTimeNode> timeNodes) {
		this.timeNodes = timeNodes;
	}

	public TimePointManager(Context context) {
		this.context = context;
		this.config = ConfigManager.getInstance().getConfig();
	}

	public static TimePointManager getInstance(Context context) {
		if (instance == null)
			instance = new TimePointManager(context);
		return instance;
	}

	public void setListener(PaperCallback listener) {
		this.listener = listener;
	}

	public boolean isEmpty() {
		return timeNodes == null || timeNodes.size() <= 0;
	}

	public boolean isLocal() {
		return this.local;
	}

	/**
	 * 清除缓存
	 */
	public void clear() {
		// Empties the current list in place, so a list passed to setTimeNodes is emptied as well.
		this.loaded = false;
		if (timeNodes != null)
			timeNodes.clear();
	}

	/**
	 * 根据位置获取时间点节点（结束时间为0的节点直接返回）
	 */
	public String getNodeIdAt(int pos) {
		if (loaded && timeNodes != null) {
			// Nodes are checked in list order and the first match wins, and a node whose end is 0
			// matches any position once reached. Example: with nodes (0,30) and (30,0), position
			// 10 returns the first id and 45 returns the second; "" comes back when nothing
			// matches or nothing is loaded.
			for (PaperTimeNode timeNode : timeNodes) {
				int timeStart = timeNode.getStartTime();
				int timeEnd = timeNode.getEndTime();
				if (pos >= timeStart && pos < timeEnd
						|| timeEnd == 0) {
					return timeNode.getNodeId();
				}
			}
		}
		return "";
	}

	/**
	 * 根据路径从网络加载旧时间点
	 */
	public void loadFromNetwork(String path, String cwid, String basePath,
			String paperId) {
		this.local = false;
		// The basePath argument is kept so a failed network parse can fall back to
		// loadFromLocal in that directory.
		this.basePath = basePath;
		this.paperId = paperId;
		clear();
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Pkey is an MD5 of a fixed prefix joined to this timestamp, and Ptime sends the same
		// timestamp, so both must come from this one value.
		String ptime = DateUtil.formatDateTime(new Date());
		String md5code = "<pkey-salt>" + ptime;
		paramsMap.put("Pkey", Md5Util.md5Raw(md5code));
		paramsMap.put("Ptime", ptime);
		paramsMap.put("id", StringUtil.formatParam(cwid));
		paramsMap.put("pathurl", path);
		String url = StringUtil.buildUrl(
				config.getProperty("classapi") + "/wangxiao/api/getTime.ashx",
				paramsMap);
		// Offline only a log line is written: the list stays cleared, loaded stays false and the
		// listener is not called.
		if (NetworkUtil.isConnected(context)) {
			InputStreamRequest timeListRequest = new InputStreamRequest(url,
					new Response.Listener<InputStream>() {
						@Override
						public void onResponse(InputStream response) {
							if (response != null) {
								parseXmlStream(response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil.error("Timelist", error.toString());
						}
					});
			// The request runs asynchronously through the application's request queue; a response
			// body goes to parseXmlStream, while an error is only logged, leaving loaded false
			// with no listener call.
			BaseApplication.getInstance().addRequest(timeListRequest, "Timelist");
			LogUtil.info("Timelist", "从网络加载旧时间点，url=" + url);
		} else {
			LogUtil.info("Timelist", "无网络连接");
		}
	}

	/**
	 * 根据nodeID获取时间点
	 */
	public int getTimeOfNode(String nodeid) {
		if (loaded && timeNodes != null) {
			if (timeNodes.size() > 0) {
				String firstNodeId = this.timeNodes.get(0).getNodeId();
				// The query id is padded with zeros after "node" to match the length of the first
				// node's id, for length gaps of 1 to 3. Example: first id "node005" (7 chars) and
				// query "node5" (5 chars) differ by 2, so the query becomes "node005"; any other
				// gap leaves it unchanged, and every "node" in it is replaced.
				if ((firstNodeId.length() - nodeid.length()) == 1) {
					nodeid = nodeid.replace("node", "node0");
				} else if ((firstNodeId.length() - nodeid.length()) == 2) {
					nodeid = nodeid.replace("node", "node00");
				} else if ((firstNodeId.length() - nodeid.length()) == 3) {
					nodeid = nodeid.replace("node", "node000");
				}
			}

			for (PaperTimeNode timeNode : timeNodes) {
				if (timeNode.getNodeId().equals(nodeid))
					return timeNode.getStartTime();
			}
		}
		// 0 also means not loaded or not found, the same value a node starting at 0 gives.
		return 0;
	}

	/**
	 * 从本地加载时间点
	 */
	public void loadFromLocal(String basePath, String paperId) {
		this.local = true;
		this.basePath = basePath;
		this.paperId = paperId;
		// An empty basePath returns without clearing, so the previous list and loaded flag stay,
		// though local, basePath and paperId are already overwritten.
		if (StringUtil.isNotEmpty(basePath)) {
			clear();
			File file = new File(basePath + File.separator, "timepoint.xml");
			LogUtil.info("", "从本地读取时间点" + basePath + File.separator,
					"timepoint.xml");
			try {
				if (file.exists()) {
					InputStream ins = new FileInputStream(file);
					String content = XmlUtil.streamToString(ins);
					try {
						Document doc = XmlUtil
								.toDocument(content);
						parseDocument(doc);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ins.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				loaded = false;
			}
		}
	}

	/**
	 * 解析时间点文件（从网络获取Pull解析）
	 */
	private void parseXmlStream(InputStream content) {
		if (content == null) {
			loaded = false;
		}

		PaperTimeNode timeNode = null;
		XmlPullParser pullParser = Xml.newPullParser();

		try {
			timeNodes = new ArrayList<PaperTimeNode>();
			pullParser.setInput(content, "UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Tag names match ignoring case: a node is started on each timeNode start tag,
					// filled from its id, timestart and timeEnd children, and added on the
					// matching end tag. Double quotes are stripped from each value, so a quoted
					// "120" becomes 120.
					if (pullParser.getName().equalsIgnoreCase("timeNode")) {
						timeNode = new PaperTimeNode();
					} else if (pullParser.getName().equalsIgnoreCase("id")) {
						timeNode.setNodeId(pullParser.nextText().replace("\"",
								""));
					} else if (pullParser.getName().equalsIgnoreCase(
							"timestart")) {
						timeNode.setStartTime(NumberUtil.parseInt(pullParser
								.nextText().replace("\"", "")));
					} else if (pullParser.getName().equalsIgnoreCase("timeEnd")) {
						timeNode.setEndTime(NumberUtil.parseInt(pullParser
								.nextText().replace("\"", "")));
					}
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equalsIgnoreCase("timeNode")) {
						timeNodes.add(timeNode);
					}
					break;
				}
				eventType = pullParser.next();
			}
			// The listener runs before loaded is set to true, so lookups made inside the callback
			// can still return "" or 0.
			if (listener != null) {
				listener.onTimeListSuccess(timeNodes);
			}
			loaded = true;
			LogUtil.info("Timelist", "时间点解析成功");
		} catch (Exception e) {
			// No failure callback is made here; only the local fallback's parseDocument can notify
			// the listener, and only when timepoint.xml exists.
			e.printStackTrace();
			LogUtil.error("Timelist", context
					.getString(StringIds.player_error_timelist_parse));
			loaded = false;
			// A parse failure falls back to timepoint.xml in basePath, the directory given
			// to loadFromNetwork.
			loadFromLocal(basePath, paperId);
		}
	}

	/**
	 * 解析本地时间点xml文档
	 */
	private void parseDocument(Document doc) {
		if (doc == null) {
			loaded = false;
		}
		String timeStart, timeEnd;
		try {
			timeNodes = new ArrayList<PaperTimeNode>();
			Element element = doc.getDocumentElement();
			NodeList nodes = element.getElementsByTagName("timeNode");
			// getElementsByTagName matches case exactly, so the lower-case tag is tried only when
			// no timeNode element exists.
			if (nodes == null || (nodes != null && nodes.getLength() == 0)) {
				nodes = element.getElementsByTagName("timenode");// 部分课程时间点字段为timenode
			}
			int length = nodes.getLength();
			for (int i = 0; i < length; i++) {
				element = (Element) nodes.item(i);
				PaperTimeNode timeNode = new PaperTimeNode();
				Node node = element.getElementsByTagName("id").item(0);
				if (node != null && node.getFirstChild() != null) {
					String nodeId = node.getFirstChild().getNodeValue();
					// A value containing a double quote loses its first and last character, so a
					// quoted "node01" becomes node01; a missing id leaves the node id unset.
					if (StringUtil.isNotEmpty(nodeId) && nodeId.contains("\""))
						nodeId = nodeId.substring(1, nodeId.length() - 1);
					timeNode.setNodeId(nodeId);
				}
				node = element.getElementsByTagName("timestart").item(0);
				timeStart = "";
				if (node != null && node.getFirstChild() != null) {
					timeStart = node.getFirstChild().getNodeValue();
					if (StringUtil.isNotEmpty(timeStart)
							&& timeStart.contains("\""))
						timeStart = timeStart
								.substring(1, timeStart.length() - 1);
					timeNode.setStartTime(NumberUtil.parseInt(timeStart));
				}
				node = element.getElementsByTagName("timeEnd").item(0);
				timeEnd = "";
				if (node != null && node.getFirstChild() != null) {
					timeEnd = node.getFirstChild().getNodeValue();
					if (StringUtil.isNotEmpty(timeEnd)
							&& timeEnd.contains("\""))
						timeEnd = timeEnd.substring(1, timeEnd.length() - 1);
					timeNode.setEndTime(NumberUtil.parseInt(timeEnd));
				}

				// Compares the text after quote stripping, so a node is dropped when start and end
				// read the same, as both "30", or when both tags are missing and both stay "".
				if (!timeEnd.equals(timeStart)) {// 时间点不能重复，去除timestart 和 timeend相等的时间点
					timeNodes.add(timeNode);
				}
			}
			if (listener != null) {
				listener.onTimeListSuccess(timeNodes);
			}
			loaded = true;
			LogUtil.info("Timelist", "时间点解析成功");
		} catch (Exception e) {
			e.printStackTrace();
			loaded = false;
			LogUtil.error("Timelist", context
					.getString(StringIds.player_error_timelist_parse));
			if (listener != null)
				listener.onTimeListFail();
		}
	}

}
