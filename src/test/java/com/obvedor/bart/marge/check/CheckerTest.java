/*
 * Adds four checkers to the shared running server and fetches its root status XML over HTTP. Each
 * check is mapped by its name to "element-name result status", and the checkers are removed again
 * in a finally block. The wrongpassword case expects a MySQL server on the local machine's port
 * 3306 that refuses the password "wrong".
 */
package com.obvedor.bart.marge.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvedor.bart.marge.MargeRunning;
import com.obvedor.bart.marge.common.MargeFunctions;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Node;

public class CheckerTest {
	@Test
	public void reportShowsWhatEachCheckerFound() throws Exception {
		// Binds an ephemeral port and closes it at once, so the port was free a moment ago and
		// most likely has no listener.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		List<Checker> added = List.of(new TcpChecker("closed", "localhost", closed),
				new DatabaseChecker("wrongpassword", "localhost", 3306, "marge", "wrong"),
				new DatabaseChecker("noserver", "localhost", closed, "marge", "marge"),
				new OnlineChecker("online"));
		added.forEach(MargeRunning.server::addChecker);
		Map<String, String> found = new HashMap<String, String>();
		try {
			String xml = MargeFunctions.sendRequest("http://localhost:" + MargeRunning.port + "/", "GET", null);
			Node checks = MargeFunctions.getFirstChild(MargeFunctions.getDocument(xml).getDocumentElement(), "status");
			for (Node check = checks.getFirstChild(); check != null; check = check.getNextSibling()) {
				// The status element of a connection check holds host, port and status children,
				// and the expected value shows their texts run together, e.g. "localhost" + 50123
				// + "error".
				found.put(MargeFunctions.getFirstTextValue(check, "name"), check.getNodeName() + " "
						+ MargeFunctions.getFirstTextValue(check, "result") + " " + MargeFunctions.getFirstTextValue(check, "status"));
			}
		} finally {
			// Runs even when the request fails, so the four checkers don't show up in the status
			// reports of tests that run later on the shared server.
			MargeRunning.server.getCheckers().removeAll(added);
		}
		assertEquals("connection false localhost" + closed + "error", found.get("closed"));
		assertTrue(found.get("wrongpassword"), found.get("wrongpassword").startsWith("database false Error while connecting to 'jdbc:mysql://localhost:3306/':Access denied"));
		// This checker points at the closed port, so the driver cannot connect at all and reports
		// a communications failure rather than a login refusal.
		assertTrue(found.get("noserver"), found.get("noserver").startsWith("database false Error while connecting to 'jdbc:mysql://localhost:" + closed + "/':Communications link failure"));
		// The online check's status text is empty, which leaves a trailing space after "true".
		assertEquals("online true ", found.get("online"));
	}
}
