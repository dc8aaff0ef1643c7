package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend's stand-in, the app's guard jobs: the diagnostic log upload (the file to
 * getUploadFile.shtm, then its address to insertLog.shtm, or to UPLOAD_LOG for the error log) and
 * the location report (UPDATE_LOCATION).
 */
final class GuardArea implements Area {
	/** The uploaded log files by the address handed back for them. */
	static final Map<String, String> logFiles = new ConcurrentHashMap<>();
	/** The addresses insertLog (or UPLOAD_LOG) was told of. */
	static final List<String> insertedLogs = new CopyOnWriteArrayList<>();
	/** The last location each uid reported, as "latitude,longitude". */
	static final Map<String, String> locations = new ConcurrentHashMap<>();

	@Override
	public void register(Routes routes) {
		routes.url("http://manage.mobile.log-upload.example/analysisApi/upload/getUploadFile.shtm", this::upload);
		routes.url("http://service.example/analysisApi/log/insertLog.shtm", this::insertLog);
		routes.key("UPLOAD_LOG", this::insertLog);
		routes.key("UPDATE_LOCATION", this::location);
	}

	/** {code:"1", result:<fileUrl>} for a multipart body with a file part; code "0" without one. */
	private Reply upload(Call call) {
		String body = new String(call.body, StandardCharsets.ISO_8859_1);
		int part = body.indexOf("filename=\"");
		int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : body.indexOf("\r\n--", start + 4);
		if (end < 0) {
			return Reply.json(AccountArea.code("0", "no file"));
		}
		String url = "http://manage.mobile.log-upload.example/logs/" + (logFiles.size() + 1) + ".txt";
		logFiles.put(url, new String(body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		JsonObject reply = AccountArea.code("1", "");
		reply.addProperty("result", url);
		return Reply.json(reply);
	}

	/** {code:"1"} when content is the address of an uploaded log, else code "0". */
	private Reply insertLog(Call call) {
		if (!logFiles.containsKey(call.param("content"))) {
			return Reply.json(AccountArea.code("0", "unknown log"));
		}
		insertedLogs.add(call.param("content"));
		return Reply.json(AccountArea.code("1", ""));
	}

	/** {code:"1"} storing the user's position; code "0" without a uid or coordinates. */
	private Reply location(Call call) {
		if (call.param("uid").isEmpty() || call.param("latitude").isEmpty() || call.param("longitude").isEmpty()) {
			return Reply.json(AccountArea.code("0", "missing uid or position"));
		}
		locations.put(call.param("uid"), call.param("latitude") + "," + call.param("longitude"));
		return Reply.json(AccountArea.code("1", ""));
	}
}
