/*
 * Runtime-visible field annotation that carries a LEVEL, Normal unless set, for code reading it by
 * reflection.
 */
package org.bribetec.util.request.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HtmlParameter {

	public enum LEVEL{
		Simple,
		/**
		 * 常规匹配级别
		 */
		Normal, 
		Free;
	}
	
	LEVEL level() default LEVEL.Normal;
	
}
