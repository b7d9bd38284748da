/*
 * The three outcomes a test result can take: passed, failed, skipped.
 */
package com.pelvevia.testautomation.util;

public enum TestResultStatus {
	PASSED, 
	FAILED,
	SKIPPED
}
