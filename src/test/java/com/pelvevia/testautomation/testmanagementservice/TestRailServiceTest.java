/*
 * Drives TestRailService, registered from the configuration that TestRailSetup writes, against
 * TestRailStandIn through the shared delegate. syncsARun covers an unknown service, a repeated
 * sync and an unknown run. checksTheConnection compares good and wrong passwords. reportsAResult
 * posts two results for login and reads back status, comment, elapsed and version.
 */
package com.pelvevia.testautomation.testmanagementservice;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.pelvevia.testautomation.TestRailSetup;
import com.pelvevia.testautomation.configuration.ConfigurationSource;
import com.pelvevia.testautomation.configuration.InMemoryConfigurationSource;
import com.pelvevia.testautomation.configuration.TestAutomationConfiguration;
import com.pelvevia.testautomation.sample.EtapSamples;
import com.pelvevia.testautomation.testmanagementservice.testrail.TestRailService;
import com.pelvevia.testautomation.util.TestResultStatus;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import testrail.TestRailStandIn;

/**
 * Sync, check and report through TestRailService, registered from the configuration, against the stand-in.
 */
public class TestRailServiceTest {

    private TestRailStandIn standIn;
    private TestManagementServiceDelegate delegate;
    private final Path specFile = Path.of("target/testrail-service/testspecs.json");

    @BeforeClass
    public void start() throws Exception {
        // TestRailSetup.start runs before getInstance so the first configuration load sees the
        // properties file it writes.
        standIn = TestRailSetup.start("testrail-service");
        delegate = TestManagementServiceDelegate.getInstance();
    }

    @AfterClass
    public void stop() {
        standIn.stop();
    }

    @Test
    public void syncsARun() throws Exception {
        // An unregistered service name neither fails nor writes the spec file.
        delegate.addTestSuite("nosuchservice", "1");
        assertFalse(Files.exists(specFile));

        delegate.addTestSuite("testrail", "1");
        // Syncing the same run twice adds no duplicates: the file below still holds exactly three
        // testName entries.
        delegate.addTestSuite("testrail", "1");
        // Set.copyOf ignores order. The names are the titles of run 1's three tests.
        assertEquals(Set.copyOf(delegate.getTestNames()), Set.of("Login works", "CHECKOUT", "skipped"));
        String synced = Files.readString(specFile);
        assertEquals(synced.split("testName").length - 1, 3);

        // Run 99 yields nothing, and the spec file must keep exactly the text from the earlier
        // sync.
        delegate.addTestSuite("testrail", "99");
        assertEquals(Files.readString(specFile), synced);
    }

    @Test
    public void checksTheConnection() throws Exception {
        TestManagementService registered = TestManagementServiceRegistry.getInstance().getRegisteredService("testrail");
        assertTrue(registered.validateConnection());

        ConfigurationSource configuration = TestAutomationConfiguration.getInstance().getConfigurationSourceForPrefix("testrail");
        Map<String, String> wrongPassword = Map.of("url", configuration.getValue("url"),
                "username", TestRailSetup.USER, "password", "wrong");
        // A separate service with a wrong password returns false rather than throwing.
        assertFalse(new TestRailService(new InMemoryConfigurationSource(wrongPassword)).validateConnection());
        // The registered service is given the prefix-stripped testrail source, with the same url,
        // username and password keys as the map above.
        registered.configureConnection(configuration);
    }

    @Test(dependsOnMethods = "syncsARun")
    public void reportsAResult() throws Exception {
        // Read at posting time and sent as the result's version field.
        System.setProperty("app.build.version", "1.2.3");
        TestExecutionResult result = new TestExecutionResult();
        result.setTestMethod(EtapSamples.class.getMethod("login"));
        result.setTestResultStatus(TestResultStatus.FAILED);
        result.setComment("User: alice");
        // 2999 ms is posted as 3s, and 400 ms below as 1s, so short runs still report at least one
        // second.
        result.setTestDurationMs(2999);
        delegate.postTestExecutionResult(result);

        JsonNode posted = standIn.result(101);
        assertEquals(posted.get("status_id").asInt(), 5);
        assertEquals(posted.get("comment").asText(), "User: alice");
        assertEquals(posted.get("elapsed").asText(), "3s");
        assertEquals(posted.get("version").asText(), "1.2.3");

        // The second post replaces what TestRailStandIn.result returns for 101: PASSED becomes
        // status 1.
        result.setTestResultStatus(TestResultStatus.PASSED);
        result.setTestDurationMs(400);
        delegate.postTestExecutionResult(result);
        assertEquals(standIn.result(101).get("status_id").asInt(), 1);
        assertEquals(standIn.result(101).get("elapsed").asText(), "1s");
    }
}
