/*
 * Serializes objects to JSON with fastjson and wraps results in a string prefixed with "json:".
 * The grid builder fills a bundled template with column metadata, read from a class's fields and
 * Label annotations, plus the data rows and the total count.
 */
package org.bribetec.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bribetec.bean.BaseObject;
import org.bribetec.exception.KnowException;
import org.bribetec.plugin.simple.orm.bean.Label;
import org.bribetec.util.request.RequestUtils;

/**
 * json 工具类
 */
public class JSONUtil {

	/**
	 * With reference detection off, an object reached twice is written out in full each time
	 * instead of as a fastjson reference.
	 */
	public static String toJson(Object obj) {
		// 转换成json，禁止循环引用检测
		return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
	}

	public static <T> T toObject(Class<T> clazz, String json) {
		return JSON.parseObject(json, clazz);
	}

	public static String toResult(Object obj) {
		return new StringBuilder().append("json:").append(toJson(obj)).toString();
	}

	/**
	 * 返回相应的的结果 <br/>
	 * 一般json格式为{success:true,data:任意obj} 或 {success:false,data:任意obj}
	 * 
	 * @param flag
	 *            结果值 true or false
	 * @param obj
	 *            成功后返回的值
	 */
	public static String toResult(boolean flag, Object obj) {
		// For example, flag true with obj 5 yields "json:" followed by an object whose success is
		// true and whose data is 5.
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("success", flag);
		ret.put("data", obj);
		return toResult(ret);
	}

	/**
	 * 返回EXT表格
	 * 
	 * @param clazz
	 *            当前类
	 * @param dataList
	 *            数据列表
	 * @param props
	 *            当前显示的列
	 */
	public static <T extends BaseObject> String toDynamicExtjsGrid(Class<T> clazz, List<T> dataList, String... props) {
		// Uses the list size as the total, so it suits unpaged lists; paged callers pass the full
		// count to the other overload.
		return toDynamicExtjsGrid(clazz, dataList, dataList.size(), props);
	}

	/**
	 * 返回EXT表格
	 * 
	 * @param clazz
	 *            当前类
	 * @param dataList
	 *            数据列表
	 * @param total
	 *            数据大小
	 * @param props
	 *            当前显示的列
	 */
	public static <T extends BaseObject> String toDynamicExtjsGrid(Class<T> clazz, List<T> dataList, long total, String... props) {
		// At least one column name is required; null or an empty array throws KnowException before
		// the template is read.
		if (props == null || props.length < 1) {
			throw new KnowException("要显示的列不能为空!");
		}

		String content = FileTool.readFile(JSONUtil.class.getResourceAsStream("/org/bribetec/resource/dynamic_grid.vm"), "utf-8");
		// Each placeholder in dynamic_grid.vm is replaced as plain text, so the template decides
		// where the JSON fragments land.
		content = StringTools.replace(content, "@metaFields@", toJson(getMetaField(clazz)));
		content = StringTools.replace(content, "@showFields@", toJson(getShowField(clazz, props)));
		content = StringTools.replace(content, "@resultSize@", String.valueOf(total));// 总数据量
		content = StringTools.replace(content, "@result@", toJson(dataList));
		return new StringBuilder().append("json:").append(content).toString();
	}

	/**
	 * 解析当前数据存取
	 */
	private static List<FieldInfo> getMetaField(Class<?> clazz) {
		List<FieldInfo> ret = new ArrayList<FieldInfo>();
		Map<String, Field> fields = RequestUtils.getFields(clazz, false);
		for (Map.Entry<String, Field> entry : fields.entrySet()) {
			// Lists every field from RequestUtils.getFields with its lowercased simple type name,
			// e.g. a String field gives "string".
			ret.add(new FieldInfo(entry.getValue().getName(), entry.getValue().getType().getSimpleName().toLowerCase()));
		}
		return ret;
	}

	/**
	 * 显示数据配置
	 */
	private static List<ShowColumn> getShowField(Class<?> clazz, String... props) {
		List<ShowColumn> ret = new ArrayList<ShowColumn>();
		Map<String, Field> fields = RequestUtils.getFields(clazz, false);
		for (String prop : props) {
			Field field = fields.get(prop);
			// Columns keep the order of props. Names with no matching field or no Label annotation
			// are skipped silently, so the result can be shorter than props.
			if (field != null && field.isAnnotationPresent(Label.class)) {
				Label label = field.getAnnotation(Label.class);// 标签
				ret.add(new ShowColumn(label.name(), prop, label.type(), label.sortable(), label.render()));
			}
		}
		return ret;
	}

}
