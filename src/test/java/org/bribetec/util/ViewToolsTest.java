/*
 * Requests a rewritten .rhtml address whose template prints view tools on two lines. A query
 * string, a timestamp attribute, a header and a session value are set up first. The first line
 * holds date, time and text formats; the second holds URL building, the return URL, the header and
 * the session value.
 */
package org.bribetec.util;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.bribetec.SiteTest;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ViewToolsTest extends SiteTest {

	@Test
	public void viewToolsInATemplateOfARewrittenAddress() throws Exception {
		MockHttpServletRequest request = request("/list_2.rhtml", "q", "z", "t", "<a&b>");
		request.setQueryString("q=z");
		request.setAttribute("day", Timestamp.valueOf("2020-01-02 03:04:05"));
		request.addHeader("X-Test", "hi");
		request.getSession().setAttribute("who", "ann");
		String[] lines = run(request).getContentAsString().trim().split("\n");
		assertEquals("2020-01-02|2020-01-02 03:04|03:04|a<br/>b|abc...|a&nbsp;b|it’s”|a,|true", lines[0].trim());
		assertEquals("/vt.html?q=z&t=%3Ca%26b%3E|/vt.html?t=%3Ca%26b%3E&x=1|/list_3.rhtml?q=z|returnUrl_=%2Flist_2.rhtml%3Fq%3Dz|hi|ann", lines[1].trim());
	}
}
