/*
 * Parses a component setting of the form class[:method], loading the class at construction and
 * keeping the optional method name.
 */
package org.bribetec.bean;

/**
 * 页面组件配置：类名[:方法名]
 */
public class ComponentInfo {
	private Class<?> clazz;
	private String method;

	public ComponentInfo(String name, String value) {
		String[] cm = value.split(":");
		try {
			clazz = Class.forName(cm[0].trim());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("组件【" + name + "】的类不存在:" + cm[0], e);
		}
		// Without a colon the method is null; any text after a second colon is ignored.
		method = cm.length > 1 ? cm[1].trim() : null;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public String getMethod() {
		return method;
	}
}
