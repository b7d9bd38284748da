package com.pelvevia.testautomation.testexecutionengine.testng;

import com.pelvevia.testautomation.testcomment.TestComment;
import com.pelvevia.testautomation.testcomment.TestCommentBuilder;
import com.pelvevia.testautomation.testcomment.TestCommentMapping;
import com.pelvevia.testautomation.testmanagementservice.TestExecutionResult;
import com.pelvevia.testautomation.testmanagementservice.TestManagementServiceDelegate;
import com.pelvevia.testautomation.util.TestResultStatus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.IInvokedMethod;
import org.testng.IInvokedMethodListener;
import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;

/**
 * Responsible for reporting a single testMethods pass/fail status to the Test Management Service through the APIs.
 */
public class TestNgReportingListener implements IInvokedMethodListener, ITestListener {

  private static Logger logger = LoggerFactory.getLogger(TestNgReportingListener.class);

  /**
   * Replaced on every beforeInvocation and read when that invocation's result is posted.
   */
  private List<TestComment> testComments = null;
  private TestManagementServiceDelegate testManagementServiceDelegate = null;

  /**
   * Post the results of the test
   *
   * @param tr The results of the test method
   * @param trStatus The status of the test method (PASS/FAIL)
   */
  private void postTestResult(ITestResult tr, TestResultStatus trStatus) {

    logger.debug("building comment for {}", tr);

    TestExecutionResult testExecutionResult = new TestExecutionResult();
    String comment = TestCommentBuilder
        .createComment(testComments, tr.getMethod().getMethodName(), tr.getTestClass().getRealClass(),
            tr.getInstance(), tr.getThrowable());

    testExecutionResult.setComment(comment);
    testExecutionResult.setTestMethod(tr.getMethod().getConstructorOrMethod().getMethod());
    testExecutionResult.setTestResultStatus(trStatus);
    // Wall-clock duration in milliseconds from TestNG's start and end timestamps.
    testExecutionResult.setTestDurationMs(tr.getEndMillis() - tr.getStartMillis());

    logger.debug("posting comment " + comment);

    // Posting failures are logged and not rethrown, so a reporting error neither fails the test
    // nor stops the run.
    try {
      testManagementServiceDelegate.postTestExecutionResult(testExecutionResult);
    } catch (Exception ex) {
      logger.warn("Failed to post result", ex);
    }
  }

  /**
   * Called on a test failure
   *
   * @see org.testng.ITestListener#onTestFailure(org.testng.ITestResult)
   */
  @Override
  public void onTestFailure(ITestResult tr) {
    logger.debug("Failure for {}", getClassName(tr));
    postTestResult(tr, TestResultStatus.FAILED);
  }

  /** 
   * Called on a test success
   * 
   * @see org.testng.ITestListener#onTestSuccess(org.testng.ITestResult)
   */
  @Override
  public void onTestSuccess(ITestResult tr) {
    logger.debug("Success for {}", getClassName(tr));
    postTestResult(tr, TestResultStatus.PASSED);
  }

  /**
   * Called on a test method start
   * 
   * @see org.testng.ITestListener#onTestStart(org.testng.ITestResult)
   */
  @Override
  public void onTestStart(ITestResult tr) {
    logger.debug("Configuring TestListener for {}", getClassName(tr));
  }

  /**
   * Called on a test method skip
   *
   * @see org.testng.ITestListener#onTestSkipped(org.testng.ITestResult)
   */
  @Override
  public void onTestSkipped(ITestResult tr) {
    // Skipped tests are not posted; only passes and failures reach the service.
    logger.debug("Skipping test {}", getClassName(tr));
  }

  /**
   * @see org.testng.ITestListener#onStart(org.testng.ITestContext)
   */
  @Override
  public void onStart(ITestContext context) {
    logger.debug("Starting");

    // postTestResult relies on this delegate being set before any test result arrives.
    testManagementServiceDelegate = TestManagementServiceDelegate.getInstance();
  }

  /**
   * @see org.testng.ITestListener#onFinish(org.testng.ITestContext)
   */
  @Override
  public void onFinish(ITestContext context) {}

  /**
   * Results within the success percentage are not posted either.
   */
  @Override
  public void onTestFailedButWithinSuccessPercentage(ITestResult result) {}
  
  /**
   * @see org.testng.IInvokedMethodListener#afterInvocation(org.testng.IInvokedMethod, org.testng.ITestResult)
   */
  @Override
  public void afterInvocation(IInvokedMethod method, ITestResult testResult) {
    logger.debug("Finished invocation of {}", getClassName(testResult));
  }

  /**
   * @see org.testng.IInvokedMethodListener#beforeInvocation(org.testng.IInvokedMethod, org.testng.ITestResult)
   */
  @Override
  public void beforeInvocation(IInvokedMethod method, ITestResult testResult) {

    testComments = new ArrayList<>();
    TestCommentMapping[] commentMappings = TestCommentBuilder
        .getCommentsFromAnnotatedMethod(method.getTestMethod().getConstructorOrMethod().getMethod());
    
    // Methods without comment mappings keep an empty list rather than null, so comment building
    // always receives a list.
    if (commentMappings != null) {
      for (TestCommentMapping testComment: commentMappings) {
          testComments.add(new TestComment(testComment.fieldName(), testComment.title()));
      }
    }
  }

  /**
   * @param testClassResult TestNg class result
   * @return declaring class name and method name as a String
   */
  private String getClassName(ITestResult testClassResult) {
    Method testMethod = testClassResult.getMethod().getConstructorOrMethod().getMethod();
    // Example: a test method testLogin declared in com.x.LoginTest gives
    // "com.x.LoginTest.testLogin".
    return String.format("%s.%s", testMethod.getDeclaringClass().getName(), testMethod.getName());
  }

}
