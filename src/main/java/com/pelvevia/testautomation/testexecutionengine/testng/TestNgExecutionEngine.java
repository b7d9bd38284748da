package com.pelvevia.testautomation.testexecutionengine.testng;

import com.pelvevia.testautomation.configuration.TestAutomationConfiguration;
import com.pelvevia.testautomation.testcomment.EtapTestUtil;
import com.pelvevia.testautomation.testexecutionengine.TestExecutionEngine;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * This class is responsible for creating a TestNg "testng.xml" file
 * containing all matching TestNg test classes and test methods to execute.
 * 
 * <pre>
 * 1. Loops through all annotated test methods in the test package.</br>
 * 2. Compares the test names to the Test Service Test Names (case-insensitive).
 * 3. Builds the TestNg Test Suite xml file based on test name matching to Test Service.
 * </pre>
 */
public class TestNgExecutionEngine implements TestExecutionEngine {

  private File generatedDir; // location to place the new testng.xml file
  private String testPackage; // the package containing test cases
  private String testngXmlFile;
  private String suiteName;
  private String testName;
  private Boolean dtdValidate = true;

  /** Optional - override the default flag to execute unmatched tests. */
  private Boolean executeUnmatchedTests = false;

  private static final Logger logger = LoggerFactory.getLogger(TestNgExecutionEngine.class);


  /**
   * No argument constructor with required field values defined by setter methods
   */
  public TestNgExecutionEngine() {}

  /**
   * Test execution engine constructor.
   * <p>
   * <b>NOTE: </b>When using the mvn plugin to execute tests, these parameters are defined as mvn
   * plugin configuration parameters.
   * </p>
   * 
   * @param suiteName optional - generated test suite name
   * @param testName optional - generated test name
   * @param testPackage required if no testNames are supplied - tests under this package and
   *        subpackages will be evaluated for execution
   * @param testNames required if no testPackage is supplied - a test name naming hierarchy
   *        collection as known to the test management service. Ex. [storyId1:caseId1:testName1,
   *        storyId2:caseId2:testName1]
   */
  public TestNgExecutionEngine(String suiteName, String testName, String testPackage,
    Collection<String> testNames) {

    this.testPackage = testPackage;
    this.suiteName = suiteName;
    this.testName = testName;
    // Both argument constructors write testng.xml at once, so executeUnmatchedTests and
    // generatedDir still hold their defaults here. Setters called later only take effect when
    // generateTestExecutionSpec is called again.
    this.testngXmlFile = generateTestExecutionSpec(testNames);
  }

  /**
   * Test execution engine constructor with No Suite Name nor Test Name provided.
   * <p>
   * <b>NOTE: </b>When using the mvn plugin to execute tests, these parameters are defined as mvn
   * plugin configuration parameters.
   * </p>
   * 
   * @param testPackage - required if no testNames are supplied - tests under this package and
   *        subpackages will be evaluated for execution
   * @param testNames - required if no testPackage is supplied - a test name naming hierarchy
   *        collection as known to the test management service.
   * 
   * <pre>
   *  Ex. [storyId1:caseId1:testName1,
   *       storyId2:caseId2:testName1]
   * </pre>
   * 
   */
  public TestNgExecutionEngine(String testPackage, Collection<String> testNames) {
    this(null, null, testPackage, testNames);
  }

  public void setGeneratedDir(File generatedDir) {
    this.generatedDir = generatedDir;
  }

  public void setTestPackage(String testPackage) {
    this.testPackage = testPackage;
  }

  public void setSuiteName(String suiteName) {
    this.suiteName = suiteName;
  }

  public void setTestName(String testName) {
    this.testName = testName;
  }

  /**
   * Flag indicating if unmatched test cases should be included with the TestNg engine. The default
   * setting is set to <code>false</code>, which means that tests will only execute based on test
   * names matched to the Test Management Service.
   * <p>
   * Override the default behavior by setting the executeUnmatchedTests to <code>true</code> to
   * include any and all unmatched test cases with the TestNg execution engine
   * </p>
   * 
   * @param executeUnmatchedTests
   */
  public void setExecuteUnmatchedTests(Boolean executeUnmatchedTests) {
    this.executeUnmatchedTests = executeUnmatchedTests;
  }

  /**
   * @return returns the testng.xml file path
   */
  public String getTestngXmlFile() {
    return testngXmlFile;
  }

  /**
   * Flag indicating if the TestNg xml file should be validated.
   * 
   * @param dtdValidate default <code>true</code> to validate the testng.xml file
   */
  public void setDtdValidate(Boolean dtdValidate) {
    this.dtdValidate = dtdValidate;
  }

  /**
   * Creates the testng.xml execution file based on the engine definition and by matching annotated
   * test methods with test name naming hierarchy defined by the tmsTestNames.
   * 
   * @param tmsTestNames Test names formatted by the test management service format
   *        [{storyID}:{caseID}:{testName}]
   */
  @Override
  public String generateTestExecutionSpec(Collection<String> tmsTestNames) {

    // At least one source of tests is required: a non-blank package or a non-empty name
    // collection. If both are missing, Spring's Assert throws IllegalArgumentException and no file
    // is written.
    Assert.isTrue(!StringUtils.isBlank(testPackage) || tmsTestNames != null && tmsTestNames.size() > 0,
        "No classes nor package specified; aborting testng.xml creation");

    if (StringUtils.isEmpty(testPackage)) {
      logger.warn(
          "Test package has not been defined (-Dtest.package or as a testPackage config param to the plugin)%n"
              + ";The class prefix will be empty");
      // A null package becomes "", so the annotated-test scan gets a string rather than null.
      testPackage = "";
    }

    // A directory given through setGeneratedDir wins. Otherwise the configured directory is used
    // and kept in the field, so later calls reuse it.
    if (generatedDir == null) {
      String generatedDirPath = TestAutomationConfiguration.getInstance().getGeneratedDir();
      Assert.notNull(generatedDirPath, "Generated dir can't be located.");
      generatedDir = new File(generatedDirPath);
    }

    TestNgXmlUtil testNgXmlUtil = new TestNgXmlUtil();
    testNgXmlUtil.setSuiteName(suiteName); // optional - default is specified from testng-starter.xml
    testNgXmlUtil.setTestName(testName); // optional - default is specified from testng-starter.xml
    testNgXmlUtil.setGeneratedDir(generatedDir);
    testNgXmlUtil.setValidate(dtdValidate);

    // Keyed by test name: a later put with an equal key replaces the earlier method, so each name
    // maps to exactly one method.
    Map<String, Method> matchingTests = new HashMap<>();
    Map<String, Method> testCaseMethods = EtapTestUtil.findAnnotatedTests(testPackage);

    // look at all annotated methods and match if both TMS and TestNg test
    // names match
    testCaseMethods.forEach((testName, testMethod) -> {

      // Check if we're executing all tests and don't need to match test
      // names defined in TMS
      if (executeUnmatchedTests) {
        // In execute-all mode every annotated test is taken, and tmsTestNames plays no part in
        // selection.
        matchingTests.put(testName, testMethod);
      } else if (tmsTestNames != null) {
        // we are not going to execute all tests (only matching tests on the TMS)
        Optional<String> matchingTest = tmsTestNames.stream()
          .filter(s -> s.equalsIgnoreCase(testName))
          .findFirst();

        // The key is the service's spelling of the name, not the annotated one, because the match
        // ignores case. For example, annotated "s1:c1:Login" matched by "S1:C1:login" is keyed
        // "S1:C1:login".
        matchingTest.ifPresent(t -> {
          // test names match - pull method and add to list to
          // execute
          matchingTests.put(t, testMethod);
        });
      }
    });

    // log a message if we found 0 matches
    if (!executeUnmatchedTests && matchingTests.size() == 0) {
      // With zero matches a testng.xml is still written, but with no classes element, so the run
      // executes no tests.
      logger.warn(
          "WARN: Tests will not run because none matched to test names in the test management services.  Set testNgEngine.setExecuteUnmatchedTests(true) to run all tests.");
    } else {
      logger.info("Found {}{} tests to run...",
          matchingTests.size(),
          executeUnmatchedTests ? "" : " Test Service matched");
    }

    // Null when the file could not be built or written; the field and the return value are then
    // both null.
    testngXmlFile = testNgXmlUtil.testSuiteXML(matchingTests);

    return testngXmlFile;
  }

}
