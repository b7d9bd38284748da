package com.pelvevia.testautomation;

import com.pelvevia.testautomation.testmanagementservice.testrail.TestRailService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.util.FileSystemUtils;

import testrail.TestRailStandIn;

/**
 * What must be set before the configuration's first load, in one place: starts the TestRail stand-in
 * and points the configuration at it through a properties file, as a user does.
 */
public class TestRailSetup {

    public static final String USER = "tester@example.com";
    public static final String PASSWORD = "secret";

    /**
     * @param name names the properties file and the generated dir, which starts empty
     */
    public static TestRailStandIn start(String name) throws IOException {
        TestRailStandIn standIn = new TestRailStandIn(0, USER, PASSWORD, new File("src/test/resources/testrail-runs.json"));
        FileSystemUtils.deleteRecursively(Path.of("target", name));
        Path properties = Files.writeString(Path.of("target", name + ".properties"), String.join("\n",
                "core.testmanagementservices=testrail",
                "testrail.classname=" + TestRailService.class.getName(),
                "testrail.url=http://127.0.0.1:" + standIn.getPort(),
                "testrail.username=" + USER,
                "testrail.password=" + PASSWORD,
                "generated.dir=target/" + name));
        System.setProperty("testautomationconfig", properties.toString());
        return standIn;
    }
}
