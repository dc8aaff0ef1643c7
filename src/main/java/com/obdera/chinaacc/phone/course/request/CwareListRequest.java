/*
 * Fetches a user's courseware (video) list and groups it for display, choosing one of two formats
 * by the type string given to the constructor. "Cware" is parsed by parseCwares, which merges
 * per-video progress from the same response into each CwareInfo and writes every item through
 * CourseCwareDao. It then prefers the chapter list rebuilt from the database and falls back to
 * grouping in memory. "Free_Cware" is parsed by parseFreeCwares, which only groups in memory and
 * shows the server message as a toast when the code is not 1. Both fallbacks use groupByTitle,
 * which buckets items by cwareName and sorts the groups by name in descending order.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.CwareList;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.crypto.RequestCodec;

public class CwareListRequest extends com.obdera.chinaacc.phone.faq.task.ListenerRequest<List<CwareList>> {

	private List<CwareList> cwares; // 解析后的课程数据
	private Context context; // 上下文,用来显示提示信息
	private String type; // 请求类型: Cware 或 Free_Cware

	public CwareListRequest(Context context, String url, String type, Response.Listener<List<CwareList>> listener, Response.ErrorListener errorListener) {
		super(Request.Method.GET, url, errorListener, listener);
		this.context = context;
		this.type = type;
	}

	@Override
	protected Response<List<CwareList>> parseNetworkResponse(NetworkResponse response) {
		Response<List<CwareList>> cResponse;
		try {
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			// Any type other than these two literals leaves cwares at its previous value, null on
			// the first call, and that value is still delivered as a success.
			if ("Cware".equals(type)) {
				cwares = parseCwares(body);
			} else if ("Free_Cware".equals(type)) {
				cwares = parseFreeCwares(body);
			}

			cResponse = Response.success(cwares, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			cResponse = Response.error(new com.android.volley.ParseError(e));
		} catch (Exception e) {
			cResponse = Response.error(new com.android.volley.ParseError(e));
		}
		return cResponse;
	}

	/**
	 * subjectId and uid start from UserSession, may be replaced by edusubjectID and uid from the
	 * body, and revert to the session values if the body gives them empty.
	 */
	public List<CwareList> parseCwares(String body) {
		Map<String, String> xuekes = new HashMap<String, String>(); // 存储不重复的科目
		final List<CwareInfo> courses = new ArrayList<CwareInfo>(); // 存储所有科目视频数据
		// 学科ID
		String subjectId = UserSession.getSubjectId();
		// 用户ID
		String uid = UserSession.getUid();
		// 用户学习进度
		Map<String, Double> progressMap = new HashMap<String, Double>();
		try {
			if (!TextUtils.isEmpty(body)) {
				JSONObject obj = new JSONObject(body);
				if (obj.has("code") && "1".equals(obj.getString("code"))) {

					// 播放进度列表
					JSONArray progressArray = obj.optJSONArray("videoList");
					if (null != progressArray) {
						int size = progressArray.length();
						for (int i = 0; i < size; i++) {
							JSONObject progressItem = progressArray.optJSONObject(i);
							// Progress entries with an empty or literal "null" cwid are skipped.
							String cwid = progressItem.optString("cwid").trim();
							if (TextUtils.isEmpty(cwid) || "null".equals(cwid)) {
								continue;
							}
							// optDouble yields NaN when the value is missing or not numeric; the
							// rounding step below then leaves it NaN.
							Double thisProgress = progressItem.optDouble("thisProgress");
							// Rounds to two decimals through a string built with US symbols, so
							// the decimal separator is always a dot that parseDouble accepts; for
							// example 0.456 becomes "0.46" and then 0.46.
							DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
							try {
								thisProgress = Double.parseDouble(format.format(thisProgress));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// When a cwid appears more than once, the first progress value wins.
							if (!progressMap.containsKey(cwid)) {
								progressMap.put(cwid, thisProgress);
							}
						}
					}

					// Without cwList nothing is marked or saved, and the result comes only from
					// the database rebuild below.
					if (obj.has("cwList")) {
						if (obj.has("edusubjectID")) {
							subjectId = obj.getString("edusubjectID");
						}
						if (TextUtils.isEmpty(subjectId)) {
							subjectId = UserSession.getSubjectId();
						}
						if (obj.has("uid")) {
							uid = obj.getString("uid");
						}
						if (TextUtils.isEmpty(uid)) {
							uid = UserSession.getUid();
						}
						// Called once before the loop, so it runs ahead of every save for this
						// user and subject.
						CourseCwareDao.markCwareDeleted(uid, subjectId);

						JSONArray ware = obj.optJSONArray("cwList");
						int cwLength = ware.length();
						for (int i = 0; i < cwLength; i++) {
							JSONObject item = ware.getJSONObject(i);
							// 课程信息
							CwareInfo kc = new CwareInfo();
							// 课程ID
							String cwid = item.optString("cwID", "");
							if (null != cwid) {
								cwid = cwid.trim();
							}
							// 更新时间
							String updateTime = item.optString("updateTime", "");
							// 手机端开放时间
							String mobileCourseOpen = item.optString("mobileCourseOpen", "");
							// 科目名
							String boardTitle = item.optString("cwareName", "");
							try {
								boardTitle = Html.fromHtml(boardTitle).toString().trim();
							} catch (Exception e) {
								e.printStackTrace();
							}
							kc.setCwareName(boardTitle);
							// 视频播放地址
							kc.setCwareUrl(item.optString("cwareUrl", ""));
							kc.setBoardId(item.optString("boardID", ""));// 视频所在的科目id
							// 课程图片
							String cwareImg = item.optString("cwareImg", "");// 科目图片地址
							kc.setCwareImg(cwareImg);
							kc.setUpdateTime(updateTime);
							// 课程名
							String className = item.optString("cwareClassName", "");
							kc.setCwareClassName(className);
							kc.setMobileCourseOpen(mobileCourseOpen);
							// 年份名
							String cYearName = item.optString("cYearName", "");
							kc.setYearName(cYearName);
							// 课程开放说明
							String courseOpenExplain = item.optString("courseOpenExplain", "");
							kc.setCourseOpenExplain(courseOpenExplain);
							// 提示内容
							String prompt = item.optString("prompt", "");
							kc.setPrompt(prompt);
							// 文件开放时间
							String openTime = item.optString("openTime", "");
							kc.setOpenTime(openTime);
							// 手机端显示名称
							String mobileTitle = item.optString("mobileTitle", "");
							kc.setMobileTitle(mobileTitle);
							// 是否显示年份
							String homeShowYear = item.optString("homeShowYear", "1");
							kc.setHomeShowYear(homeShowYear);

							// 将科目名称不重复的放入内存中
							String name = kc.getCwareName();
							// Each distinct non-empty name other than "null" is recorded once;
							// these keys become the group names if groupByTitle is used.
							if (!TextUtils.isEmpty(name) && !"null".equals(name) && !xuekes.containsKey(name)) {
								xuekes.put(name, name);
							}
							// 课程id
							String csid = "";
							if (item.has("courseid")) {
								csid = item.optString("courseid", "");
							}
							kc.setCwareId(item.optString("cwareID", ""));
							kc.setCwId(cwid);
							String cwareTitle = item.optString("cwareTitle", "");
							kc.setCwareTitle(cwareTitle);
							kc.setCwareClassId(item.optString("cwareClassID", ""));

							// 老师名
							String teacher = item.optString("teacherName", "");
							// An empty teacher name falls back to a fixed display label.
							if (TextUtils.isEmpty(teacher)) {
								teacher = "网校名师";
							}
							kc.setTeacherName(teacher);
							// 是否可下载
							int needDown = 0;
							// Only the exact string "Y" marks an item downloadable (1); anything
							// else, including absence, gives 0.
							if ("Y".equals(item.optString("downLoad"))) {
								needDown = 1;
							}
							kc.setDownloadable(needDown);

							String dateEnd = item.optString("dateEnd");
							kc.setDateEnd(dateEnd);
							kc.setQueNum(item.optInt("queNum", 0));
							kc.setDatNum(item.optInt("datNum", 0));
							int specialFlag = item.optInt("specialFlag");
							kc.setSpecialFlag(specialFlag);// 标志特殊课程
							kc.setMobileClass(item.optInt("isMobileClass"));
							kc.setClassOrder(item.optInt("classOrder"));
							// Items with specialFlag 2 stay out of the in-memory list used for
							// fallback grouping, but they are still saved to the database below.
							if (specialFlag != 2) {
								courses.add(kc);
							}

							// 根据课程id，找到此课程的学习进度
							if (null != progressMap && !progressMap.isEmpty()) {
								// Finds the progress entry for this item's cwid and removes it
								// once applied, so each value is used at most once; the labeled
								// break stops at the first match, and an item with no match keeps
								// its default progress.
								oker: for (Iterator<?> it = progressMap.entrySet().iterator(); it.hasNext();) {
									@SuppressWarnings("unchecked")
									Map.Entry<String, Double> entry = (Map.Entry<String, Double>) it.next();
									String id = entry.getKey();
									if (!id.equals(kc.getCwId())) {
										continue;
									}
									Double p = Double.valueOf(entry.getValue());
									kc.setProgress(p.doubleValue());
									it.remove();
									break oker;
								}
							}

							// 存入数据库
							CourseCwareDao.saveCware(subjectId, kc, csid);
							CourseCwareDao.saveCwareDetail(kc, csid);
							// dateEnd is stored after formatDate rewrites it, while the CwareInfo
							// keeps the raw string.
							CourseCwareDao.saveUserCware(uid, subjectId, cwid, updateTime, mobileCourseOpen, formatDate(kc.getDateEnd()), kc.getDownloadable());

						}
					}
				} else if (obj.has("code") && "-8".equals(obj.getString("code"))) {
					// Code -8 only logs; like any other non-1 code, it falls through to the
					// database rebuild.
					LogUtil.log("GetCourseCwareResquest", "sid过期，请重新登录");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A non-empty list rebuilt from the database is returned as is. Only when it is null or
		// empty is the in-memory list used: grouped by title for normal subjects, or wrapped as
		// one group named "视频" for special subjects. An empty in-memory list gives an empty
		// result.
		List<CwareList> kemus = CourseCwareDao.buildChapterList(subjectId, uid);
		if (null == kemus || kemus.isEmpty()) {
			if (!UserSession.isSpecialSubject()) {
				// 对视频列表按照title分组
				kemus = groupByTitle(xuekes, courses);
			} else {
				kemus = new ArrayList<CwareList>();
				if (courses != null && !courses.isEmpty()) {
					CwareList cl = new CwareList();
					cl.setName("视频");
					cl.setCwares(courses);
					kemus.add(cl);
				}
			}
		}

		return kemus;
	}

	/**
	 * Unlike parseCwares this saves nothing, and most fields are read with getString, so a missing
	 * field throws; the exception is caught below and the items collected before it are still
	 * grouped and returned.
	 */
	public List<CwareList> parseFreeCwares(String body) {
		Map<String, String> xuekes = new HashMap<String, String>(); // 存储不重复的科目
		final List<CwareInfo> courses = new ArrayList<CwareInfo>(); // 存储所有课程视频数据
		String zlkid = UserSession.getSubjectId();
		try {
			if (!TextUtils.isEmpty(body)) {
				JSONObject obj = new JSONObject(body);
				int code = obj.optInt("code");
				if (code == 1) {
					String paramValue = obj.optString("paramValue");
					// The free list arrives inside paramValue; the text RequestCodec.decode
					// returns must parse as a JSON object containing cwList.
					JSONObject freeJsonObj = new JSONObject(RequestCodec.decode(paramValue));
					if (freeJsonObj.has("courseID")) {
						zlkid = freeJsonObj.optString("courseID");
					}
					if (TextUtils.isEmpty(zlkid)) {
						zlkid = UserSession.getSubjectId();
					}

					JSONArray ware = freeJsonObj.getJSONArray("cwList");
					int cwLength = ware.length();
					if (cwLength > 0) {
						for (int i = 0; i < cwLength; i++) {
							CwareInfo kc = new CwareInfo(); // 免费课程信息
							JSONObject item = ware.getJSONObject(i);
							String cwid = item.getString("cwID");
							String cYearName = item.getString("cYearName");// 年份名
							kc.setYearName(cYearName);
							kc.setCwId(cwid);

							String cwareClassName = item.getString("cwareClassName"); // 课程名
							kc.setCwareClassName(cwareClassName);

							String classid = item.getString("cwareClassID");
							kc.setCwareClassId(classid);

							String zlkcwid = item.getString("cwareID");
							kc.setCwareId(zlkcwid);

							if (item.has("boardID")) {
								kc.setBoardId(item.getString("boardID"));
							}
							String boardTitle = item.optString("cwareName", "");
							try {
								boardTitle = Html.fromHtml(boardTitle).toString().trim();
							} catch (Exception e) {
								e.printStackTrace();
							}
							kc.setCwareName(boardTitle);

							String cwareImg = item.getString("cwareImg"); // 科目图片
																			// 地址
							kc.setCwareImg(cwareImg);

							String cwareUrl = item.getString("cwareUrl");// 视频地址
							kc.setCwareUrl(cwareUrl);
							String mobileCourseOpen = item.getString("mobileCourseOpen");// 手机端开放时间
							kc.setMobileCourseOpen(mobileCourseOpen);
							String teacher = item.optString("teacherName", ""); // 老师名

							if (TextUtils.isEmpty(teacher)) {
								teacher = "网校名师";
							}
							kc.setTeacherName(teacher);

							// 课程开放说明
							String courseOpenExplain = item.optString("courseOpenExplain", "");
							kc.setCourseOpenExplain(courseOpenExplain);
							// 提示内容
							String prompt = item.optString("prompt", "");
							kc.setPrompt(prompt);
							// 文件开放时间
							String openTime = item.optString("openTime", "");
							kc.setOpenTime(openTime);
							// 手机端显示名称
							String mobileTitle = item.optString("mobileTitle", "");
							kc.setMobileTitle(mobileTitle);
							// 是否显示年份
							String homeShowYear = item.optString("homeShowYear", "1");
							kc.setHomeShowYear(homeShowYear);

							// 将科目名称不重复的放入内存中
							String name = kc.getCwareName();
							if (!TextUtils.isEmpty(name) && !"null".equals(name) && !xuekes.containsKey(name)) {
								xuekes.put(name, name);
							}
							courses.add(kc);

							String csid = "";
							// 课程id
							if (item.has("courseid")) {
								csid = item.optString("courseid", "");
							}
						}

					}
				} else {
					// Any code other than 1 shows the server's msg as a toast. This runs on the
					// thread that calls parseNetworkResponse, so the toast is posted to the main one.
					final String msg = obj.optString("msg");
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<CwareList> kemus;
		// 对视频列表按照title分组
		kemus = groupByTitle(xuekes, courses);
		return kemus;
	}

	// 把 EEE MMM dd HH:mm:ss z yyyy 格式转成 yyyy-MM-dd HH:mm:ss，解析失败时原样返回
	public static String formatDate(String date) {
		String formatDate = date;
		SimpleDateFormat dataFromat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
		try {
			Date dt = dataFromat.parse(date);
			// The output pattern uses the device's default locale and time zone, so the result
			// shows the parsed instant in the device zone, not the zone named in the input.
			SimpleDateFormat formatLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatDate = formatLog.format(dt);
		} catch (ParseException e) {

		}

		return formatDate;
	}

	/**
	 * 视频按名称分组
	 */
	public static List<CwareList> groupByTitle(Map<String, String> map, List<CwareInfo> list) {
		// An empty or null name map or item list returns an empty list.
		List<CwareList> groups = new ArrayList<CwareList>();
		if (null == map || map.isEmpty()) {
			return groups;
		}
		if (null == list || list.isEmpty()) {
			return groups;
		}

		// The copy-on-write list lets items be removed while it is being iterated: each inner loop
		// walks a snapshot, and removal keeps later groups from rescanning items already placed.
		// Items whose name is not a map key end up in no group.
		CopyOnWriteArrayList<CwareInfo> remains = new CopyOnWriteArrayList<CwareInfo>(list);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String name = entry.getKey(); // 分组的名字
			CwareList group = new CwareList(); // 视频组
			// 存在此组的视频
			List<CwareInfo> children = new ArrayList<CwareInfo>();
			group.setName(name);
			for (CwareInfo info : remains) {
				String tag = info.getCwareName();
				if (name.equals(tag)) { // 指定视频是此分组的
					children.add(info);
					remains.remove(info); // 从剩余列表中移除已分组的
				}
			}
			// 此组至少有一个视频
			if (!children.isEmpty()) {
				group.setCwares(children);
				groups.add(group);
			}
		}

		// HashMap iteration order is unspecified, so the groups are sorted afterwards; the negated
		// String.compareTo gives descending order, e.g. "B" before "A".
		Collections.sort(groups, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				CwareList left = null;
				CwareList right = null;
				if (lhs instanceof CwareList) {
					left = (CwareList) lhs;
				}
				if (rhs instanceof CwareList) {
					right = (CwareList) rhs;
				}
				return compareGroups(left, right);
			}

			public int compareGroups(CwareList left, CwareList right) {
				return -left.getName().compareTo(right.getName());
			}
		});
		return groups;

	}

}
