/*
 * Facade over AbstractService that republishes its save, get, find and delete for persistent
 * objects; with Spring's Transactional on the class, each public method runs in a transaction when
 * called through a Spring proxy.
 */
package site.sh;

import java.util.List;

import org.bribetec.bean.PersistentObject;
import org.bribetec.plugin.sh.AbstractService;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class LibraryService extends AbstractService {

	public String put(PersistentObject po) {
		return save(po);
	}

	public <T extends PersistentObject> T load(Class<T> clazz, String id) {
		return get(clazz, id);
	}

	public <T extends PersistentObject> T one(Class<T> clazz, String join, String where, Object... values) {
		return get(clazz, join, where, values);
	}

	public <T extends PersistentObject> List<T> list(Class<T> clazz, String join, String where, Object... values) {
		return find(clazz, join, where, values);
	}

	public void remove(PersistentObject po) {
		delete(po);
	}

	/**
	 * Takes any number of ids; with none, the empty varargs array is passed on as is.
	 */
	public void remove(Class<? extends PersistentObject> clazz, String... ids) {
		delete(clazz, ids);
	}
}
