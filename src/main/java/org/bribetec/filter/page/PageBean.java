/*
 * Holds one bean tag taken from a page template: the component type, the method to call, the tag's
 * attributes and its order index. execute creates an instance of the component class and publishes
 * the attributes and the request context in thread-local slots that the bean can read through the
 * static getters. It then optionally fills the instance from the context and calls the named
 * no-argument method.
 */
package org.bribetec.filter.page;

import java.beans.Expression;
import java.util.HashMap;
import java.util.Map;

import org.bribetec.exception.KnowException;
import org.bribetec.util.Config;
import org.bribetec.util.request.RequestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageBean implements Comparable<PageBean> {

	private static Logger logger = LoggerFactory.getLogger(PageBean.class);
	/**
	 * Set by execute on each call and never cleared here, so a thread keeps the last bean's values
	 * until its next execute.
	 */
	private static ThreadLocal<Map<String, Object>> extAttrs = new ThreadLocal<Map<String, Object>>();
	private static ThreadLocal<Map<String, Object>> contextValue = new ThreadLocal<Map<String, Object>>();
	private String name;
	private String type;
	private String method;
	private long index;
	private Map<String, Object> attrs;
	private Map<String, String> unDefineAttrs;
	private String content;
	private boolean noset;
	private boolean ignore = true;
	private String source;

	public PageBean(String content, int position, String source) {
		this.content = content;
		// PageTemplateFactory passes count*10+1, so the first registered bean gets 100 and the
		// second 1100; an index attribute replaces this with its raw number.
		this.index = position * 100;
		this.source = source;
		attrs = new HashMap<String, Object>();
		unDefineAttrs = new HashMap<String, String>();
	}

	@Override
	public int compareTo(PageBean o) {
		// Orders by ascending index, so lower indexes run first.
		return o.getIndex() < index ? 1 : (o.getIndex() == index ? 0 : -1);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public long getIndex() {
		return index;
	}


	/**
	 * A value that is not a number is ignored and the index stays as it was.
	 */
	public void setIndex(String index) {
		 try {
			this.index = new Long(index);
		} catch (Exception e) {
		} 		
	}

	public Map<String, Object> getAttrs() {
		return attrs;
	}

	public String getContent() {
		return content;
	}


	public boolean isNoset() {
		return noset;
	}

	public void setNoset(boolean noset) {
		this.noset = noset;
	}

	public static Map<String, Object> getExtAttrs() {
		return extAttrs.get();
	}

	public Map<String, String> getUnDefineAttrs() {
		return unDefineAttrs;
	}

	public static Map<String, Object> getContextValue() {
		return contextValue.get();
	}

	public String getSource() {
		return source;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	/**
	 * The type holds a class name; parsing turns a known component alias into its class name.
	 */
	public Class getTargetClass() {
		return Config.getComponent(type).getClazz();
	}

	public Object execute(Map<String, Object> context) {
		try {
			Class cls = getTargetClass();
			Object instance = cls.newInstance();
			extAttrs.set(attrs);
			contextValue.set(context);
			if (!noset)
				RequestUtils.setData(context, instance);
			// Calls the method by name through java.beans reflection, with no arguments.
			Object ret = new Expression(instance, method, new Object[0]).getValue();
			// A Map result is returned so the caller can merge its entries into the context; any
			// other result gives back the instance itself.
			return ret instanceof Map ? ret : instance;
		} catch (Exception e) {
			// With ignore left at its default of true, the failure is logged and null is returned;
			// otherwise it surfaces as a KnowException.
			if(ignore){
				logger.error("执行页面Bean发生异常", e);
				return null;
			}else{
				throw new KnowException(e.getMessage());
			}
		}
	}

}
