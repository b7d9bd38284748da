/*
 * Runs HttpController and Verifier against a local JDK HttpServer that is started once for the
 * class and stopped after it. The handler builds its JSON answer by hand, so the tests can read
 * back exactly what the client sent.
 */
package com.pelvevia.testautomation.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;

import com.pelvevia.testautomation.domain.RestResponse;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * REST calls and response checks against a server that answers each call with its method, query and body,
 * with the status and "success" value that the path asks for.
 */
public class HttpControllerTest {

    private HttpServer server;
    private String url;

    @BeforeClass
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start to build the
        // base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // true is checked first, so a path that contains both words gets success true.
            String success = path.contains("true") ? ",\"success\":true" : path.contains("false") ? ",\"success\":false" : "";
            // Double quotes in the body become single quotes so the echoed value does not break
            // the hand-built JSON.
            byte[] answer = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\""
                    + exchange.getRequestURI().getQuery() + "\",\"body\":\"" + body.replace("\"", "'") + "\"" + success + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the byte count of the encoded answer, not the character count, so
            // multibyte text is framed correctly.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            // Closing the exchange completes the response. Without it the client would wait for
            // the body to end.
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * alwaysRun stops the server even when a test fails or is skipped.
     */
    @AfterClass(alwaysRun = true)
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void callsReachTheServer() {
        HttpController controller = new HttpController();

        RestResponse get = controller.getWithParams(url + "/items", Map.of("page", "2"));
        assertEquals(get.getStatusCode(), 200);
        assertEquals(get.getRestassuredResponse().jsonPath().getString("method"), "GET");
        assertEquals(get.getRestassuredResponse().jsonPath().getString("query"), "page=2");
        // With no query, getQuery returns null, which string concatenation writes as the text
        // null.
        assertEquals(controller.get(url + "/items").getRestassuredResponse().jsonPath().getString("query"), "null");

        RestResponse post = controller.post("{\"name\":\"a\"}", url + "/items");
        assertEquals(post.getRestassuredResponse().jsonPath().getString("method"), "POST");
        assertEquals(post.getRestassuredResponse().jsonPath().getString("body"), "{'name':'a'}");
        RestResponse put = controller.put("{\"name\":\"b\"}", url + "/items/1");
        assertEquals(put.getRestassuredResponse().jsonPath().getString("method"), "PUT");
        assertEquals(put.getRestassuredResponse().jsonPath().getString("body"), "{'name':'b'}");

        RestResponse missing = controller.get(url + "/missing");
        // A 404 comes back as a RestResponse rather than an exception, and both status views
        // report it.
        assertEquals(missing.getStatusCode(), 404);
        assertEquals(missing.getRestassuredResponse().getStatusCode(), 404);
    }

    @Test
    public void verifierChecksCodeAndSuccess() {
        HttpController controller = new HttpController();
        Verifier verifier = new Verifier();
        RestResponse missing = controller.get(url + "/missing");

        // Passes because the actual and expected codes match. The line below shows that a mismatch
        // raises AssertionError.
        verifier.verifyResponseCode(missing.getStatusCode(), 404, missing);
        assertThrows(AssertionError.class, () -> verifier.verifyResponseCode(missing.getStatusCode(), 200, missing));

        verifier.verifyResponseSuccess(controller.get(url + "/true"));
        // A body with no success field passes the check. Only an explicit false fails it.
        verifier.verifyResponseSuccess(controller.get(url + "/absent"));
        assertThrows(AssertionError.class, () -> verifier.verifyResponseSuccess(controller.get(url + "/false")));
    }
}
