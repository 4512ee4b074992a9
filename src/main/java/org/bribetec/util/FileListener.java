package org.bribetec.util;

import java.io.File;

/**
 * 监听接口
 */
public interface FileListener {

	/**
	 * 获得ID
	 */
	public int getId();

	/**
	 * 当文件变动时的处理
	 * 
	 * @param f
	 */
	public void fileChanged(File f);

}
