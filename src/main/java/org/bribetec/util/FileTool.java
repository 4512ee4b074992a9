/*
 * Reads whole files into strings, wrapping any failure in a RuntimeException.
 */
package org.bribetec.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 文件读取
 */
public class FileTool {

	/** 按文件的字节序标记读取文件 */
	public static String readFile(String path) {
		try {
			return FileReader.readFile(path);
		} catch (Exception e) {
			throw new RuntimeException("读取文件" + path + "出错", e);
		}
	}

	public static String readFile(InputStream is, String charset) {
		// The try-with-resources closes the caller's stream, so it cannot be reused.
		try (InputStream in = is) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Loops until read returns -1; the bytes are decoded only once all have been
			// collected, so multi-byte characters are never split.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), charset);
		} catch (Exception e) {
			throw new RuntimeException("读取文件出错", e);
		}
	}
}
