/*
 * JPA entity for table T_DEPT with a name column and the list of Emp rows mapped back to it.
 */
package site.orm;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import org.bribetec.bean.PersistentObject;

@Entity(name = "T_DEPT")
public class Dept extends PersistentObject {
	private static final long serialVersionUID = 1L;
	@Column(name = "NAME")
	private String name;
	/**
	 * The inverse side: mappedBy names Emp's deptId field, not its dept field, and no setter
	 * exists.
	 */
	@OneToMany(targetEntity = Emp.class, mappedBy = "deptId")
	private List<Emp> emps;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Emp> getEmps() {
		return emps;
	}
}
