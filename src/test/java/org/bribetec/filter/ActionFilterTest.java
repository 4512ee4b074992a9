/*
 * Drives the site filter end to end through the request helpers inherited from SiteTest, and
 * checks what a browser would receive. It covers the root redirect, page beans feeding a template,
 * gzip output, 404 and 500 bodies, parameter binding with HTML cleaning by level, the forms an
 * action result can take, an interceptor, a multipart upload and a timer task. Each test builds a
 * mock request, runs it, and asserts on status, headers or body text. The interceptor test clears
 * and reads the static Recorder.calls list, and the timer test polls the static Tick.runs counter,
 * so both depend on state held outside the test.
 */
package org.bribetec.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.bribetec.SiteTest;
import org.bribetec.util.FileTool;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import site.Recorder;
import site.Tick;

public class ActionFilterTest extends SiteTest {

	@Test
	public void rootRedirectsToDefaultPage() throws Exception {
		MockHttpServletResponse response = get("/");
		assertEquals(302, response.getStatus());
		assertEquals("/index.html", response.getRedirectedUrl());
	}

	@Test
	public void pageBeansRunInIndexOrderAndFeedTheTemplate() throws Exception {
		MockHttpServletResponse response = get("/beans.html", "name", "Tom");
		assertEquals(200, response.getStatus());
		assertEquals("text/html; charset=UTF-8", response.getHeader("Content-Type"));
		// The five fields are the template output joined by pipes. The middle null is compared as
		// text, so a change in bean order or in how an unset value renders breaks this line.
		assertEquals("true|Tom|null|true|Tom", response.getContentAsString().trim());
	}

	@Test
	public void gzipWhenAsked() throws Exception {
		MockHttpServletRequest request = request("/show.html", "name", "zip");
		request.addHeader("Accept-Encoding", "gzip, deflate");
		MockHttpServletResponse response = run(request);
		assertEquals("gzip", response.getHeader("Content-Encoding"));
		// The body is only readable after unzipping, so the raw bytes are wrapped in a
		// GZIPInputStream before being decoded as UTF-8. Reading getContentAsString here would
		// return compressed bytes.
		String body = FileTool.readFile(new GZIPInputStream(new ByteArrayInputStream(response.getContentAsByteArray())), "UTF-8");
		assertEquals("shown zip", body.trim());
	}

	@Test
	public void missingPageAndFailingBean() throws Exception {
		MockHttpServletResponse response = get("/nothing.html");
		assertEquals(404, response.getStatus());
		assertEquals("no such page", response.getContentAsString().trim());
		response = get("/fail.html");
		assertEquals(500, response.getStatus());
		assertEquals("error:bean failed", response.getContentAsString().trim());
	}

	@Test
	public void actionBindsParametersWithHtmlLevels() throws Exception {
		MockHttpServletRequest request = request("/action.test.DemoAction.show.do", "name", "<b>x</b>",
				"simple", "<i>s</i>", "normal", "<p onclick=\"x()\">n<script>bad()</script><a href=\"javascript:bad()\">l</a></p>", "free", "<u>f</u>", "age", "7");
		request.addParameter("tags", "a", "b");
		// Each parameter is cleaned at a different level. name is escaped to entities and simple
		// loses every tag. normal keeps the p and a tags but drops the onclick attribute, the
		// whole script element and the javascript href. free passes through as sent, age becomes
		// 7, and the two tags values are joined as a,b.
		assertEquals("&lt;b&gt;x&lt;/b&gt;|s|<p>n<a>l</a></p>|<u>f</u>|7|a,b", run(request).getContentAsString());
		// only classes under the action root are called
		assertEquals(500, get("/site.Counter.next.do").getStatus());
	}

	@Test
	public void actionResultForms() throws Exception {
		// Actions are addressed as path!method.do; here the go result becomes a redirect.
		assertEquals("/index.html", get("/test/demo!go.do").getRedirectedUrl());
		// The success JSON is compared byte for byte, CRLF line breaks and tab indent included, so
		// any change in its layout breaks this assertion.
		assertEquals("{\r\n	\"success\":true,\r\n	\"message\": \"done\"\r\n}", get("/test/demo!ok.do").getContentAsString());
		assertTrue(get("/test/demo!no.do").getContentAsString().contains("\"success\":false"));
		assertEquals("{\"a\":1}", get("/test/demo!json.do").getContentAsString());
		assertEquals("shown Ann", get("/test/demo!page.do", "name", "Ann").getContentAsString().trim());
		assertEquals("true:saved Bob", get("/test/demo!msg.do", "name", "Bob").getContentAsString().trim());
		String know = get("/test/demo!know.do").getContentAsString();
		// The know method's result comes back as failure JSON carrying the message wrong. The body
		// itself is the assertion message, so a failure prints what was returned.
		assertTrue(know, know.contains("\"success\":false") && know.contains("\"message\": \"wrong\""));
	}

	@Test
	public void interceptorRunsAroundMatchingActionOnly() throws Exception {
		// Recorder.calls is static and filled by every matching request, so it is cleared first;
		// otherwise entries from other tests would be counted.
		Recorder.calls.clear();
		assertEquals("other", get("/test/other!hello.do").getContentAsString());
		// The other action must leave the list empty, which shows the interceptor does not run for
		// it.
		assertEquals(0, Recorder.calls.size());
		get("/test/demo!ok.do");
		// Around the ok method the interceptor records before and then after, in that order.
		assertEquals(Arrays.asList("before:ok", "after:ok"), Recorder.calls);
	}

	@Test
	public void multipartFormReachesAction() throws Exception {
		MockHttpServletRequest request = request("/test/demo!upload.do");
		request.setMethod("POST");
		request.setContentType("multipart/form-data; boundary=XyZ");
		// A hand-built multipart body with boundary XyZ holds one text field and one file part.
		// Each part ends with CRLF before the next boundary line, and the closing boundary carries
		// trailing dashes.
		request.setContent(("--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nAnn\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello file\r\n--XyZ--\r\n").getBytes("UTF-8"));
		assertEquals("Ann:a.txt:hello file", run(request).getContentAsString());
	}

	@Test
	public void refreshRunsTimerTask() throws Exception {
		// The task runs on its own schedule, so the test polls up to 50 times at 100 ms each,
		// about five seconds, until Tick.runs leaves zero, instead of asserting at once.
		for (int i = 0; i < 50 && Tick.runs == 0; i++)
			Thread.sleep(100);
		assertTrue(Tick.runs > 0);
	}
}
