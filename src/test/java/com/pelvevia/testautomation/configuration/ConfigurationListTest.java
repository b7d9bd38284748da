/*
 * Checks loading from a comma list in testautomationconfig. Spaces around entries are tolerated
 * and a missing file is skipped. When two files share a key, the earlier file's value wins, and
 * keys found in only one file are kept. The generated dir falls back to target/generated, and no
 * service is registered.
 */
package com.pelvevia.testautomation.configuration;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.pelvevia.testautomation.testmanagementservice.TestManagementServiceRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import org.testng.annotations.Test;

/**
 * With -Dtestautomationconfig: a comma list of files in place of testautomation.properties.
 */
public class ConfigurationListTest {

    @Test
    public void earlierFilesWinAndAFailingFileIsSkipped() throws Exception {
        Path first = Files.writeString(Path.of("target/first.properties"), "precedence=first\nonly.first=yes\n");
        Path second = Files.writeString(Path.of("target/second.properties"), "precedence=second\nonly.second=yes\n");
        // Must be set before the first getInstance call, because the singleton reads the list only
        // when it first loads.
        System.setProperty("testautomationconfig", first + " , target/missing.properties, " + second);

        TestAutomationConfiguration configuration = TestAutomationConfiguration.getInstance();

        assertEquals(configuration.getValue("precedence"), "first");
        assertEquals(configuration.getValue("only.first"), "yes");
        assertEquals(configuration.getValue("only.second"), "yes");
        assertEquals(configuration.getGeneratedDir(), "target/generated");
        // testautomation.properties is not read, so no service is declared
        assertNull(configuration.getValue("core.testmanagementservices"));
        assertTrue(TestManagementServiceRegistry.getInstance().getRegisteredServices().isEmpty());
    }
}
