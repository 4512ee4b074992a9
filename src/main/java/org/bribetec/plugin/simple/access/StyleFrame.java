/*
 * Finds the style.html in the same directory as a given file, returning null when the file is
 * missing, is style.html itself, has google in its path, or is listed in that directory's
 * except.txt.
 */
package org.bribetec.plugin.simple.access;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bribetec.face.IStyleFrame;
import org.bribetec.util.FileTool;
import org.bribetec.util.StringTools;

public class StyleFrame implements IStyleFrame {

	/**
	 * Maps a directory to its excluded full paths; each except.txt is read once, so later edits to
	 * it are not seen.
	 */
	private static Map<String, List<String>> exceptMap = new ConcurrentHashMap<String, List<String>>();
	@Override
	public String getStyleFrame(String file) {
		File fp = new File(file);
		if(!fp.exists() || fp.getPath().endsWith("style.html") || file.indexOf("google") >= 0)
			return null;
		String expf = fp.getParent() + File.separatorChar + "except.txt";
		if(!exceptMap.containsKey(fp.getParent()) && new File(expf).exists()){
			String[] expfs = FileTool.readFile(expf).split("\n");
			List<String> expl = new ArrayList<String>();
			for(String es:expfs){
				// All whitespace is stripped, including a trailing carriage return.
				es = es.replaceAll("\\s", "");
				if(!StringTools.isNullOrSpace(es))
					expl.add(fp.getParent() + File.separatorChar + es);
			}
			exceptMap.put(fp.getParent(), expl);
		}
		if(exceptMap.containsKey(fp.getParent()) && exceptMap.get(fp.getParent()).contains(fp.getPath()))
			return null;
		File sfp = new File(fp.getParent() + File.separatorChar + "style.html");
		return sfp.exists()?sfp.getPath():null;
	}

}
