package org.bribetec.face;

/**
 * @title IAccessLimit
 * @package org.bribetec.face
 * @description 
 * <p>用于系统访问限制的判断</p>
 * {@link org.bribetec.filter.ActionFilter}
 */
public interface IAccessLimit {
	/**
	 * Returning false makes ActionFilter render the page named by failure() with status 403.
	 */
	public boolean accessLimit();
	public String failure();
}
