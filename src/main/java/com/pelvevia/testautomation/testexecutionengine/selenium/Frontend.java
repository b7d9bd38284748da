/*
 * Creates Selenium browser drivers by name and implements the execution-spec interface, whose
 * method here returns null.
 */
package com.pelvevia.testautomation.testexecutionengine.selenium;

import com.pelvevia.testautomation.configuration.PropertiesConfigurationSource;
import com.pelvevia.testautomation.testexecutionengine.TestExecutionEngine;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.lang3.exception.ContextedRuntimeException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;

public class Frontend implements TestExecutionEngine {

    public WebDriver getWebDriver(String browserType) throws IOException {
        switch (browserType) {
            case "chrome":
                // The driver path comes from the WebDriver.Chrome key of the config properties. It
                // must be set as a system property before ChromeDriver is built.
                String chromedriverLocation = new PropertiesConfigurationSource("config").getValue("WebDriver.Chrome");
                System.setProperty("webdriver.chrome.driver", chromedriverLocation);
                return new ChromeDriver();
        }
        // Every name but "chrome" reaches this line, for example "firefox". A null name throws
        // NullPointerException at the switch instead.
        throw new ContextedRuntimeException("Browser type unsupported");
    }


    @Override
    public String generateTestExecutionSpec(Collection<String> testSpec) {
        return null;
    }
}
