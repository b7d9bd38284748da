/*
 * Keeps a JSON file of test specs (service name, suite id, test id, test name) that links test
 * names to ids in registered test management services, and posts results to the matching services.
 * addTestSuite fetches a suite's name-to-id map from a service in the
 * TestManagementServiceRegistry and merges it into the file. postTestExecutionResult reads the
 * file, selects specs by test name and hands the result to each matching service. getSpecFile
 * decides which file is used: the first posted result switches the instance into an execution
 * phase that moves testspecs.json to x_testspecs.json, and from then on reads and writes go to the
 * x_ file.
 */
package com.pelvevia.testautomation.testmanagementservice;

import com.pelvevia.testautomation.configuration.TestAutomationConfiguration;
import com.pelvevia.testautomation.testcomment.EtapTestUtil;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class TestManagementServiceDelegate {
    private static final Logger logger = LoggerFactory.getLogger(TestManagementServiceDelegate.class);
    private static TestManagementServiceDelegate singleton = null;

    private ObjectMapper objectMapper = new ObjectMapper();
    private boolean executionPhase = false;

    /**
     * Creates the shared instance on the first call and initializes TestAutomationConfiguration
     * then, since getSpecFile reads the generated directory from it; later calls return the same
     * instance.
     */
    public static TestManagementServiceDelegate getInstance() {
        if (singleton == null) {
            logger.debug("TMSDelegate initializing...");
            singleton = new TestManagementServiceDelegate();
            TestAutomationConfiguration.initialize();
        }
        logger.debug("TMSDelegate initialized!");
        return singleton;
    }

    /**
     * @param serviceName : name of the registered TestManagement service (i.e. "testrail", etc)
     * @param suiteId     : unique id of the testSuite. If the suite has already been added, it will be "updated"
     */
    public void addTestSuite(String serviceName, String suiteId) {
        TestManagementServiceRegistry serviceRegistry = TestManagementServiceRegistry.getInstance();
        Map<String, TestManagementService> serviceMap = serviceRegistry.getRegisteredServiceMap();
        // A missing key and a key mapped to null are both treated as unregistered, and nothing is
        // read or written.
        if (!serviceMap.containsKey(serviceName) || serviceMap.get(serviceName) == null) {
            logger.error("ERROR: {} not registered; test suite {} not added to map", serviceName, suiteId);
            return;
        }
        try {
            logger.info("Adding spec {}:{}", serviceName, suiteId);
            // Existing specs are loaded first so the merge below adds to the file instead of
            // replacing it.
            List<TestSpec> testSpecList = getTestSpecs();
            TestManagementService tms = serviceMap.get(serviceName);
            Map<String, String> testSpecs = tms.getTestNameIdMap(suiteId);
            testSpecs.forEach((testName, testId) -> {
                TestSpec newTestSpec = new TestSpec(serviceName, suiteId, testId, testName);
                // Duplicates are judged by TestSpec.equals, so re-adding a suite leaves
                // already-stored specs as they are.
                if (!testSpecList.contains(newTestSpec)) {
                    testSpecList.add(newTestSpec);
                }
            });
            saveTestSpecs(testSpecList);
        } catch (Exception ex) {
            // Any exception from the lookup or merge skips the save, so the file keeps its
            // previous content.
            logger.warn("Unable to find test spec in {} with id {} [{}]", serviceName, suiteId, ex.toString());
        }
    }

    public Collection<String> getTestNames() {
        Set<String> testNameList = new HashSet<>();
        getTestSpecs().forEach(testSpec -> {
            testNameList.add(testSpec.getTestName());
        });
        return testNameList;
    }


    /**
     * Returns an empty mutable list when the file is absent or cannot be parsed, so callers can
     * add to the result without null checks. Resolving the file goes through getSpecFile, which
     * can rename or delete files as a side effect.
     */
    private List<TestSpec> getTestSpecs()  {
        List<TestSpec> testSpecs = null;
        try{

            JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, TestSpec.class);
            File specFile = getSpecFile();
            logger.info("using spec file: {}", specFile.getAbsolutePath());
            if (specFile.exists()) {
                testSpecs = objectMapper.readValue(specFile, type);
            }
        } catch (Exception ex) {
            logger.error("Failed to load test specs", ex);
        }
        return testSpecs == null ? new ArrayList<>() : testSpecs;
    }

    private void saveTestSpecs(List<TestSpec> specList) {
        try {
            objectMapper.writeValue(getSpecFile(), specList);
        } catch (Exception ex) {
            logger.error("Failed to save specs {}", ex.toString());
        }
    }

    private File getSpecFile()  {
        String generatedDir = TestAutomationConfiguration.getInstance().getGeneratedDir();
        // Spring's Assert.notNull throws IllegalArgumentException when no generated directory is
        // configured.
        Assert.notNull(generatedDir, "Generated dir can't be located.");
        File specFile = new File(String.format("%s/testspecs.json", generatedDir));
        File executingSpecFile = new File(String.format("%s/x_testspecs.json", generatedDir));
        // executionPhase is only ever set, never cleared, in this class, so once a result has been
        // posted this instance keeps using x_testspecs.json.
        if (this.executionPhase) {
            // this test is executing, we need use the current 'executing test spec'
            if (specFile.exists()){
                specFile.renameTo(executingSpecFile);
            }
            return executingSpecFile;
        }
        // Outside the execution phase the directory is created if needed and any x_ file left from
        // an earlier execution phase is deleted, so setup works on testspecs.json.
        if (!new File(generatedDir).exists()) {
            new File(generatedDir).mkdirs();
        }
        if (executingSpecFile.exists()) {
            // if the execution file exists, delete it...
            executingSpecFile.delete();
        }
        return specFile;
    }

    public void postTestExecutionResult(TestExecutionResult testExecutionResult) {
        // Switching phase first makes the getTestSpecs call below, and all later spec-file access,
        // use x_testspecs.json.
        this.executionPhase = true;
        String testName = testExecutionResult.getTestMethod().getName();
        List<TestSpec> savedTestSpecs = getTestSpecs();

        Map<String, TestManagementService> testManagementServiceMap = TestManagementServiceRegistry.getInstance().getRegisteredServiceMap();
        if (testManagementServiceMap.size() == 0) {
            logger.warn("No test management services configured");
        }

        // A spec matches when its test name equals, ignoring case, any name EtapTestUtil reports
        // for the method. For example, with names ["Login"] and specs (testrail, id 7, "login")
        // and (other, id 9, "Login"), both match, but only those whose service is registered are
        // posted below.
        final List<String> testNames = Arrays.asList(EtapTestUtil.getTestNames(testExecutionResult.getTestMethod()));
        List<TestSpec> testSpecs = savedTestSpecs.stream()
                .filter(ts -> testNames.stream()
                        .anyMatch(ts.getTestName()::equalsIgnoreCase))
                .collect(Collectors.toList());
        logger.info("Found {} TestManagement Services to post {} result to...", testSpecs.size(), testExecutionResult.getTestMethod().getName());

        Properties p = System.getProperties();
        Enumeration keys = p.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)p.get(key);
            logger.info(key + ": " + value);
        }

        for (TestSpec testSpec : testSpecs) {
            try {
                if (testManagementServiceMap.containsKey(testSpec.getServiceName())) {
                    logger.info("Posting result to {}...", testSpec.getServiceName());
                    // The same result object is mutated for each spec, so each service receives
                    // the id from its own spec, and after the loop it holds the last posted id.
                    // Version comes from the app.build.version system property and is null when
                    // unset.
                    testExecutionResult.setTestId(testSpec.getTestId());
                    testExecutionResult.setVersion(System.getProperty("app.build.version", null));
                    testManagementServiceMap.get(testSpec.getServiceName()).postTestExecutionResult(testExecutionResult);
                }
            } catch (Exception ex) {
                // A failure for one spec is logged and the loop moves on to the next.
                logger.error("Unable to get test info for " + testName, ex);
            }
        }
        logger.info("Finished TestManagement Services to post for {}", testName);
    }
}
