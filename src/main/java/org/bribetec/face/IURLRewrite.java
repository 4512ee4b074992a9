/*
 * Hook that ActionFilter.doFilter offers each HTTP request to first, when one is configured;
 * returning true ends filtering for that request.
 */
package org.bribetec.face;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IURLRewrite { 
	/** 
     * 将用户的访问转为真实文件的方式，返回true表示请求已处理 
     */  
	public boolean rewrite(HttpServletRequest request
    ,HttpServletResponse response) throws IOException, ServletException ; 
}
