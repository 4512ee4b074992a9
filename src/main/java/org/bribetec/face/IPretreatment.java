/*
 * Hook that receives a page file with its PageComponent and PageBean, returns a string, and may
 * throw any exception.
 */
package org.bribetec.face;

import java.io.File;

import org.bribetec.filter.page.PageBean;
import org.bribetec.filter.page.PageComponent;

/**
 * @title IPretreatment
 * @package org.bribetec.face
 * @description 
 * <p>WEB文件编译前预处理接口，获取WEB文件内容前调用。</p>
 */
public interface IPretreatment {
	public String exec(File file, PageComponent pc, PageBean pb) throws Exception;
}
