/*
 * Holds one parsed page template: its final text and the beans to run for it. parse sorts the
 * beans by index once, runs each against the shared context and stores its result there, then
 * renders the text with the configured renderer.
 */
package org.bribetec.filter.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bribetec.filter.ActionContext;
import org.bribetec.util.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageComponent {

	private static Logger logger = LoggerFactory.getLogger(PageComponent.class);

	private String file;
	private List<PageBean> componentList;
	private String content;
	private boolean ordered;

	public PageComponent(String file) {
		this.file = file;
		componentList = new ArrayList<PageBean>();
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public List<PageBean> getComponentList() {
		return componentList;
	}

	public void setComponentList(List<PageBean> componentList) {
		this.componentList = componentList;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Sorting happens once and under a lock, because one cached instance may be parsed by several
	 * threads at once.
	 */
	private synchronized void order() {
		if (ordered)
			return;
		Collections.sort(componentList);
		ordered = true;
	}

	@SuppressWarnings("unchecked")
	public String parse(Map<String, Object> context) {
		logger.debug("{}文件内容\r\n:{}", file, content);
		order();
		for (PageBean pc : componentList) {
			logger.debug("执行页面组件{}", pc.getName());
			Object ret = pc.execute(context);
			// A map result adds each of its entries to the context; any other result, including
			// null from a failed bean, is stored under the bean's name.
			if(ret instanceof Map){
				context.putAll((Map<String,Object>)ret);
			}else{
				context.put(pc.getName(), ret);
			}
		}
		// The context is published before rendering so the renderer and the code it calls can
		// reach it.
		ActionContext.setContext(context);
		return Config.getRenderer().render(content, context);
	}

}
