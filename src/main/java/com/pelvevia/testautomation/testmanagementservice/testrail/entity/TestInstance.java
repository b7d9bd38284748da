/*
 * Jackson-read test of a TestRail run that keeps only its id and title. ignoreUnknown lets the
 * other fields of TestRail's answer pass without an error.
 */
package com.pelvevia.testautomation.testmanagementservice.testrail.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A test of a TestRail run, as get_tests returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestInstance extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	private Integer id;
	@JsonProperty
	private String title;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

}
