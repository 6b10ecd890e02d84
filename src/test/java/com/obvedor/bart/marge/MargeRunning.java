/*
 * Test helper that sets up the environment once per JVM, when the class is first touched. Its
 * static initializer starts HomerStandIn.main on port 8080 and then runs a MargeContainer, and it
 * publishes that container's server and actual port to every test class. call sends a raw HTTP
 * request to that port, and Heard records domain events as strings.
 */
package com.obvedor.bart.marge;

import com.obvedor.bart.marge.model.Domain;
import com.obvedor.bart.marge.server.MargeContainer;
import com.obvedor.bart.marge.server.MargeListener;
import com.obvedor.bart.marge.server.MargeServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import homer.HomerStandIn;

/**
 * Starts the Homer stand-in and then Marge, once for all tests, and calls Marge over HTTP.
 */
public class MargeRunning {
	public static final MargeServer server;
	public static final int port;

	static {
		try {
			// Started before container.run(), so Homer already answers when Marge starts;
			// MargeServerTest expects Homer to be found at start.
			HomerStandIn.main(new String[0]);
		} catch (IOException e) {
			// An IOException, for example a BindException when port 8080 is taken, aborts class
			// initialization, so every test that uses MargeRunning fails.
			throw new IllegalStateException(e);
		}
		MargeContainer container = new MargeContainer();
		container.run();
		server = container.getServer();
		// Read back from the server rather than assumed, since a busy port makes the container
		// take a later one, as MargeContainerTest shows.
		port = server.port();
	}

	/** Returns the status code, a space and the body of the answer */
	public static String call(String method, String path, String body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		con.setRequestMethod(method);
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml");
			// The body is encoded with the platform default charset.
			con.getOutputStream().write(body.getBytes());
		}
		int code = con.getResponseCode();
		// HttpURLConnection throws from getInputStream for codes of 400 and above, so the error
		// stream is read. It can be null when there is no body, giving just the code and a space,
		// e.g. "405 ".
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		return code + " " + (in == null ? "" : new String(in.readAllBytes()));
	}

	/** A listener that writes down the events it hears */
	public static class Heard extends MargeListener {
		/**
		 * Entries are "add <name>" or "remove <name>"; other MargeListener methods are not
		 * overridden and leave no entry.
		 */
		public final List<String> events = new ArrayList<String>();

		public void addDomain(Domain domain) {
			events.add("add " + domain.name());
		}

		public void removeDomain(Domain domain) {
			events.add("remove " + domain.name());
		}
	}
}
