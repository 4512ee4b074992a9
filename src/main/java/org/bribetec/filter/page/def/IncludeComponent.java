/*
 * Expands an include: the named template is looked up in the including file's directory, each
 * undefined attribute name in its text is replaced by the attribute's value, and its components
 * are appended to the including component's list.
 */
package org.bribetec.filter.page.def;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.bribetec.face.IPretreatment;
import org.bribetec.filter.page.PageBean;
import org.bribetec.filter.page.PageComponent;
import org.bribetec.filter.page.PageTemplateFactory;
import org.bribetec.util.StringTools;

public class IncludeComponent implements IPretreatment {

	@Override
	public String exec(File file, PageComponent pc, PageBean pb) throws Exception {
		PageComponent includePc = PageTemplateFactory.getPageTemplate(file.getParent(),pb.getName());
		if (includePc == null)
			throw new FileNotFoundException("包含的文件不存在：" + pb.getName());
		String ret = includePc.getContent();
		if(!pb.getUnDefineAttrs().isEmpty()) {
			for(Map.Entry<String, String> entry : pb.getUnDefineAttrs().entrySet()) {
				// Each entry works on the previous result, so a value containing a later key is
				// rewritten too.
				ret = StringTools.replace(ret, entry.getKey(), entry.getValue());
			}
		}
		pc.getComponentList().addAll(includePc.getComponentList());
		return ret;
	}

}
