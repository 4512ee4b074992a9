/*
 * Tests an OrmService from ServiceFactory on Dept and Emp rows. It covers put inserting and then
 * updating with audit fields, remove marking rows, and removeWhere deleting them. It also covers
 * list following named joins, and page with an offset, a property order and a direction.
 * createTables saves one department with five employees, e1 with level S and the rest J, which the
 * join and paging tests count on.
 */
package org.bribetec.plugin.simple.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.bribetec.Db;
import org.bribetec.exception.KnowException;
import org.bribetec.jdbc.ResultPage;
import org.bribetec.jdbc.ServiceFactory;
import org.bribetec.plugin.simple.orm.bean.QueryPage;
import org.junit.BeforeClass;
import org.junit.Test;

import site.orm.Dept;
import site.orm.Emp;
import site.orm.OrmService;

public class ServiceImplTest {
	private static OrmService orm;
	/**
	 * The department saved in createTables, whose five employees the join and paging tests read.
	 */
	private static Dept dept;

	@BeforeClass
	public static void createTables() throws Exception {
		Db.init();
		orm = ServiceFactory.getInstance(OrmService.class);
		dept = new Dept();
		dept.setName("R&D");
		orm.put(dept);
		for (String name : new String[] { "e1", "e2", "e3", "e4", "e5" })
			orm.put(new Emp(name, dept.getId(), "e1".equals(name) ? "S" : "J"));
	}

	@Test
	public void saveInsertsThenUpdates() throws Exception {
		Dept d = new Dept();
		d.setName("Sales");
		orm.put(d);
		// put gives a new object a 32-character id.
		assertEquals(32, d.getId().length());
		Dept loaded = orm.load(Dept.class, d.getId());
		assertEquals("Sales", loaded.getName());
		assertNotNull(loaded.getCreateTime());
		assertNotNull(loaded.getCreatorId());
		// A first save fills the create time and the creator but not the edit time; the update
		// below fills it.
		assertNull(loaded.getEditTime());
		loaded.setName("Sales 2");
		orm.put(loaded);
		loaded = orm.load(Dept.class, d.getId());
		assertEquals("Sales 2", loaded.getName());
		assertNotNull(loaded.getEditTime());
		// an id with no row: the update finds none, so it inserts
		Dept fresh = new Dept();
		fresh.setId("NOROWYET");
		fresh.setName("Fresh");
		orm.put(fresh);
		assertEquals("Fresh", orm.load(Dept.class, "NOROWYET").getName());
	}

	@Test
	public void deleteMarksAndDeleteByCondNeedsACondition() throws Exception {
		Dept a = new Dept(), b = new Dept();
		a.setName("gone-a");
		b.setName("gone-b");
		orm.put(a);
		orm.put(b);
		orm.remove(a);
		orm.remove(Dept.class, b.getId());
		// Both removal forms only mark rows: list no longer finds them, but load still returns a
		// with delFlag set.
		assertTrue(orm.list(Dept.class, null, "NAME like ?", "gone-%").isEmpty());
		assertTrue(orm.load(Dept.class, a.getId()).isDelFlag());
		try {
			// A condition of only whitespace is refused with a KnowException.
			orm.removeWhere(Dept.class, " ");
			fail();
		} catch (KnowException e) {
			assertEquals("物理删除表数据时条件不能为空", e.getMessage());
		}
		orm.removeWhere(Dept.class, "NAME like ?", "gone-%");
		// removeWhere deletes the rows outright, so load now returns null.
		assertNull(orm.load(Dept.class, a.getId()));
	}

	@Test
	public void findFollowsJoins() throws Exception {
		Dept d = orm.list(Dept.class, "emps", "ID = ?", dept.getId()).get(0);
		assertEquals(5, d.getEmps().size());
		// Several joins are named in one comma-separated string, and the employee saved with S
		// reads back with level Senior.
		List<Emp> emps = orm.list(Emp.class, "dept,level", "NAME = ?", "e1");
		assertEquals("R&D", emps.get(0).getDept().getName());
		assertEquals("Senior", emps.get(0).getLevel());
	}

	@Test
	public void findPagedByOffsetAndPropertyOrder() throws Exception {
		QueryPage qp = new QueryPage();
		qp.setStart(2);
		qp.setLimit(2);
		qp.setOrder("name");
		qp.setDir("desc");
		ResultPage<Emp> page = orm.page(Emp.class, "DEPT_ID = ?", qp, dept.getId());
		assertEquals(5, page.getAllRows());
		assertEquals(2, page.getCurrentPage());
		// Start is an offset. Names in descending order are e5 e4 e3 e2 e1, so skipping two rows
		// at size 2 leaves e3 and e2, which is page 2.
		assertEquals("e3", page.getResultList().get(0).getName());
		assertEquals("e2", page.getResultList().get(1).getName());
		// a direction that is not a plain order is left out
		qp.setStart(0);
		qp.setOrder("name");
		qp.setDir("desc; drop table T_EMP");
		assertEquals(2, orm.page(Emp.class, "DEPT_ID = ?", qp, dept.getId()).getResultList().size());
		// an order that is no property is left out
		qp.setOrder("nosuch");
		assertEquals(2, orm.page(Emp.class, "DEPT_ID = ?", qp, dept.getId()).getResultList().size());
	}
}
