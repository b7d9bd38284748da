/*
 * Syncs TestRail run 1 once, then builds testng.xml with TestNgExecutionEngine from the sample
 * package and the synced names. One test checks the suite and test names, that only matched
 * @EtapTest methods are included, that unlisted is added when unmatched execution is on, and that
 * a null package is refused. The other test runs the file with TestNG and reads back what was
 * posted to each TestRail test.
 */
package com.pelvevia.testautomation.testexecutionengine.testng;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;

import com.pelvevia.testautomation.TestRailSetup;
import com.pelvevia.testautomation.sample.EtapSamples;
import com.pelvevia.testautomation.testmanagementservice.TestManagementServiceDelegate;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import testrail.TestRailStandIn;

/**
 * Generates testng.xml from the @EtapTest samples matched to the stand-in's run 1, runs it and reports.
 */
public class TestNgExecutionEngineTest {

    private static final String SAMPLES = EtapSamples.class.getPackageName();

    private TestRailStandIn standIn;
    private Collection<String> testNames;

    @BeforeClass
    public void start() throws Exception {
        // Must run before the delegate's first getInstance so that the configuration points at
        // TestRailStandIn.
        standIn = TestRailSetup.start("testng-engine");
        TestManagementServiceDelegate delegate = TestManagementServiceDelegate.getInstance();
        delegate.addTestSuite("testrail", "1");
        testNames = delegate.getTestNames();
    }

    @AfterClass
    public void stop() {
        standIn.stop();
    }

    @Test
    public void generatesTheSuite() throws Exception {
        TestNgExecutionEngine engine = new TestNgExecutionEngine("Checkout suite", "Checkout test", SAMPLES, testNames);
        String xml = Files.readString(Path.of(engine.getTestngXmlFile()));
        assertTrue(xml.contains("<suite name=\"Checkout suite\">"), xml);
        assertTrue(xml.contains("<test name=\"Checkout test\">"), xml);
        // Splitting on "<class " counts its occurrences: exactly one class element, because every
        // matched method lives in EtapSamples.
        assertEquals(xml.split("<class ").length - 1, 1, xml);
        assertTrue(xml.contains("<class name=\"" + EtapSamples.class.getName() + "\">"), xml);
        for (String method : List.of("login", "checkout", "skipped")) {
            assertTrue(xml.contains("<include name=\"" + method + "\"/>"), xml);
        }
        // unlisted matches no synced name, so it is left out by default.
        assertFalse(xml.contains("unlisted"), xml);

        engine.setExecuteUnmatchedTests(true);
        // Regenerates the file that getTestngXmlFile names, now with every @EtapTest method in the
        // package.
        engine.generateTestExecutionSpec(testNames);
        assertTrue(Files.readString(Path.of(engine.getTestngXmlFile())).contains("<include name=\"unlisted\"/>"));

        // A name that matches no method leaves the suite without any class element.
        engine = new TestNgExecutionEngine(SAMPLES, List.of("not in the package"));
        assertFalse(Files.readString(Path.of(engine.getTestngXmlFile())).contains("<class"));

        assertThrows(IllegalArgumentException.class, () -> new TestNgExecutionEngine(null, List.of()));
    }

    @Test(dependsOnMethods = "generatesTheSuite")
    public void runsTheSuiteAndReportsEachResult() {
        TestListenerAdapter results = new TestListenerAdapter();
        TestNG testNg = new TestNG();
        // Default listeners are turned off so no report files are written, and the adapter alone
        // collects the outcomes.
        testNg.setUseDefaultListeners(false);
        testNg.addListener(results);
        testNg.setTestSuites(List.of(new TestNgExecutionEngine(SAMPLES, testNames).getTestngXmlFile()));
        testNg.run();

        // One outcome each from login, checkout and skipped. unlisted is not in the file, so it
        // does not run.
        assertEquals(results.getPassedTests().size(), 1);
        assertEquals(results.getFailedTests().size(), 1);
        assertEquals(results.getSkippedTests().size(), 1);
        // TestRail status 1 for the pass; 102 gets 5 for the failure, with the mapped field
        // followed by the assertion's message.
        assertEquals(standIn.result(101).get("status_id").asInt(), 1);
        assertEquals(standIn.result(101).get("comment").asText(), "User:  alice");
        // A run well under a second is still posted as 1s.
        assertEquals(standIn.result(101).get("elapsed").asText(), "1s");
        assertEquals(standIn.result(102).get("status_id").asInt(), 5);
        assertEquals(standIn.result(102).get("comment").asText(),
                "Attempts:  2\nStacktrace body: java.lang.AssertionError: cart is empty");
        assertNull(standIn.result(103));
    }
}
