/*
 * Test action whose private fields are filled from request values and whose methods return each
 * kind of result the filter handles: prefixed strings such as redirect:, true:, false:, json: and
 * file:, ActionResult values, an IResultProcess and a thrown KnowException.
 */
package action.test;

import org.apache.commons.fileupload.FileItem;
import org.bribetec.exception.KnowException;
import org.bribetec.face.IResultProcess;
import org.bribetec.plugin.simple.bean.ActionResult;
import org.bribetec.util.StringTools;
import org.bribetec.util.request.annotation.HtmlParameter;
import org.bribetec.util.request.annotation.HtmlParameter.LEVEL;

public class DemoAction {
	private String name;
	/**
	 * One field per HtmlParameter level plus an unannotated one, so show() reveals how each was
	 * filtered.
	 */
	@HtmlParameter(level = LEVEL.Simple)
	private String simple;
	@HtmlParameter
	private String normal;
	@HtmlParameter(level = LEVEL.Free)
	private String free;
	private int age;
	private String[] tags;
	private FileItem upload;

	public String show() {
		// Unset string fields appear as "null" because StringTools.str appends null as text.
		return StringTools.str(name, "|", simple, "|", normal, "|", free, "|", String.valueOf(age), "|",
				tags == null ? "" : String.join(",", tags));
	}

	public String go() {
		return "redirect:/index.html";
	}

	public String ok() {
		return "true:done";
	}

	public String no() {
		return "false:bad";
	}

	public String json() {
		return "json:{\"a\":1}";
	}

	public String page() {
		return "file:show.html";
	}

	public IResultProcess msg() {
		return ActionResult.message(true, "saved " + name, null);
	}

	public String know() {
		throw new KnowException("wrong");
	}

	public String success() {
		return ActionResult.success(name);
	}

	public String error() {
		return ActionResult.error(age);
	}

	public String refuse() {
		return ActionResult.msg(false, "refused " + name);
	}

	/**
	 * Echoes the name parameter with the uploaded file's name and its content read as UTF-8.
	 */
	public String upload() throws Exception {
		return name + ":" + upload.getName() + ":" + upload.getString("UTF-8");
	}
}
