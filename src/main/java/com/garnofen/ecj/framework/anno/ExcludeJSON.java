/*
 * Field marker kept at run time; JsonHelper's Gson exclusion strategy skips any field that carries
 * it.
 */
package com.garnofen.ecj.framework.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcludeJSON 
{
	
}
