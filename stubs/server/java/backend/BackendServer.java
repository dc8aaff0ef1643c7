package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend (the course, member, exam, Q&A, analysis and push servers),
 * which cannot be had here. It listens on 127.0.0.1 port 80, where the settings file points every
 * base URL and stubs/hosts every fixed host of the code, and answers from the data files under
 * stubs/server/data and from what each request carries.
 *
 * From a test: {@code BackendServer.ensureStarted()} (once per JVM). From the command line, in the
 * repository root: see README.md, "Backend stand-in".
 */
public final class BackendServer {

	static final String SETTINGS = "src/main/assets/@site7.example.properties";
	static final String DATA = "stubs/server/data";
	/** A system property set once the server runs, seen by every class loader of the JVM (Robolectric has several). */
	private static final String RUNNING = "backend.server";

	/** Every area of the backend; a later area adds its handler class here. */
	static List<Area> areas(Backend backend) {
		ExamArea exam = new ExamArea(backend);
		return Arrays.asList(new StartArea(backend), new AccountArea(backend), new MemberArea(backend), new CourseArea(backend),
				new PushArea(backend), new CwareArea(backend), exam, new ProfileArea(backend), new HomeArea(backend),
				new SyncArea(backend, exam), new GuardArea(), new FindArea(backend), new LiveArea(backend),
				new ShopArea(backend), new ScanArea(backend),
				new FaqArea(backend), new TrainArea(backend),
				new SingleArea(backend),
				new TaskArea(backend),
				new PlayerArea(),
				new ImportArea(backend), new HandoutArea(backend));
	}

	private final Backend backend;
	private final Routes routes;

	BackendServer(Backend backend) {
		this.backend = backend;
		this.routes = new Routes(backend.settings);
		for (Area area : areas(backend)) {
			area.register(routes);
		}
	}

	/** Starts the server on 127.0.0.1:80 unless this JVM already runs it. */
	public static void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperty(RUNNING) == null) {
				start(Paths.get(System.getProperty("backend.settings", SETTINGS)), Paths.get(System.getProperty("backend.data", DATA)));
				System.setProperty(RUNNING, "http://127.0.0.1:80/");
			}
		}
	}

	static HttpServer start(Path settings, Path data) {
		BackendServer server = new BackendServer(new Backend(settings, data));
		try {
			HttpServer http = bind(new InetSocketAddress("127.0.0.1", 80));
			http.createContext("/", server::serve);
			// a call at a time would let one slow reader (a stream, a download) hold every other call
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "backend");
				thread.setDaemon(true);
				return thread;
			}));
			http.start();
			return http;
		} catch (IOException e) {
			throw new IllegalStateException("the backend stand-in cannot listen on 127.0.0.1:80", e);
		}
	}

	/** Port 80 is one per machine: while another test JVM holds it, wait for it (up to 5 minutes). */
	private static HttpServer bind(InetSocketAddress address) throws IOException {
		for (int i = 0;; i++) {
			try {
				return HttpServer.create(address, 0);
			} catch (BindException e) {
				if (i == 300) {
					throw e;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Call call = new Call(exchange, backend.settings);
			Endpoint endpoint = routes.find(call.host, call.path);
			synchronized (backend) { // the areas keep their state in plain collections
				if (endpoint != null) {
					reply = endpoint.answer(call);
				} else {
					reply = page(call, exchange.getRequestHeaders().getFirst("Range"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/**
	 * Web pages that the replies link to (ads, banners, news) are files under data/web/host/path;
	 * a "Range: bytes=from-to" request (the downloader's) gets that part of the file (206).
	 */
	private Reply page(Call call, String range) throws IOException {
		Path file = backend.dataDir.resolve("web").resolve(call.host + call.path).normalize();
		if (Files.isDirectory(file)) {
			file = file.resolve("index.html");
		}
		if (file.startsWith(backend.dataDir.resolve("web")) && Files.isRegularFile(file)) {
			String name = file.getFileName().toString();
			String type = name.endsWith(".html") ? "text/html;charset=UTF-8"
					: name.endsWith(".png") ? "image/png" : "application/octet-stream";
			byte[] body = Files.readAllBytes(file);
			if (range != null && range.matches("bytes=\\d+-\\d*")) {
				String[] ends = range.substring(6).split("-", -1);
				int from = Integer.parseInt(ends[0]);
				int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
				return new Reply(206, type, java.util.Arrays.copyOfRange(body, Math.min(from, to + 1), to + 1));
			}
			return new Reply(200, type, body);
		}
		return Reply.text(404, "no such endpoint: " + call.host + call.path);
	}

	public static void main(String[] args) {
		start(Paths.get(args.length > 0 ? args[0] : SETTINGS), Paths.get(args.length > 1 ? args[1] : DATA));
		System.out.println("backend stand-in listening on http://127.0.0.1:80/");
	}
}
