/*
 * Adds audit columns to the JPA entities that extend it: who created a record and when, and who
 * last edited it and when. The mapping writes the creator pair only on insert and the editor pair
 * only on update, so each pair is set by a different statement. The Label annotations carry
 * display names and, for the two times, a datetime type.
 */
package org.bribetec.bean;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.bribetec.plugin.simple.orm.bean.Label;

/**
 * As a mapped superclass it has no table of its own; the four columns below land in each
 * subclass's table.
 */
@MappedSuperclass
public abstract class PersistentObject extends BaseObject {
	private static final long serialVersionUID = -3715907150444805723L;

	/**
	 * 创建人ID
	 */
	@Column(name = "CREATOR_ID", length = 32, insertable = true, updatable = false, nullable = false)

	@Label(name = "创建人", desc = "记录创建人")
	protected String creatorId;
	/**
	 * 创建时间
	 */
	@Column(name = "CREATE_TIME", insertable = true, updatable = false, nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	@Label(name = "创建时间", desc = "记录创建时间", type = "datetime")
	protected Date createTime;
	/**
	 * 最后修改人ID
	 */
	@Column(name = "EDITOR_ID", length = 32, insertable = false, updatable = true, nullable = false)

	@Label(name = "修改人", desc = "最后修改人ID")
	protected String editorId;
	/**
	 * 最后修改日期
	 */
	@Column(name = "EDIT_TIME", insertable = false, updatable = true, nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	@Label(name = "修改日期", desc = "最后修改日期", type = "datetime")
	protected Date editTime;

	public String getCreatorId() {
		return this.creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getEditorId() {
		return this.editorId;
	}

	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}

	public Date getEditTime() {
		return this.editTime;
	}

	public void setEditTime(Date editTime) {
		this.editTime = editTime;
	}
}
