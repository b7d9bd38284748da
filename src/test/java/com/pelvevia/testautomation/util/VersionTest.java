/*
 * Checks that Version.version gives one line for each manifest whose title matches, and an empty
 * string when none matches.
 */
package com.pelvevia.testautomation.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import org.testng.annotations.Test;

public class VersionTest {

    @Test
    public void listsEachMatchingManifest() {
        String csv = Version.version("Apache Commons CSV");
        assertTrue(csv.startsWith("Apache Commons CSV [1.7] - built "), csv);
        // The title is expected to be carried by a single manifest, so exactly one line, ended by
        // the platform line separator, comes back.
        assertTrue(csv.endsWith(System.lineSeparator()) && csv.lines().count() == 1, csv);

        String collections = Version.version("Apache Commons Collections");
        assertTrue(collections.contains("[3.2.2]") && collections.contains("[4.5.0]"), collections);
        assertEquals(Version.version("no such title"), "");
    }
}
