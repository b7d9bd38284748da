/*
 * Immutable record of one synced test, identified by service, suite, test id and name. Jackson
 * builds it through the annotated constructor. Equality and hashing cover all four fields, so two
 * specs are equal only when every field matches.
 */
package com.pelvevia.testautomation.testmanagementservice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A test synced from a test management service, as saved in testspecs.json.
 */
public class TestSpec {
    private final String serviceName;
    private final String suiteId;
    private final String testId;
    private final String testName;

    /**
     * Jackson binds each JSON property to the parameter of the same name, so the class needs no
     * setters or default constructor.
     */
    @JsonCreator
    public TestSpec(@JsonProperty("serviceName") String serviceName, @JsonProperty("suiteId") String suiteId,
            @JsonProperty("testId") String testId, @JsonProperty("testName") String testName) {
        this.serviceName = serviceName;
        this.suiteId = suiteId;
        this.testId = testId;
        this.testName = testName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSuiteId() {
        return suiteId;
    }

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof TestSpec)) return false;
        TestSpec other = (TestSpec) o;
        return Objects.equals(serviceName, other.serviceName) && Objects.equals(suiteId, other.suiteId)
                && Objects.equals(testId, other.testId) && Objects.equals(testName, other.testName);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal specs always share a hash.
        return Objects.hash(serviceName, suiteId, testId, testName);
    }
}
