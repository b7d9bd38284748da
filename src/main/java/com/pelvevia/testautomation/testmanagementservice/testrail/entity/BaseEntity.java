/*
 * Serializable base for entities that carries a TestRailClient, which is set after construction
 * through its setter.
 */
package com.pelvevia.testautomation.testmanagementservice.testrail.entity;

import com.pelvevia.testautomation.testmanagementservice.testrail.service.TestRailClient;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	
	private static final long serialVersionUID = -3770248751816746138L;
	
	private TestRailClient testRailClient;
	
	/**
	 * Until this is called, the client stays null.
	 */
	public void setTestRailClient(TestRailClient testRailClient) {
		this.testRailClient = testRailClient;
	}

}
