/*
 * Counts each call in a static field and then renders as MvelRenderer does, so tests can see that
 * a page went through this renderer.
 */
package site;

import java.util.Map;

import org.bribetec.renderer.MvelRenderer;

public class CountingRenderer extends MvelRenderer {
	public static int renders;

	public String render(String content, Map<String, Object> context) {
		renders++;
		return super.render(content, context);
	}
}
