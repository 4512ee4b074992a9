/*
 * Per-thread holder for the current request, response and page context map. Each value is visible
 * only on the thread that set it, so the setters must run on a request's thread before any getter
 * there, or the getters return null.
 */
package org.bribetec.filter;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前线程的请求、响应和页面环境
 */
public final class ActionContext {
	private static ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
	private static ThreadLocal<HttpServletResponse> response = new ThreadLocal<HttpServletResponse>();
	/**
	 * Set separately from the request and response, so it can be null while they are present.
	 */
	private static ThreadLocal<Map<String, Object>> context = new ThreadLocal<Map<String, Object>>();

	public static void setRequestResponse(HttpServletRequest req, HttpServletResponse resp) {
		request.set(req);
		response.set(resp);
	}

	public static HttpServletRequest getHttpServletRequest() {
		return request.get();
	}

	public static HttpServletResponse getHttpServletResponse() {
		return response.get();
	}

	public static Map<String, Object> getContext() {
		return context.get();
	}

	public static void setContext(Map<String, Object> map) {
		context.set(map);
	}
}
