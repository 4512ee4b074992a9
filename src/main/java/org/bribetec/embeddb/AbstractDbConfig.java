package org.bribetec.embeddb;

import com.db4o.config.CommonConfiguration;

import org.bribetec.bean.PersistentObject;

public abstract class AbstractDbConfig implements IDBServerConfig {

	@Override
	public int getDbPort() {
		return 9080;
	}

	@Override
	public String getPass() {
		return "BRIBETEC";
	}

	@Override
	public String getUser() {
		return "BRIBETEC";
	}

	@Override
	public void init(CommonConfiguration config) {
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
