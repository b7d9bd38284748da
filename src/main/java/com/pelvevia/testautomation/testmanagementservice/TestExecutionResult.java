/*
 * Mutable holder for one test's outcome, passed from the caller through
 * TestManagementServiceDelegate to each registered TestManagementService. The delegate overwrites
 * testId and version for each matching spec before posting, so the same object carries a different
 * id on each post.
 */
package com.pelvevia.testautomation.testmanagementservice;

import com.pelvevia.testautomation.util.TestResultStatus;

import java.lang.reflect.Method;

/**
 * Model class that represents a singular test execution
 */
public class TestExecutionResult {
    /**
     * Id in the target service; TestRailService parses it with Integer.parseInt, so a non-numeric
     * value fails that post.
     */
    private String testId;
    private Method testMethod;
    private TestResultStatus testResultStatus;
    private String comment;
    private String version;
    /**
     * Milliseconds; TestRailService converts this to whole seconds when posting.
     */
    private long testDurationMs;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public Method getTestMethod() {
        return testMethod;
    }

    public void setTestMethod(Method testMethod) {
        this.testMethod = testMethod;
    }

    public TestResultStatus getTestResultStatus() {
        return testResultStatus;
    }

    public void setTestResultStatus(TestResultStatus testResultStatus) {
        this.testResultStatus = testResultStatus;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getTestDurationMs() {
        return testDurationMs;
    }

    public void setTestDurationMs(long testDurationMs) {
        this.testDurationMs = testDurationMs;
    }
}
