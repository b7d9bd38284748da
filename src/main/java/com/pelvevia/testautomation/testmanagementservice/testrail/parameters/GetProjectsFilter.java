/*
 * ApiFilter enum with one constant, IS_COMPLETED, whose getFilter returns the fixed key
 * is_completed.
 */
package com.pelvevia.testautomation.testmanagementservice.testrail.parameters;

public enum GetProjectsFilter implements ApiFilter {
	IS_COMPLETED("is_completed");
	
	private String filter;
	
	private GetProjectsFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public String getFilter() {
		return this.filter;
	}

}
