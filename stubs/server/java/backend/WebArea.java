package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The backend's stand-in, web pages the app's screens open inside a web view: a major's star
 * teachers (STAR_TEACHER) and a course's student reviews (getReview.shtm under courseapi). Each
 * page is signed as the app signs it; data/pages.json holds the teachers and reviews by major.
 */
final class WebArea implements Area {
	private final Backend backend;

	WebArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.key("STAR_TEACHER", this::teachers);
		routes.url(backend.settings.getProperty("courseapi") + "/mobilewap/wap/version40/message/getReview.shtm",
				this::reviews);
	}

	/** pkey=MD5(userID+majorID+platformSource+appVersion+time+private key of site.json). */
	private Reply teachers(Call call) {
		String key = backend.data("site.json").getAsJsonObject().get("privateKey").getAsString();
		String pkey = Codec.md5(call.param("userID") + call.param("majorID") + call.param("platformSource")
				+ call.param("appVersion") + call.param("time") + key);
		if (!pkey.equalsIgnoreCase(call.param("pkey"))) {
			return Reply.text(403, "bad signature");
		}
		return page("Star teachers", list("teachers", call.param("majorID"), "name", "intro"));
	}

	/** pkey=MD5(courseEduID+platformSource+version+time+PERSONAL_KEY3). */
	private Reply reviews(Call call) {
		String pkey = Codec.md5(call.param("courseEduID") + call.param("platformSource") + call.param("version")
				+ call.param("time") + backend.settings.getProperty("PERSONAL_KEY3"));
		if (!pkey.equalsIgnoreCase(call.param("pkey"))) {
			return Reply.text(403, "bad signature");
		}
		return page("Student reviews", list("reviews", call.param("courseEduID"), "student", "text"));
	}

	private String list(String kind, String major, String head, String body) {
		StringBuilder html = new StringBuilder();
		JsonElement rows = backend.data("pages.json").getAsJsonObject().getAsJsonObject(kind).get(major);
		if (rows != null) {
			for (JsonElement e : rows.getAsJsonArray()) {
				JsonObject row = e.getAsJsonObject();
				html.append("<li><b>").append(row.get(head).getAsString()).append("</b>: ")
						.append(row.get(body).getAsString()).append("</li>");
			}
		}
		return html.length() == 0 ? "<p>Nothing here yet.</p>" : "<ul>" + html + "</ul>";
	}

	private static Reply page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body style=\"font-family:sans-serif;margin:16px\"><h2>" + title + "</h2>" + body + "</body></html>";
		return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
