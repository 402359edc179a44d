/*
 * Plays the remote HTTP services in tests. Each request is keyed as method plus path, with the
 * query string dropped, then recorded as a Call and answered with whatever a test stored under
 * that key, or an empty 404. Tests set answers with answer, inspect traffic with call or called,
 * and clear both with reset. The call list and answer map are concurrent collections because the
 * server's handler thread writes them while the test thread reads them.
 */
package com.nimbusds.login;

import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The Connect2id server and LdapAuth inside the tests: a JDK HTTP server on
 * a free loopback port that answers what a test sets and records the calls.
 */
public final class FakeServer {

	public record Call(String method, String path, Headers headers, String body) {

		public String header(final String name) {
			return headers.getFirst(name);
		}

		/**
		 * Evaluates a JsonPath expression against the recorded body, e.g. "$.params.username"; the
		 * caller chooses the result type.
		 */
		public <T> T json(final String path) {
			return JsonPath.read(body, path);
		}
	}

	private record Answer(int status, String body) {
	}

	private final HttpServer server;

	private final List<Call> calls = new CopyOnWriteArrayList<>();

	private final Map<String, Answer> answers = new ConcurrentHashMap<>();

	public FakeServer() {
		try {
			// Port 0 on the loopback address picks a free local port; a backlog of 0 means the
			// system default.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", exchange -> {
			// The key leaves out the query string, so calls that differ only in query parameters
			// share one answer.
			String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
			calls.add(new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestHeaders(),
				new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Answer answer = answers.getOrDefault(key, new Answer(404, ""));
			byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// A length of -1 tells the JDK server there is no body, whereas 0 would mean a chunked
			// body of unknown length.
			exchange.sendResponseHeaders(answer.status(), body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/**
	 * Sets the answer to a call, e.g. {@code "POST /ldapauth"}.
	 */
	public void answer(final String call, final int status, final String json) {
		answers.put(call, new Answer(status, json));
	}

	public void answer(final String call, final String json) {
		answer(call, 200, json);
	}

	/**
	 * The last call of the given method and path.
	 */
	public Call call(final String call) {
		// Searches backwards, so the most recent match wins when a path was hit more than once.
		for (int i = calls.size() - 1; i >= 0; i--) {
			if ((calls.get(i).method() + " " + calls.get(i).path()).equals(call)) {
				return calls.get(i);
			}
		}
		// fail throws, so this return only satisfies the compiler; the message lists every
		// recorded call to show what was hit instead.
		return fail("No call " + call + " in " + calls.stream().map(c -> c.method() + " " + c.path()).toList());
	}

	public boolean called(final String call) {
		return calls.stream().anyMatch(c -> (c.method() + " " + c.path()).equals(call));
	}

	public void reset() {
		calls.clear();
		answers.clear();
	}
}
