package com.obdera.chinaacc.phone.exam;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A picture server for an option's row: it holds the one request it gets until the row has been
 * shown (5 s at most), so a row that fetches its picture before it shows waits for the server.
 */
public class HeldPictureServer {

	private final ServerSocket pictures;
	private final CountDownLatch shown = new CountDownLatch(1);
	private final boolean[] askedAfterShown = new boolean[1];
	private final Thread server;

	public HeldPictureServer() throws Exception {
		pictures = new ServerSocket(0);
		pictures.setSoTimeout(10000);
		server = new Thread(() -> {
			try (ServerSocket closedAfter = pictures; Socket asked = pictures.accept()) {
				askedAfterShown[0] = shown.await(5, TimeUnit.SECONDS);
			} catch (Exception e) {
			}
		});
		server.start();
	}

	/** An option's text holding the picture. */
	public String imageTag() {
		return "<img src=\"http://127.0.0.1:" + pictures.getLocalPort() + "/entry.png\"/>";
	}

	/** Called once the row is shown: whether the picture was asked for only after that. */
	public boolean askedAfterShown() throws InterruptedException {
		shown.countDown();
		server.join();
		return askedAfterShown[0];
	}
}
