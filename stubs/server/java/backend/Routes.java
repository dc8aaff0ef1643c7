package backend;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Which endpoint of the backend's stand-in answers which path. The app's settings file says where each call goes: a base URL
 * key (courseapi=http://127.0.0.1/courseapi) and a path key (USER_LOGIN=/member/login), so the call
 * comes to /courseapi/member/login. An endpoint registered under a path key answers it under every
 * base; one registered under a fixed URL of the code answers that host and path only.
 */
final class Routes {
	private final Properties settings;
	/** The path of every base URL of the settings file, such as /courseapi. */
	private final List<String> bases = new ArrayList<>();
	private final Map<String, Endpoint> byPath = new HashMap<>();
	private final Map<String, Endpoint> byUrl = new HashMap<>();

	Routes(Properties settings) {
		this.settings = settings;
		for (String key : settings.stringPropertyNames()) {
			String value = settings.getProperty(key).trim();
			if (value.startsWith("http://") || value.startsWith("https://")) {
				String path = URI.create(value).getRawPath();
				bases.add(path == null ? "" : path.replaceFirst("/$", ""));
			}
		}
	}

	/** The endpoint for the path that the settings file gives under {@code key}, below any base URL. */
	void key(String key, Endpoint endpoint) {
		String path = settings.getProperty(key);
		if (path == null) {
			System.err.println("backend stand-in: the settings file has no key " + key);
			return;
		}
		byPath.put(path.trim().replaceFirst("\\?.*", ""), endpoint);
	}

	/** The endpoint for a URL that the code holds, such as http://portal.example/api/index.php. */
	void url(String url, Endpoint endpoint) {
		URI uri = URI.create(url);
		byUrl.put(uri.getHost() + uri.getRawPath(), endpoint);
	}

	Endpoint find(String host, String path) {
		Endpoint endpoint = byUrl.get(host + path);
		if (endpoint != null || !("127.0.0.1".equals(host) || "localhost".equals(host))) {
			return endpoint;
		}
		for (String base : bases) {
			if (path.startsWith(base + "/") && byPath.containsKey(path.substring(base.length()))) {
				return byPath.get(path.substring(base.length()));
			}
		}
		return null;
	}
}
