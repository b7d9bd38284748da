/*
 * Fixes the exact text that createComment produces for each kind of field value, for an unknown
 * field name, for a field mapped twice and for an empty mapping list.
 */
package com.pelvevia.testautomation.testcomment;

import static org.testng.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.testng.annotations.Test;

public class TestCommentBuilderTest {

    private String user = "alice";
    private int attempts = 2;
    private List<String> items = List.of("apple", "pear");
    /**
     * A LinkedHashMap keeps insertion order, and the expected text relies on a appearing before b.
     */
    private Map<String, Integer> totals = new LinkedHashMap<>(Map.of("a", 1));
    private String notSet = null;

    @Test
    public void buildsACommentFromEachFieldType() {
        // Added after construction so that b follows a in iteration order.
        totals.put("b", 2);
        List<TestComment> comments = List.of(new TestComment("user", "User:"), new TestComment("attempts", "Attempts:"),
                new TestComment("items", "Items:"), new TestComment("totals", "Totals:"),
                new TestComment("notSet", "Not set:"), new TestComment("noSuchField", "Missing:"),
                new TestComment("user", "Again:"));

        String comment = TestCommentBuilder.createComment(comments, "checkout", getClass(), this,
                new IllegalStateException("boom"));

        // A scalar follows its title after two spaces. A list or map follows after one space and a
        // newline, with one item or one key: value per line. Null and unknown fields leave only
        // the title. The exception shows only its class and message.
        assertEquals(comment, "User:  alice\nAttempts:  2\nItems: \napple\npear\nTotals: \na: 1\nb: 2\nNot set: \n"
                + "Missing: \nAgain:  alice\nStacktrace body: java.lang.IllegalStateException: boom");
        // With no mappings the comment is just the exception line, with no leading newline.
        assertEquals(TestCommentBuilder.createComment(List.of(), "checkout", getClass(), this, new Error("x")),
                "Stacktrace body: java.lang.Error: x");
    }
}
