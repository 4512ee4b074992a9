/*
 * Checks how action results reach the browser as JSON, parsed here with fastjson, together with
 * the static rights check SessionUtil.canAcess and the TargetURLBean helper.
 */
package org.bribetec.plugin.simple.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bribetec.SiteTest;
import org.bribetec.plugin.simple.util.SessionUtil;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ResultTest extends SiteTest {

	@Test
	public void actionResultsAsTheBrowserReceivesThem() throws Exception {
		JSONObject success = JSON.parseObject(get("/test/demo!success.do", "name", "Ann").getContentAsString());
		assertEquals("Ann", success.getString("data"));
		assertEquals("恭喜，操作成功！", success.getString("message"));
		assertTrue(success.getBooleanValue("success"));
		JSONObject error = JSON.parseObject(get("/test/demo!error.do", "age", "3").getContentAsString());
		assertEquals(3, error.getIntValue("data"));
		assertEquals("操作失败，请仔细检查输入信息或稍后再试！", error.getString("message"));
		assertFalse(error.getBooleanValue("success"));
		// The refusal JSON is compared as exact text, CRLF and tab included.
		assertEquals("{\r\n	\"success\":false,\r\n	\"message\": \"refused Bob\"\r\n}",
				get("/test/demo!refuse.do", "name", "Bob").getContentAsString());
		// A name holding a quote and a backslash must be escaped in the JSON text, so the message
		// parses back unchanged.
		assertEquals("refused \"B\"\\", JSON.parseObject(get("/test/demo!refuse.do", "name", "\"B\"\\").getContentAsString()).getString("message"));
	}

	@Test(timeout = 5000)
	public void canAcessOnSumsOfRights() {
		// The cases follow a bit test. 6 is 4+2, so right 2 is held. 5 is 4+1, so 2 is not, and 4
		// lacks 8. Bits beyond 32, such as 1L << 40 and 1L << 62, are still seen, so the sum is
		// handled as a long.
		assertTrue(SessionUtil.canAcess(255, 2));
		assertTrue(SessionUtil.canAcess(6, 2));
		assertTrue(SessionUtil.canAcess(5, 1));
		assertFalse(SessionUtil.canAcess(5, 2));
		assertFalse(SessionUtil.canAcess(4, 8));
		assertTrue(SessionUtil.canAcess(1L << 40 | 2, 2));
		assertTrue(SessionUtil.canAcess(1L << 62 | 4, 1L << 62));
	}

	@Test
	public void targetUrlBean() {
		TargetURLBean bean = new TargetURLBean("/a.html", "x", "y");
		// eq matches the page's own path or any of the extra names given after it. cl returns its
		// second argument when the name matches and an empty string otherwise.
		assertTrue(bean.eq("/a.html"));
		assertTrue(bean.eq("y"));
		assertFalse(bean.eq("z"));
		assertEquals("on", bean.cl("x", "on"));
		assertEquals("", bean.cl("z", "on"));
		assertFalse(new TargetURLBean("/b.html").eq("x"));
	}
}
