/*
 * Checks that the shared HttpRequester still works after a connection failure. One request goes to
 * a local port where nothing listens, and a second goes to a local HttpServer that answers
 * {"code":1}.
 */
package com.obdera.acc.classroom.sdk.util;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.phone.app.service.SyncTestApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The classroom requester (one for the whole classroom SDK) after a request that could not connect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class HttpRequesterTest {

	@Test
	public void aRequestAfterOneThatCouldNotConnectGetsItsReply() throws Exception {
		int closed;
		// Binding port 0 takes a free port, and closing the socket at once leaves that port with
		// no listener, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			HttpRequester requester = new HttpRequester();
			// A failed connection gives an empty string rather than an exception.
			assertEquals("", requester.getRequest("http://127.0.0.1:" + closed + "/classroom"));
			// The expected body ends in a newline that the requester adds after the reply line.
			assertEquals("{\"code\":1}\n", requester.getRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/classroom"));
		} finally {
			server.stop(0);
		}
	}
}
