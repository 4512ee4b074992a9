package org.bribetec.plugin.simple.orm.bean;

/**
 * 分页查询参数，start为从0开始的行偏移
 */
public class QueryPage {
	/**
	 * Row offset from 0, kept apart from page; setting one does not change the other.
	 */
	private long start;
	/**
	 * Defaults are 20 rows per page and the first page.
	 */
	private int limit = 20;
	private int page = 1;
	private String order;
	private String dir;

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	/** 排序语句 */
	public String getOrderBy() {
		// A blank order gives null; "name" with dir "desc" gives "name desc", and with blank dir
		// just "name".
		if (order == null || order.trim().length() == 0)
			return null;
		return dir == null || dir.trim().length() == 0 ? order : order + " " + dir;
	}
}
