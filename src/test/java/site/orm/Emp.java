/*
 * JPA entity for table T_EMP holding a name, a department id and a level code as plain columns,
 * while dept and level are mapped again over those same DEPT_ID and LEVEL_CODE columns.
 */
package site.orm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.bribetec.bean.PersistentObject;
import org.bribetec.plugin.simple.orm.bean.DictFace;
import org.bribetec.plugin.simple.orm.bean.Label;

@Entity(name = "T_EMP")
public class Emp extends PersistentObject {
	private static final long serialVersionUID = 1L;
	@Column(name = "NAME")
	@Label(name = "姓名")
	private String name;
	@Column(name = "DEPT_ID")
	private String deptId;
	@Column(name = "LEVEL_CODE")
	private String levelCode;
	/**
	 * Shares column DEPT_ID with deptId; only the three-argument constructor sets deptId, and
	 * nothing here sets dept.
	 */
	@ManyToOne
	@JoinColumn(name = "DEPT_ID")
	private Dept dept;
	@ManyToOne
	@JoinColumn(name = "LEVEL_CODE")
	@Label(name = "级别", dict = Levels.class)
	private String level;

	public Emp() {
	}

	public Emp(String name, String deptId, String levelCode) {
		this.name = name;
		this.deptId = deptId;
		this.levelCode = levelCode;
	}

	public String getName() {
		return name;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getLevelCode() {
		return levelCode;
	}

	public Dept getDept() {
		return dept;
	}

	public String getLevel() {
		return level;
	}

	public static class Levels implements DictFace {
		/**
		 * Only the key S gives Senior; any other key, null included, gives Junior.
		 */
		public Object get(Object key) {
			return "S".equals(key) ? "Senior" : "Junior";
		}
	}
}
