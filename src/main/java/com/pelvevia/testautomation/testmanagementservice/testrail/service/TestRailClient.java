/*
 * Builds the API base URL once from the server URL and signs every request with a basic-auth
 * header that is also computed once. verifyCredentials looks only at the status of a user lookup.
 * getTests and addTestResult go through call, which turns any status other than 200 into an
 * IOException that carries the URI, status and body. getTests links each returned TestInstance
 * back to this client.
 */
package com.pelvevia.testautomation.testmanagementservice.testrail.service;

import com.pelvevia.testautomation.testmanagementservice.testrail.entity.TestInstance;
import com.pelvevia.testautomation.testmanagementservice.testrail.entity.TestResult;
import com.pelvevia.testautomation.testmanagementservice.testrail.parameters.ApiParameter;
import com.pelvevia.testautomation.testmanagementservice.testrail.parameters.ApiParameters;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Client of the TestRail API v2: JSON over HTTP with basic authentication.
 */
public class TestRailClient {

    /**
     * A single mapper and a single HttpClient serve all calls made by this instance.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final String apiEndpoint;
    private final String username;
    private final String authorization;

    public TestRailClient(URL url, String username, String password) {
        this.apiEndpoint = url.toString().replaceAll("/+$", "") + "/index.php?/api/v2/";
        this.username = username;
        // The header value is Basic plus the Base64 of username:password in UTF-8. Changing the
        // password means building a new client.
        this.authorization = "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    /**
     * @return true when TestRail accepts the credentials; false when it refuses the call
     */
    public boolean verifyCredentials() throws IOException, InterruptedException {
        // The username is URL-encoded because it goes into the query string, so a character like @
        // is sent as %40.
        String call = "get_user_by_email&email=" + URLEncoder.encode(username, StandardCharsets.UTF_8);
        // Uses send rather than call, so a refused call returns false instead of throwing. Network
        // failures and interrupts still throw.
        return send(HttpRequest.newBuilder(URI.create(apiEndpoint + call)).GET()).statusCode() == 200;
    }

    /**
     * @param runId the TestRail run
     * @return the run's tests, whether TestRail answers a plain array or one wrapped under "tests"
     */
    public List<TestInstance> getTests(int runId) throws IOException, InterruptedException {
        JsonNode tests = objectMapper.readTree(call(HttpRequest.newBuilder(
                URI.create(apiEndpoint + ApiParameters.append(ApiParameter.GET_TESTS, runId))).GET()));
        // has is false on an array node, so a plain array answer skips this step and is mapped as
        // it stands.
        if (tests.has("tests")) {
            tests = tests.get("tests");
        }
        // Arrays.asList returns a fixed-size list: callers can replace elements but cannot add or
        // remove them.
        List<TestInstance> testInstances = Arrays.asList(objectMapper.treeToValue(tests, TestInstance[].class));
        testInstances.forEach(testInstance -> testInstance.setTestRailClient(this));
        return testInstances;
    }

    public void addTestResult(int testId, TestResult testResult) throws IOException, InterruptedException {
        // The answer body is discarded. A status other than 200 throws from call, so a normal
        // return means TestRail accepted the result.
        call(HttpRequest.newBuilder(URI.create(apiEndpoint + ApiParameters.append(ApiParameter.ADD_RESULT, testId)))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(objectMapper.writeValueAsString(testResult))));
    }

    private HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
        // Every request gets the Authorization header here, so the methods above build their
        // requests without it.
        return httpClient.send(request.header("Authorization", authorization).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * @return the body of an answer with status 200; any other answer throws
     */
    private String call(HttpRequest.Builder request) throws IOException, InterruptedException {
        HttpResponse<String> response = send(request);
        // Only exactly 200 is accepted, so even another 2xx status counts as a refusal.
        if (response.statusCode() != 200) {
            throw new IOException(String.format("TestRail refused %s with %d: %s", response.request().uri(),
                    response.statusCode(), response.body()));
        }
        return response.body();
    }
}
