/*
 * Turns SQL with :name placeholders into ? placeholders plus an ordered list of values to bind.
 * parseSql resolves each placeholder through getObject, which reads plain keys, dotted property
 * paths and list@field projections, and expands lists and arrays into one ? per element. parse
 * instead hands the text to the configured template renderer.
 */
package org.bribetec.jdbc.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mvel2.PropertyAccessor;
import org.bribetec.jdbc.ResultPage;
import org.bribetec.util.Config;
import org.bribetec.util.StringTools;

/**
 * @ClassName SqlUtil
 * @Description SQL预编译操作，将命名参数转换为?占位符，得到SqlParameter对象
 */
public final class SqlUtil {
	
	/**
	 * 进行SQL解析，获取parameter参数信息
	 * @param sql 输入SQL语句
	 * @param param 输入参数
	 * @return 返回解析好的SQL语句和参数
	 */
	public static SqlParameter parseSql(String sql,Map<String,Object> param){
		StringBuffer tsql = new StringBuffer();
		// Matches a colon, an optional %, a name made of letters, digits, _, . or @, and an
		// optional %; group 2 is the bare name.
		Pattern p = Pattern.compile(":([%]{0,1}([a-zA-Z_0-9\\.@]+)[%]{0,1})", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(sql);
		List<Object> pl = new ArrayList<Object>();
		while(m.find()){
			String name = m.group(1);
			String key = name;
			if(key.startsWith("%") || key.endsWith("%"))
				key = m.group(2);
			// A key the map knows neither whole nor by its part before the first . or @ still gets
			// a ? and binds an empty string.
			if(!param.containsKey(key) && !param.containsKey(key.split("\\.")[0]) && !param.containsKey(key.split("@")[0])){
				m.appendReplacement(tsql, "?");
				pl.add("");
				continue;
			}
			Object value = getObject(param,key);
			if(value instanceof List){
				// An empty list keeps a single ? bound to the list object itself.
				if(((List) value).isEmpty()){
					m.appendReplacement(tsql, "?");
					pl.add(value);
				}else{
					m.appendReplacement(tsql, StringTools.generateStr("?", ",", ((List) value).size()));
					for(Object object: (List)value)
						pl.add(object);				
				}

			}else if(value instanceof Object[]){
				m.appendReplacement(tsql, StringTools.generateStr("?", ",", ((Object[])value).length));
				for(Object object: (Object[])value)
					pl.add(object);	
			}else{
				m.appendReplacement(tsql, "?");
				// Only scalar values get LIKE wildcards: :%name% with value ab binds %ab%.
				if(name.startsWith("%"))
					value = "%" + value;
				if(name.endsWith("%"))
					value = value + "%";
				pl.add(value);
			}
		}
		m.appendTail(tsql);
		return new SqlParameter(tsql.toString(), pl);
	}
	
	/**
	 * 使用配置的模板渲染器解析SQL语句
	 * @param sql 输入SQL语句
	 * @param param 输入参数
	 * @return 返回解析好的SQL语句
	 */
	public static String parse(String sql,Map<String,Object> param){
		return Config.getRenderer().render(sql, param);
	}

	/**
	 * 获取参数的值信息，支持xx@yy方式取列表中各项的值
	 * @param param 输入参数
	 * @param key 键值
	 * @return 类型为嵌套属性，可以获取二级值，如xx.yy
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object getObject(Map param,String key) {
		if(param.containsKey(key))
			return param.get(key);
		if(key.indexOf('@') > 0){//支持@方式
			String[] tmp = key.split("@");
			if(tmp.length == 2){
				List<Map<String, Object>> datas = null;
				if(param.containsKey(tmp[0]) && param.get(tmp[0]) instanceof List)
					datas = (List<Map<String, Object>>) param.get(tmp[0]);
				// For page.resultList@name the rows come from the ResultPage stored under page.
				if(tmp[0].endsWith(".resultList"))
					datas = ((ResultPage)param.get(key.substring(0, key.indexOf('.')))).getResultList();
				if(datas == null)
					return null;
				List ret = new ArrayList();
				for(Map<String, Object> map:datas){
					ret.add(map.get(tmp[1]));
				}
				return ret;
			}
		}
		// Otherwise the part before the first dot names the map entry and MVEL reads the rest from
		// it, so user.dept.name reads dept.name from the user entry.
		return PropertyAccessor.get(key.substring(key.indexOf('.')+1), param.get(key.split("\\.")[0]));
	}

}
