/*
 * Checks utility classes without a running site. It covers JSONUtil conversion and result strings,
 * and an Ext JS grid description built from labelled properties. It also covers
 * RequestUtils.setData filling fields from request-style values, pinyin conversion of Chinese
 * text, and FileReader reading text after a byte order mark.
 */
package org.bribetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bribetec.exception.KnowException;
import org.bribetec.util.request.RequestUtils;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import site.orm.Emp;

public class UtilTest {

	@Test
	public void jsonRoundTripAndResult() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a", 1);
		String json = JSONUtil.toJson(map);
		assertEquals(map, JSONUtil.toObject(HashMap.class, json));
		// toResult prefixes the JSON with json: and puts the data beside the success flag.
		assertEquals("json:{\"data\":[1,2],\"success\":true}", JSONUtil.toResult(true, Arrays.asList(1, 2)));
	}

	@Test
	public void dynamicExtjsGrid() {
		Emp emp = new Emp("e1", "d1", "S");
		String grid = JSONUtil.toDynamicExtjsGrid(Emp.class, Arrays.asList(emp), "name", "deptId", "level");
		assertTrue(grid.startsWith("json:"));
		// The json: prefix is five characters long, so substring(5) leaves the JSON object.
		JSONObject o = JSON.parseObject(grid.substring(5));
		assertEquals(1, o.getIntValue("resultSize"));
		assertEquals("e1", o.getJSONArray("result").getJSONObject(0).getString("name"));
		// only the @Label'd props are columns
		assertEquals(2, o.getJSONArray("columns").size());
		assertEquals("姓名", o.getJSONArray("columns").getJSONObject(0).getString("header"));
		// The metadata fields list each named property with its type, for example deptId as
		// string.
		assertTrue(o.getJSONObject("metaData").getJSONArray("fields").toString().contains("{\"name\":\"deptId\",\"type\":\"string\"}"));
		try {
			// Calling with no property names at all is refused with a KnowException.
			JSONUtil.toDynamicExtjsGrid(Emp.class, Arrays.asList(emp));
			assertTrue(false);
		} catch (KnowException e) {
			assertEquals("要显示的列不能为空!", e.getMessage());
		}
	}

	/**
	 * Fields of several types that setData fills by name.
	 */
	public static class Target {
		int n;
		boolean flag;
		Date day;
		Integer[] nums;
	}

	@Test
	public void setDataConvertsRequestValues() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("n", new String[] { "5", "6" });
		data.put("flag", "1");
		data.put("day", "2020-01-02 03:04");
		data.put("nums", new String[] { "1", "2" });
		data.put("other", "x");
		Target t = new Target();
		// n gets two values and takes the first, 5, and flag "1" becomes true. day is read in
		// yyyy-MM-dd HH:mm form and nums becomes an Integer array. other has no field and causes
		// no error.
		RequestUtils.setData(data, t);
		assertEquals(5, t.n);
		assertTrue(t.flag);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-01-02 03:04"), t.day);
		assertEquals(Arrays.asList(1, 2), Arrays.asList(t.nums));
		data.put("n", "not a number");
		RequestUtils.setData(data, t);
		// A value that cannot be converted leaves the field at its earlier 5 instead of throwing.
		assertEquals(5, t.n);
	}

	@Test
	public void pinyin() {
		assertEquals("zhong guo", CNChar2Pinyin.getPinyin("中国", " "));
		assertEquals("zg", CNChar2Pinyin.getSimplePiny("中国"));
		// Characters that are not Chinese are kept and still joined with the separator.
		assertEquals("a-ren-1", CNChar2Pinyin.getPinyin("a人1", "-"));
	}

	@Test
	public void readFileByByteOrderMark() throws Exception {
		String text = "页面 page";
		byte[] utf8 = text.getBytes("UTF-8");
		assertEquals(text, read(utf8));
		// The same text is written with no mark, a UTF-8 mark, and UTF-16 little and big endian
		// marks. Each must read back equal, so the mark selects the charset and never appears in
		// the result.
		assertEquals(text, read(concat(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, utf8)));
		assertEquals(text, read(concat(new byte[] { (byte) 0xFF, (byte) 0xFE }, text.getBytes("UTF-16LE"))));
		assertEquals(text, read(concat(new byte[] { (byte) 0xFE, (byte) 0xFF }, text.getBytes("UTF-16BE"))));
		assertEquals("", read(new byte[0]));
		// A file holding only the UTF-8 mark reads as empty.
		assertEquals("", read(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }));
		byte[] big = new byte[200000];
		Arrays.fill(big, (byte) 'a');
		// A large file must come back whole, all 200000 characters of it.
		assertEquals(200000, read(big).length());
	}

	private static String read(byte[] content) throws Exception {
		// Each call writes a new temp file, deleted when the JVM exits, and reads it back by path.
		File file = File.createTempFile("bom", ".html");
		file.deleteOnExit();
		Files.write(file.toPath(), content);
		return FileReader.readFile(file.getPath());
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] ret = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		return ret;
	}
}
