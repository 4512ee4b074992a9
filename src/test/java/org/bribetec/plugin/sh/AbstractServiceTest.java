/*
 * Exercises LibraryService, a Hibernate-backed service wired from /library.xml, inside
 * transactions opened by the Spring test support. Tests save shelves and books, then flush and
 * clear the current session so later reads come from the database and not from objects still held
 * in the session. They then check loading by id, finding with a fetched association, HQL counts,
 * and removal that only marks rows.
 */
package org.bribetec.plugin.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.bribetec.Db;
import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.transaction.annotation.Transactional;

import site.sh.Book;
import site.sh.LibraryService;
import site.sh.Shelf;

@ContextConfiguration(locations = "/library.xml")
@Transactional
public class AbstractServiceTest extends AbstractTestCase {
	@Autowired
	LibraryService library;
	@Autowired
	SessionFactory sessionFactory;

	@BeforeClass
	public static void createTables() throws Exception {
		Db.init();
	}

	/**
	 * Sets the creator and the create time before put, then returns the saved shelf for books to
	 * point at.
	 */
	private Shelf shelf(String name) {
		Shelf shelf = new Shelf();
		shelf.setName(name);
		shelf.setCreatorId("tester");
		shelf.setCreateTime(new Date());
		library.put(shelf);
		return shelf;
	}

	@Test
	public void saveGetAndFind() {
		Shelf shelf = shelf("tech");
		Book book = new Book("Java", shelf);
		String id = library.put(book);
		// put returns the generated id, which is 32 characters long.
		assertEquals(32, id.length());
		library.put(new Book("Go", shelf));
		// Flush writes the pending inserts and clear empties the session, so the reads below hit
		// the database.
		sessionFactory.getCurrentSession().flush();
		sessionFactory.getCurrentSession().clear();
		assertEquals("Java", library.load(Book.class, id).getTitle());
		assertEquals(1, library.list(Book.class, null, "a.title = ?", "Java").size());
		List<Shelf> found = library.list(Shelf.class, "books", "a.name = ?", "tech");
		assertEquals(1, found.size());
		assertEquals(2, found.get(0).getBooks().size());
		// one with the same condition returns the very object that list found, because both run in
		// the same session.
		assertSame(found.get(0), library.one(Shelf.class, "books", "a.name = ?", "tech"));
		assertEquals(2L, library.query("select count(a) from site.sh.Book a where a.title like ? or a.title like ?", "J%", "G%").uniqueResult());
	}

	@Test
	public void deleteMarksSoFindSkips() {
		Shelf shelf = shelf("old");
		Book a = new Book("A", shelf), b = new Book("B", shelf), c = new Book("C", shelf);
		library.put(a);
		library.put(b);
		library.put(c);
		sessionFactory.getCurrentSession().flush();
		sessionFactory.getCurrentSession().clear();
		library.remove(library.one(Book.class, null, "a.title = ?", "A"));
		// remove also accepts a class followed by several ids.
		library.remove(Book.class, b.getId(), c.getId());
		sessionFactory.getCurrentSession().flush();
		sessionFactory.getCurrentSession().clear();
		assertTrue(library.list(Book.class, null, "a.shelf.name = ?", "old").isEmpty());
		assertNull(library.one(Book.class, null, "a.title = ?", "A"));
		// list and one skip the removed rows, yet all three rows are still in the table with
		// delFlag true, so remove only marks them.
		assertEquals(3L, library.query("select count(a) from site.sh.Book a where a.delFlag = true and a.shelf.name = ?", "old").uniqueResult());
	}
}
