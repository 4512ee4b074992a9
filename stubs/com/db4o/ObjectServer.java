/*
 * Stand-in for db4o's ObjectServer (db4o is served by no registry reachable here).
 * An embedded server over one db file: it keeps the stored objects in memory, reads the file when it opens
 * and writes all objects back to it (Java serialization) on each commit. No network listener.
 */
package com.db4o;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ObjectServer {
	final List<Object> objects = new ArrayList<Object>();
	private final File file;

	@SuppressWarnings("unchecked")
	public ObjectServer(String file) {
		this.file = new File(file);
		if (this.file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(this.file))) {
				objects.addAll((List<Object>) in.readObject());
			} catch (Exception e) {
				throw new RuntimeException("cannot read db file " + file, e);
			}
		}
	}

	public ObjectContainer openClient() {
		return new ObjectContainer(this);
	}

	/** only embedded clients open here, so there is no login to check */
	public void grantAccess(String user, String pass) {
	}

	synchronized void write() {
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new ArrayList<Object>(objects));
		} catch (Exception e) {
			throw new RuntimeException("cannot write db file " + file, e);
		}
	}

	/**
	 * Empty here, unlike db4o, where closing the server closes its file.
	 */
	public void close() {
	}
}
