/*
 * Tests a db4o-backed NoteStore obtained from Db4oServiceFactory: id assignment and replacement,
 * sorted paging, rollback of a failed call, lookups limited to one class, and reading committed
 * data from the file through a second instance.
 */
package org.bribetec.embeddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.bribetec.jdbc.ResultPage;
import org.junit.BeforeClass;
import org.junit.Test;

import site.db.NoteStore;
import site.db.NoteStore.Note;

public class Db4oServiceTest {
	private static NoteStore store;

	@BeforeClass
	public static void openStore() {
		// Deleting the file first gives each run an empty store.
		new File("target/notes.db4o").delete();
		store = Db4oServiceFactory.getInstance(NoteStore.class, new NoteStore.Config());
		// Five notes are saved out of order so the sort checks below mean something.
		for (String text : new String[] { "d", "b", "e", "a", "c" })
			store.put(new Note(text));
	}

	@Test
	public void saveGivesIdAndReplacesBySameId() {
		Note note = new Note("first");
		String id = store.put(note);
		// A generated id is 32 characters long.
		assertEquals(32, id.length());
		Note again = new Note("second");
		again.setId(id);
		// Saving with an existing id replaces the stored note, so "first" can no longer be found.
		store.put(again);
		assertEquals("second", store.byId(id).text);
		assertNull(store.byText("first"));
		assertTrue(store.remove(id));
		// A second remove of the same id reports false.
		assertFalse(store.remove(id));
		assertNull(store.byId(id));
	}

	@Test
	public void pagesAndTopListsAreSorted() {
		// Page 2 of size 2 over a..e holds the third and fourth notes, c and d, so pages count
		// from 1 and sort by text.
		ResultPage<Note> page = store.page(2, 2);
		assertEquals(5, page.getAllRows());
		assertEquals("c", page.getResultList().get(0).text);
		assertEquals("d", page.getResultList().get(1).text);
		assertEquals(3, store.top(3).size());
		assertEquals("a", store.top(3).get(0).text);
		assertEquals(5, store.all().size());
		// Page 4 of size 2 starts past the five rows and is empty.
		assertTrue(store.page(4, 2).getResultList().isEmpty());
	}

	@Test
	public void failedCallKeepsNoChangeAndLookupsKeepTheirClass() {
		try {
			// putAndFail must throw; the note it stored is then absent.
			store.putAndFail(new Note("lost"));
			fail();
		} catch (RuntimeException e) {
		}
		assertNull(store.byText("lost"));
		// A Tag saved through the same store is not found by lookups or removes that work on
		// notes.
		String id = store.put(new NoteStore.Tag());
		assertNull(store.byId(id));
		assertFalse(store.remove(id));
	}

	@Test
	public void committedObjectsAreReadBackFromTheFile() {
		String id = store.put(new Note("kept"));
		// A second instance with another config reads the committed note back from the file.
		NoteStore later = Db4oServiceFactory.getInstance(NoteStore.class, new NoteStore.Reopened());
		assertEquals("kept", later.byId(id).text);
		assertEquals("kept", later.byText("kept").text);
		// Removed again so the row counts in the other tests still see five notes.
		store.remove(id);
	}
}
