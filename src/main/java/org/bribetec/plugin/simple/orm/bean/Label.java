/*
 * Runtime annotation placed on fields that carries a display name plus optional description, type,
 * sortability, render hint and dictionary class; the empty string and DictFace.class serve as the
 * unset defaults.
 */
package org.bribetec.plugin.simple.orm.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Label {
	
	String name(); 
	
	String desc() default "";
	
	String type() default "";

	boolean sortable() default false; 
	
	String render() default "";
	
	// A raw Class lets any lookup type be named here.
	@SuppressWarnings("rawtypes")
	Class dict() default DictFace.class; 


}
