package org.bribetec.filter;

import static org.junit.Assert.assertEquals;

import org.bribetec.SiteTest;
import org.junit.Test;

/**
 * Runs in its own JVM (surefire execution style-xml): a site without [filter] StyleFrame, with /style.xml.
 */
public class StyleXmlTest extends SiteTest {

	/**
	 * plain.html is left unframed, sub/page.html takes its nearer frame, and show.html outside
	 * /xml keeps its own output.
	 */
	@Test
	public void styleXmlFramesPagesUnderItsPaths() throws Exception {
		assertEquals("<x>page</x>", get("/xml/page.html").getContentAsString());
		assertEquals("plain", get("/xml/plain.html").getContentAsString());
		assertEquals("<sub>subpage</sub>", get("/xml/sub/page.html").getContentAsString());
		assertEquals("shown x", get("/show.html", "name", "x").getContentAsString().trim());
	}
}
