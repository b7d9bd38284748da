package com.pelvevia.testautomation.testcomment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TestCommentMapping {
	/**
	 * Runtime retention on this type lets these values be read through EtapTest by reflection.
	 */
	String fieldName() default ""; // name of key in test comment map we'd like to displayed in the comment
	String title() default ""; // Title of test comment key
}
