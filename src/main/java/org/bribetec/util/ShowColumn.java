/*
 * Holds one grid column's header, data field name, type, sortable flag and renderer. It is built
 * from a field's Label annotation in JSONUtil.getShowField and serialized into the grid template.
 */
package org.bribetec.util;

/**
 * 显示的某一列
 */
class ShowColumn {
	private String header;
	/**
	 * Names the data field this column reads, taken from the property name passed to the grid
	 * builder.
	 */
	private String dataIndex;
	private String type_;
	private boolean sortable;
	private String render_;

	public ShowColumn(String header, String dataIndex, String type, boolean sortable, String render) {
		this.header = header;
		this.dataIndex = dataIndex;
		this.type_ = type;
		this.sortable = sortable;
		this.render_ = render;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(String dataIndex) {
		this.dataIndex = dataIndex;
	}

	public String getType_() {
		return type_;
	}

	public void setType_(String type_) {
		this.type_ = type_;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public String getRender_() {
		return render_;
	}

	public void setRender_(String render_) {
		this.render_ = render_;
	}

}
