/*
 * Renders MVEL templates from their source text and caches compiled templates by that text.
 */
package org.bribetec.renderer;

import java.util.Map;

import org.mvel2.templates.CompiledTemplate;
import org.mvel2.templates.TemplateCompiler;
import org.mvel2.templates.TemplateRuntime;
import org.bribetec.cache.impl.LRUCache;
import org.bribetec.face.IRenderer;

/** Mvel模板渲染器带缓存优化 */
public class MvelRenderer implements IRenderer {

	private static LRUCache<String, CompiledTemplate> MvelCTCache = new LRUCache<String, CompiledTemplate>(100);
	
	/**
	 * Synchronized, so the check, compile and put happen as one step. The key is the whole
	 * template text, held in an LRUCache built with capacity 100.
	 */
	public static synchronized CompiledTemplate getCompiledTemplate(String template) {
		if  (MvelCTCache.get(template) == null) {
			MvelCTCache.put(template, TemplateCompiler.compileTemplate(template));
		}
		return MvelCTCache.get(template);
	}

    @Override
	public String render(String content, Map<String, Object> context) {
    	// The content is template source itself, not a file name.
    	return TemplateRuntime.execute(getCompiledTemplate(content), context).toString();
	}
	
}
