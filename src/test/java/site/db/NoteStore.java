/*
 * Runs a Db4oService over the file target/notes.db4o to save, find, page, list and delete Note
 * objects. A note is found by id, by exact text through a native-query predicate, or among all
 * notes through the ANY predicate; page and top sort their matches with BY_TEXT.
 */
package site.db;

import java.util.Comparator;
import java.util.List;

import org.bribetec.bean.BaseObject;
import org.bribetec.bean.PersistentObject;
import org.bribetec.embeddb.AbstractDbConfig;
import org.bribetec.embeddb.Db4oService;
import org.bribetec.jdbc.ResultPage;

import com.db4o.query.Predicate;

public class NoteStore extends Db4oService {

	public static class Note extends PersistentObject {
		private static final long serialVersionUID = 1L;
		public String text;

		public Note(String text) {
			this.text = text;
		}
	}

	/** an object of another class */
	public static class Tag extends PersistentObject {
		private static final long serialVersionUID = 1L;
	}

	public static class Config extends AbstractDbConfig {
		public String getDbFile() {
			// A relative path, so the file lands under the working directory of the run.
			return "target/notes.db4o";
		}
	}

	/** a server opened later on the same file */
	public static class Reopened extends Config {
	}

	/**
	 * Orders by String.compareTo on text, so a note whose text is null makes the sort throw.
	 */
	public static final Comparator<Note> BY_TEXT = (a, b) -> a.text.compareTo(b.text);

	public String put(BaseObject note) {
		return save(note);
	}

	public void putAndFail(BaseObject note) {
		save(note);
		throw new IllegalStateException("failed after save");
	}

	public Note byId(String id) {
		return getObject(Note.class, id);
	}

	public Note byText(final String text) {
		return getObject(new Predicate<Note>() {
			private static final long serialVersionUID = 1L;

			public boolean match(Note note) {
				// The argument is the receiver, so a note with null text just fails to match,
				// while a null argument throws.
				return text.equals(note.text);
			}
		});
	}

	public List<Note> all() {
		return getList(Note.class);
	}

	public ResultPage<Note> page(int page, int rows) {
		return getPageList(ANY, BY_TEXT, page, rows);
	}

	public List<Note> top(int top) {
		return getTopList(ANY, BY_TEXT, top);
	}

	public boolean remove(String id) {
		return delete(Note.class, id);
	}

	/**
	 * Declared after page and top, but as a static field it is set when the class loads, before
	 * any instance method can use it.
	 */
	private static final Predicate<Note> ANY = new Predicate<Note>() {
		private static final long serialVersionUID = 1L;

		public boolean match(Note note) {
			return true;
		}
	};
}
