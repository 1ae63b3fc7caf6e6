// Stand-in for the application's currency server, where the server side credits the rewards of
// watched videos: HTTP on 127.0.0.1, GET <url>?application=..&user=.. answers the coins credited since the last poll.
package com.supersonic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Serves credited coins over loopback HTTP on a free port; each request returns and removes the
 * sum credited for its application and user pair, else 0.
 */
public class CurrencyServer implements HttpHandler {

	private final HashMap<List<String>, Integer> mCoins = new HashMap<>();
	private final HttpServer mServer;

	public CurrencyServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/currency", this);
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/currency";
	}

	public synchronized void credit(String application, String user, int coins) {
		mCoins.merge(Arrays.asList(application, user), coins, Integer::sum);
	}

	private synchronized int take(String application, String user) {
		Integer coins = mCoins.remove(Arrays.asList(application, user));
		return coins == null ? 0 : coins;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		HashMap<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		byte[] body = String.valueOf(take(query.get("application"), query.get("user"))).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		mServer.stop(0);
	}
}
