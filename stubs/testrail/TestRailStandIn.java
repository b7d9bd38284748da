/*
 * Stand-in for a TestRail server (an outside service that can't be had here): a small HTTP server on
 * 127.0.0.1 answering the TestRail API v2 calls that TestRailClient makes (get_tests, add_result,
 * get_user_by_email) for one user, over runs read from a JSON data file: {"<run id>": [{"id": .., "title": ..}]}.
 *
 * By hand: java -cp "target/lib/*" stubs/testrail/TestRailStandIn.java <port> <user> <password> <data file>
 */
package testrail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TestRailStandIn {

    private static final String API = "/api/v2/";

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final HttpServer server;
    private final String user;
    private final String authorization;
    private final JsonNode runs;
    private final Map<Integer, ObjectNode> tests = new ConcurrentHashMap<>();
    private final Map<Integer, ObjectNode> results = new ConcurrentHashMap<>();
    private int lastResultId = 0;

    /**
     * Starts serving at once; port 0 takes a free port.
     */
    public TestRailStandIn(int port, String user, String password, File dataFile) throws IOException {
        this.user = user;
        this.authorization = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.runs = objectMapper.readTree(dataFile);
        runs.forEach(run -> run.forEach(test -> {
            ((ObjectNode) test).put("status_id", 3); // untested
            tests.put(test.get("id").asInt(), (ObjectNode) test);
        }));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index.php", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * @return the last result posted to the test, or null
     */
    public JsonNode result(int testId) {
        return results.get(testId);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Neither the HTTP method nor the request's Content-Type is checked here, so a GET to
     * add_result succeeds, whereas TestRail requires a POST with a JSON content type for add_
     * calls.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int status = 400;
        Object answer = Map.of("error", "Unknown call " + query);
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            answer = Map.of("error", "Authentication failed: invalid or missing user/password.");
        } else if (query != null && query.startsWith(API)) {
            String[] call = query.substring(API.length()).split("&");
            String[] path = call[0].split("/");
            if (path[0].equals("get_tests") && path.length == 2 && runs.has(path[1])) {
                status = 200;
                answer = runs.get(path[1]);
            } else if (path[0].equals("add_result") && path.length == 2 && tests.containsKey(Integer.valueOf(path[1]))) {
                status = 200;
                answer = addResult(Integer.valueOf(path[1]), exchange);
            } else if (call[0].equals("get_user_by_email") && call.length == 2
                    && URLDecoder.decode(call[1], StandardCharsets.UTF_8).equals("email=" + user)) {
                status = 200;
                answer = Map.of("id", 1, "name", user, "email", user, "is_active", true);
            }
        }
        byte[] body = objectMapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized ObjectNode addResult(int testId, HttpExchange exchange) throws IOException {
        ObjectNode result = (ObjectNode) objectMapper.readTree(exchange.getRequestBody());
        // The answer echoes only the posted fields plus id and test_id, while a TestRail result
        // also carries fields the server fills in itself, such as created_on and created_by.
        result.put("id", ++lastResultId).put("test_id", testId);
        if (result.has("status_id")) {
            tests.get(testId).set("status_id", result.get("status_id"));
        }
        results.put(testId, result);
        System.out.println("TestRail stand-in: result for test " + testId + ": " + result);
        return result;
    }

    public static void main(String[] args) throws IOException {
        TestRailStandIn standIn = new TestRailStandIn(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("TestRail stand-in at http://127.0.0.1:" + standIn.getPort() + " for " + args[1]);
    }
}
