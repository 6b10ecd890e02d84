/*
 * Pins down MargeFunctions helpers: counting and slicing path parts, MD5 hex strings, narrow type
 * conversions and XML parsing that fails without throwing.
 */
package com.obvedor.bart.marge.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MargeFunctionsTest {
	@Test
	public void directoryPartsCountFromEitherEnd() {
		// A trailing slash adds no part: both paths count a, b and c.
		assertEquals(3, MargeFunctions.amountParts("/a/b/c"));
		assertEquals(3, MargeFunctions.amountParts("/a/b/c/"));
		// The result gains a leading slash even though the input has none, and it ends with a
		// slash.
		assertEquals("/a/b/", MargeFunctions.directoryParts(2, "a/b/c"));
		// Worked cases on a/b/c: (1, 1) gives b, (0, -1) gives a/b and (-1, 0) gives c.
		assertEquals("/b/", MargeFunctions.directoryParts(1, 1, "/a/b/c/"));
		assertEquals("/a/b/", MargeFunctions.directoryParts(0, -1, "/a/b/c"));
		assertEquals("/c/", MargeFunctions.directoryParts(-1, 0, "/a/b/c"));
	}

	@Test
	public void md5GivesAllThirtyTwoDigits() {
		// The hash of "a" starts with 0, so md5 must keep leading zeros to give all 32 lowercase
		// hex digits.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", MargeFunctions.md5("a"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MargeFunctions.md5(""));
	}

	@Test
	public void conversionsTakeOnlyTheirOwnTypes() {
		assertEquals(12, MargeFunctions.getInt("12"));
		// getInt takes only a whole-number string: trailing letters give 0, and a Long argument
		// gives 0 rather than being narrowed. getLong likewise gives 0 for an Integer.
		assertEquals(0, MargeFunctions.getInt("12abc"));
		assertEquals(0, MargeFunctions.getInt(12L));
		assertEquals(3000000000L, MargeFunctions.getLong("3000000000"));
		assertEquals(0, MargeFunctions.getLong(12));
		// getBool is case-sensitive: "on", "true" and "2" are true, while "TRUE", "0" and null are
		// false.
		assertTrue(MargeFunctions.getBool("on") && MargeFunctions.getBool("true") && MargeFunctions.getBool("2"));
		assertFalse(MargeFunctions.getBool("TRUE") || MargeFunctions.getBool("0") || MargeFunctions.getBool(null));
		assertTrue(MargeFunctions.getBool(Boolean.TRUE));
	}

	@Test
	public void malformedXmlGivesNoDocument() {
		// A parse error yields null rather than an exception, so callers of getDocument must check
		// for null.
		assertNull(MargeFunctions.getDocument("<homer><domains></homer>"));
		assertEquals("homer", MargeFunctions.getDocument("<homer/>").getDocumentElement().getNodeName());
	}
}
