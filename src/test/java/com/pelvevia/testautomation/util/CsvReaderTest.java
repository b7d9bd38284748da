/*
 * Reads CSV files through CsvReader. A classpath resource with a header row gives one map per
 * record, keyed by header, and readFile(1) keeps only the first record. A file without headers,
 * using ; as separator, keys values by column index and reports an empty header list.
 */
package com.pelvevia.testautomation.util;

import static org.testng.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.testng.annotations.Test;

public class CsvReaderTest {

    @Test
    public void readsRecordsByHeaderOrIndex() throws Exception {
        CsvReader fromClasspath = new CsvReader("people.csv");
        assertEquals(fromClasspath.getHeaders(), List.of("name", "age"));
        assertEquals(fromClasspath.readFile(), List.of(Map.of("name", "alice", "age", "30"),
                Map.of("name", "bob", "age", "40")));
        assertEquals(fromClasspath.readFile(1), List.of(Map.of("name", "alice", "age", "30")));
        // the resource's URL escapes the space in its path
        assertEquals(new CsvReader("first names.csv").readFile(), List.of(Map.of("name", "alice")));

        // A temp file is used because this constructor takes a File, not a resource name, and it
        // is removed when the JVM exits.
        File semicolons = File.createTempFile("semicolons", ".csv");
        semicolons.deleteOnExit();
        Files.writeString(semicolons.toPath(), "x;y\n1;2\n");
        assertEquals(new CsvReader(semicolons, false, ';').readFile(),
                List.of(Map.of("0", "x", "1", "y"), Map.of("0", "1", "1", "2")));
        assertEquals(new CsvReader(semicolons, false, ';').getHeaders(), List.of());
    }
}
