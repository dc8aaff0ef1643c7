package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lesson handouts and the notes taken beside them: a lesson's handout (GetKcjy.aspx,
 * XML: ReturnCode, and under ReturnHTML one node a section with its nodeid, videotime and nodeText)
 * from data/handouts.json ("cwareID/lessonID": [{nodeid, videotime, text}]); the user's notes of a
 * lesson (getViewNodeContent) and a note saved on a handout section (insertViewNodeContent, which
 * replaces that section's note), kept in memory for the run.
 */
final class HandoutArea implements Area {
	private final Backend backend;
	private final List<JsonObject> notes = new ArrayList<>();

	HandoutArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void register(Routes routes) {
		routes.url("http://127.0.0.1/classxapi/Netwangxiao/api/GetKcjy.aspx", this::handout);
		routes.url("http://127.0.0.1/courseapi/mapi/versionm/aspware/getViewNodeContent", this::notes);
		routes.url("http://127.0.0.1/courseapi/mapi/versionm/aspware/insertViewNodeContent", this::save);
	}

	private Reply handout(Call call) {
		JsonElement sections = backend.data("handouts.json").getAsJsonObject().get(call.param("cwareID") + "/" + call.param("id"));
		if (sections == null || call.param("key").isEmpty()) {
			return Reply.xml("<ret><ReturnCode>0</ReturnCode></ret>");
		}
		StringBuilder xml = new StringBuilder("<ret><ReturnCode>1</ReturnCode><ReturnHTML>");
		for (JsonElement section : sections.getAsJsonArray()) {
			JsonObject s = section.getAsJsonObject();
			xml.append("<node><nodeid>").append(s.get("nodeid").getAsString()).append("</nodeid><videotime>")
					.append(s.get("videotime").getAsString()).append("</videotime><nodeText>")
					.append(s.get("text").getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</nodeText></node>");
		}
		return Reply.xml(xml.append("</ReturnHTML></ret>").toString());
	}

	/** {code, cwareVideoList:[{cwareid, userid, videoid, nodeid, nodetitle, nodecontent}]} of the user's lesson. */
	private Reply notes(Call call) {
		JsonArray list = new JsonArray();
		synchronized (notes) {
			for (JsonObject note : notes) {
				if (note.get("userid").getAsString().equals(call.param("userID"))
						&& note.get("cwareid").getAsString().equals(call.param("cwareID"))
						&& note.get("videoid").getAsString().equals(call.param("videoID"))) {
					list.add(note);
				}
			}
		}
		JsonObject reply = AccountArea.code("1", "");
		reply.add("cwareVideoList", list);
		return Reply.json(reply);
	}

	private Reply save(Call call) {
		if (call.param("pkey").isEmpty() || call.param("nodeContent").isEmpty()) {
			return Reply.json(AccountArea.code("0", "bad request"));
		}
		JsonObject note = new JsonObject();
		note.addProperty("userid", call.param("userID"));
		note.addProperty("cwareid", call.param("cwareID"));
		note.addProperty("videoid", call.param("videoID"));
		note.addProperty("nodeid", call.param("nodeID"));
		note.addProperty("nodetitle", call.param("nodeTitle"));
		note.addProperty("nodecontent", call.param("nodeContent"));
		synchronized (notes) {
			notes.removeIf(n -> n.get("userid").equals(note.get("userid")) && n.get("cwareid").equals(note.get("cwareid"))
					&& n.get("videoid").equals(note.get("videoid")) && n.get("nodeid").equals(note.get("nodeid")));
			notes.add(note);
		}
		return Reply.json(AccountArea.code("1", "saved"));
	}
}
