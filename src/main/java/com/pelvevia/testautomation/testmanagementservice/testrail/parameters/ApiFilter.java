/*
 * Contract for filters that give a string key through getFilter.
 */
package com.pelvevia.testautomation.testmanagementservice.testrail.parameters;

public interface ApiFilter {

	public String getFilter();
	
}
