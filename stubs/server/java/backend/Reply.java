package backend;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/** What the backend's stand-in sends back for one call. */
final class Reply {
	final int status;
	final String type;
	final byte[] body;

	Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	static Reply json(JsonElement json) {
		return new Reply(200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply xml(String xml) {
		return new Reply(200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static Reply text(int status, String text) {
		return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
