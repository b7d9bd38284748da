/*
 * Checks a RestResponse inside TestNG tests, failing the test through FileAssert.fail when the
 * status code or the body's success field is wrong, and logging the details.
 */
package com.pelvevia.testautomation.util;

import com.pelvevia.testautomation.domain.RestResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.Assert;
import org.testng.FileAssert;

public class Verifier {

	public static final Logger logger = LoggerFactory.getLogger(Verifier.class);
	
	/**
	 * Compares the passed-in code, not the response's own status code; on a mismatch it logs the
	 * body at debug level, then fails.
	 */
	public void verifyResponseCode(int responseCode, int expectedResponseCode, RestResponse response){
		
		if (expectedResponseCode != responseCode) {
			logger.debug("Expected response code: {} vs. actual response code: {}", expectedResponseCode, responseCode);
			logger.debug("Response body: {}", response.getRestassuredResponse().getBody().prettyPrint());
			FileAssert.fail();
		} else {
			logger.info("Expected response code: {}", expectedResponseCode);
			Assert.assertTrue(true);
		}
	}
		
	public void verifyResponseSuccess(RestResponse response) {
		String status = response.getRestassuredResponse().getBody().jsonPath().getString("success");
		
		logger.info("Status: {}", status);
		// A missing success field reads as null and returns without any assertion, while any value
		// other than the string true fails.
		if (status != null) {
			if (status.equals("true")) {
				Assert.assertTrue(true);
			} else {
				logger.error("Failure response: {}", response.getRestassuredResponse().getBody().prettyPrint());
				FileAssert.fail();		
			}
		}
	}
}
