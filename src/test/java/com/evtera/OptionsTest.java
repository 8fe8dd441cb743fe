/*
 * Exercises option tables: the global ones reached through Tut, and standalone TipcProperties
 * instances. Tests load options from a file, a stream and a URL, then set, create and remove them.
 * They also check verify callbacks that veto values, the exceptions for unknown names and for
 * numbers that cannot be parsed, typed conversion of booleans, lists and enum maps, read-only
 * flags and inheritance from a parent table, and a store-and-load round trip. save and restore
 * take a snapshot of the three global options the loads change and put it back after each test.
 */
package com.evtera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OptionsTest
{
    /**
     * Three entries in properties syntax; assertLoaded expects exactly these values after any of
     * the loads.
     */
    private static final String TEXT =
        "ss.project=demo\nss.server_read_timeout=12.5\nss.server_auto_connect=false\n";

    /**
     * Snapshot of the three global options named in save, keyed by option name.
     */
    private Properties saved = new Properties();

    @Before
    public void save() throws Exception
    {
        for (String name : new String[] {"ss.project", "ss.server_read_timeout", "ss.server_auto_connect"}) {
            saved.put(name, Tut.getOptionStr(name));
        }
    }

    @After
    public void restore() throws Exception
    {
        // Also called in the middle of a test, to put the options back to their saved values
        // before the next kind of load.
        for (String name : saved.stringPropertyNames()) {
            Tut.setOption(name, saved.getProperty(name));
        }
    }

    private static void assertLoaded() throws Exception
    {
        assertEquals("demo", Tut.getOptionStr("ss.project"));
        // A delta of 0.0 needs an exact match, and 12.5 can be stored exactly as a binary double.
        assertEquals(12.5, Tut.getOptionDouble("ss.server_read_timeout"), 0.0);
        assertFalse(Tut.getOptionBool("ss.server_auto_connect"));
    }

    @Test
    public void optionsLoadFromFileStreamAndUrlAndAreSetCreatedAndRead() throws Exception
    {
        File file = File.createTempFile("evtera", ".properties");
        file.deleteOnExit();
        // Written as ISO-8859-1, the encoding java.util.Properties uses for byte streams.
        Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.ISO_8859_1));

        Tut.loadOptionsFile(file.getPath());
        assertLoaded();

        restore();
        Tut.loadOptionsStream(new ByteArrayInputStream(TEXT.getBytes(StandardCharsets.ISO_8859_1)));
        assertLoaded();

        restore();
        // The same file again, this time passed as a file: URL string built from its URI.
        Tut.loadOptionsURL(file.toURI().toURL().toString());
        assertLoaded();

        Tut.setOption("ss.project", "other");
        assertEquals("other", Tut.getOptionStr("ss.project"));

        // The value is stored as the string "7", and getOptionInt parses it to 7.
        Tut.createOption("test.job_count", "7");
        try {
            assertEquals(7, Tut.getOptionInt("test.job_count"));
            assertEquals("test.job_count", Tut.getOption("test.job_count").getName());
        } finally {
            // Removed in finally so a later run can create the same name without
            // TipcAlreadyExistsException.
            Tut.removeOption("test.job_count");
        }
    }

    @Test
    public void verifyCallbackVetoKeepsTheOldValue() throws Exception
    {
        TipcOption option = Tut.createOption("test.verified", "1");
        try {
            // The callback returns false for any value starting with "-", which makes setOption
            // throw.
            option.setVerifyCb(val -> !val.startsWith("-"));
            Tut.setOption("test.verified", "2");
            try {
                Tut.setOption("test.verified", "-3");
                fail("verify callback did not veto");
            } catch (TipcException expected) {
            }
            // The vetoed "-3" is not kept, so the value is still the last accepted one, 2.
            assertEquals(2, Tut.getOptionInt("test.verified"));
        } finally {
            Tut.removeOption(option);
        }
    }

    @Test
    public void unknownOptionsAndBadNumbersThrowNotFound() throws Exception
    {
        try {
            Tut.getOptionStr("test.no_such_option");
            fail("unknown option was read");
        } catch (TipcNotFoundException expected) {
        }
        try {
            Tut.setOption("test.no_such_option", "x");
            fail("unknown option was set");
        } catch (TipcNotFoundException expected) {
        }
        try {
            Tut.removeOption("test.no_such_option");
            fail("unknown option was removed");
        } catch (TipcNotFoundException expected) {
        }
        try {
            // Relies on the current ss.project value not being a number; a parse failure here is
            // also reported as TipcNotFoundException.
            Tut.getOptionInt("ss.project");
            fail("non-number read as int");
        } catch (TipcNotFoundException expected) {
        }
        try {
            Tut.getOptionDouble("ss.project");
            fail("non-number read as double");
        } catch (TipcNotFoundException expected) {
        }
        try {
            // Creating a name that already exists throws TipcAlreadyExistsException instead of
            // overwriting it.
            Tut.createOption("ss.project", "again");
            fail("option created twice");
        } catch (TipcAlreadyExistsException expected) {
        }
    }

    @Test
    public void typedConversionRules() throws Exception
    {
        TipcProperties props = new TipcProperties();
        props.createOption("b", "TRUE");
        props.createOption("n", "yes");
        props.createOption("list", "a, b,c");
        // "TRUE" reads as true while "yes" reads as false, so only the word true counts, in any
        // case.
        assertTrue(props.getOptionBool("b"));
        assertFalse(props.getOptionBool("n"));
        // "a, b,c" splits at commas with the spaces trimmed, giving a, b and c.
        assertEquals(3, props.getOption("list").getValueList().size());
        assertEquals("b", props.getOption("list").getValueList().get(1));
        // A trailing comma, with or without a space, adds no empty last element: "a, b, " gives
        // just a and b.
        assertEquals(java.util.List.of("a", "b"), props.createOption("trail", "a, b, ").getValueList());
        assertEquals(java.util.List.of("a", "b"), props.createOption("comma", "a,b,").getValueList());

        TipcOption mode = props.createOption("mode", "warm");
        // Maps the legal value "warm" to 1; getValueEnumMap then turns the current value into that
        // number.
        mode.addEnumMapLegalValue("warm", 1);
        assertEquals(1, mode.getValueEnumMap());
        props.setOption("mode", "cold");
        try {
            // "cold" was never added as a legal value, so mapping it throws TipcNotFoundException.
            mode.getValueEnumMap();
            fail("value outside the enum was mapped");
        } catch (TipcNotFoundException expected) {
        }
    }

    @Test
    public void readOnlyOptionsRefuseSetAndLoadSkipsThem() throws Exception
    {
        TipcProperties parent = new TipcProperties();
        // The extra flags make "fixed" read-only, as the first assertion below shows.
        parent.createOption("fixed", "1", false, true, false);
        parent.createOption("shared", "a");
        // The child reads options it lacks from parent; the assertions below show that setting a
        // value on the child leaves the parent unchanged.
        TipcProperties child = new TipcProperties(parent);
        try {
            parent.setOption("fixed", "2");
            fail("read-only option was set");
        } catch (TipcReadOnlyException expected) {
        }

        Properties load = new Properties();
        load.put("fixed", "3");
        load.put("fresh", "new");
        // addAll quietly skips the read-only key and adds the new one, without throwing.
        parent.addAll(load);
        assertEquals("1", parent.getOptionStr("fixed"));
        assertEquals("new", parent.getOptionStr("fresh"));

        child.setOption("shared", "b");
        assertEquals("b", child.getOptionStr("shared"));
        assertEquals("a", parent.getOptionStr("shared"));
        // The child still sees the parent's read-only value "1".
        assertEquals("1", child.getOptionStr("fixed"));

        // inherited options keep their read-only flag and verify callback
        try {
            child.setOption("fixed", "2");
            fail("inherited read-only option was set");
        } catch (TipcReadOnlyException expected) {
        }
        // The verify callback is added after the child exists and still applies to sets made
        // through the child.
        parent.createOption("checked", "1").setVerifyCb(val -> !val.startsWith("-"));
        try {
            child.setOption("checked", "-1");
            fail("inherited verify callback did not veto");
        } catch (TipcException expected) {
        }
        // Both refused sets leave the child reading the inherited values.
        assertEquals("1", child.getOptionStr("fixed"));
        assertEquals("1", child.getOptionStr("checked"));
    }

    @Test
    public void storedOptionsLoadBackUnchanged() throws Exception
    {
        // Backslashes, an embedded newline and a trailing backslash are all characters the
        // properties format has to escape.
        String value = "C:\\dir\\new\nline\\";
        TipcProperties props = new TipcProperties();
        props.createOption("path", value);
        java.io.ByteArrayOutputStream stored = new java.io.ByteArrayOutputStream();
        // Writes the table to the byte buffer, passing "stored" as the second argument; loading
        // those bytes into a fresh table must give back the exact value.
        props.storeOptions(stored, "stored");
        TipcProperties back = new TipcProperties();
        back.loadOptions(new ByteArrayInputStream(stored.toByteArray()));
        assertEquals(value, back.getOptionStr("path"));
    }
}
