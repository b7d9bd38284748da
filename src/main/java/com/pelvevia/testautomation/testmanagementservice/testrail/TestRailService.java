/*
 * Connects the test management interface to TestRail through TestRailClient. The constructor
 * configures the client from url, username and password settings. getTestNameIdMap fetches the
 * tests of a run as title-to-id pairs, which TestManagementServiceDelegate stores as specs, and
 * postTestExecutionResult converts a TestExecutionResult into a TestResult and sends it for the
 * given test id.
 */
package com.pelvevia.testautomation.testmanagementservice.testrail;

import com.pelvevia.testautomation.configuration.ConfigurationSource;
import com.pelvevia.testautomation.testmanagementservice.TestExecutionResult;
import com.pelvevia.testautomation.testmanagementservice.TestManagementService;
import com.pelvevia.testautomation.testmanagementservice.testrail.entity.TestInstance;
import com.pelvevia.testautomation.testmanagementservice.testrail.entity.TestResult;
import com.pelvevia.testautomation.testmanagementservice.testrail.service.TestRailClient;
import com.pelvevia.testautomation.util.TestResultStatus;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class TestRailService implements TestManagementService {

    private static final Logger logger = LoggerFactory.getLogger(TestRailService.class);
    /**
     * Each service has its own client; the test list is static, so all instances share the most
     * recently fetched one.
     */
    private TestRailClient testRailClient;
    /**
     * Maps test titles to TestRail test ids as strings; null until getTestNameIdMap first runs.
     */
    private static Map<String, String> testIdToClassNameMap;
    public static final String CFG_TESTRAIL_URL         = "url";
    public static final String CFG_TESTRAIL_USERNAME    = "username";
    public static final String CFG_TESTRAIL_PASSWORD    = "password";

    public TestRailService(ConfigurationSource cfgSource) {
        this.configureConnection(cfgSource);
    }

    @Override
    public void configureConnection(ConfigurationSource cfgSource) {
        // assert the presence of these required configs...
        Assert.state(cfgSource.containsKey(CFG_TESTRAIL_URL), "TestRail host is not configured");
        Assert.state(cfgSource.containsKey(CFG_TESTRAIL_USERNAME), "TestRail username is not configured");
        Assert.state(cfgSource.containsKey(CFG_TESTRAIL_PASSWORD), "TestRail password is not configured");

        try{
            final URL testRailUrl = new URL(cfgSource.getValue(CFG_TESTRAIL_URL));
            testRailClient = new TestRailClient(testRailUrl, cfgSource.getValue(CFG_TESTRAIL_USERNAME), cfgSource.getValue(CFG_TESTRAIL_PASSWORD));
        }catch(MalformedURLException ex){
            logger.error("Failed to configure the testrail connection URL {}", cfgSource.getValue(CFG_TESTRAIL_URL), ex);
        }
        // A malformed URL is only logged above. This check reads this service's own field, so a
        // client left by an earlier configuration of this service also passes it.
        Assert.state(testRailClient != null, "Failed to configure the testRail client");
    }

    public static Map<String, String> getTestIdToClassNameMap() {
        return testIdToClassNameMap;
    }

    @Override
    public boolean validateConnection() {
        try {

            // Returns true only when verifyCredentials does; any exception, including one from a
            // null client or an unparsable endpoint, is caught and gives false.
            if (this.getTestRailClient().verifyCredentials()) {
                logger.info(" === TestRail connected to {}", new URL(this.testRailClient.getApiEndpoint()).getHost());
                return true;
            } else {
                logger.error("Failed to connect to TestRail at {}", new URL(this.testRailClient.getApiEndpoint()).getHost());
            }
        } catch (Exception ex) {
            logger.error("Failed to verify test rail connection");
        }
        return false;
    }

    TestRailClient getTestRailClient() {
        return testRailClient;
    }

    /**
     * @return Map of test names to testIds
     */
    public Map<String, String> getCurrentTestSpec() throws Exception {
        // Returns the static map from the most recent getTestNameIdMap call on any instance, or
        // null if none has run.
        return TestRailService.testIdToClassNameMap;
    }

    /**
     * @param testRunId <String> unique identifier of the test run to lookup in TestRail
     * @return Map of test names to test ids
     */
    @Override
    public Map<String, String> getTestNameIdMap(String testRunId) throws Exception {
        try {
            // The shared map is replaced before the fetch, so if the fetch throws, the map is left
            // empty rather than holding the previous run's tests.
            TestRailService.testIdToClassNameMap = new HashMap<>();
            // testRunId must be a decimal integer; otherwise Integer.parseInt throws
            // NumberFormatException, which is logged and rethrown below.
            List<TestInstance> listOfTestRailTests = this.getTestRailClient().getTests(Integer.parseInt(testRunId));
            if(!CollectionUtils.isEmpty(listOfTestRailTests)) {
                for(TestInstance testInstance: listOfTestRailTests){
                    // Titles are keys, so when two tests share a title the later one's id wins; an
                    // empty or null list yields an empty map.
                    TestRailService.testIdToClassNameMap.put(testInstance.getTitle(), testInstance.getId().toString());
                }
            } else {
                logger.info("No tests associated with Test Run ID: {}", testRunId);
            }
            logger.info("Pulled {} tests from testrail", TestRailService.testIdToClassNameMap.values().size());
            return TestRailService.testIdToClassNameMap;
        } catch (Exception e) {
            logger.error("Cannot retrieve list of tests from TestRail", e);
            throw e;
        }
    }

    @Override
    public void postTestExecutionResult(TestExecutionResult testExResult) {
        TestResult testResult = new TestResult();
        // Null or empty comments are sent as an empty string.
        if(!StringUtils.isEmpty(testExResult.getComment())){
            testResult.setComment(testExResult.getComment());
        } else {
            testResult.setComment("");
        }
        // testResultStatus must be non-null, since equals is called on it outside any try.
        // Statuses other than PASSED and FAILED leave the status id unset here.
        if(testExResult.getTestResultStatus().equals(TestResultStatus.PASSED)){
            testResult.setStatusId(1);
        } else if(testExResult.getTestResultStatus().equals(TestResultStatus.FAILED)) {
            testResult.setStatusId(5);
        }

        // Version is set only when non-empty, so a missing app.build.version property leaves it
        // unset.
        if(!StringUtils.isEmpty(testExResult.getVersion())){
            testResult.setVersion(testExResult.getVersion());
        }

        // Rounded to the nearest second. For example, 2999 ms gives 3, and 900 ms gives 1.
        // Anything under 1500 ms is sent as "1s".
        int elapsedSeconds = (int) Math.round(testExResult.getTestDurationMs()/1000d);
        testResult.setElapsed(String.format("%ds", elapsedSeconds>1?elapsedSeconds:1));
        String payload = "";

        try {
            // The JSON is built only for the log line below; if serialization fails the payload
            // stays empty and the post still goes ahead.
            payload = new ObjectMapper().writeValueAsString(testResult);
        } catch (Exception e){
            // no-op
        }

        try {
            logger.info("Posting result to testRail: {}: {}", testExResult.getTestId(), payload);
            // The test id is parsed as an int; a non-numeric id or a client failure is logged and
            // not rethrown, so the delegate's loop continues.
            this.getTestRailClient().addTestResult(Integer.parseInt(testExResult.getTestId()), testResult);
        }
        catch (Exception ex) {
            logger.error("Cannot send test result status to TestRail", ex);
        }

    }
}
