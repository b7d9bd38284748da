package example;

import com.pelvevia.testautomation.testexecutionengine.testng.TestNgExecutionEngine;
import com.pelvevia.testautomation.testmanagementservice.TestManagementServiceDelegate;

import java.util.List;

import org.testng.TestNG;

/**
 * What a build plugin does: sync TestRail run 1, generate testng.xml from the matching tests, run it.
 */
public class RunExample {

    public static void main(String[] args) {
        TestManagementServiceDelegate delegate = TestManagementServiceDelegate.getInstance();
        delegate.addTestSuite("testrail", "1");
        TestNgExecutionEngine engine = new TestNgExecutionEngine("example", delegate.getTestNames());
        TestNG testNg = new TestNG();
        testNg.setOutputDirectory("target/example-output");
        testNg.setTestSuites(List.of(engine.getTestngXmlFile()));
        testNg.run();
    }
}
