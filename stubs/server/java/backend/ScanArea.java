package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend's stand-in, the scan of a book's code (data/scan.json): a book (guid) and page (pageid) give the
 * page's papers, questions and knowledge points and count the scans; then a question's or point's analysis,
 * its course videos (bought when the user has the board's subject), a video's address (free views counted per
 * user, for the courses not bought), its Q&A, and whether the user may ask (only with the course bought).
 */
final class ScanArea implements Area {
	private final Backend backend;
	private final Map<String, Integer> scans = new ConcurrentHashMap<>();
	private final Map<String, Integer> freeViews = new ConcurrentHashMap<>();

	ScanArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("SCAN_REQUEST", this::page);
		routes.key("SCAN_QUESTION_ANALYSIS", call -> entry("questions", call.param("questionid")));
		routes.key("SCAN_POINT_ANALYSIS", call -> entry("points", call.param("pointid")));
		routes.key("SCAN_CWAREINFO", this::cwares);
		routes.key("SCAN_VIDEO_URL", this::videoUrl);
		routes.key("SCAN_QUESTION_FAQ_LIST", call -> faqs(call, call.param("questionID")));
		routes.key("SCAN_POINT_FAQ_LIST", call -> faqs(call, call.param("pointID")));
		routes.key("SCAN_CHECK_IS_SUPPORT_ASK", this::supportAsk);
	}

	private JsonObject data() {
		return backend.data("scan.json").getAsJsonObject();
	}

	/** {code:1, page, pageCount, scanningCount, bookname, paperList, questionList, pointList}, or code 0 for an unknown code. */
	private Reply page(Call call) {
		JsonObject book = data().getAsJsonObject("books").getAsJsonObject(call.param("guid"));
		JsonObject page = book == null ? null : book.getAsJsonObject("pages").getAsJsonObject(call.param("pageid"));
		if (page == null) {
			return Reply.json(AccountArea.code("0", "unknown code"));
		}
		JsonObject reply = page.deepCopy();
		reply.addProperty("code", 1);
		reply.addProperty("page", Integer.parseInt(call.param("pageid")));
		reply.addProperty("pageCount", book.getAsJsonObject("pages").size());
		reply.addProperty("scanningCount", scans.merge(call.param("guid") + "_" + call.param("pageid"), 1, Integer::sum));
		reply.add("bookname", book.get("bookname"));
		return Reply.json(reply);
	}

	/** The analysis of a question or point, with code 1; code 0 when there is none. */
	private Reply entry(String kind, String id) {
		JsonObject entry = data().getAsJsonObject(kind).getAsJsonObject(id);
		if (entry == null) {
			return Reply.json(AccountArea.code("0", "not found"));
		}
		JsonObject reply = entry.deepCopy();
		reply.addProperty("code", 1);
		return Reply.json(reply);
	}

	/** {code:1, videocount, cwarecount, skipurl, cwareList:[... paystas]}: the videos of the points (pointidStr). */
	private Reply cwares(Call call) {
		JsonArray list = new JsonArray();
		for (String pointId : call.param("pointidStr").split(",")) {
			JsonArray videos = data().getAsJsonObject("cwares").getAsJsonArray(pointId.trim());
			if (videos == null) {
				continue;
			}
			for (JsonElement e : videos) {
				JsonObject video = e.getAsJsonObject().deepCopy();
				video.addProperty("paystas", bought(call.param("uid"), video.get("boardID").getAsString()) ? 1 : 0);
				list.add(video);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 1);
		reply.addProperty("videocount", freeLeft(call.param("uid")));
		reply.addProperty("cwarecount", list.size());
		reply.addProperty("skipurl", "");
		reply.add("cwareList", list);
		return Reply.json(reply);
	}

	/**
	 * {code, freeCount, videoInfo:{videourl}} in the codes ScanVideoUrlRequest reads: 2 with the address when the user
	 * bought the video's course (no free view used), 1 with the address and the free views left when not (one used),
	 * -1 once none is left; 0 for an unknown video.
	 */
	private Reply videoUrl(Call call) {
		JsonElement url = data().getAsJsonObject("videos").get(call.param("videoID"));
		if (url == null) {
			return Reply.json(AccountArea.code("0", "no such video"));
		}
		JsonObject reply;
		if (bought(call.param("userID"), boardOf(call.param("videoID")))) {
			reply = AccountArea.code("2", "");
		} else {
			int left = freeLeft(call.param("userID"));
			if (left <= 0) {
				return Reply.json(AccountArea.code("-1", "no free view left"));
			}
			freeViews.merge(call.param("userID"), 1, Integer::sum);
			reply = AccountArea.code("1", "");
			reply.addProperty("freeCount", String.valueOf(left - 1));
		}
		JsonObject info = new JsonObject();
		info.add("videourl", url);
		reply.add("videoInfo", info);
		return Reply.json(reply);
	}

	/** The board of the course whose videos (data/scan.json cwares) hold the video; "" when none does. */
	private String boardOf(String videoId) {
		for (Map.Entry<String, JsonElement> point : data().getAsJsonObject("cwares").entrySet()) {
			for (JsonElement e : point.getValue().getAsJsonArray()) {
				if (e.getAsJsonObject().get("VideoID").getAsString().equals(videoId)) {
					return e.getAsJsonObject().get("boardID").getAsString();
				}
			}
		}
		return "";
	}

	/** {code:"1"|"2", EssentialFaqList}: the Q&A of the question or point; code 2 when the user has not bought the board. */
	private Reply faqs(Call call, String id) {
		JsonArray list = data().getAsJsonObject("faqs").getAsJsonArray(id);
		JsonObject reply = AccountArea.code(bought(call.param("uid"), call.param("boardID")) ? "1" : "2", "");
		reply.add("EssentialFaqList", list == null ? new JsonArray() : list);
		return Reply.json(reply);
	}

	/** {code, msg, boardID}: "1" when the user has bought the board's course, "2" when not. */
	private Reply supportAsk(Call call) {
		JsonObject reply = AccountArea.code(bought(call.param("uid"), call.param("boardID")) ? "1" : "2", "");
		reply.addProperty("boardID", call.param("boardID"));
		return Reply.json(reply);
	}

	private int freeLeft(String uid) {
		return data().get("freeVideos").getAsInt() - freeViews.getOrDefault(uid, 0);
	}

	/** Whether the user has the subject whose board is boardID (data/majors.json, data/users.json). */
	private boolean bought(String uid, String boardId) {
		JsonObject user = uid.isEmpty() ? null : backend.accounts.userById(uid);
		if (user == null) {
			return false;
		}
		for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
			for (JsonElement s : e.getAsJsonObject().getAsJsonArray("subjects")) {
				JsonObject subject = s.getAsJsonObject();
				if (subject.get("boardID").getAsString().equals(boardId) && user.getAsJsonArray("subjects").contains(subject.get("eduSubjectID"))) {
					return true;
				}
			}
		}
		return false;
	}
}
