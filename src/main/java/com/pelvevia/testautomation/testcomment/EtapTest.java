/*
 * Marks a test method, readable at runtime, with the fields to show in its comment and its TMS
 * test names.
 */
package com.pelvevia.testautomation.testcomment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)

public @interface EtapTest {
	TestCommentMapping[] commentMapping();
	String[] tmsTestNames() default {""};

}
