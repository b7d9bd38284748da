package com.pelvevia.testautomation.testmanagementservice;

import com.pelvevia.testautomation.configuration.ConfigurationSource;

import java.util.Map;

/**
 * Implementations are held by name in TestManagementServiceRegistry. The delegate finds them by
 * the service name stored in each saved TestSpec.
 */
public interface TestManagementService {
    void configureConnection(ConfigurationSource cfgSource);

    boolean validateConnection() throws Exception;

    /**
     * @param testRunId: <String> unique identifier of the suite to lookup
     * @return Map of test names to test ids
     */
    Map<String, String> getTestNameIdMap(String testRunId) throws Exception;

    /**
     * @param testExecutionResult: Pass test execution data around
     */
    void postTestExecutionResult(TestExecutionResult testExecutionResult);
}
