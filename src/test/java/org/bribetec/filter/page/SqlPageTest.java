/*
 * Requests SQL-backed pages under /sql through the site filter against tables prepared by Db.init,
 * and checks the pipe-separated text each template prints. The last test also calls ItemService
 * directly to change the LOG table between two requests.
 */
package org.bribetec.filter.page;

import static org.junit.Assert.assertEquals;

import org.bribetec.Db;
import org.bribetec.SiteTest;
import org.bribetec.jdbc.ServiceFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import site.ItemService;

public class SqlPageTest extends SiteTest {

	@BeforeClass
	public static void createTables() throws Exception {
		// Runs once before any request, because the pages query the tables it sets up.
		Db.init();
	}

	@Test
	public void listSingleDynaAndSeveralValues() throws Exception {
		MockHttpServletRequest request = request("/sql/list.html", "q", "an", "kind", "fruit");
		// ids is added twice so the page receives several values under one name.
		request.addParameter("ids", "1", "3");
		assertEquals("banana durian eggplant |durian|9|3|carrot|4", run(request).getContentAsString().trim());
	}

	@Test
	public void pageStartGroupAndMap() throws Exception {
		assertEquals("carrot|[1, 2, 3]|eggplant|2|9", get("/sql/page.html", "page", "2", "start", "4").getContentAsString().trim());
	}

	@Test
	public void cachedBeanAndSqlTools() throws Exception {
		ItemService items = ServiceFactory.getInstance(ItemService.class);
		// LOG is emptied first so both counts start from zero, whatever other tests wrote.
		items.run(qb -> qb.execSql("delete from LOG"));
		assertEquals("0|0|banana|5", get("/sql/cached.html", "id", "2").getContentAsString().trim());
		items.log("one");
		// the bean answers from its cache, SqlTools asks the database
		assertEquals("0|1|banana|5", get("/sql/cached.html", "id", "2").getContentAsString().trim());
	}
}
