/*
 * Reads a whole file into a String and chooses the decoding from a leading byte order mark: FE FF
 * gives big-endian UTF-16, FF FE little-endian UTF-16, EF BB BF UTF-8, and anything else the
 * platform default charset. The chosen size constant only sets the chunk size used by read, which
 * drains the stream and closes it.
 */
package org.bribetec.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取工具
 */
public class FileReader {
	/** 速度优先的缓冲区大小512字节@FILE_SIZE_SMALL */
	public final static byte FILE_SIZE_SMALL = 0;
	/** 一般的缓冲区大小1K@FILE_SIZE_NORMAL */
	public final static byte FILE_SIZE_NORMAL = 1;
	/** 相对大的缓冲区大小，2K@FILE_SIZE_BIG */
	public final static byte FILE_SIZE_BIG = 2;
	/** 最大的缓冲区大小是100K@FILE_SIZE_MAX */
	public final static byte FILE_SIZE_MAX = 3;

	private static final int CODE_Unicode = 0xFFFE;
	private static final int CODE_Unicode_big_endian = 0xFEFF;
	private static final int CODE_UTF_8 = 0xEFBBBF;

	/**
	 * 以最佳的方式读取文件
	 */
	public static String readFile(String path) throws Exception {
		return readFile(path, FILE_SIZE_MAX);
	}

	/**
	 * 以指定的速度读取文件
	 */
	public static String readFile(String path, byte fileSizeMode) throws Exception {
		byte[] buf = null;
		int size = 0;
		// Only the four FILE_SIZE constants allocate a buffer; any other value leaves buf null for
		// the reads below.
		switch (fileSizeMode) {
		case FILE_SIZE_SMALL:
			buf = new byte[0x200];
			break;
		case FILE_SIZE_NORMAL:
			buf = new byte[0x400];
			break;
		case FILE_SIZE_BIG:
			buf = new byte[0x800];
			break;
		case FILE_SIZE_MAX:
			buf = new byte[0x19000];
			break;
		}

		// FileInputStream does not support mark, so each reset below closes the stream and reopens
		// the file at its start.
		InputStream is = new FileInputStream(path);
		if (is.markSupported()) {
			is.mark(0);
		} else {
			System.out.println("不支持Mark的输入流，将使用自定义的reset方法");
		}
		byte[] codeTypeBuf = new byte[2];
		is.read(codeTypeBuf);
		// The first two bytes form one big-endian number, e.g. bytes FE FF give 0xFEFF.
		int codeType = (codeTypeBuf[0] & 0xFF) << 8 | codeTypeBuf[1] & 0xFF;
		switch (codeType) {
		case CODE_Unicode_big_endian:
			StringBuffer sb = new StringBuffer();
			buf = read(is, buf);
			size = buf.length;
			// The mark has already been consumed, so decoding starts at the first character.
			for (int i = 0; i < size; i += 2) {
				int ch = (buf[i] & 0xFF) << 8 | buf[i + 1] & 0xFF;
				sb.append((char) ch);
			}
			return sb.toString();
		case CODE_Unicode:
			sb = new StringBuffer();
			buf = read(is, buf);
			size = buf.length;
			for (int i = 0; i < size;) {
				int low = buf[i++];
				int high = buf[i++];
				char c = (char) (low & 0xFF | (high << 8) & 0xFF00);
				sb.append(c);
			}
			return sb.toString();
		// Any other pair is reread from the start, since the two bytes already read may begin a
		// three-byte UTF-8 mark or be part of the text.
		default:
			is = reset(is, path);
			codeTypeBuf = new byte[3];
			is.read(codeTypeBuf);
			codeType = (codeTypeBuf[0] & 0xFF) << 16 | (codeTypeBuf[1] & 0xFF) << 8 | codeTypeBuf[2] & 0xFF;
			if (codeType == CODE_UTF_8) {
				buf = read(is, buf);
				size = buf.length;
				return new String(buf, 0, size, "UTF-8");
			}
			is = reset(is, path);
			// The file has just been rewound, so without a UTF-8 mark the whole content, from its
			// first byte, is decoded with the platform default charset.
			buf = read(is, buf);
			size = buf.length;
			return new String(buf, 0, size);
		}
	}

	private static InputStream reset(InputStream is, String path) {
		if (is.markSupported()) {
			try {
				is.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				is = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return is;

	}

	// 按缓冲区的大小分次读到文件结束
	private static byte[] read(InputStream is, byte[] buff) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count;
		while ((count = is.read(buff)) != -1)
			out.write(buff, 0, count);
		if (is != null) {
			is.close();
		}
		return out.toByteArray();
	}

}
