/*
 * Holds one page of rows with the total row count, page size, page count and current page, clamped
 * to the last page; getPages turns these into up to ten page numbers.
 */
package org.bribetec.jdbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果集管理对象.
 *
 */
public class ResultPage<T> implements Serializable {
	private static final long serialVersionUID = -270124444647429589L;
	private List<T> resultList;
	private int allRows;
	private int maxPage;
	private int currentPage;
	private int pageRows;

	private ResultPage() {
	}

	/**
	 * 初始化分页对象
	 * 
	 * @param result
	 * @param ar
	 *            总行数
	 * @param cp
	 *            当前页
	 * @param pr
	 *            每页的行
	 */
	public ResultPage(List<T> result, int ar, int cp, int pr) {
		resultList = result;
		allRows = ar;
		// Rounds up, e.g. 25 rows at 10 per page give 24 / 10 + 1 = 3; 0 rows give 1; pr must not
		// be 0.
		maxPage = (ar - 1) / pr + 1;
		if (cp > maxPage) {
			currentPage = maxPage;
		} else {
			currentPage = cp;
		}
		pageRows = pr;
	}

	/**
	 * 取得总行数.
	 *
	 * @return 总行数
	 */
	public int getAllRows() {
		return allRows;
	}

	/**
	 * 取得当前的页.
	 *
	 * @return 当前的页
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 取得最大页码.
	 *
	 * @return 最大页码
	 */
	public int getMaxPage() {
		return maxPage;
	}

	/**
	 * 取得每页显示的行数.
	 *
	 * @return 每页显示的行数
	 */
	public int getPageRows() {
		return pageRows;
	}

	/**
	 * 取得当前页面中的查询对象结果集.
	 *
	 * @return 查询对象结果集
	 */
	public List<T> getResultList() {
		return resultList;
	}

	/**
	 * 获取页码组
	 * 
	 * @return
	 */
	public List<Integer> getPages() {
		int count = 10;
		int mPage = maxPage <= count ? maxPage : count;
		List<Integer> ret = new ArrayList<Integer>();
		// With exactly ten pages, or more and current page 4 or above, a ten-page window starts at
		// current minus 4, shifted back to end at maxPage, e.g. 20 pages give 4..13 at page 8,
		// 11..20 at page 18; otherwise 1..min(maxPage, 10).
		if (!(maxPage < count || (maxPage > count && currentPage < count / 2 - 1))) {// 需要分页
			int startPage = currentPage - count / 2 + 1;
			if (startPage < 1) {
				startPage = 1;
			}
			if (startPage + mPage <= maxPage) {
				for (int i = 1; i <= mPage; i++) {
					ret.add(startPage + i - 1);
				}
			} else {
				for (int i = 1; i <= mPage; i++) {
					ret.add(startPage + i - (startPage + mPage - maxPage));
				}
			}
		} else {
			for (int i = 1; i <= mPage; i++) {
				ret.add(i);
			}
		}
		return ret;
	}
	
	public int getPage(){
		return currentPage;
	}
}
