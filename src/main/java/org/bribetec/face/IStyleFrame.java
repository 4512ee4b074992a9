/*
 * Declares one lookup returning a style frame string for a style name.
 */
package org.bribetec.face;

/**  
 * 根据样式名获取样式框架  
 */
public interface IStyleFrame {
	public String getStyleFrame(String styleName);
}
