/*
 * Tests Commander's entry point. With no arguments it prints usage that names the -x option, and
 * -x without a value throws ParseException. With -x python it exposes the delegate over a Py4J
 * gateway, which the test drives through a raw socket against the TestRail server started by
 * TestRailSetup.
 */
package com.pelvevia.testautomation;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.cli.ParseException;
import org.testng.annotations.Test;

import testrail.TestRailStandIn;

public class CommanderTest {

    @Test
    public void printsTheUsageWithoutAnEngine() throws Exception {
        // System.out is swapped out to capture the usage text and restored in finally, even if
        // main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream usage = new ByteArrayOutputStream();
        System.setOut(new PrintStream(usage, true));
        try {
            Commander.main();
        } finally {
            System.setOut(out);
        }
        assertTrue(usage.toString().contains("usage: testautomation commander"), usage.toString());
        assertTrue(usage.toString().contains("-x,--test-execution-engine <arg>"), usage.toString());
        assertThrows(ParseException.class, () -> Commander.main("-x"));
    }

    @Test
    public void servesTheDelegateToPythonThroughPy4J() throws Exception {
        TestRailStandIn standIn = TestRailSetup.start("commander");
        // main returns with the gateway still listening on 25333, Py4J's default port, which the
        // socket below connects to.
        Commander.main("-x", "python");

        // py4j's text protocol, as JavaGateway().entry_point speaks it
        try (Socket socket = new Socket("127.0.0.1", 25333)) {
            Writer request = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Asks the entry point to sync run 2 of the testrail service, then reads the one-line
            // answer to that void call.
            request.write("c\nt\naddTestSuite\nstestrail\ns2\ne\n");
            request.flush();
            assertEquals(answer.readLine(), "!yv");
            request.write("c\nt\ngetTestNames\ne\n");
            request.flush();
            String names = answer.readLine();
            assertTrue(names.startsWith("!yh"), names);
            // getTestNames answers with an object reference. The text after its three-character
            // prefix is the object's id, used here as the target of toString to read the names.
            request.write("c\n" + names.substring(3) + "\ntoString\ne\n");
            request.flush();
            assertEquals(answer.readLine(), "!ys[Login works]");
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            standIn.stop();
        }
    }
}
