package com.pelvevia.testautomation.testexecutionengine.pytest;

import com.pelvevia.testautomation.testmanagementservice.TestManagementServiceDelegate;

import py4j.GatewayServer;

/**
 * To access services running in Python, we must use a callback mechanism.  Here we take an object of type
 * TestManagementServiceDelegate, which will be queried by the Python client for its services.
 *
 */
public class PytestExecutionEngine{
	
	public PytestExecutionEngine(TestManagementServiceDelegate tmsd){
		// tmsd becomes the entry point that Python clients reach through the gateway.
		GatewayServer gatewayServer = new GatewayServer(tmsd);
		// true runs the gateway on its own thread, so the constructor returns while the server
		// keeps listening.
		gatewayServer.start(true);

	}

}
