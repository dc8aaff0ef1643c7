package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One request to the backend's stand-in: where it went and its parameters (query and form body, and those the app
 * sends encoded in paramValue).
 */
final class Call {
	final String method;
	/** The host the client named (a fixed host of the code, or 127.0.0.1 for the settings' base URLs). */
	final String host;
	final String path;
	final Map<String, String> params = new HashMap<>();
	/** The raw request body (a multipart upload is not decoded into params). */
	final byte[] body;

	Call(HttpExchange exchange, Properties settings) throws IOException {
		method = exchange.getRequestMethod();
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		host = hostHeader == null ? "127.0.0.1" : hostHeader.replaceFirst(":\\d+$", "");
		path = exchange.getRequestURI().getRawPath();
		decode(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		body = exchange.getRequestBody().readAllBytes();
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body, StandardCharsets.UTF_8));
		}
		if (params.containsKey("paramValue")) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Codec.decodeParamValue(settings, params.get("paramValue")))
					.getAsJsonObject().entrySet()) {
				params.put(e.getKey(), e.getValue().getAsString());
			}
		}
	}

	private void decode(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The parameter, or "" when the request has none. */
	String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}
}
