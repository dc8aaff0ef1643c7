package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend's stand-in, the store: the majors and their subjects' courses with prices (data/majors.json,
 * data/shop.json), each user's cart (kept in memory for the run), vouchers, orders and their payment.
 * A course counts as bought only when the user has its subject (data/users.json "subjects"); no payment
 * here ever succeeds: the pay calls hand out signs and transaction numbers, but an order stays unpaid
 * (no valid study card, no balance, and UnionPay's notice finds no payment).
 */
final class ShopArea implements Area {
	private final Backend backend;
	/** uid -> the course ids in the user's cart. */
	private final Map<String, Set<String>> carts = new ConcurrentHashMap<>();
	/** order id -> {uid, courses, money, status}. */
	private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

	ShopArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("COURSE_MAJOR_INTERFACE", call -> majors());
		routes.key("URL_GET_SUBJECT_AND_COURSE_BY_MAJORID", this::courses);
		routes.key("MAJOR_AREA_URL", call -> majorAreas());
		routes.key("MAJOR_AREA_URL_PUT", call -> Reply.json(AccountArea.code("1", "")));
		routes.key("COURSE_GET_RECRUIT_PLAN_INTERFACE", this::recruitPlan);
		routes.key("COURSE_SYNC_SELECT_COURSE_INTERFACE", this::syncCart);
		routes.key("DELETE_SELECT_COURSE_URL", this::deleteFromCart);
		routes.key("GET_COURSE_PROMOT_URL", call -> Reply.json(AccountArea.code("-1", "")));
		routes.key("SHOP_VOUCHER_URL", this::vouchers);
		routes.key("ORDER_DETAIL_URL", this::orderPage);
		routes.key("COURSE_SINGN_INTERFACE", call -> sign(call, "alipay"));
		routes.key("CMB_PAY_REQUEST", call -> sign(call, "cmb"));
		routes.key("WX_PAY_REQUEST", this::wxPrepay);
		routes.key("UNION_PAY", this::unionPay);
		routes.key("UNION_NOTIFY", this::unionNotify);
		routes.key("COURSE_OPEN_COURSE_INTERFACE", this::accountPay);
		routes.key("RECHARGE_CARD_INTERFACE", this::rechargeCard);
	}

	/** {code:1, coursesMsg:[{courseEduID, courseEduName, subjectList:[{eduSubjectID, eduSubjectName}]}]}. */
	private Reply majors() {
		JsonArray majors = new JsonArray();
		for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
			JsonObject major = e.getAsJsonObject();
			JsonObject item = CourseArea.copy(major, "courseEduID", "courseEduName");
			JsonArray subjects = new JsonArray();
			for (JsonElement s : major.getAsJsonArray("subjects")) {
				subjects.add(CourseArea.copy(s.getAsJsonObject(), "eduSubjectID", "eduSubjectName"));
			}
			item.add("subjectList", subjects);
			majors.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 1);
		reply.add("coursesMsg", majors);
		return Reply.json(reply);
	}

	/** {selectMajor:[{courseEduID, courseEduName, majorSeqence}]}: the majors to pick from, by area. */
	private Reply majorAreas() {
		JsonArray majors = new JsonArray();
		for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
			JsonObject major = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("courseEduID", major.get("courseEduID").getAsInt());
			item.add("courseEduName", major.get("courseEduName"));
			item.addProperty("majorSeqence", major.get("majorSeqence").getAsInt());
			majors.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("selectMajor", majors);
		return Reply.json(reply);
	}

	/** {code:"1", classURL:[{url}]}: the pages comparing the classes of the major (courseEduID), data/web/127.0.0.1/shop/plan/. */
	private Reply recruitPlan(Call call) {
		JsonObject major = major(call.param("courseEduID"));
		if (major == null) {
			return Reply.json(AccountArea.code("0", "no such major"));
		}
		JsonArray urls = new JsonArray();
		for (String page : new String[] { "basic", "premium" }) {
			JsonObject url = new JsonObject();
			url.addProperty("url", "http://127.0.0.1/shop/plan/" + page + ".html");
			urls.add(url);
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("classURL", urls);
		return Reply.json(reply);
	}

	/**
	 * {code:1, courseList:[{CourseEduID, SelEduSubjectName, EduSubjectName, eduSubjectID, mobileTitle, courseid,
	 * price, payFlag, recruitYear, monthId}]}: the courses of the major (courseEduID); payFlag 1 where the user
	 * (uid) has the subject.
	 */
	private Reply courses(Call call) {
		JsonObject major = major(call.param("courseEduID"));
		if (major == null) {
			return Reply.json(AccountArea.code("0", "no such major"));
		}
		JsonArray owned = owned(call.param("uid"));
		JsonArray list = new JsonArray();
		for (JsonElement s : major.getAsJsonArray("subjects")) {
			JsonObject subject = s.getAsJsonObject();
			JsonObject item = course(subject.get("courseID").getAsString());
			item.add("CourseEduID", major.get("courseEduID"));
			item.addProperty("payFlag", owned.contains(subject.get("eduSubjectID")) ? "1" : "0");
			JsonObject priced = backend.data("shop.json").getAsJsonObject().getAsJsonObject("courses")
					.getAsJsonObject(subject.get("courseID").getAsString());
			item.add("recruitYear", priced.get("recruitYear"));
			item.add("monthId", priced.get("monthId"));
			list.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 1);
		reply.add("courseList", list);
		return Reply.json(reply);
	}

	/**
	 * The cart of uid: the courses sent (selectCourse, the cart's JSON {"list":[{courseId}]} or "id1,id2") join
	 * it; {code:"1", selectCourse:[{courseid, coursePrice, selCourseTitle, selEduSubjectName, courseEduName}],
	 * dupFlag:0} lists it.
	 */
	private Reply syncCart(Call call) {
		Set<String> cart = cart(call.param("uid"));
		cart.addAll(ids(call.param("selectCourse")));
		JsonArray list = new JsonArray();
		for (String id : cart) {
			JsonObject course = course(id);
			if (course == null) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("courseid", id);
			item.add("coursePrice", course.get("price"));
			item.add("selCourseTitle", course.get("mobileTitle"));
			item.add("selEduSubjectName", course.get("EduSubjectName"));
			item.add("courseEduName", course.get("courseEduName"));
			list.add(item);
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("selectCourse", list);
		reply.addProperty("dupFlag", 0);
		return Reply.json(reply);
	}

	/** Takes the courses (courseids, JSON or ids) out of the cart of userID. */
	private Reply deleteFromCart(Call call) {
		cart(call.param("userID")).removeAll(ids(call.param("courseids")));
		return Reply.json(AccountArea.code("1", ""));
	}

	/** {code:1, priceList:[{voucherId, voucherName, price}]}: the vouchers that fit a course of the list. */
	private Reply vouchers(Call call) {
		List<String> ids = ids(call.param("cousreIDList"));
		JsonArray list = new JsonArray();
		for (JsonElement e : backend.data("shop.json").getAsJsonObject().getAsJsonArray("vouchers")) {
			JsonObject voucher = e.getAsJsonObject();
			for (JsonElement c : voucher.getAsJsonArray("courses")) {
				if (ids.contains(c.getAsString())) {
					list.add(CourseArea.copy(voucher, "voucherId", "voucherName", "price"));
					break;
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 1);
		reply.add("priceList", list);
		return Reply.json(reply);
	}

	/**
	 * The order page: a new order of the session's user (uid holds the sid) for the courses (selectCourse), its
	 * total and status, and the pay buttons that call the app's JavaScriptInterface.
	 */
	private Reply orderPage(Call call) {
		Accounts.Session session = backend.accounts.session(call.param("uid"));
		if (session == null) {
			return Reply.text(403, "not signed in");
		}
		double money = 0;
		StringBuilder rows = new StringBuilder();
		JsonArray courses = new JsonArray();
		for (String id : ids(call.param("selectCourse"))) {
			JsonObject course = course(id);
			if (course != null) {
				money += course.get("price").getAsDouble();
				courses.add(id);
				rows.append("<li>").append(course.get("mobileTitle").getAsString()).append(" ")
						.append(course.get("price").getAsString()).append("</li>");
			}
		}
		String orderId = String.valueOf(900000 + orders.size() + 1);
		JsonObject order = new JsonObject();
		order.addProperty("uid", session.uid);
		order.add("courses", courses);
		order.addProperty("money", String.format("%.2f", money));
		order.addProperty("status", "unpaid");
		orders.put(orderId, order);
		String total = order.get("money").getAsString();
		String html = "<html><body><h3>Order " + orderId + "</h3><ul>" + rows + "</ul><p id=\"total\">" + total
				+ "</p><p id=\"status\">unpaid</p>"
				+ button("startAccountPay()", "Balance") + button("startAliPay('" + total + "')", "Alipay")
				+ button("startWXPay('" + total + "')", "WeChat Pay") + button("startUnoinPay('" + total + "')", "UnionPay")
				+ button("startCMBPay('" + total + "')", "CMB") + button("startStudyCardPay()", "Study card")
				+ "</body></html>";
		return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String button(String call, String label) {
		return "<button onclick=\"window.JavaScriptInterface." + call + "\">" + label + "</button>";
	}

	/** {code:"1", signBack}: the signed request a payment SDK is started with; signing pays nothing. */
	private Reply sign(Call call, String way) {
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("signBack", way + "&sid=" + call.param("sid") + "&total_fee=" + call.param("totalFee")
				+ "&time=" + call.param("time"));
		return Reply.json(reply);
	}

	/** {code:"1", jsonBody:"{appid, partnerid, prepayid, ...}"}: the prepay order WeChat is started with; it pays nothing. */
	private Reply wxPrepay(Call call) {
		JsonObject order = new JsonObject();
		order.addProperty("appid", call.param("appid"));
		order.addProperty("partnerid", "1900000109");
		order.addProperty("prepayid", "WX" + call.param("time").replaceAll("\\D", ""));
		order.addProperty("timestamp", call.param("time").replaceAll("\\D", ""));
		order.addProperty("noncestr", call.param("sid"));
		order.addProperty("package", "Sign=WXPay");
		order.addProperty("sign", call.param("pkey"));
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("jsonBody", order.toString());
		return Reply.json(reply);
	}

	/** {code:"1", tranNum, exterNalId} for a signed-in session (sid); "-9" when the session is gone. */
	private Reply unionPay(Call call) {
		if (backend.accounts.session(call.param("sid")) == null) {
			return Reply.json(AccountArea.code("-9", "session expired"));
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("tranNum", "TN" + call.param("time").replaceAll("\\D", ""));
		reply.addProperty("exterNalId", "EX" + call.param("time").replaceAll("\\D", ""));
		return Reply.json(reply);
	}

	/** UnionPay's result notice: "1" only for a paid order; UnionPay never paid one here. */
	private Reply unionNotify(Call call) {
		return Reply.json(AccountArea.code("0", "no payment for " + call.param("out_trade_no")));
	}

	/** Paying from the account balance: the user (uid) has no balance, so it is refused. */
	private Reply accountPay(Call call) {
		JsonElement balance = backend.data("shop.json").getAsJsonObject().getAsJsonObject("balances").get(call.param("uid"));
		return Reply.json(AccountArea.code("0", balance == null ? "the balance is too low" : "refused"));
	}

	/** A study card is taken only if data/shop.json lists it; it lists none. */
	private Reply rechargeCard(Call call) {
		for (JsonElement card : backend.data("shop.json").getAsJsonObject().getAsJsonArray("studyCards")) {
			if (card.getAsString().equals(call.param("cardNum"))) {
				return Reply.json(AccountArea.code("0", "the card was used"));
			}
		}
		return Reply.json(AccountArea.code("0", "no such study card"));
	}

	/** The course with courseid, with its subject's and major's names and its price; null if unknown. */
	private JsonObject course(String courseId) {
		for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
			JsonObject major = e.getAsJsonObject();
			for (JsonElement s : major.getAsJsonArray("subjects")) {
				JsonObject subject = s.getAsJsonObject();
				if (subject.get("courseID").getAsString().equals(courseId)) {
					JsonObject item = new JsonObject();
					item.add("SelEduSubjectName", subject.get("eduSubjectName"));
					item.add("EduSubjectName", subject.get("eduSubjectName"));
					item.add("eduSubjectID", subject.get("eduSubjectID"));
					item.add("mobileTitle", subject.get("mobileTitle"));
					item.addProperty("courseid", courseId);
					item.add("courseEduName", major.get("courseEduName"));
					item.add("price", backend.data("shop.json").getAsJsonObject().getAsJsonObject("courses")
							.getAsJsonObject(courseId).get("price"));
					return item;
				}
			}
		}
		return null;
	}

	private JsonObject major(String id) {
		for (JsonElement e : backend.data("majors.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("courseEduID").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The subjects the user bought (none for a guest or an unknown uid). */
	private JsonArray owned(String uid) {
		JsonObject user = uid.isEmpty() ? null : backend.accounts.userById(uid);
		return user == null ? new JsonArray() : user.getAsJsonArray("subjects");
	}

	private Set<String> cart(String uid) {
		return carts.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	/** Course ids from the cart's JSON ({"list":[{courseId}]}) or from "id1,id2". */
	static List<String> ids(String value) {
		List<String> ids = new ArrayList<>();
		if (value.trim().startsWith("{")) {
			for (JsonElement e : JsonParser.parseString(value).getAsJsonObject().getAsJsonArray("list")) {
				ids.add(e.getAsJsonObject().get("courseId").getAsString().trim());
			}
		} else {
			for (String id : value.split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}
}
