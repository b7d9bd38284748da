package com.pelvevia.testautomation.testexecutionengine;

import java.util.Collection;

/**
 * Figure out how to execute this built test plan, either by calling out to external tools or by invoke it internally.
 *
 *
 */
public interface TestExecutionEngine{
	
	
	/**
	 * Turns a collection of test specifications into one execution spec string.
	 */
	public String generateTestExecutionSpec(Collection<String> testSpec);

}
