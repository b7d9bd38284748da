package com.pelvevia.testautomation.util;

import com.pelvevia.testautomation.domain.RestResponse;

import io.restassured.RestAssured;
import io.restassured.http.ContentType;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parent for all controller related resources.
 */
public class HttpController {

	private static final Logger logger = LoggerFactory.getLogger(HttpController.class);

	/**
	 * Setup initial request spec.  
	 */
	private RequestSpecification buildRequest() {
		// A new spec is built for each call, so no settings carry over between requests; every
		// request sends and accepts JSON.
		RequestSpecification req = RestAssured.given()
				.accept(ContentType.JSON)
				.contentType(ContentType.JSON);
		
		// Request bodies are logged only when debug is enabled for this class's logger.
		if(logger.isDebugEnabled()) {
			req = req.log().body();
		}
			
		return req;
	}
	
	/**
	 * GET call without any parameters.
	 * @param url	The target URL
	 * 
	 * @return {@link RestResponse}
	 */
	public RestResponse get(String url) {
		// Null params means no query parameters are added.
		return getWithParams(url, null);
	}
	
	/**
	 * GET call with query parameters in map format.
	 * @param url		- the target URL
	 * @param params	- URL query parameters encoded in a Map.
	 * 
	 * @return {@link RestResponse}
	 */
	public RestResponse getWithParams(String url, Map<String, String> params) {
		RequestSpecification req = buildRequest();
		
		if (params != null) {
			req = req.params(params);
		}
		
		// No status assertion is made here, so error status codes return normally; callers must
		// check the status code.
		Response get = req.when().get(url).then().extract()
				.response();
		// The status code is copied out next to the full response for direct access.
		RestResponse returnResp = new RestResponse();
		returnResp.setRestassuredResponse(get);
		returnResp.setStatusCode(get.getStatusCode());
		return returnResp;
	}

	/**
	 * POST call with a request body.
	 * @param jsonBodyAsString - the request body string (payload).
	 * @param url	The target URL.
	 * @return {@link RestResponse}
	 */
	public RestResponse post(String jsonBodyAsString, String url) {
		Response post = buildRequest().given().body(jsonBodyAsString).when().post(url).then().extract().response();
		RestResponse returnResp = new RestResponse();
		returnResp.setRestassuredResponse(post);
		returnResp.setStatusCode(post.getStatusCode());
		return returnResp;
		
	}
	
	/**
	 * Basic PUT call with a request body.
	 * @param jsonBodyAsString - the request body string (payload).
	 * @param url	The target URL.
	 * @return {@link RestResponse}
	 */
	public RestResponse put(String jsonBodyAsString, String url) {
		Response put =  buildRequest().body(jsonBodyAsString).when().put(url).then().extract().response();
		RestResponse returnResp = new RestResponse();
		returnResp.setRestassuredResponse(put);
		returnResp.setStatusCode(put.getStatusCode());
		return returnResp;
	}
	
}
