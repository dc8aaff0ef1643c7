/*
 * Runs a JDK HttpServer on a free loopback port and sends the app's request types to it through a
 * real Volley queue. The server records each call in seen and answers /broken with 500. It answers
 * a POST with the posted times as submitTimes and any other call with submitTimes 4. Each test
 * queues requests, then idles the main looper until its observers or listeners have added enough
 * entries. It then checks both the delivered results and what the server recorded.
 */
package com.obdera.frame.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.obdera.chinaacc.phone.app.parser.SubmitCountParser;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Requests built the way the app's request factory builds them (the reply parsed by the module
 * registered under the request's name) reach a local server and report to their observers on the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestFlowTest {

    private HttpServer server;
    private String base;
    /**
     * Filled on the server's handler threads while the test thread reads it; additions synchronize
     * on the list.
     */
    private final List<String> seen = new ArrayList<String>();
    private Context context;
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            synchronized (seen) {
                // Entries read "METHOD URI BODY". An empty body leaves a trailing space, which the
                // GET assertions include.
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                // A call with a body gets a second entry holding only paperViewID. A POST
                // assertion can then match it without depending on the order of the form's fields.
                if (!body.isEmpty()) {
                    seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " paperViewID="
                            + form(body).get("paperViewID"));
                }
            }
            int status = 200;
            String reply;
            if (exchange.getRequestURI().getPath().equals("/broken")) {
                status = 500;
                reply = "down";
            } else if (exchange.getRequestMethod().equals("POST")) {
                // Echoing the posted times shows which body was parsed: times=6 is answered with
                // submitTimes 6.
                reply = "{\"code\":\"1\",\"submitTimes\":" + form(body).get("times") + "}";
            } else {
                reply = "{\"code\":\"1\",\"submitTimes\":4}";
            }
            byte[] bytes = reply.getBytes("UTF-8");
            // The exact byte length is declared before writing, so the body is sent with a fixed
            // length.
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
        queue = Volley.newRequestQueue(context);
        // parsed() looks the parser up by this name, so it must be registered before any reply
        // arrives.
        ModuleManager.getInstance().registerModules(Arrays.<Module>asList(new SubmitCountParser()));
    }

    @After
    public void tearDown() {
        // Stopping the queue and server after each test keeps threads and ports from piling up
        // across tests.
        queue.stop();
        server.stop(0);
    }

    @Test
    public void getAndPostReachTheServerAndDeliverTheParsedResultOnTheMainLooper() {
        final List<Object> results = new ArrayList<Object>();
        final SingleRequest<Integer> request = new SingleRequest<Integer>(() -> "PaperSubmitCnt") {
            @Override
            protected TypedRequest<Integer> buildRequest() {
                // The inner execute override sends the request to this test's own queue.
                return new GetRequest<Integer>(context, base + "/papers?center=7", this, this) {
                    @Override
                    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
                        // The reply {"code":"1","submitTimes":4} goes through the registered
                        // module and becomes 4.
                        return parsed(response, this);
                    }

                    @Override
                    public void execute() {
                        queue.add(this);
                    }
                };
            }
        };
        request.setObserver(new DataObserver() {
            @Override
            public void onSuccess() {
                // Records the delivering thread with the result; delivery on the main looper gives
                // "main 4".
                results.add(onMain() + " " + request.getResult());
            }
        });
        request.execute();

        Map<String, String> params = new HashMap<String, String>();
        params.put("paperViewID", "p1");
        params.put("times", "6");
        // Added straight to the queue with no wrapping request; its listener receives a Result
        // whose data is the parsed int.
        queue.add(new PostRequest<Integer>(context, base + "/submit", params, null,
                new Response.Listener<Result<Integer>>() {
                    @Override
                    public void onResponse(Result<Integer> response) {
                        results.add(onMain() + " " + response.getData());
                    }
                }) {
            @Override
            protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
                return parsed(response, this);
            }
        });

        // The GET and POST may finish in either order, hence the count wait and contains checks.
        waitFor(results, 2);
        assertTrue(results.contains("main 4"));
        assertTrue(results.contains("main 6"));
        assertTrue(seen.contains("GET /papers?center=7 "));
        // Matches the second, paperViewID-only entry the server records for a body.
        assertTrue(seen.contains("POST /submit " + "paperViewID=p1"));
    }

    @Test
    public void parametersPutAfterBuildingAreSentInTheBodyOfAPostAndTheQueryOfAGet() throws Exception {
        final List<Object> replies = new ArrayList<Object>();
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                replies.add(response);
            }
        };
        PostStringRequest post = new PostStringRequest(base + "/submit", listener, null);
        // Parameters put after construction still count: getParams hands out the map that is used
        // when the body or query is built.
        post.getParams().put("times", "8");
        PostStringRequest get = new PostStringRequest(PostStringRequest.Method.GET, base + "/papers?center=7", listener, null);
        get.getParams().put("paperViewID", "p 2");
        queue.add(post);
        queue.add(get);

        waitFor(replies, 2);
        assertTrue(replies.contains("{\"code\":\"1\",\"submitTimes\":8}"));
        // For a GET the parameter is appended to the existing query with & and its space
        // form-encoded as +.
        assertTrue(seen.contains("GET /papers?center=7&paperViewID=p+2 "));
    }

    @Test
    public void aLocalQueryReadsOffTheMainThreadAndReportsOnIt() {
        final List<Object> events = new ArrayList<Object>();
        final SingleRequest<String> request = new SingleRequest<String>(() -> "Query_Paper") {
            @Override
            protected TypedRequest<String> buildRequest() {
                // as ApiRequestFactory builds a local query: the module parses with no reply
                return new LocalDataRequest<String>(context, this) {
                    @Override
                    public Result<String> parseResponse(Object data) {
                        // config.getParam yields the subject name set below. onMain records the
                        // thread the parse runs on.
                        return Result.success(onMain() + " read " + config.getParam());
                    }
                };
            }
        };
        request.setParams(new RequestData.Builder().setSubjectName("center 3").build());
        request.setObserver(new DataObserver() {
            @Override
            public void onComplete() {
                events.add(onMain() + ": " + request.getResult());
            }
        });
        request.execute();

        waitFor(events, 1);
        // One string proves both threads: the parse ran on a worker and the completion was
        // reported on main.
        assertEquals(Arrays.asList("main: worker read center 3"), events);
    }

    @Test
    public void anErrorReplyReachesTheObserversErrorMethod() {
        final List<Object> events = new ArrayList<Object>();
        final BaseRequest<String> request = new BaseRequest<String>(() -> "Banner") {
            @Override
            protected TypedRequest<List<String>> buildRequest() {
                // The server answers this path with 500, so Volley reports a ServerError. The
                // single failure event asserted below shows the "unexpected" value is never
                // delivered.
                return new GetRequest<List<String>>(context, base + "/broken", this, this) {
                    @Override
                    protected Response<List<String>> parseNetworkResponse(NetworkResponse response) {
                        return Response.success(Arrays.asList("unexpected"), null);
                    }

                    @Override
                    public void execute() {
                        queue.add(this);
                    }
                };
            }
        };
        // DataListAdapter's names for the two events
        request.registerObserver(new DataObserver() {
            @Override
            public void onDataChanged() {
                events.add("changed");
            }

            @Override
            public void onDataFailed(Throwable error) {
                events.add(error);
            }
        });
        request.execute();

        waitFor(events, 1);
        // Exactly one event: the failure did not also fire onDataChanged.
        assertEquals(1, events.size());
        VolleyError error = (VolleyError) events.get(0);
        assertTrue(error instanceof ServerError);
        assertEquals(500, error.networkResponse.statusCode);
        // A failed request leaves no result behind.
        assertNull(request.getResult());
    }

    /** As ApiRequestFactory does: the module registered under the request's name parses the body. */
    @SuppressWarnings("unchecked")
    private static <T> Response<T> parsed(NetworkResponse response, GetRequest<T> request) {
        // Any exception while parsing becomes Response.error wrapping it, so the listener sees a
        // failure instead of an uncaught error. The module name is fixed whatever the request.
        try {
            Object value = ModuleManager.getInstance().getModule("PaperSubmitCnt")
                    .parse(request.context, null, request.parseBody(response));
            // parseCacheHeaders builds Volley's cache entry from the reply's headers.
            return Response.success((T) value, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    private static String onMain() {
        // A thread with no looper gets null from myLooper and so counts as "worker".
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
    }

    private static void waitFor(List<Object> events, int count) {
        // A 10-second deadline. If it runs out the method just returns, leaving the count to the
        // assertions.
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            // Volley posts deliveries to the main looper, which Robolectric runs only when idled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> form(String body) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        // Splits on & and then on the first = only. A key without = maps to "", and an empty body
        // gives one entry with key and value both "". For example, "times=6&paperViewID=p1" gives
        // {times=6, paperViewID=p1}.
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            // URLDecoder turns + back into a space, so "p+2" becomes "p 2".
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }
}
