/*
 * Tests NetworkUtil against a local HttpServer started before each test and stopped after it. The
 * handler echoes the request method, raw query, Content-Type header and body on one line and
 * answers 503 on the path /down, so each assertion can see exactly what was sent and how an error
 * status is treated.
 */
package com.ixdalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String base;

	/** Answers "<method> <query> <content-type> <body>", or status 503 on /down. */
	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; the real port is read back when building base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = StringUtil.getString(exchange.getRequestBody());
				byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
						+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes("UTF-8");
				// The status depends only on the path; the length sent is the byte length of the
				// echoed line.
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/down") ? 503 : 200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				// Closing the response stream completes the exchange.
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getsPostsParametersAndFailsOnErrorStatus() throws IOException {
		// A GET sends no Content-Type, echoed as "null", and an empty body, which leaves the
		// trailing space.
		assertEquals("GET cmd=forecast&geoid=1 null ", StringUtil.getString(NetworkUtil.getInputStreamForUrl(base + "/meteo?cmd=forecast&geoid=1")));
		// A POST has no query, echoed as "null", and must send the form content type with the body
		// as given, including the non-ASCII character.
		assertEquals("POST null application/x-www-form-urlencoded; charset=UTF-8 cmd=search&q=Zürich",
				StringUtil.getString(NetworkUtil.getInputStreamUsingURLConnection(base + "/meteo", "cmd=search&q=Zürich", true, null, null)));
		try {
			NetworkUtil.getInputStreamForUrl(base + "/down");
			fail("error status must throw");
		} catch (IOException e) {
			// The error status must surface as an IOException whose message contains the code.
			assertTrue(e.getMessage().contains("503"));
		}

		// The maps directory does not exist in the new temporary folder, so a successful download
		// must create it.
		File target = new File(folder.getRoot(), "maps/a.png");
		assertTrue(NetworkUtil.downloadFile(base + "/file?x=1", target));
		assertTrue(target.length() > 0);
		assertFalse(NetworkUtil.downloadFile(base + "/down", target));
		// A failed download must remove the file, including the one saved at the same path just
		// before.
		assertFalse("no partial file", target.exists());
	}
}
