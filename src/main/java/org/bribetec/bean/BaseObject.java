/*
 * Mapped superclass that gives every persistent entity a string primary key column and a boolean
 * deletion flag column; subclasses inherit both mappings and are Serializable.
 */
package org.bribetec.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 所有持久对象的基类：主键ID和删除标记
 */
@MappedSuperclass
public abstract class BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Hibernate's "uuid" strategy fills the key on save with a 32-character hex string, which fits
	 * the column length of 32.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid")
	@Column(name = "ID", length = 32)
	protected String id;

	/**
	 * 删除标记
	 */
	@Column(name = "DEL_FLAG")
	protected boolean delFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isDelFlag() {
		return delFlag;
	}

	public void setDelFlag(boolean delFlag) {
		this.delFlag = delFlag;
	}
}
