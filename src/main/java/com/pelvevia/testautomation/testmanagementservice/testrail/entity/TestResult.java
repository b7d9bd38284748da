/*
 * Body of TestRail's add_result call, filled through setters only. Because of NON_NULL, a field
 * that is never set is left out of the JSON rather than sent as null.
 */
package com.pelvevia.testautomation.testmanagementservice.testrail.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A result posted to a TestRail test through add_result; unset fields are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TestResult extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@JsonProperty("status_id")
	private Integer statusId;
	@JsonProperty("comment")
	private String comment;
	@JsonProperty("version")
	private String version;
	/**
	 * Sent as text with a unit, such as "3s", not as a number of milliseconds.
	 */
	@JsonProperty("elapsed")
	private String elapsed;

	public void setStatusId(Integer statusId) {
		this.statusId = statusId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setElapsed(String elapsed) {
		this.elapsed = elapsed;
	}

}
