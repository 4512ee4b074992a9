/*
 * Runs the site plugin through the filter: URL rewriting to forwarded pages, access limits that
 * answer 403 with the closest login page, and login with a signed keep cookie plus logout. It also
 * covers LoginInfo rights checks, folder style frames, includes with site beans and a counting
 * renderer, and a breadcrumb trail kept in the session. Tests that need a logged-in user or a
 * trail share one MockHttpSession across requests, so the order of requests within those tests
 * matters.
 */
package org.bribetec.plugin.simple.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.bribetec.SiteTest;
import org.bribetec.plugin.simple.bean.LoginInfo;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import site.CountingRenderer;
import site.SiteAccess;

public class SitePluginTest extends SiteTest {

	@Test
	public void urlRewriteForwardsAndKeepsTheAddressAsked() throws Exception {
		assertEquals("news 12 /news/12.html", get("/news/12.html").getContentAsString().trim());
		assertEquals("login page", get("/login.html").getContentAsString().trim());
		// under a context path the forward stays context-relative
		MockHttpServletRequest request = request("/app/news/12.html");
		request.setContextPath("/app");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The filter is called directly with an empty chain so that the response's forwarded URL
		// can be read; that URL has no /app prefix.
		filter.doFilter(request, response, new MockFilterChain());
		assertEquals("/news.html?id=12", response.getForwardedUrl());
	}

	@Test
	public void accessLimitChoosesTheMostSpecificFailurePage() throws Exception {
		MockHttpServletResponse response = get("/admin/index.html");
		assertEquals(403, response.getStatus());
		assertEquals("login page", response.getContentAsString().trim());
		// Without a login, /admin answers 403 with the login page, and a deeper folder shows its
		// own deep login page instead.
		assertEquals("deep login page", get("/admin/deep/index.html").getContentAsString().trim());
		// An action under a limited path gets the same 403 and login page as a page would.
		response = get("/test/secret!hello.do");
		assertEquals(403, response.getStatus());
		assertEquals("login page", response.getContentAsString().trim());
	}

	@Test
	public void loginCookieAndLogout() throws Exception {
		MockHttpSession session = new MockHttpSession();
		MockHttpServletRequest request = request("/test/login!in.do", "user", "ann", "keep", "true");
		request.setSession(session);
		MockHttpServletResponse response = run(request);
		assertEquals("id-ann", response.getContentAsString());
		Cookie kept = response.getCookie("COOKIE_ID");
		// keep=true asks for a lasting cookie, whose max age is 15 days in seconds.
		assertEquals(15 * 24 * 3600, kept.getMaxAge());
		request = request("/admin/index.html");
		request.setSession(session);
		// The same session now carries the login, so the admin page is served.
		assertEquals("admin area", run(request).getContentAsString().trim());

		request = request("/test/login!out.do");
		request.setSession(session);
		response = run(request);
		assertEquals("demo", response.getContentAsString());
		// Logout sets the cookie's max age to 0 and removes LOGININFO from the session.
		assertEquals(0, response.getCookie("COOKIE_ID").getMaxAge());
		assertNull(session.getAttribute("LOGININFO"));

		// the signed cookie alone logs the user in again, the user's code alone does not
		request = request("/admin/index.html");
		request.setCookies(new Cookie("COOKIE_ID", "ann"));
		assertEquals(403, run(request).getStatus());
		request = request("/admin/index.html");
		request.setCookies(kept);
		// The cookie from the login response is sent back on a request with no session login. It
		// gets a 200, and a LoginInfo is put into the request's session.
		assertEquals(200, run(request).getStatus());
		assertNotNull(request.getSession().getAttribute("LOGININFO"));
	}

	@Test
	public void loginInfoRights() {
		LoginInfo info = new LoginInfo(SiteAccess.user("bob", "r1", "r2"), "127.0.0.1");
		// For this user, isAuth("0") passes and names compare without case, so R2 matches r2.
		// hasAuth takes a comma list and is true when any entry is held, while an empty string
		// holds nothing.
		assertTrue(info.isAuth("0"));
		assertTrue(info.isAuth("R2"));
		assertFalse(info.isAuth("r3"));
		assertTrue(info.hasAuth("r3,r1"));
		assertFalse(info.hasAuth(""));
		// A user given no rights fails even for r1.
		assertFalse(new LoginInfo(SiteAccess.user("eve"), null).isAuth("r1"));
	}

	@Test
	public void styleFrameOfTheFolderWithExceptsAndTtop() throws Exception {
		// Pages in /framed come out wrapped by the frame, while bare.html comes out without it.
		assertEquals("TOP[body]", get("/framed/page.html").getContentAsString());
		assertEquals("bare", get("/framed/bare.html").getContentAsString());
	}

	@Test
	public void includesSiteBeansFixedPositionAndRenderer() throws Exception {
		// renders is static and shared, so its value is taken before the request and the test only
		// checks that it grew.
		int renders = CountingRenderer.renders;
		assertEquals("Hello true|foot\\|root|true", get("/inc/page.html").getContentAsString().trim());
		assertTrue(CountingRenderer.renders > renders);
		// With mobile=1, Fixed picks the copy under /mobile, so the same address shows a different
		// body.
		assertEquals("mobile Ann", get("/show.html", "mobile", "1", "name", "Ann").getContentAsString().trim());
	}

	@Test
	public void breadcrumbTrailIsCutWhenGoingBack() throws Exception {
		MockHttpSession session = new MockHttpSession();
		String trail = null;
		// Visits a, b, c and then b again. The trail reads ABC after c and AB at the end, so going
		// back to a page cuts off what followed it.
		for (String page : new String[] { "a", "b", "c", "b" }) {
			MockHttpServletRequest request = request("/crumb/" + page + ".html");
			request.setSession(session);
			trail = run(request).getContentAsString().trim();
			if ("c".equals(page))
				assertEquals("ABC", trail);
		}
		assertEquals("AB", trail);
	}
}
