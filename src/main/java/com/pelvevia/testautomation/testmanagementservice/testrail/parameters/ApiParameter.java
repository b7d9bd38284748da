package com.pelvevia.testautomation.testmanagementservice.testrail.parameters;

/**
 * Each constant carries an API path that ends where its id is appended.
 */
public enum ApiParameter {
	GET_TESTS("get_tests/"),
	ADD_RESULT("add_result/");
	
	final String parameter;
	
	private ApiParameter(String parameter) {
		this.parameter = parameter;
	}

}
