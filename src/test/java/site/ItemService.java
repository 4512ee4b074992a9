/*
 * Service used by the JDBC and page tests. run hands the current QueryBean to a lambda, and
 * logAndFail inserts and then throws. sharesConnection compares this call's QueryBean with the one
 * a nested factory instance sees. logs is cached under the name logs and log clears that cache,
 * while Other works the same under the connection name other.
 */
package site;

import java.util.List;
import java.util.Map;

import org.bribetec.cache.annotation.Cache;
import org.bribetec.cache.annotation.ClearCache;
import org.bribetec.jdbc.BaseService;
import org.bribetec.jdbc.QueryBean;
import org.bribetec.jdbc.ServiceFactory;

public class ItemService extends BaseService {

	public interface Work<T> {
		T run(QueryBean qb) throws Exception;
	}

	public <T> T run(Work<T> work) throws Exception {
		// getDBean is called at each run, so the lambda receives the QueryBean of the current
		// call.
		return work.run(getDBean());
	}

	public void logAndFail(String msg) throws Exception {
		getDBean().execSql("insert into LOG(MSG) values (?)", msg);
		throw new IllegalStateException("failed after insert");
	}

	public boolean sharesConnection() throws Exception {
		final QueryBean outer = getDBean();
		// The lambda qb -> qb returns the nested call's QueryBean itself, so == shows whether both
		// calls got the same object.
		return ServiceFactory.getInstance(ItemService.class).run(qb -> qb) == outer;
	}

	@Cache(name = "logs")
	public List<Map<String, Object>> logs() throws Exception {
		return getDBean().query("select * from LOG");
	}

	@ClearCache(name = "logs")
	public void log(String msg) throws Exception {
		getDBean().execSql("insert into LOG(MSG) values (?)", msg);
	}

	/** the same database, paged in Java */
	public static class Other extends ItemService {
		public Other() {
			connName = "other";
		}
	}
}
