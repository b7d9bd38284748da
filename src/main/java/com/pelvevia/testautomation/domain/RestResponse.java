/*
 * Holds the result of one REST call for test code: the RestAssured response, its name and status
 * code, the JSON sent, the body mapped to a Java object, two string maps of changed and added
 * values, and an exception text. Each member is a plain getter and setter pair on a private field
 * with no checks, so values stay null or zero until set.
 */
package com.pelvevia.testautomation.domain;

import io.restassured.response.Response;

import java.util.Map;

/**
 * A DTO for storing response values from a called REST service.
 */
public class RestResponse {
    // Response name
    private String name;
    // status code
    private int statusCode;
    /**
     * Reached through getRestassuredResponse and setRestassuredResponse, whose spelling differs
     * from this field's name.
     */
    private Response restAssuredResponse;
    private String inputJsonObject;
    // stores the response body as a Java object
    private Object mappedObjectClass;
    /**
     * The setters store the map passed in, so caller and this object share one map.
     */
    private Map<String,String> changedValues;
    private Map<String,String> addedValues;
    /**
     * Kept as text, not as a Throwable.
     */
    private String testingException;

    public Response getRestassuredResponse() {
        return restAssuredResponse;
    }

    public void setRestassuredResponse(Response restAssuredResponse) {
        this.restAssuredResponse = restAssuredResponse;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getInputJsonObject() {
        return inputJsonObject;
    }

    public void setInputJsonObject(String inputJsonObject) {
        this.inputJsonObject = inputJsonObject;
    }

    public Object getMappedObjectClass() {
        return mappedObjectClass;
    }

    public void setMappedObjectClass(Object mappedObjectClass) {
        this.mappedObjectClass = mappedObjectClass;
    }

    public Map<String, String> getChangedValues() {
        return changedValues;
    }

    public void setChangedValues(Map<String, String> changedValues) {
        this.changedValues = changedValues;
    }

    public Map<String, String> getAddedValues() {
        return addedValues;
    }

    public void setAddedValues(Map<String, String> addedValues) {
        this.addedValues = addedValues;
    }

    public String getTestingException() {
        return testingException;
    }

    public void setTestingException(String testingException) {
        this.testingException = testingException;
    }
}
