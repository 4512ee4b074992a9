/*
 * Collects every request value into one map for pages and actions, layering request attributes,
 * then parameters, then parsed multipart fields, then view tools from Config, each later layer
 * overriding same-named keys. Multipart bodies are parsed once per request and the result is kept
 * as a request attribute, so later calls on the same request reuse it.
 */
package org.bribetec.util.request;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.bribetec.util.Config;

/**
 * 获取页面和Action使用的请求数据：请求属性、参数、上传的表单和文件以及视图工具
 */
public class UploadTools {
	private static final String UPLOAD_FIELDS = "org.bribetec.UPLOAD_FIELDS";

	public static Map<String, Object> getParameter(HttpServletRequest request) throws Exception {
		Map<String, Object> ret = new HashMap<String, Object>();
		Enumeration<String> names = request.getAttributeNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			ret.put(name, request.getAttribute(name));
		}
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String[] vs = entry.getValue();
			// A parameter with one value is stored as a plain String, otherwise as the String
			// array.
			ret.put(entry.getKey(), vs.length == 1 ? vs[0] : vs);
		}
		// 上传的表单只能解析一次，解析结果保存在请求中
		if (ServletFileUpload.isMultipartContent(request) && request.getAttribute(UPLOAD_FIELDS) == null) {
			Map<String, List<Object>> fields = new LinkedHashMap<String, List<Object>>();
			for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
				if (!fields.containsKey(item.getFieldName()))
					fields.put(item.getFieldName(), new ArrayList<Object>());
				// Form fields are decoded as UTF-8 text; file parts are kept as FileItem objects.
				fields.get(item.getFieldName()).add(item.isFormField() ? item.getString("UTF-8") : item);
			}
			Map<String, Object> upload = new HashMap<String, Object>();
			for (Map.Entry<String, List<Object>> entry : fields.entrySet()) {
				List<Object> vs = entry.getValue();
				// One value stays single; several become a String[] if the first value is text,
				// otherwise an Object[].
				upload.put(entry.getKey(), vs.size() == 1 ? vs.get(0)
						: vs.get(0) instanceof String ? vs.toArray(new String[vs.size()]) : vs.toArray());
			}
			// Cached here because the request body stream can only be read once.
			request.setAttribute(UPLOAD_FIELDS, upload);
		}
		if (request.getAttribute(UPLOAD_FIELDS) != null)
			ret.putAll((Map<String, Object>) request.getAttribute(UPLOAD_FIELDS));
		if (Config.getViewUtil() != null)
			ret.putAll(Config.getViewUtil().getUtils());
		return ret;
	}
}
