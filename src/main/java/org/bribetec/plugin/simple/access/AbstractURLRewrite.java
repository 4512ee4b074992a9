/*
 * Forwards a request inside the server when its URI matches one of the regular-expression rules a
 * subclass supplies. getToUrl tries the rules in the map's iteration order, takes the first that
 * matches, fills $1, $2 and so on with the captured groups and returns the target; rewrite
 * forwards to it, or returns false when no rule matches.
 */
package org.bribetec.plugin.simple.access;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bribetec.face.IURLRewrite;
import org.bribetec.util.Config;
import org.bribetec.util.StringTools;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractURLRewrite implements IURLRewrite{
	private static Logger logger = LoggerFactory.getLogger(AbstractURLRewrite.class);
	
	@Override
	public boolean rewrite(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		String toUri = getToUrl(request);
		if(toUri == null)
			return false;
		request.getRequestDispatcher(toUri).forward(request, response); 
		return true;
	}

	protected String getToUrl(HttpServletRequest request) {
		String fromUrl = request.getRequestURI();
		if("/".equals(fromUrl))
			fromUrl = "/"+ Config.getDefaultPage();
		// Set only when absent, so the URI and query recorded first stay on the request.
		if(request.getAttribute("action") == null)
			request.setAttribute("action", request.getRequestURI() + (request.getQueryString()==null?"":"?" + request.getQueryString()));
		for(Map.Entry<String, TargetURLBean> entry:getReWriteMap().entrySet()){
			// find, not matches, so an unanchored rule may match anywhere in the URI; rule
			// ^/news/(\d+)\.html with target /news.jsp?id=$1 turns /news/42.html into
			// /news.jsp?id=42.
			Matcher m = Pattern.compile(entry.getKey()).matcher(fromUrl);
			if(m.find()){
				String ret = entry.getValue().getUrl();
				for(int i=1;i<=m.groupCount();i++){
					ret = StringTools.replace(ret, "$"+i,m.group(i));
				}
				// Drops any $n the rule's groups did not fill.
				ret = ret.replaceAll("\\$[0-9]+", "");
				logger.debug("请求的地址{}重写为{}",fromUrl,ret);
				return ret;
			}
		}
		return null;
	}

	/**
	 * 获取不同请求地址。请求地址为正则表达式，存在$1,...
	 * @return	正则表达式为key，实际请求地址为value
	 */
	protected abstract LinkedHashMap<String, TargetURLBean> getReWriteMap();

}
