/*
 * Switches service 12 on and off through the service resource and checks the effect in the domain
 * shop on the shared server. Besides PUT and DELETE, a GET with a method query parameter does the
 * same. A GET without a valid method only answers with a hint, still with status 200.
 */
package com.obvedor.bart.marge.restlet;

import static com.obvedor.bart.marge.MargeRunning.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvedor.bart.marge.MargeRunning;
import com.obvedor.bart.marge.server.MargeServer;

import org.junit.Test;

public class ServiceResourceTest {
	private final MargeServer marge = MargeRunning.server;

	@Test
	public void putAndDeleteSwitchAServiceInTheCachedDomains() throws Exception {
		// Fetches shop once so it is cached before the resource is called.
		marge.getDomain("shop");
		assertEquals("200 <marge>Service 12 enabled</marge>", call("PUT", "/service/12", null));
		// Homer reports service 12 as inactive (see MargeServerTest), so its presence here comes
		// from the PUT.
		assertTrue(marge.getServices("shop").containsKey(12));
		assertEquals("200 <marge>Service 12 disabled</marge>", call("DELETE", "/service/12", null));
		assertFalse(marge.getServices("shop").containsKey(12));

		// The method parameter lets a plain GET act as PUT or DELETE, with the same answers.
		assertEquals("200 <marge>Service 12 enabled</marge>", call("GET", "/service/12?method=put", null));
		assertTrue(marge.getServices("shop").containsKey(12));
		assertEquals("200 <marge>Service 12 disabled</marge>", call("GET", "/service/12?method=delete", null));
		assertFalse(marge.getServices("shop").containsKey(12));

		// Both a missing and an unknown method value get status 200 rather than an error code.
		assertEquals("200 <marge>Set method to PUT or DELETE</marge>", call("GET", "/service/12", null));
		assertEquals("200 <marge>Set method to PUT or DELETE</marge>", call("GET", "/service/12?method=post", null));
	}
}
