/*
 * Homer stand-in: a plain replacement for Homer, the cluster's service manager, which is not
 * rebuilt here. On port 8080 it answers GET /homer/xml/domain/<name>/ (any query ignored) with
 * the file stubs/homer/domains/<name>.xml, and 404 when there is none.
 * Start it from the repository root: java stubs/homer/HomerStandIn.java
 */
package homer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class HomerStandIn {
	private static final String DOMAIN_PATH = "/homer/xml/domain/";

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.createContext(DOMAIN_PATH, exchange -> {
			String name = exchange.getRequestURI().getPath().substring(DOMAIN_PATH.length()).replace("/", "");
			Path file = Paths.get("stubs/homer/domains", name + ".xml");
			if (Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Homer stand-in listens on port 8080");
	}
}
