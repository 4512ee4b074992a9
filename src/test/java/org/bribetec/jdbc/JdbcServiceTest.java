/*
 * Tests the JDBC service layer through an ItemService taken from ServiceFactory, on tables
 * prepared by Db.init. It covers commit on return and rollback on throw, a method cache cleared by
 * a write, and QueryBean's paging methods under two connection names. It also covers query and
 * write helpers, a failing commit, and setDBean giving a plain instance its connection. Work
 * lambdas passed to run receive the QueryBean of the current call. The static items instance is
 * shared by every test, and tests add LOG rows without removing them, so counts are taken relative
 * to a starting value or filtered by message.
 */
package org.bribetec.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bribetec.Db;
import org.junit.BeforeClass;
import org.junit.Test;

import site.ItemService;

public class JdbcServiceTest {
	/**
	 * Taken from ServiceFactory once in createTables. These tests show factory instances
	 * committing, rolling back and caching, which a plain new ItemService does not do on its own.
	 */
	private static ItemService items;

	@BeforeClass
	public static void createTables() throws Exception {
		Db.init();
		items = ServiceFactory.getInstance(ItemService.class);
	}

	private static int logCount() throws Exception {
		// Counts with getCount on a plain select. It is called before and after writes, so the
		// checks depend only on the difference.
		return items.run(qb -> qb.getCount("select * from LOG"));
	}

	@Test
	public void writesCommitOnReturnAndRollBackOnThrow() throws Exception {
		int before = logCount();
		items.log("kept");
		assertEquals(before + 1, logCount());
		try {
			items.logAndFail("lost");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("failed after insert", e.getMessage());
		}
		// logAndFail inserted a row and then threw, yet the count is still before + 1, so that
		// insert was rolled back along with the exception.
		assertEquals(before + 1, logCount());
		// A nested factory call made inside a service method sees the same QueryBean as the outer
		// call.
		assertTrue(items.sharesConnection());
	}

	@Test
	public void cacheAnswersUntilCleared() throws Exception {
		List<Map<String, Object>> first = items.logs();
		items.run(qb -> qb.execSql("insert into LOG(MSG) values ('behind the cache')"));
		// This insert goes around log, so the cache is not cleared and logs returns the very same
		// list object.
		assertSame(first, items.logs());
		items.log("clears");
		// log clears the logs cache, so this call queries again and sees two new rows: the direct
		// insert and the clears row, hence size + 2.
		assertEquals(first.size() + 2, items.logs().size());
	}

	@Test
	public void pagedFormsGiveTheSameRowsOnMysqlAndInJava() throws Exception {
		// The same checks run with the default service and with ItemService.Other under connection
		// name other; both must return the same rows.
		for (ItemService service : Arrays.asList(items, ServiceFactory.getInstance(ItemService.Other.class))) {
			String sql = "select NAME from ITEM order by ID";
			// With the five items in ID order, query(sql, null, 2, 3) returns the second and third
			// rows, banana and carrot.
			assertEquals("[{NAME=banana}, {NAME=carrot}]", service.run(qb -> qb.query(sql, null, 2, 3)).toString());
			assertEquals("apple", service.run(qb -> {
				qb.query(sql, null, 2, 3);
				// The paged query runs first so that getMap is tested right after it. getMap still
				// gives the first row, apple, not a row limited by the earlier paging.
				return qb.getMap(sql).get("NAME");
			}));
			JdbcCallback names = new JdbcCallback() {
				public Object processRow(ResultSet rs) throws Exception {
					return rs.getString("NAME");
				}

				public String getSerialNo() {
					return "names";
				}
			};
			assertEquals("[carrot, durian]", service.run(qb -> qb.find(sql, null, 3, 2, names)).toString());
			ResultPage<?> page = service.run(qb -> qb.getResultPage(sql, null, 3, 2));
			// At size 2, five rows make three pages, and page 3 holds only the fifth row,
			// eggplant.
			assertEquals("[{NAME=eggplant}]", page.getResultList().toString());
			assertEquals(Arrays.asList(1, 2, 3), page.getPages());
			// Checks the first entry of getPages on a ResultPage built directly, without a query.
			assertEquals(1, (int) new ResultPage<Object>(null, 200, 5, 10).getPages().get(0));
			assertEquals(5, page.getAllRows());
			assertEquals("[{NAME=carrot}, {NAME=durian}]", service.run(qb -> qb.getPageData(sql, null, 2, 2)).getResultList().toString());
		}
	}

	@Test
	public void queryBeanQueries() throws Exception {
		items.run(qb -> {
			assertEquals(3, qb.getCount("select * from ITEM where KIND = ? order by NAME", "fruit"));
			assertEquals("carrot", qb.getMap("select NAME from ITEM where PRICE < ? order by PRICE", 2).get("NAME"));
			assertNull(qb.getMap("select NAME from ITEM where PRICE > 100"));
			Map<Object, List<Map<String, Object>>> groups = qb.queryByGroup("select NAME, KIND from ITEM", "KIND");
			assertEquals(2, groups.get("veg").size());
			// A second queryByGroup on the same SQL yields an equal map.
			assertEquals(groups, qb.queryByGroup("select NAME, KIND from ITEM", "KIND"));
			// getCount on a grouped query counts the groups: two kinds give 2, not the five item
			// rows.
			assertEquals(2, qb.getCount("select KIND, count(*) from ITEM group by KIND"));
			// A subquery in the select list does not change the count, which stays at the five
			// item rows.
			assertEquals(5, qb.getCount("select NAME, (select count(*) from LOG) as N from ITEM"));
			assertEquals(Arrays.asList("ID"), qb.getPrimaryKey("ITEM"));
			qb.query("select NAME from ITEM", null, new JdbcCallback() {
				public Object processRow(ResultSet rs) throws Exception {
					// isExists looks at the columns of the current result set, and only NAME was
					// selected.
					assertTrue(qb.isExists(rs, "NAME"));
					assertFalse(qb.isExists(rs, "PRICE"));
					return null;
				}

				public String getSerialNo() {
					return "exists";
				}
			});
			// The expression is evaluated with qb standing for this QueryBean. The result is only
			// known to be a Number, so it is compared through intValue.
			assertEquals(5, ((Number) qb.scriptMacro("qb.getCount('select * from ITEM')")).intValue());
			return null;
		});
	}

	@Test
	public void queryBeanWrites() throws Exception {
		// insert returns the generated key, which the update below uses to find the row.
		Object key = items.run(qb -> qb.insert("insert into LOG(MSG) values (?)", "keyed"));
		assertNotNull(key);
		items.run(qb -> {
			qb.execBatch("insert into LOG(MSG) values (?)", Arrays.asList(new Object[] { "b1" }, new Object[] { "b2" }));
			return null;
		});
		// execSql returns the number of changed rows, and exactly one row has that key.
		assertEquals(1, (int) items.run(qb -> qb.execSql("update LOG set MSG = ? where ID = ?", "rekeyed", key)));
		assertEquals(2, logCountOf("b%"));
		assertEquals(1, logCountOf("rekeyed"));
	}

	private static int logCountOf(String msg) throws Exception {
		return items.run(qb -> qb.getCount("select * from LOG where MSG like ?", msg));
	}

	@Test
	public void failedCommitIsThrown() throws Exception {
		try {
			items.run(qb -> {
				Connection conn = qb.conn;
				// The connection is swapped for a proxy that throws on commit and passes every
				// other call to the real connection. The insert therefore runs but cannot be
				// committed.
				qb.conn = (Connection) Proxy.newProxyInstance(JdbcServiceTest.class.getClassLoader(), new Class<?>[] { Connection.class },
						(proxy, m, args) -> {
							if ("commit".equals(m.getName()))
								throw new SQLException("commit failed");
							return m.invoke(conn, args);
						});
				return qb.execSql("insert into LOG(MSG) values ('uncommitted')");
			});
			fail();
		} catch (SQLException e) {
			// The SQLException thrown by commit reaches the caller with its message unchanged.
			assertEquals("commit failed", e.getMessage());
		}
		// No row with that message remains, so the failed commit left the insert undone.
		assertEquals(0, logCountOf("uncommitted"));
	}

	@Test
	public void setDBeanGivesTheThreadItsConnection() throws Exception {
		ItemService plain = new ItemService();
		// This instance is made with new rather than taken from ServiceFactory, and gets its
		// QueryBean from setDBean.
		plain.setDBean("MYSQL", "org.h2.Driver", "jdbc:h2:mem:bribetec;MODE=MySQL;DB_CLOSE_DELAY=-1", "sa", "");
		try {
			assertEquals(5, plain.getDBean().getCount("select * from ITEM"));
		} finally {
			// Cleanup runs even if the count fails. The query is ended and the entry in
			// BaseService.getDbeanLocal() removed, so the connection set here is not left behind
			// for later tests.
			plain.getDBean().endQuery();
			BaseService.getDbeanLocal().remove();
		}
	}
}
