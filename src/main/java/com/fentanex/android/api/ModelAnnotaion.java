package com.fentanex.android.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @desc Names the JSON key of a model field; BeanUtil reads it by reflection when it maps JSON to
 *       a model and a model to a request body or the preferences.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ModelAnnotaion {
	/**
	 * The exact JSON key. Renaming the Java field is free, but changing this value changes the key
	 * that is read and written.
	 */
	String dataField();
}
