/*
 * Exercises MargeServer's lookups on the shared instance against the domain files Homer serves. It
 * covers Homer's URL found at start, domains, services filtered by activity and type, whitelists,
 * the age-based domain cache, per-domain config by XPath, and listener events. All tests use the
 * server from MargeRunning, so cached domains carry over between them.
 */
package com.obvedor.bart.marge.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvedor.bart.marge.MargeRunning;
import com.obvedor.bart.marge.common.MargeFunctions;
import com.obvedor.bart.marge.model.Domain;
import com.obvedor.bart.marge.model.DomainConfig;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.w3c.dom.Document;

public class MargeServerTest {
	private final MargeServer marge = MargeRunning.server;

	@Test
	public void findsHomerAtStart() {
		assertEquals("http://homer.cluster.example:8080/homer", marge.getHomer().getUrl());
	}

	@Test
	public void looksUpDomainsServicesAndWhitelistsOnHomer() {
		Domain shop = marge.getDomain("shop");
		assertEquals("shop@cluster.example", shop.email());
		// services() keeps every service Homer lists. getServices(name) drops the inactive ones,
		// getServices(type, name) further keeps only that type, and getService(type, name) returns
		// a single service.
		assertEquals(Set.of(11, 12, 13), shop.services().keySet());
		// service 12 is inactive
		assertEquals(Set.of(11, 13), marge.getServices("shop").keySet());
		assertEquals(Set.of(11), marge.getServices("web", "shop").keySet());
		assertEquals("db-13", marge.getService("database", "shop").identifier());
		assertEquals(List.of("192.0.2.10", "192.0.2.11"), marge.getWhitelist("shop"));

		// An unknown domain gives null from getDomain and the typed getServices, but an empty list
		// from getWhitelist.
		assertNull(marge.getDomain("nowhere"));
		assertNull(marge.getServices("web", "nowhere"));
		assertTrue(marge.getWhitelist("nowhere").isEmpty());
	}

	@Test
	public void cachesWhatHomerAnswersUntilItIsTooOld() throws Exception {
		// Builds a domain straight from Homer's answer and caches it, so while it is fresh
		// getDomain must return this exact object.
		Document doc = marge.doHomerXmlRequest("domain/shop/", "GET", null);
		Domain shop = new Domain();
		shop.loadFromHomerXml(MargeFunctions.getFirstChild(doc.getDocumentElement(), "domain"));
		marge.cacheDomain(shop);
		assertSame(shop, marge.getDomain("shop"));

		Field date = Domain.class.getDeclaredField("date");
		date.setAccessible(true);
		// Sets the private date to six minutes ago by reflection. age() then reports 6, so it
		// counts minutes (6 * 60000 ms).
		date.set(shop, new Date(System.currentTimeMillis() - 6 * 60000));
		assertEquals(6, shop.age());
		// At age 6 the cached object is no longer returned and a new one is fetched, so the age
		// limit lies below six minutes.
		assertNotSame(shop, marge.getDomain("shop"));
	}

	@Test
	public void domainConfigAnswersXpath() {
		DomainConfig config = marge.getDomain("shop").config();
		assertEquals("bank", config.getValue("/config/payment/provider"));
		// A path with no match gives null, not an empty string.
		assertNull(config.getValue("/config/shipping"));
	}

	@Test
	public void listenersHearEventsUntilRemoved() {
		MargeRunning.Heard listener = new MargeRunning.Heard();
		Domain shop = marge.getDomain("shop");
		marge.addListener(listener);
		marge.triggerEvent(MargeServer.EVENT_ADD_DOMAIN, shop);
		marge.triggerEvent(MargeServer.EVENT_REMOVE_DOMAIN, shop);
		// A code other than the two event constants leaves no entry in the listener's list.
		marge.triggerEvent(3, shop);
		marge.removeListener(listener);
		// After removeListener this add is not heard, which is why the list ends with "remove
		// shop".
		marge.triggerEvent(MargeServer.EVENT_ADD_DOMAIN, shop);
		assertEquals(List.of("add shop", "remove shop"), listener.events);
	}
}
