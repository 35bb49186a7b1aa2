/*
 * Runs the same GET and POST checks against UrlNetConnectionImpl and HttpClientNetConnectImpl
 * through INetConnect. It then checks that a 200 ms SoTimeout makes each of them throw
 * SocketTimeoutException against a handler that stalls. Each test gets a fresh server on a free
 * loopback port serving /echo and /slow, and base holds its URL prefix for parameter.
 */
package com.ibm.authen.util.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.authen.util.http.HttpParameter;
import com.ibm.authen.util.http.INetConnect;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Both connectors against a loopback server that echoes method, cookie and body, after a
 * non-ASCII prefix that only decodes right in the configured charset.
 */
public class NetConnectTest {
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// Reads the request body to the end of the stream; a GET sends no body, which is why
			// its expected echo ends in a space.
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			// The é is two bytes in UTF-8, so a connector that decoded the reply in another
			// charset, ISO-8859-1 for example, would return two characters and fail the equality.
			String reply = "\u00e9cho " + exchange.getRequestMethod() + " "
					+ exchange.getRequestHeaders().getFirst("Cookie") + " " + body.toString("UTF-8");
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.createContext("/slow", exchange -> {
			try {
				// 2000 ms is ten times the 200 ms read timeout the test sets, so the client should
				// give up long before any response arrives.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// A length of -1 sends the status with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private HttpParameter parameter(String path) {
		HttpParameter hp = new HttpParameter();
		hp.setUrl(base + path);
		// The echo shows this cookie reaching the server unchanged, trailing ";" included.
		hp.setCookie("LTPATOKEN=t1;SESSIONID2=s1;");
		hp.setParamsList(Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "2")));
		return hp;
	}

	private void assertGetAndPost(INetConnect connect) throws Exception {
		assertEquals("\u00e9cho GET LTPATOKEN=t1;SESSIONID2=s1; ", connect.httpGet(parameter("/echo")));
		// POST sends the parameter list as a form body, in list order, which gives a=1&b=2.
		assertEquals("\u00e9cho POST LTPATOKEN=t1;SESSIONID2=s1; a=1&b=2", connect.httpPost(parameter("/echo")));
	}

	@Test
	public void urlConnectionSendsCookieAndFormAndReturnsBody() throws Exception {
		assertGetAndPost(new UrlNetConnectionImpl());
	}

	@Test
	public void httpClientSendsCookieAndFormAndReturnsBody() throws Exception {
		assertGetAndPost(new HttpClientNetConnectImpl());
	}

	@Test
	public void readTimeoutEndsBothConnectors() throws Exception {
		for (INetConnect connect : new INetConnect[] { new UrlNetConnectionImpl(), new HttpClientNetConnectImpl() }) {
			HttpParameter hp = parameter("/slow");
			hp.setSoTimeout(200);
			try {
				connect.httpGet(hp);
				fail(connect.getClass().getSimpleName() + " waited past its read timeout");
			} catch (SocketTimeoutException expected) {
			}
		}
	}
}
