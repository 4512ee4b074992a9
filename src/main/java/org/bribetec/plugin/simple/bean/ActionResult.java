/*
 * Builds operation results for web actions in three forms. The first is "flag:message" strings.
 * The second is JSON text made from a map with success, message and data keys via
 * JSONUtil.toResult. The third is IResultProcess objects that set success, message and optional
 * context request attributes and then forward to a page.
 */
package org.bribetec.plugin.simple.bean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bribetec.face.IResultProcess;
import org.bribetec.util.JSONUtil;
import org.bribetec.util.StringTools;

public class ActionResult {
	public final static String SUC_MSG = "true:恭喜，操作成功！";
	public final static String ERR_MSG = "false:操作失败，请仔细检查输入信息或稍后再试！";

	/**
	 * Joins the flag and message with a colon, e.g. msg(false, "x") gives "false:x", the same
	 * shape as SUC_MSG and ERR_MSG.
	 */
	public static String msg(boolean flag, String msg) {
		return StringTools.str(String.valueOf(flag), ":", msg);
	}

	public static String success(Object obj) {
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("success", true);
		ret.put("message", "恭喜，操作成功！");
		ret.put("data", obj);
		return JSONUtil.toResult(ret);
	}

	public static String error(Object obj) {
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("success", false);
		ret.put("message", "操作失败，请仔细检查输入信息或稍后再试！");
		ret.put("data", obj);
		return JSONUtil.toResult(ret);
	}

	/**
	 * Forwards to "/message.html".
	 */
	public static IResultProcess message(final boolean success, final String message, final Map<String, Object> param) {
		return message("/message.html", success, message, param);
	}
	
	public static IResultProcess message(final String file,final boolean success, final String message, final Map<String, Object> param) {
		return new IResultProcess() {
			@Override
			public void process(HttpServletRequest request, HttpServletResponse response) {
				request.setAttribute("success", success);
				request.setAttribute("message", message);
				// With a null param no "context" attribute is set, so the page sees whatever the
				// request already held under that name.
				if (param != null) {
					request.setAttribute("context", param);
				}
				try {
					request.getRequestDispatcher(file).forward(request, response);
				} catch (Exception e) {
					e.printStackTrace();
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					try {
						response.getOutputStream().print("Service error!");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		};
	}
}
