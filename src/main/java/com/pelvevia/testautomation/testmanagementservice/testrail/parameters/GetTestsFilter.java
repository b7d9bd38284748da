/*
 * ApiFilter enum with one constant, STATUS_ID, whose getFilter returns the key status_id.
 */
package com.pelvevia.testautomation.testmanagementservice.testrail.parameters;

public enum GetTestsFilter implements ApiFilter {
	STATUS_ID("status_id");
	
	private String filter;
	
	private GetTestsFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public String getFilter() {
		return this.filter;
	}

}
