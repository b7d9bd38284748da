package com.pelvevia.testautomation.testcomment;

import com.pelvevia.testautomation.configuration.TestAutomationConfiguration;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.scanners.MethodAnnotationsScanner;
import org.reflections.scanners.Scanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Provides utility methods for handling @EtapTest annotations
 */
public class EtapTestUtil {

    private static final Logger logger = LoggerFactory.getLogger(EtapTestUtil.class);

    /**
     * Determine the names of the TMS test case(s) that have been synchronized with this etap test.  If no names have
     * been specified, then the method name will be returned.
     * @param testMethod the test method
     * @return a non-empty string array containing the names of TMS test cases
     */
    public static String[] getTestNames(Method testMethod) {
        EtapTest etapAnnotation = testMethod.getAnnotation(EtapTest.class);
        String[] testNames = etapAnnotation != null ? etapAnnotation.tmsTestNames() : new String[0];
        // An empty array or the default {""} both mean no TMS names. For example, method login
        // gives {"login"}. Here && binds before ||.
        if (testNames.length == 0 || testNames.length == 1 && testNames[0].length() == 0) {
            testNames = new String[]{testMethod.getName()};
        }

        return testNames;
    }

    /**
     * Checks the given package for the existence of a method with the @EtapTest
     *
     * @param packageName (e.g. "com.pelvevia.etap")
     * @return all methods,keyed by lower-case TMS test name (e.g. "tmstest1"),with an @EtapTest annotation in the given package
     */
    public static Map<String, Method> findAnnotatedTests(String packageName) {
        logger.info("Finding etap annotations in package {}", packageName);
        // A comma-separated list of candidate directories. If the value is missing, the exception
        // is caught below and the default scan URLs stay in use.
        String testSearchPath = TestAutomationConfiguration.getInstance().getValue("compiledtest.searchpath");
        // The default scan URLs, kept whenever anything in the try block fails.
        Collection<URL> scanUrls = ClasspathHelper.forPackage(packageName);

        try {
            String testClasspath = null;
            for (String ctcp : testSearchPath.split(",")) {
                File ctcpPath = Paths.get(ctcp).toFile();
                // Only the first existing, non-empty directory is used.
                if (ctcpPath != null && ctcpPath.isDirectory() && ctcpPath.list() != null && ctcpPath.list().length > 0) {
                    testClasspath = ctcp;
                    break;
                }
            }
            // Throws IllegalArgumentException when no candidate qualifies; the catch below logs it
            // and scanning continues with the default URLs.
            Assert.notNull(testClasspath, String.format("Compiled tests could not be found in: %s", testSearchPath));
            logger.info("Using '{}' for etap annotation search path", testClasspath);

            URL u = new File(testClasspath).toURI().toURL();
            ClassLoader urlClassLoader = EtapTestUtil.class.getClassLoader();
            // Adds the test directory to this class's loader through the non-public addURL so the
            // scanned classes can be loaded. This only succeeds when that loader is a
            // URLClassLoader.
            Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            method.setAccessible(true);
            method.invoke(urlClassLoader, u);
            // Recomputed with the extended loader so the added directory's URLs are scanned.
            scanUrls = ClasspathHelper.forPackage(packageName, new ClassLoader[] {urlClassLoader});
        } catch (Exception ex) {
            logger.warn("Failed to load package! {}", ex.toString());
        }

        logger.info("Found {} URLs for package {}", scanUrls.size(), packageName);
        ConfigurationBuilder configBuilder = new ConfigurationBuilder().setUrls(scanUrls).setScanners(new Scanner[] { new MethodAnnotationsScanner() });
        Reflections reflections = new Reflections(configBuilder);
        Set<Method> testMethods = reflections.getMethodsAnnotatedWith(EtapTest.class);

        Map<String, Method> etapTestMap = new HashMap<String, Method>();
        logger.info("Scanner found {} etap test methods", testMethods.size());
        for (Method testMethod : testMethods) {
            for (String testName : EtapTestUtil.getTestNames(testMethod)) {
                // Keys are lower-cased, so names differing only in case collide. Whichever method
                // is seen first keeps the name.
                if (etapTestMap.containsKey(testName.toLowerCase())) {
                    logger.warn("WARN: etap test '{}' already exists; skipping method {}", testName, testMethod.getName());
                } else {
                    logger.info("Found etap test '{}' in method: {}", testName, testMethod.getName());
                    etapTestMap.put(testName.toLowerCase(), testMethod);
                }
            }
        }

        logger.info("Returning {} etap test methods to be matched.", etapTestMap.values().size());
        return etapTestMap;
    }
}
