/*
 * Checks GET /clean end to end: the shop domain fetched after the call must be a different object
 * from the one fetched before, so the cached entry was dropped and shop was loaded again.
 */
package com.obvedor.bart.marge.restlet;

import static com.obvedor.bart.marge.MargeRunning.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.obvedor.bart.marge.MargeRunning;
import com.obvedor.bart.marge.model.Domain;

import org.junit.Test;

public class CleanResourceTest {
	@Test
	public void flushesTheCacheAndFindsHomerAgain() throws Exception {
		Domain shop = MargeRunning.server.getDomain("shop");
		assertEquals("200 <marge>Domain cache flushed</marge>", call("GET", "/clean", null));
		Domain fetched = MargeRunning.server.getDomain("shop");
		assertEquals("shop", fetched.name());
		assertNotSame(shop, fetched);
	}
}
