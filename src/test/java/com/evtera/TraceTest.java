/*
 * Tests Trace, which writes to a file configured by options: filtering by level, rolling over to a
 * "~" backup when the size limit is passed, prefix flags, the fallback for an unknown level, and
 * appending when the file name starts with "@". Trace reads its options once, so each
 * configuration sets the options first and then clears its singleton by reflection. save takes a
 * snapshot of the five options and makes a temporary directory; restore puts the options back,
 * clears the singleton again and deletes the files.
 */
package com.evtera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TraceTest
{
    /**
     * Saved and restored by index, in step with the saved array.
     */
    private static final String[] OPTIONS = {"ss.trace_file", "ss.trace_file_size", "ss.trace_level",
        "ss.trace_flags", "ss.time_format"};
    private final String[] saved = new String[OPTIONS.length];
    private File dir;
    private File file;

    @Before
    public void save() throws Exception
    {
        for (int i = 0; i < OPTIONS.length; i++) {
            saved[i] = Tut.getOptionStr(OPTIONS[i]);
        }
        // A new directory for each test; the trace file itself does not exist yet.
        dir = Files.createTempDirectory("trace").toFile();
        file = new File(dir, "trace.log");
    }

    @After
    public void restore() throws Exception
    {
        for (int i = 0; i < OPTIONS.length; i++) {
            Tut.setOption(OPTIONS[i], saved[i]);
        }
        // Clears the singleton after the options are put back, so the next use of Trace reads the
        // restored values.
        restart();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /** Trace reads its options once, when it is first used. */
    private static void restart() throws Exception
    {
        // Setting the private static field to null makes the next Trace call build a new instance
        // from the current options.
        Field instance = Trace.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The options must be set before restart, since the new instance reads them only when it is
     * built.
     */
    private void trace(String name, String size, String level, String flags) throws Exception
    {
        Tut.setOption("ss.trace_file", name);
        Tut.setOption("ss.trace_file_size", size);
        Tut.setOption("ss.trace_level", level);
        Tut.setOption("ss.trace_flags", flags);
        restart();
    }

    private static List<String> lines(File f) throws Exception
    {
        return Files.readAllLines(f.toPath());
    }

    @Test
    public void linesAtAndAboveTheLevelReachTheFileWhichRollsOverPastItsSize() throws Exception
    {
        // With size 0 and level info, only error, warning and info are written, each prefixed by
        // its level tag, and all three stay in one file.
        trace(file.getPath(), "0", "info", "level");
        Trace.error("job", "e");
        Trace.warning("job", "w");
        Trace.info("job", "i");
        Trace.verbose("job", "v");
        Trace.debug("job", "d");
        assertEquals(List.of("[E] e", "[W] w", "[I] i"), lines(file));

        // A plain name moves the existing file to the "~" backup when the new instance opens it,
        // as the first check below shows.
        trace(file.getPath(), "20", "debug", "");
        File backup = new File(file.getPath() + "~");
        Trace.debug("job", "0123456789");
        assertEquals(List.of("[E] e", "[W] w", "[I] i"), lines(backup));
        // Two ten-character lines plus line ends pass the 20-byte limit, so "after" starts a fresh
        // file, and the backup now holds those two lines instead of the earlier three.
        Trace.debug("job", "0123456789");
        Trace.debug("job", "after");
        assertEquals(List.of("0123456789", "0123456789"), lines(backup));
        assertEquals(List.of("after"), lines(file));
    }

    @Test
    public void flagsShapeThePrefixAndAnUnknownLevelMeansWarning() throws Exception
    {
        Tut.setOption("ss.time_format", "numeric");
        // "no_such_level" falls back to warning, so the warning is written and the info line is
        // not.
        trace(file.getPath(), "0", "no_such_level", "prefix, level, timestamp");
        Trace.warning("Srv", "shown");
        Trace.info("Srv", "hidden");
        List<String> written = lines(file);
        assertEquals(1, written.size());
        // The prefix is a numeric timestamp in scientific notation, then the braced category, then
        // the level tag, whatever order the flags are listed in.
        assertTrue(written.get(0), written.get(0).matches("\\d\\.\\d{5}E\\d{3} \\{Srv\\} \\[W\\] shown"));
    }

    @Test
    public void anAtSignAppendsWhereAPlainNameBacksTheOldFileUp() throws Exception
    {
        Files.write(file.toPath(), List.of("old"));
        // An "@" before the name appends to the existing file and makes no backup.
        trace("@" + file.getPath(), "0", "warning", "");
        Trace.error("x", "new");
        assertEquals(List.of("old", "new"), lines(file));
        assertEquals(false, new File(file.getPath() + "~").exists());

        // Without "@", the old contents move to the "~" backup and the file starts empty.
        trace(file.getPath(), "0", "warning", "");
        Trace.error("x", "fresh");
        assertEquals(List.of("fresh"), lines(file));
        assertEquals(List.of("old", "new"), lines(new File(file.getPath() + "~")));
    }
}
