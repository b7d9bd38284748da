/*
 * Holds the parts of a parsed SQL query, with the SELECT, FROM and JOIN parts as string lists and
 * the WHERE clause as one string.
 */
package com.pelvevia.testautomation.domain;

import java.util.LinkedList;
import java.util.List;

/**
 * A DTO for storing parsed data from an SQL query
 */
public class SqlParse {
    /**
     * The lists start empty rather than null, so callers can add to them at once. The setters
     * replace the whole list.
     */
    List<String> sqlSelect = new LinkedList<>();
    List<String> sqlFrom = new LinkedList<>();
    List<String> sqlJoin = new LinkedList<>();
    /**
     * Stays null until set.
     */
    String sqlWhere = null;

    public List<String> getSqlSelect() {
        return sqlSelect;
    }

    public void setSqlSelect(List<String> sqlSelect) {
        this.sqlSelect = sqlSelect;
    }

    public List<String> getSqlFrom() {
        return sqlFrom;
    }

    public void setSqlFrom(List<String> sqlFrom) {
        this.sqlFrom = sqlFrom;
    }

    public List<String> getSqlJoin() {
        return sqlJoin;
    }

    public void setSqlJoin(List<String> sqlJoin) {
        this.sqlJoin = sqlJoin;
    }

    public String getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(String sqlWhere) {
        this.sqlWhere = sqlWhere;
    }
}
