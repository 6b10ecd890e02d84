/*
 * Drives the domain resource over HTTP on the shared server and watches the add and remove events
 * it fires through a Heard listener registered around each test. PUT sends Homer-style domain
 * lists, and DELETE removes one domain by name.
 */
package com.obvedor.bart.marge.restlet;

import static com.obvedor.bart.marge.MargeRunning.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvedor.bart.marge.MargeRunning;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DomainResourceTest {
	private final MargeRunning.Heard listener = new MargeRunning.Heard();
	/**
	 * Alias of the listener's own list, so the assertions see the events as they are recorded.
	 */
	private final List<String> heard = listener.events;

	@Before
	public void listen() {
		MargeRunning.server.addListener(listener);
	}

	@After
	public void stopListening() {
		// Without this, the listener would keep recording events from later tests, because the
		// server outlives this class.
		MargeRunning.server.removeListener(listener);
	}

	@Test
	public void putAddsNewDomainsAndRemovesMissingOnes() throws Exception {
		// homer does not know 'nowhere', so it is left out
		call("PUT", "/domain/", "<homer><domains><domain><name>shop</name></domain><domain><name>nowhere</name></domain></domains></homer>");
		assertEquals(List.of("shop"), MargeRunning.server.getOwnDomains());
		call("PUT", "/domain/", "<homer><domains><domain><name>shop</name></domain></domains></homer>");
		// The repeated shop fires nothing and the empty list then removes it, giving exactly one
		// add and one remove.
		call("PUT", "/domain/", "<homer><domains></domains></homer>");
		assertEquals(List.of("add shop", "remove shop"), heard);
		assertEquals(List.of(), MargeRunning.server.getOwnDomains());
	}

	@Test
	public void putRefusesBadDocuments() throws Exception {
		// Each bad document is refused with 400, and the empty event list at the end shows no
		// domain changed.
		assertEquals("400 <marge>Can not parse document</marge>", call("PUT", "/domain/", "not xml"));
		assertEquals("400 <marge>Root of the xml should be 'homer'</marge>", call("PUT", "/domain/", "<marge/>"));
		// This one fails only because the space before <domains> is a text node, so domains is not
		// the first and only child.
		assertEquals("400 <marge>First and only child of node 'homer' should be 'domains'</marge>",
				call("PUT", "/domain/", "<homer> <domains></domains></homer>"));
		assertEquals(List.of(), heard);
	}

	@Test
	public void deleteRemovesOneDomain() throws Exception {
		call("DELETE", "/domain/shop", null);
		assertEquals(List.of("remove shop"), heard);
		// Only the 405 code is checked, because startsWith ignores the body.
		assertTrue(call("DELETE", "/domain/", null).startsWith("405 "));
	}
}
