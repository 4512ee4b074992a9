/*
 * Supplies rewrite rules read from the urlrewrite configuration entry, each target wrapped in a
 * TargetURLBean without ids.
 */
package org.bribetec.plugin.simple.access;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bribetec.util.Config;

/**
 * @ClassName DefaultURLRewrite
 * @Description URL重写，重写规则取自配置项urlrewrite。
 */
public class DefaultURLRewrite extends AbstractURLRewrite {

	private static LinkedHashMap<String, TargetURLBean> urs = new LinkedHashMap<String, TargetURLBean>();

	protected LinkedHashMap<String, TargetURLBean> getReWriteMap() {
		synchronized (urs) {
			// The static map is shared by all instances and filled once under its lock; an empty
			// configuration is read again on every call.
			if(urs.isEmpty()) {
				for(Map.Entry<String, String> entry:Config.getValue("urlrewrite").entrySet()) {
					urs.put(entry.getKey(), new TargetURLBean(entry.getValue()));
				}
			}
		}
		return urs;
	}

}
