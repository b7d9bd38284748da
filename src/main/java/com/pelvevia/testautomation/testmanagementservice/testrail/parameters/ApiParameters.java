/*
 * Appends an int to an ApiParameter's parameter field, giving one string.
 */
package com.pelvevia.testautomation.testmanagementservice.testrail.parameters;

public class ApiParameters {

	public static String append(ApiParameter parameter, int value) {
		return parameter.parameter + value;
	}

}
