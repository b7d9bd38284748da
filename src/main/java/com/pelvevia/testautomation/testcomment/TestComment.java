package com.pelvevia.testautomation.testcomment;

/**
 * One comment line of a test result: the title and the name of the test class field whose value follows it.
 */
public class TestComment {
    private String fieldName;
    private String title;

    public TestComment(String fieldName, String title) {
        this.fieldName = fieldName;
        this.title = title;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getTitle() {
        return title;
    }
}
