/*
 * Checks the configuration singleton when no file list is given. It covers lookup order, defaults
 * such as the generated and build dirs, prefix-scoped views, and the test management services
 * registered from the loaded settings.
 */
package com.pelvevia.testautomation.configuration;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.pelvevia.testautomation.testmanagementservice.TestManagementServiceRegistry;
import com.pelvevia.testautomation.testmanagementservice.testrail.TestRailService;

import java.io.File;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Without -Dtestautomationconfig: system properties, then testautomation.properties, then the defaults.
 */
public class TestAutomationConfigurationTest {

    private TestAutomationConfiguration configuration;

    @BeforeClass
    public void load() {
        // Set before getInstance so the value is present when the singleton first loads. It must
        // then take precedence over any file value for the same key.
        System.setProperty("precedence", "system");
        configuration = TestAutomationConfiguration.getInstance();
    }

    @Test
    public void readsSystemThenTestAutomationPropertiesThenDefaults() {
        assertEquals(configuration.getValue("precedence"), "system");
        assertEquals(configuration.getGeneratedDir(), "target/generated-config");
        assertEquals(configuration.getValue("compiledtest.searchpath"), "target/test-classes");
        // getBuildDir returns an absolute path, so the expected value is made absolute too.
        assertEquals(configuration.getBuildDir(), new File("target").getAbsolutePath());
    }

    @Test
    public void stripsThePrefix() {
        // The view returns keys under testrail. with the prefix removed. Full prefixed keys and
        // keys outside the prefix are not visible through it.
        ConfigurationSource testRail = configuration.getConfigurationSourceForPrefix("testrail");
        assertEquals(testRail.getValue("url"), "http://localhost/first");
        assertEquals(testRail.getValue("classname"), TestRailService.class.getName());
        assertFalse(testRail.containsKey("testrail.url"));
        assertFalse(testRail.containsKey("precedence"));
    }

    @Test
    public void registersEachServiceAndRefusesASecondSingleton() {
        TestManagementServiceRegistry registry = TestManagementServiceRegistry.getInstance();
        assertTrue(registry.getRegisteredService("testrail") instanceof TestRailService);
        // testrail2 resolves to nothing and the registry holds exactly one service, so only the
        // testrail entry was registered.
        assertNull(registry.getRegisteredService("testrail2"));
        assertEquals(registry.getRegisteredServices().size(), 1);
    }
}
