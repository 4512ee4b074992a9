/*
 * Default server settings for the embedded db4o database: port 9080, a fixed user, a per-start
 * password and the database name, plus an init that tunes how PersistentObject subclasses are
 * stored. Subclasses still supply getDbFile.
 */
package org.bribetec.embeddb;

import com.db4o.config.CommonConfiguration;

import org.bribetec.bean.PersistentObject;
import org.bribetec.util.RandomGUID;

public abstract class AbstractDbConfig implements IDBServerConfig {
	// 服务里的客户端是嵌入式的，不用登录；密码每次启动随机生成，网络访问时在子类里设置用户和密码
	private static final String PASS = RandomGUID.getGUID();

	@Override
	public int getDbPort() {
		return 9080;
	}

	@Override
	public String getPass() {
		return PASS;
	}

	@Override
	public String getUser() {
		return "BRIBETEC";
	}

	@Override
	public void init(CommonConfiguration config) {
		// Storing an object db4o cannot persist throws instead of being skipped; updates, deletes
		// and activations cascade through references, with updates going up to 100 levels deep.
		config.exceptionsOnNotStorable(true);
		config.objectClass(PersistentObject.class).objectField("id").indexed(true);
		config.objectClass(PersistentObject.class).objectField("cdate").indexed(true);
		config.objectClass(PersistentObject.class).cascadeOnUpdate(true);
		config.objectClass(PersistentObject.class).updateDepth(100);
		config.objectClass(PersistentObject.class).cascadeOnDelete(true);
		config.objectClass(PersistentObject.class).cascadeOnActivate(true);
	}

	@Override
	public String getDbName() {
		return "Sparrow";
	}
}
