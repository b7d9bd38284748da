/*
 * Four @EtapTest methods, one for each outcome. login passes, checkout fails, skipped throws
 * SkipException, and unlisted passes but runs only when unmatched tests are executed. login and
 * checkout each map one field into their result comment.
 */
package com.pelvevia.testautomation.sample;

import com.pelvevia.testautomation.testcomment.EtapTest;
import com.pelvevia.testautomation.testcomment.TestCommentMapping;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.Test;

/**
 * @EtapTest methods that TestNgExecutionEngine finds, matches against the stand-in's run 1 and runs.
 */
public class EtapSamples {

    private String user = "alice";
    private int attempts = 2;

    @EtapTest(commentMapping = @TestCommentMapping(fieldName = "user", title = "User:"), tmsTestNames = "Login works")
    @Test
    public void login() {
    }

    @EtapTest(commentMapping = @TestCommentMapping(fieldName = "attempts", title = "Attempts:"))
    @Test
    public void checkout() {
        Assert.fail("cart is empty");
    }

    @EtapTest(commentMapping = {})
    @Test
    public void skipped() {
        throw new SkipException("not today");
    }

    @EtapTest(commentMapping = {})
    @Test
    public void unlisted() {
    }
}
