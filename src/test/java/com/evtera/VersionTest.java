/*
 * Runs Version in a child JVM and checks its exit status and exact output, then checks that
 * Tut.isJavaVersionAtLeast compares major before minor.
 */
package com.evtera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class VersionTest
{
    @Test
    public void versionCommandPrintsTheVersionLine() throws Exception
    {
        // Uses the launcher of the JVM running the test, and the relative classpath needs the
        // working directory to be the project root.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", "target/classes", "com.evtera.Version")
            .redirectErrorStream(true).start();
        // Stderr is merged in, so any warning breaks the match.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        assertEquals("EvteRa Version 6.8.2 [GA]  2009/04/13 16:27", out.trim());
    }

    @Test
    public void runtimeVersionComparesMajorBeforeMinor()
    {
        // the build runs on Java 17 or later, whose version has a major part only ("17")
        int major = Runtime.version().feature();
        assertTrue(Tut.isJavaVersionAtLeast(1, 2));
        // With major 17, (17,0) holds, while (17,1) and (18,0) fail.
        assertTrue(Tut.isJavaVersionAtLeast(major, 0));
        assertFalse(Tut.isJavaVersionAtLeast(major, 1));
        assertFalse(Tut.isJavaVersionAtLeast(major + 1, 0));
    }
}
