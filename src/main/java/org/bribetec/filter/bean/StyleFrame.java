/*
 * Finds the frame file that should wrap a page: the first rule, in the list's order, whose prefix
 * starts the page path decides the answer. Answers are cached by the given file name.
 */
package org.bribetec.filter.bean;

import java.io.File;
import java.util.List;

import org.bribetec.cache.impl.LRUCache;
import org.bribetec.face.IStyleFrame;

public class StyleFrame implements IStyleFrame {

	private String wpath;
	private List<Style> styleList;
	private LRUCache<String,String> styleCache = new LRUCache<>();
	
	public StyleFrame(String wpath,List<Style> styleList) {
		this.wpath = wpath;
		this.styleList = styleList;
	}
	
	@Override
	public String getStyleFrame(String fname) {
		// Only matched files are cached, so a file that no rule covers is scanned again on every
		// call.
		if(!styleCache.containsKey(fname)) {
			String path = new File(fname).getPath();
			for(Style style:styleList) {
				if(path.startsWith(style.getPath())){
					boolean flag = true;
					if(style.getExcept() != null) {
						for(int i = 0 ; i < style.getExcept().length ; i++) {
							if(path.endsWith(new File(style.getExcept()[i]).getPath())) {
								flag = false;
								break;
							}
						}
					}
					// A frame file is never wrapped in itself, and a page ending in an excluded
					// suffix gets no frame; both store "".
					if(path.equalsIgnoreCase(new File(wpath+"/"+style.getName()).getPath())) {
						styleCache.put(fname, "");
					}else
						if(flag)
							styleCache.put(fname,new File(wpath+"/"+style.getName()).getPath());
						else
							styleCache.put(fname, "");
					break;
			    }
			}
		}
		String ret = styleCache.get(fname);
		// Null means no rule matched or the frame is the page itself; callers treat "" as no frame
		// too.
		return ret == null || ret.equalsIgnoreCase(fname) ? null : ret;
	}

}
