/*
 * Guards requests by path prefix: a subclass supplies the map from prefix to failure page, the
 * cookie auto-login lookup and the final permission check. accessLimit lets unrestricted paths
 * through, and for restricted ones restores a missing session login from the cookie before asking
 * hasAuth. failure picks the page a refused request is sent to.
 */
package org.bribetec.plugin.simple.access;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.bribetec.face.IAccessLimit;
import org.bribetec.filter.ActionContext;
import org.bribetec.plugin.simple.bean.LoginInfo;
import org.bribetec.plugin.simple.util.LoginUtil;
import org.bribetec.plugin.simple.util.SessionUtil;
import org.bribetec.util.StringTools;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName AccessLimit
 * @Description 权限控制，通过
 * 	<li>限制路径获取limitPath：getLimitPath()</li>
 *  <li>访问失败路径：failure()</li>
 */
public abstract class AccessLimit implements IAccessLimit{
	private static Logger logger = LoggerFactory.getLogger(AccessLimit.class);
	
	@Override
	public String failure() {
		String ru = ActionContext.getHttpServletRequest().getServletPath();
		// The first prefix in the order sortByLength returns wins; with no match the fallback is
		// /login.html.
		for(String str:limitPath)
			if(ru.startsWith(str))
				return limitResource.get(str);
		return "/login.html";
	}
	
	//验证是否登录并有权限
	@Override
	public boolean accessLimit() {
		HttpServletRequest request = ActionContext.getHttpServletRequest();
		if(isLimit(request.getServletPath())) {		//需要控制的资源
			if (request.getSession().getAttribute(SessionUtil.LOGIN_INFO) == null) {
				String userId = LoginUtil.getCookieUserId();	//只认签名正确的Cookie
				if (userId != null) {
					try {
						LoginInfo loginInfo = this.getLoginInfoByUserId(userId);
						if(loginInfo != null) {
							request.getSession().setAttribute(SessionUtil.LOGIN_INFO, loginInfo);
							logger.info("用户【{}】在【{}】自动登录系统", loginInfo.getUser().getCode(), loginInfo.getLoginIP());
						}
					} catch (Exception e) {
						logger.error("自动登录发生异常",e);
					}
				}
			}
			return hasAuth((LoginInfo) request.getSession().getAttribute(SessionUtil.LOGIN_INFO), request.getRequestURI());
		}
		return true;
	}

	/**
	 * Field initializers run in textual order while AccessLimit is constructed, before the
	 * subclass's own fields are set, so getLimit must not rely on them; limitPath below needs this
	 * field already filled.
	 */
	private Map<String, String> limitResource = getLimit();

	//判断是否限制
	private boolean isLimit(String path) {
		if(limitResource == null || limitResource.isEmpty())
			return false;
		for (Map.Entry<String, String> entry : limitResource.entrySet()) {
			// A failure page is exempt under its own prefix, compared ignoring case: with /admin/
			// mapped to /admin/login.html, /admin/index.html is restricted but /admin/login.html
			// is not.
			if(path.startsWith(entry.getKey()) && !path.equalsIgnoreCase(entry.getValue()))
				return true;
		}
		return false;
	}

	/**
	 * 根据Cookie中的用户ID获取登录信息，用于自动登录
	 * @param key 用户ID
	 * @return 返回登录信息
	 */
	public abstract LoginInfo getLoginInfoByUserId(String key) throws Exception;

	/**
	 * 获取是否已经登录并有权限
	 * @param loginInfo 登录信息
	 * @param path 校验路径
	 * @return 是否有校验权限 
	 */
	public abstract boolean hasAuth(LoginInfo loginInfo, String path);
	
	private List<String> limitPath = getLimitPath(); 
	
	private List<String> getLimitPath() {
		List<String> ret = new ArrayList<String>();
		if(limitResource == null || limitResource.isEmpty())
			return ret;
		for (Map.Entry<String, String> entry : limitResource.entrySet()) {
			ret.add(entry.getKey());
		}
		return StringTools.sortByLength(ret);
	}

	/**
	 * 获取需要控制权限的地址信息
	 * @return 需要控制的路径前缀为key，访问失败时转向的地址为value
	 */
	public abstract Map<String, String> getLimit();
	
}
