/*
 * Checks the running Marge through its root status document. The configured TCP check on Homer and
 * the database check must both report ok, and the identifier must be 32 lowercase hex digits. A
 * second container asked for the port already in use must move to a higher port, answer requests
 * and stop listening once stopped.
 */
package com.obvedor.bart.marge.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvedor.bart.marge.MargeRunning;
import com.obvedor.bart.marge.common.MargeFunctions;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MargeContainerTest {
	@Test
	public void reportsTheConfiguredCheckersAndTheIdentifier() throws Exception {
		String xml = MargeFunctions.sendRequest("http://localhost:" + MargeRunning.port + "/", "GET", null);
		Element marge = MargeFunctions.getDocument(xml).getDocumentElement();
		Node checks = MargeFunctions.getFirstChild(marge, "status");

		// The homer check targets port 8080, where MargeRunning started HomerStandIn, so its
		// status is ok.
		Node tcp = MargeFunctions.getFirstChild(checks, "connection");
		assertEquals("homer", MargeFunctions.getFirstTextValue(tcp, "name"));
		Node tcpStatus = MargeFunctions.getFirstChild(tcp, "status");
		assertEquals("localhost", MargeFunctions.getFirstTextValue(tcpStatus, "host"));
		assertEquals(8080, MargeFunctions.getFirstIntValue(tcpStatus, "port"));
		assertEquals("ok", MargeFunctions.getFirstTextValue(tcpStatus, "status"));
		assertEquals("true", MargeFunctions.getFirstTextValue(tcp, "result"));

		// Passes only if the database named by the configured mysql checker accepts its login.
		Node mysql = MargeFunctions.getFirstChild(checks, "database");
		assertEquals("database", MargeFunctions.getFirstTextValue(mysql, "name"));
		assertEquals("ok", MargeFunctions.getFirstTextValue(MargeFunctions.getFirstChild(mysql, "status"), "status"));
		assertEquals("true", MargeFunctions.getFirstTextValue(mysql, "result"));

		// Same shape as the output of MargeFunctions.md5.
		assertTrue(MargeFunctions.getFirstTextValue(marge, "identifier").matches("[0-9a-f]{32}"));
	}

	@Test
	public void takesTheNextFreePortAndStops() throws Exception {
		MargeContainer second = new MargeContainer();
		// Asking for the port the first container holds forces the move. Only "greater than" is
		// checked, not the exact next number.
		second.setPort(MargeRunning.port);
		second.run();
		int port = second.getServer().port();
		assertTrue(port > MargeRunning.port);
		assertTrue(MargeFunctions.sendRequest("http://localhost:" + port + "/", "GET", null).contains("<identifier>"));
		second.stop();
		// pingService gives false once stop has closed the listening socket.
		assertFalse(MargeFunctions.pingService("localhost", port));
	}
}
