/*
 * Base for tests that run requests through one shared ActionFilter over the site directory, using
 * Spring's mock servlet objects. run() repeats the filter for each forward the response records,
 * copying the original request's state, so a test sees the final rendered response.
 */
package org.bribetec;

import java.util.Collections;

import org.bribetec.filter.ActionFilter;
import org.junit.BeforeClass;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * Drives ActionFilter as the container does, over the test site src/test/site.
 */
public abstract class SiteTest {
	protected static ActionFilter filter;
	protected static MockServletContext context;

	@BeforeClass
	public static void initFilter() throws Exception {
		// The filter and context are static and created once for all subclasses.
		if (filter == null) {
			context = new MockServletContext("file:src/test/site", new FileSystemResourceLoader());
			filter = new ActionFilter();
			filter.init(new MockFilterConfig(context));
		}
	}

	protected static MockHttpServletRequest request(String uri, String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", uri);
		// Servlet path is set to the full URI, which the filter uses to find the target.
		request.setServletPath(uri);
		// Parameters must come as name/value pairs; an odd count throws.
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return request;
	}

	protected static MockHttpServletResponse get(String uri, String... params) throws Exception {
		return run(request(uri, params));
	}

	/** runs the filter, then renders a forward through the filter again, as the container does */
	protected static MockHttpServletResponse run(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain());
		// Loops because a forwarded page may forward again.
		while (response.getForwardedUrl() != null) {
			String url = response.getForwardedUrl();
			// Cleared before re-running, otherwise the loop would never end.
			response.setForwardedUrl(null);
			MockHttpServletRequest forward = request(url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?')));
			if (url.indexOf('?') > 0)
				forward.setQueryString(url.substring(url.indexOf('?') + 1));
			// Each query pair must contain '=', or the index [1] throws.
			for (String pair : url.indexOf('?') < 0 ? new String[0] : url.substring(url.indexOf('?') + 1).split("&"))
				forward.addParameter(pair.split("=")[0], pair.split("=")[1]);
			// Then the original request's parameters are set over those from the query string.
			forward.setParameters(request.getParameterMap());
			// Session, cookies, attributes and headers are carried over so the forward sees the
			// same state as the first pass.
			forward.setSession(request.getSession());
			if (request.getCookies() != null)
				forward.setCookies(request.getCookies());
			for (String name : Collections.list(request.getAttributeNames()))
				forward.setAttribute(name, request.getAttribute(name));
			for (String name : Collections.list(request.getHeaderNames()))
				forward.addHeader(name, request.getHeader(name));
			// Reuses the same response, so output from every pass lands in one place.
			filter.doFilter(forward, response, new MockFilterChain());
		}
		return response;
	}
}
