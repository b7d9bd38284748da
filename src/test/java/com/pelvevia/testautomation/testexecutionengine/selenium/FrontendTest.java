/*
 * Opens an inline data: page in the chrome WebDriver from Frontend and checks its title, quitting
 * the driver in finally. Any other browser name must throw ContextedRuntimeException.
 */
package com.pelvevia.testautomation.testexecutionengine.selenium;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;

import org.apache.commons.lang3.exception.ContextedRuntimeException;
import org.openqa.selenium.WebDriver;
import org.testng.annotations.Test;

public class FrontendTest {

    @Test
    public void chromeOpensAPageAndOtherBrowsersThrow() throws Exception {
        WebDriver driver = new Frontend().getWebDriver("chrome");
        try {
            // A data: URL carries the page itself, so no server is needed.
            driver.get("data:text/html,<title>Frontend page</title><p>hello</p>");
            assertEquals(driver.getTitle(), "Frontend page");
        } finally {
            driver.quit();
        }
        assertThrows(ContextedRuntimeException.class, () -> new Frontend().getWebDriver("firefox"));
    }
}
