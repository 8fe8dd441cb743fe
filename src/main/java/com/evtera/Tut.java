/*
 * Static helpers shared across the package. They hold one shared TipcProperties table, seeded by
 * createDefaultOptions, and offer typed get, set, create, remove and file, stream or URL load
 * calls on it. The helpers also encode strings as nul-terminated UTF-8, build 16-byte MD5-based
 * GUIDs, and format and parse GUIDs and 24-byte message ids as hex text. Other helpers swap byte
 * order, dump buffers in hex, and load native libraries whose names depend on the OS and
 * ss.native_build. Diagnostics go through out and warning to a replaceable PrintStream, and
 * exitFailure and fatal end the process. Static fields initialize top to bottom, so the defaults
 * table is built after startTime, node and uniqueSubject are set.
 */
package com.evtera;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

public final class Tut {

    /**
     * When true, expect throws instead of only warning; it is read and written under the class
     * lock.
     */
    private static boolean expectAborts = false;

    /**
     * Milliseconds since the epoch cast to int, so only the low 32 bits survive and the value can
     * be negative.
     */
    private static final int startTime = (int)System.currentTimeMillis();

    /**
     * Host name cache filled by getNode; this null initializer runs before uniqueSubject's, so the
     * value getNode stores during that initializer is kept.
     */
    private static String node = null;

    /**
     * Built once from the host name and startTime; it must stay above properties because
     * createDefaultOptions stores it as ss.unique_subject, and createGuid hashes it.
     */
    private static final String uniqueSubject = makeUniqueSubject(startTime);

    /**
     * Built during class initialization, while out below is still null, so any warning issued
     * while building the defaults prints nothing.
     */
    private static TipcProperties properties = createDefaultOptions();

    /**
     * Set only through setCurrentTime, which rejects negative values.
     */
    private static double currentTime = 0.0;

    private static String currentTimeStr = " ";

    /**
     * May be set to null by setOut; out, warning and fatal then print nothing to it.
     */
    private static PrintStream out = System.out;

    /**
     * GUID text cached by getGuidStr on first use.
     */
    private static String guidStr = null;

    /**
     * Both zero means not yet parsed; isJavaVersionAtLeast fills this and javaSpecMinor on its
     * first call and reuses them afterwards.
     */
    private static int javaSpecMajor = 0;

    private static int javaSpecMinor = 0;

    /**
     * Throws an unchecked exception (TipcAssertionException) if the
     * condition is false.
     */
    public static void affirm(boolean condition) {
        if (!condition) {
            throw new TipcAssertionException();
        }
    }   

    /**
     * Throws an unchecked exception (TipcAssertionException) with the given
     * message if the condition is false.
     */
    public static void affirm(boolean condition, String errMsg) {
        if (!condition) {
            throw new TipcAssertionException(errMsg);
        }
    }   

    /**
     * Throws an unchecked exception (TipcAssertionException) if the
     * condition is false.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new TipcAssertionException();
        }
    }

    /**
     * Throws an unchecked exception (TipcAssertionException) with a textual
     * description of the failure if the condition is false.
     */
    public static void assertTrueWithMessage(boolean condition, String errMsg) {
        if (!condition) {
            throw new TipcAssertionException(errMsg);
        }
    }

    /**
     * Encodes each UTF-16 char on its own into one, two or three bytes and appends one zero byte.
     * The buffer is sized for the worst case of three bytes per char plus the terminator, then
     * trimmed to the bytes used. Each half of a surrogate pair takes the three-byte branch
     * separately. Example: "Aé" gives 0x41, then 0xC3 0xA9, then 0x00, four bytes in all.
     */
    public static byte[] convertUcs2ToUtf8(String str) {
        int len = str.length();
        byte[] utf8 = new byte[3 * (len + 1)];
        char ucs2char;
        byte utf8char;

        int u = 0;

        // Copy the ucs2 but stop short of copying the terminal nul char.

        for (int i = 0; i < len; i++) {

            ucs2char = str.charAt(i);

            // The range starts at 0x01, so char 0 falls to the two-byte branch as 0xC0 0x80 and
            // the only single zero byte is the terminator.
            if (ucs2char >= 0x01 && ucs2char <= 0x7F) {
                utf8char = (byte) ucs2char;
                utf8[u++] = utf8char;
            } else if (ucs2char > 0x07FF) {
                // Chars above 0x7FF take three bytes: the top 4 bits, then two groups of 6 bits
                // each tagged with 0x80.
                utf8char = (byte) (0xE0 | ((ucs2char >> 12) & 0x000F));
                utf8[u++] = utf8char;
                utf8char = (byte) (0x80 | ((ucs2char >> 6) & 0x003F));
                utf8[u++] = utf8char;
                utf8char = (byte) (0x80 | (ucs2char & 0x003F));
                utf8[u++] = utf8char;
            } else {
                // Chars 0x80 to 0x7FF take two bytes: the top 5 bits tagged with 0xC0, then the
                // low 6 bits tagged with 0x80; for 0xE9 that is 0xC3 0xA9.
                utf8char = (byte) (0xC0 | ((ucs2char >> 6) & 0x001F));
                utf8[u++] = utf8char;
                utf8char = (byte) (0x80 | (ucs2char  & 0x003F));
                utf8[u++] = utf8char;
            }
        }

        // Copy in the trailing nul char.

        utf8char = 0;
        utf8[u++] = utf8char;

        // Now reallocate the array to fit the number of bytes that
        // was actually used.

        byte[] utf8_2 = new byte[u];
        System.arraycopy(utf8, 0, utf8_2, 0, u);

        return utf8_2;
    }

    /**
     * Same encoding as convertUcs2ToUtf8, but without the trimming copy: the returned buffer wraps
     * the full worst-case array, with offset 0 and the length set to the bytes written, terminator
     * included.
     */
    public static TipcUtf8Buffer convertUcs2ToUtf8Ex(String str) {
        int len = str.length();
        byte[] utf8 = new byte[3 * (len + 1)];
        char ucs2char;
        byte utf8char;

        int u = 0;

        // Copy the ucs2 but stop short of copying the terminal nul char.

        for (int i = 0; i < len; i++) {

            ucs2char = str.charAt(i);

            if (ucs2char >= 0x01 && ucs2char <= 0x7F) {
                utf8char = (byte) ucs2char;
                utf8[u++] = utf8char;
            } else if (ucs2char > 0x07FF) {
                utf8char = (byte) (0xE0 | ((ucs2char >> 12) & 0x000F));
                utf8[u++] = utf8char;
                utf8char = (byte) (0x80 | ((ucs2char >> 6) & 0x003F));
                utf8[u++] = utf8char;
                utf8char = (byte) (0x80 | (ucs2char & 0x003F));
                utf8[u++] = utf8char;
            } else {
                utf8char = (byte) (0xC0 | ((ucs2char >> 6) & 0x001F));
                utf8[u++] = utf8char;
                utf8char = (byte) (0x80 | (ucs2char  & 0x003F));
                utf8[u++] = utf8char;
            }
        }

        // Copy in the trailing nul char.

        utf8char = 0;
        utf8[u++] = utf8char;

        return new TipcUtf8Buffer(utf8, 0, u);
    }

    /**
     * Produces the 16-byte MD5 digest of uniqueSubject's bytes in the platform default charset,
     * followed by 256 bytes from a Random seeded with the current millisecond. If MD5 is
     * unavailable, exitFailure ends the process before the digest is touched.
     */
    public static byte[] createGuid() {
        byte[] seed = new byte[256];
        new Random(System.currentTimeMillis()).nextBytes(seed);
        MessageDigest msgDigest = null;    
        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } 
        catch (NoSuchAlgorithmException ex) {
            Tut.exitFailure("unable to create guid: " + ex.getMessage());
        }
        msgDigest.update(Tut.uniqueSubject.getBytes());
        // digest(seed) feeds the seed after the subject bytes already given to update, then
        // completes and resets the digest.
        return msgDigest.digest(seed);
    }

    /**
     * Create an option object from a name and value pair.
     */
    public static TipcOption createOption(String name, String value)
            throws TipcException {
        return properties.createOption(name, value);
    }

    /**
     * Convert a timeout value from seconds to milleseconds.
     */
    public static long cvtTimeout(double timeout) {
        // Truncates toward zero: 1.2345 becomes 1234 ms, and 0.0004 becomes 0.
        return (long)(timeout * 1000.0);
    }

    /*
     * Print a hex dump to the specified stream.
     */
    static void printHexDump(PrintStream c, byte[] buffer, int offset,
                                         int length) {
        // Prints bytes from offset up to but not including the index length, which is an end index
        // rather than a count, and also stops at the buffer's end. Each line shows the starting
        // index padded to five columns, up to eight bytes as hex, then the same bytes as
        // characters. Example: offset 0 and length 10 give two lines, the second labelled 8 and
        // holding two bytes.
        c.println("------------------------------------");
        final int bytesPerLine = 8;
        int num = offset;
        int index = offset;
        int k = offset;
        while (index < length) {
            c.print(Tut.padLeft(num, 5) + "  ");
            int bytes = 0;
            k = num;
            // The hex pass and the character pass walk the same slice, because k and index both
            // restart at num.
            while (bytes < bytesPerLine && k < length && k < buffer.length) {
                c.print(Tut.toHexString(buffer[k]) + " ");
                ++k;
                ++bytes;
            }
            // Restarts at the line's first byte; after the character pass, index marks where the
            // line ended, and the outer loop tests it to stop.
            index = num;
            bytes = 0;
            while (bytes < bytesPerLine && index < length &&
                           index < buffer.length) {
                // Bytes are signed, so values 128 to 255 are negative and also print as dots.
                if (buffer[index] < 32 || buffer[index] > 126) {
                    c.print(".");
                }
                else {
                    c.print((char)buffer[index]);
                }
                ++index;
                ++bytes;
            }
            c.println(" ");
            num += bytesPerLine;
        }
        c.println("------------------------------------");
    }

    /**
     * Print a fatal error and exit with -1.
     */
    public static void exitFailure(String msg) {
        // Goes through out, so nothing is printed while the stream is null; System.exit does not
        // return.
        Tut.out("FATAL ERROR: " + msg);
        System.exit(-1);
    }

    /**
     * Exit with an exit code of zero.
     */
    public static void exitSuccess() {
        System.exit(0);
    }

    /**
     * Prints a warning if the condition is false, and throws a
     * TipcAssertionException if expect aborts are enabled.
     */
    public static synchronized void expect(boolean condition, String msg) {
        // Synchronized, so the flag read sees the latest setExpectAborts; the warning is printed
        // whether or not the exception follows.
        if (!condition) {
            warning(msg);
            if (Tut.expectAborts) {
                throw new TipcAssertionException();
            }
        }
    }

    /**
     * Print an exception and a stack trace and then exit with -1.
     */
    public static void fatal(Exception ex) {
        // The stack trace goes to the current out stream and is skipped when that is null; a
        // TipcException adds its error number to the fatal message.
        if (Tut.getOut() != null) {
            ex.printStackTrace(Tut.getOut());
        }
        if (ex instanceof TipcException) {
            TipcException tipcEx = (TipcException) ex;
            Tut.exitFailure("Error = "
                + tipcEx.getErrNum() + ": " + ex.getMessage());
        } else {
            Tut.exitFailure(ex.getMessage());
        }
    }

    /**
     * Pads a number with leading spaces to the given width.
     */
    static String padLeft(int num, int width) {
        // Leading spaces fill the number out to width, while a number already that long comes back
        // unchanged: padLeft(42, 5) gives "   42" and padLeft(123456, 5) gives "123456".
        String stringNumber = String.valueOf(num);
        int padding = width - stringNumber.length();
        if (padding > 0) {
            byte[] paddingArray = new byte[padding];
            int k = 0;
            while (k < padding) {
                paddingArray[k] = 32;
                ++k;
            }
            String stringPadding = new String(paddingArray);
            return stringPadding + stringNumber;
        }
        return stringNumber;
    }

    /**
     * Reads 2*len characters starting at start and packs each pair into one byte, high nibble
     * first. Characters up to '9' subtract '0', and others subtract 'a' and add 10, so lowercase
     * hex digits are expected. Example: "3f" gives 0x30 from '3' shifted left four, ORed with 0x0F
     * from 'f', so 0x3F. A string shorter than start + 2*len makes charAt throw
     * StringIndexOutOfBoundsException.
     */
    public static byte[] fromHexString(String str, int start, int len) {
        byte[] b = new byte[len];
        int strIndex = start;
        for (int i = 0; i < len; i++) {

            char c = str.charAt(strIndex++);
            char hex;
            if (c <= '9') {
                hex = (char) (c - '0');
            } else {
                hex = (char) (c - 'a');
                hex += 10;
            }
            hex <<= 4;
            // Keeps only the shifted nibble, since char arithmetic on a character outside the
            // expected set can leave other bits set.
            hex &= 0xF0;
            b[i] = (byte) hex;

            c = str.charAt(strIndex++);
            if (c <= '9') {
                hex = (char) (c - '0');
            } else {
                hex = (char) (c - 'a');
                hex += 10;
            }
            hex &= 0x0F;
            b[i] |= (byte) hex;
        }
        return b;
    }

    static String makeUniqueSubject(int startTime) {
        // Long.toHexString receives the int sign-extended, so a negative startTime prints 16 hex
        // digits and a non-negative one at most 8. getNode also fills the node cache here.
        return new String("_" + getNode() + "_" + Long.toHexString(startTime));
    }

    public static synchronized double getCurrentTime() {
        return Tut.currentTime;
    }

    public static synchronized String getCurrentTimeStr() {
        return Tut.currentTimeStr;
    }

    /**
     * Falls back to the current directory when java.home is unset or a security manager refuses
     * the read; either way "rtworks" is appended with the platform separator. Its only caller runs
     * during class initialization, while out is still null.
     */
    private static String getGmdDirectory() {
        String javahomeProperty;

        try {
            javahomeProperty = System.getProperty("java.home");
            if (javahomeProperty == null) {
                Tut.warning("Value of java.home property is null; using . for "
                        + " the GMD directory");
                javahomeProperty = ".";
            }
        } catch (SecurityException se) {
            javahomeProperty = ".";
        }
        return javahomeProperty + File.separator + "rtworks";
    }

    public static synchronized boolean getExpectAborts() {
        return Tut.expectAborts;
    }

    static int getStartTime() {
        return startTime;
    }

    protected static String getGuidStr() {
        if (guidStr == null) {
            // Computed on the first call from a fresh GUID and cached, so later calls return the
            // same text.
            guidStr = Tut.guidToStr(Tut.createGuid(), 0);
        }
        return guidStr;
    }

    public static String getNode() {
        // Resolved once and cached; getLocalHostName throws TipcAssertionException if the host
        // cannot be resolved, which during class initialization surfaces as an initialization
        // error.
        if (Tut.node == null) {
            Tut.node = getLocalHostName();
        }
        return Tut.node;
    }

    public static TipcOption getOption(String name) throws TipcException {
        // These getters delegate to the shared table and pass on any TipcException it throws.
        return properties.getOption(name);
    }

    public static boolean getOptionBool(String option) throws TipcException {
        return properties.getOptionBool(option);
    }

    public static double getOptionDouble(String option) throws TipcException {
        return properties.getOptionDouble(option);
    }

    public static int getOptionInt(String option) throws TipcException {
        return properties.getOptionInt(option);
    }

    public static String getOptionStr(String option) throws TipcException {
        return properties.getOptionStr(option);
    }

    public static PrintStream getOut() {
        return Tut.out;
    }

    public static TipcProperties getProperties() {
        return properties;
    }

    public static double getWallTime() {
        // Seconds since the epoch, with the milliseconds as the fraction.
        return System.currentTimeMillis() / 1000.0;
    }

    public static synchronized String getWallTimeStr() {
        // The cast applies before the multiply, so the Date is truncated to whole seconds.
        // Date.toString lays out weekday, month, day, time, zone and year; keeping characters 0 to
        // 19 and 24 to 27 cuts out the zone when it is three letters long.
        Date date = new Date((long) Tut.getWallTime() * 1000L);
        String timeStr = date.toString();
        return timeStr.substring(0, 20) + timeStr.substring(24, 28);
    }

    /**
     * Formats 16 bytes from start as groups of 8, 4, 4, 4 and 12 hex characters joined by dashes,
     * 36 characters in all. The index i carries on across the loops, so each loop picks up only
     * the next group.
     */
    public static String guidToStr(byte[] guid, int start) {            
        StringBuffer str = new StringBuffer();

        int i = 0;
        while (i < 4) {
            str.append(Tut.toHexString(guid[i+start]));
            i++;
        }
        str.append("-");

        while (i < 6) {
            str.append(Tut.toHexString(guid[i+start]));
            i++;
        }
        str.append("-");

        while (i < 8) {
            str.append(Tut.toHexString(guid[i+start]));
            i++;
        }
        str.append("-");

        while (i < 10) {
            str.append(Tut.toHexString(guid[i+start]));
            i++;
        }
        str.append("-");

        while (i < 16) {
            str.append(Tut.toHexString(guid[i+start]));
            i++;
        }

        return str.toString();
    }

    /**
      * This routine creates the default options.
      */
    static TipcProperties createDefaultOptions() {

        // Each option is created with its default text, and the three flags go as given to
        // TipcProperties.createOption. The last flag is true only for the proxy and web
        // credentials and the ss.ssl group.
        TipcProperties props = new TipcProperties();

        // Any TipcException here skips the remaining creations, and fatal then ends the process,
        // so this table is never returned partly built.
        try {
            props.createOption("ss.backup_name", "~", false, false, false);
            props.createOption("ss.default_msg_priority", "0", false, false, false);
            props.createOption("ss.default_protocols", "tcp", false, false, false);
            props.createOption("ss.ipc_gmd_directory", 
                    getGmdDirectory(), true, false, false);
            props.createOption("ss.ipc_gmd_auto_ack", "true", true, false, false);
            props.createOption("ss.ipc_gmd_type", "default", true, false, false);
            props.createOption("ss.log_in_data", "", false, false, false);
            props.createOption("ss.log_in_internal", "", false, false, false);
            props.createOption("ss.log_in_status", "", false, false, false);
            props.createOption("ss.log_out_data", "", false, false, false);
            props.createOption("ss.log_out_internal", "", false, false, false);
            props.createOption("ss.log_out_status", "", false, false, false);
            props.createOption("ss.monitor_ident", "RTclient", true, false, false);
            props.createOption("ss.monitor_scope", "/*", true, false, false);
            props.createOption("ss.real_number_format", "%g", true, false, false);
            props.createOption("ss.subjects", "", false, false, false);
            props.createOption("ss.time_format", "hms", true, false, false);
            // trace settings read by Trace, with the values it falls back to
            props.createOption("ss.trace_file", "", true, false, false);
            props.createOption("ss.trace_file_size", "0", true, false, false);
            props.createOption("ss.trace_level", "warning", true, false, false);
            props.createOption("ss.trace_flags", "prefix", true, false, false);
            props.createOption("ss.project", "rtworks", true, false, false);
            // Relies on uniqueSubject already being set, which its declaration order ensures.
            props.createOption("ss.unique_subject", uniqueSubject, false, false, false);
            props.createOption("ss.server_names", "_node", true, false, false);

            props.createOption("ss.default_subject_prefix", "", true, false, false);

            props.createOption("ss.enable_control_msgs", "quit", true, false, false);
            props.createOption("ss.server_auto_connect", "true", true, false, false);
            // 32 * 1024 gives the text "32768"; String.valueOf(30.0) and the like give texts such
            // as "30.0".
            props.createOption("ss.server_auto_flush_size",
                    String.valueOf(32 * 1024), true, false, false);
            props.createOption("ss.server_delivery_timeout",
                    String.valueOf(30.0), true, false, false);

            props.createOption("ss.server_disconnect_mode", "disconnect_gmd_failure", true, false, false);

            props.createOption("ss.server_keep_alive_timeout", 
                    String.valueOf(15.0), true, false, false);

            props.createOption("ss.server_msg_send", "true", true, false, false);

            props.createOption("ss.server_read_timeout",
                  String.valueOf(30.0), true, false, false);

            // server start delay, in seconds
            props.createOption("ss.server_start_delay",
                 String.valueOf(1.0), true, false, false);

            // server start maximum tries
            props.createOption("ss.server_start_max_tries","1", true, false, false);

            props.createOption("ss.server_start_timeout",
                    String.valueOf(30.0), true, false, false);
                    
            props.createOption("ss.server_write_timeout",
                    String.valueOf(30.0), true, false, false);

            props.createOption("ss.connect_call_timeout",
                    String.valueOf(30.0), true, false, false);

            props.createOption("ss.socket_connect_timeout",
                    String.valueOf(5.0), true, false, false);

            // maximum delay between tries of server connectivity attempts
            props.createOption("ss.server_max_reconnect_delay",
                    String.valueOf(30.0), true, false, false);

            // maximum number of messages allowed to remain in the read queue.
            // 0 is no limit
            props.createOption("ss.max_read_queue_length", "0", true, false, false);

            // maximum size of the read queue
            props.createOption("ss.max_read_queue_size", String.valueOf(500000), true, false, false);

            props.createOption("ss.min_read_queue_percentage", "0.5", true, false, false);

            props.createOption("ss.group_names", "rtworks", true, false, false);

			// Native library build variant
            props.createOption("ss.native_build", "", true, false, false);

            props.createOption("ss.sender_get_reply", "false", true, false, false);

            props.createOption("ss.sod_publish_timeout", "900.0", true, false, false);

            props.createOption("ss.tcp_nodelay", "true", true, false, false);

            // proxy settings
            props.createOption("ss.proxy.host", null, true, false, false);
            props.createOption("ss.proxy.port", null, true, false, false);
            props.createOption("ss.proxy.username", null, true, false, true);
            props.createOption("ss.proxy.password", null, true, false, true);

            // web tunneling settings
            props.createOption("ss.web.url", "/tibco/rtserver", true, false, false);

            props.createOption("ss.web.url_encode", "false", true, false, false);
            props.createOption("ss.web.username", null, false, false, true);
            props.createOption("ss.web.password", null, false, false, true);

			// SSL settings
			props.createOption("ss.ssl.store_dir", ".", true, false, true);
			props.createOption("ss.ssl.password", null, false, false, true);
			props.createOption("ss.ssl.version", "SSL3", true, false, true);
			props.createOption("ss.ssl.client_auth", "none", true, false, true);
			props.createOption("ss.ssl.trace_level", "warning", true, false, true);
			props.createOption("ss.ssl.trace_file", "ssl.log", true, false, true);
			props.createOption("ss.ssl.cipher_suites", null, false, false, true);
			props.createOption("ss.ssl.crl_policy", "none", true, false, true);
			props.createOption("ss.ssl.cert_cb", null, false, false, true);

			// compression settings
            props.createOption("ss.compression", "false", true, false, false);
	        props.createOption("ss.compression_name", null, false, false, false);
			props.createOption("ss.compression_args", "6", false, false, false);
			props.createOption("ss.compression_stats", "false", true, false, false);
			props.createOption("ss.compression_size", "512", true, false, false);
			
            // JMS queue limits
            props.createOption("ss.jms.max_queue_size", "10000000", true, false, false);
            props.createOption("ss.jms.max_queue_length", "0", true, false, false);

            props.createOption("ss.mcast_cm_file", "", true, false, false);
            
            props.createOption("ss._windows_dll_ext_append", "false", true, false, false);
	            
            props.createOption("ss.connection_name", null, true, false, false);

        } catch (TipcException ex) {
            Tut.fatal(ex);
        }            
        // ss.user_name has its own try so that a security manager refusing user.name leads to the
        // fallback "rtworks" rather than the fatal path. A TipcException from either attempt is
        // ignored and leaves the option uncreated.
        try {
            props.createOption("ss.user_name",
                    System.getProperty("user.name"), true, false, false);

        } catch (SecurityException ex) {
            Tut.warning("Applet is not allowed access to the user.name property");
            try {
                props.createOption("ss.user_name", "rtworks", true, false, false);
            } catch (TipcException ex2) {
            }
        } catch (TipcException ex) {            
        }            

        return props;           
    }

    /**
     * Determines whether the Java runtime environment is at least of Version
     * major.minor.
     */
    static boolean isJavaVersionAtLeast(int major, int minor)
    {
        // Parses the version once, then compares major first and minor only on a tie. Example with
        // 1.8 parsed: (1, 4) is true, (1, 9) is false, and (9, 0) is false.
        if (Tut.javaSpecMajor == 0 && Tut.javaSpecMinor == 0) {
            String version = null;
            try {
                version =
                    System.getProperty("java.specification.version", "1.0");
                version = version.trim();
                // The first digit group is the major version and the second the minor one. For
                // example, "1.4" gives major 1 and minor 4, and "17" gives major 17 and minor 0.
                int i = 0; // starting location.
                while (i < version.length() && Character.isDigit(version.charAt(i))) {
                    ++i;
                }
                // If the string starts with a non-digit, this parses "" and throws
                // NumberFormatException, which the catch turns into version 1.0.
                Tut.javaSpecMajor = Integer.parseInt(version.substring(0, i));
                while (i < version.length() &&
                            ! Character.isDigit(version.charAt(i))) {
                    ++i;
                }
                int start = i;
                while (i < version.length() && Character.isDigit(version.charAt(i))) {
                    ++i;
                }
                // A missing second digit group leaves the minor at 0.
                Tut.javaSpecMinor = (start < i) ? Integer.parseInt(version.substring(start, i)) : 0;
            } catch (Exception ex) {
                Tut.warning("Exception while parsing " +
                                   "java.specification.version <" +
                                   version + ">: " +
                                   ex.getMessage());
                // The fallback also leaves the zero-zero state, so the parse is not retried.
                Tut.javaSpecMajor = 1;
                Tut.javaSpecMinor = 0;
            }
        }
        if (Tut.javaSpecMajor > major
            || (Tut.javaSpecMajor == major && Tut.javaSpecMinor >= minor)) {
            return true;
        }
        return false;
    }

    static void loadNativeLibrary(String libName, boolean convertLibName) {
        // Builds the name passed to System.loadLibrary, which maps it to the platform's file name,
        // and uses libName as given when convertLibName is false. On Windows, for libName "ab", an
        // empty ss.native_build tries "tab50" and, if that fails to link, "tab50g"; "debug" gives
        // "tab50d" and "debugg" gives "tab50g". Elsewhere the names are "rtab", "rtab_d" for
        // "debug" or "default", and "rtab_o" for "optimized". Any other setting warns and returns
        // without loading.
        String windowsLibName = null;
        String javaLibName = null;

        String nativeBuildSetting;
        try {
            // An unreadable option counts as the empty setting.
            nativeBuildSetting = Tut.getOptionStr("ss.native_build");
        }
        catch (TipcException ex) {
            nativeBuildSetting = "";
        }

        if (convertLibName) {
            String osName = System.getProperty("os.name");
            String osNameLower = osName.trim().toLowerCase();

            // A substring test on the trimmed, lowercased os.name, so any name containing
            // "windows" takes this branch.
            if (osNameLower.indexOf("windows") != -1) {
                // On windows take the supplied libName, and make it conform to rtworks
                // naming conventions.  Depending on the build type, add a 'g' or 'd'
                // to distinguish the different builds.
                javaLibName = "t" + libName + "50";
                if (nativeBuildSetting.equals("")) {
                    windowsLibName = javaLibName + "g";
                }
                else if (nativeBuildSetting.equalsIgnoreCase("debug")) {
                    javaLibName += "d";
                }
                else if (nativeBuildSetting.equalsIgnoreCase("debugg")) {
                    javaLibName += "g";
                }
                else {
                    Tut.warning("Invalid value for option ss.native_build");
                    return;
                }
                String libExtWanted;
                try {
                    libExtWanted = Tut.getOptionStr("ss._windows_dll_ext_append");
                    // The extension is added only to javaLibName; windowsLibName never gets it.
                    if (libExtWanted.equalsIgnoreCase("true")) {
                        javaLibName += ".dll";
                    }
                }
                catch (TipcException ex) {
                    // leave the library name without an extension
                }
            }
            else {
                javaLibName = "rt" + libName;
                if (nativeBuildSetting.equals("")) {
                    ;
                }
                else if (nativeBuildSetting.equalsIgnoreCase("debug") ||
                    nativeBuildSetting.equalsIgnoreCase("default")) {

                    javaLibName += "_d";
                }
                else if (nativeBuildSetting.equalsIgnoreCase("optimized")) {
                    javaLibName += "_o";
                }
                else {
                    Tut.warning("Invalid value for option ss.native_build");
                    return;
                }
            }
        }
        else {
            javaLibName = libName;
        }

        try {
            // try java naming conventions.
            System.loadLibrary(javaLibName);
        } catch (UnsatisfiedLinkError err) {
            // Only the Windows empty-setting case has a second name; an error from that second
            // attempt propagates uncaught.
            if (windowsLibName != null) {
                // must be windows, try the more native naming convention.
                System.loadLibrary(windowsLibName);
            } else {
                throw err;
            }
        }
    }

    /**
      * This routine loads an option file.
      */
    public static void loadOptionsFile(String filename) {
        // A null name is ignored. Not-found, load and security errors are all reported as
        // warnings, so the call returns normally whatever the outcome.
        if (filename == null) {
            return;
        }
        try {
            Tut.properties.loadOptionsFile(filename);

        } catch (TipcFileNotFoundException ex) {
            Tut.warning("Options file <" + filename +
                                            "> not found.");
        } catch (TipcException ex) {
            Tut.warning("Error loading options: " + ex.getMessage());
        } catch (SecurityException ex) {
            Tut.warning("This applet is forbidden to access file <" +
                               filename + ">: " + ex.getMessage());
        }
    }

    public static void loadOptionsStream(InputStream in) {
        try {
            // Only TipcException is caught; any other exception from reading the stream
            // propagates.
            Tut.properties.loadOptions(in);
        } catch (TipcException ex) {
            Tut.warning("Error loading options: " + ex.getMessage());
        }
    }

    public static void loadOptionsURL(String urlString) {
        try {
            // Like loadOptionsFile, this reports a bad URL, a load error or a security refusal as
            // a warning and returns normally.
            Tut.properties.loadOptionsURL(urlString);

        } catch (TipcMalformedURLException ex) {
            Tut.warning("URL for properties <" + urlString +
                                            "> is invalid.");
        } catch (TipcException ex) {
            Tut.warning("error accessing properties: " +
                                        ex.getMessage());
        } catch (SecurityException ex) {
            Tut.warning("This applet is forbidden to access URL <" +
                               urlString + ">: " + ex.getMessage());
        }
    }

	/**
	 * @return a string representing the hostname of the computer on which
	 * this program is running
	 */
    private static String getLocalHostName() {
        try {
            // An unresolvable host becomes the unchecked TipcAssertionException, carrying the
            // cause's message.
            return new String(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException ex) {
            throw new TipcAssertionException("unable to get local host name: " +
                                              ex.getMessage());
        }
    }

    /**
     * Writes bytes 16 to 23 from start as 16 hex characters, then the GUID text of bytes 0 to 15
     * between "@{" and "}", 55 characters in all; strToMsgId reads this layout back.
     */
    public static String msgIdToStr(byte[] msgId, int start) {                
        StringBuffer str = new StringBuffer();

        int i = 16;
        while (i < 24) {
            str.append(Tut.toHexString(msgId[i+start]));
            i++;
        }
        str.append("@{");
        str.append(Tut.guidToStr(msgId, start));
        str.append("}");                

        return str.toString();
    }

	/**
	 * print a string to the current out stream
	 */
	public static void out(String s) {
        PrintStream stream = Tut.out; // setOut may change it meanwhile
        if (stream != null) {
            stream.println(s);
        }
	}

    public static TipcOption removeOption(TipcOption option) throws TipcException {
        return properties.removeOption(option);
    }

    public static TipcOption removeOption(String name) throws TipcException {
        return properties.removeOption(name);
    }

    public static synchronized void setCurrentTime(double wallTime)
                                throws TipcBadArgumentException {
        // Zero is accepted; a negative value is refused and the previous time stays in place.
        if (wallTime >= 0.0) {
            Tut.currentTime = wallTime;
            return;
        }
        throw new TipcBadArgumentException("time is negative");
    }

    public static synchronized void setExpectAborts(boolean flag) {
        Tut.expectAborts = flag;
    }

    public static TipcOption setOption(String name, String value) throws TipcException {
        return properties.setOption(name, value);
    }

    /**
     * Set the current output stream.
     */
    public static synchronized void setOut(PrintStream newOut) {
        // Passing null silences out, warning, exitFailure's message and fatal's stack trace;
        // warning(Exception) still prints its trace through printStackTrace's default stream.
        Tut.out = newOut;
    }

    /*
     * Sleep for a certain amount of time.
     */
    public static void sleep(double timeout) throws InterruptedException {
        // The thread runs at one priority level higher (at most the maximum) while sleeping and is
        // set back afterwards, also when interrupted.
        Thread currentThread = Thread.currentThread();
        // The timeout is in seconds and is truncated to milliseconds by cvtTimeout, so values
        // under 0.001 sleep zero milliseconds. A negative timeout makes Thread.sleep throw
        // IllegalArgumentException, and the finally block still restores the priority.
        int priority = currentThread.getPriority();
        currentThread.setPriority(Math.min(priority + 1, Thread.MAX_PRIORITY));
        try {
            Thread.sleep(cvtTimeout(timeout));
        } finally {
            currentThread.setPriority(priority);
        }
    }

    /**
     * The hex groups in the 36-character text start at 0, 9, 14, 19 and 24, skipping the dash
     * after each, and fill 4, 2, 2, 2 and 6 bytes in order.
     */
    public static byte[] strToGuid(String str) {
        byte[] guid = new byte[16];

        // Parses the format produced by guidToStr.

        System.arraycopy(Tut.fromHexString(str, 0, 4), 0, guid, 0, 4);
        System.arraycopy(Tut.fromHexString(str, 9, 2), 0, guid, 4, 2);
        System.arraycopy(Tut.fromHexString(str, 14, 2), 0, guid, 6, 2);
        System.arraycopy(Tut.fromHexString(str, 19, 2), 0, guid, 8, 2);
        System.arraycopy(Tut.fromHexString(str, 24, 6), 0, guid, 10, 6);

        return guid;
    }

    /**
     * The eight leading bytes of the text go to indices 16 to 23. The GUID groups start after
     * those 16 characters and "@{", at 18, 27, 32, 37 and 42, and fill indices 0 to 15.
     */
    public static byte[] strToMsgId(String str) {
        byte[] m = new byte[24];

        // Parses the format produced by msgIdToStr.

        System.arraycopy(Tut.fromHexString(str, 0, 8), 0, m, 16, 8);
        System.arraycopy(Tut.fromHexString(str, 18, 4), 0, m, 0, 4);
        System.arraycopy(Tut.fromHexString(str, 27, 2), 0, m, 4, 2);
        System.arraycopy(Tut.fromHexString(str, 32, 2), 0, m, 6, 2);
        System.arraycopy(Tut.fromHexString(str, 37, 2), 0, m, 8, 2);
        System.arraycopy(Tut.fromHexString(str, 42, 6), 0, m, 10, 6);

        return m;
    }

    /**
     * Reverse the order of the eight bytes at the offset.
     */
    public static void swapEight(byte[] data, final int offset) {
        // Needs offset + 7 inside the array and works in place: bytes 01 to 08 become 08 to 01,
        // flipping a 64-bit value between big- and little-endian order.
        byte tmp = data[offset];
        data[offset] = data[offset + 7];
        data[offset + 7] = tmp;
        tmp = data[offset + 1];
        data[offset + 1] = data[offset + 6];
        data[offset + 6] = tmp;
        tmp = data[offset + 2];
        data[offset + 2] = data[offset + 5];
        data[offset + 5] = tmp;
        tmp = data[offset + 3];
        data[offset + 3] = data[offset + 4];
        data[offset + 4] = tmp;
    }

    /**
     * Reverse the order of the four bytes at the offset.
     */
    public static void swapFour(byte[] data, final int offset) {
        // Needs offset + 3 inside the array; flips a 32-bit value's byte order in place.
        byte tmp = data[offset];
        data[offset] = data[offset + 3];
        data[offset + 3] = tmp;
        tmp = data[offset + 1];
        data[offset + 1] = data[offset + 2];
        data[offset + 2] = tmp;
    }

    /**
     * Swap the two bytes at the offset.
     */
    public static void swapTwo(byte[] data, final int offset) {
        // Needs offset + 1 inside the array; flips a 16-bit value's byte order in place.
        byte tmp = data[offset];
        data[offset] = data[offset + 1];
        data[offset + 1] = tmp;
    }

    /**
     * Return two characters representing a byte in hex.
     */
    static byte[] hexDigits = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
                               0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66};
    /**
     * Each nibble indexes hexDigits. Masking with 0x0F after the shift discards the sign extension
     * of negative bytes, so (byte) 0xAB uses entries 10 and 11.
     */
    public static String toHexString(byte num) {
        byte[] hex = new byte[2];
        hex[0] = hexDigits[(byte) ((num >> 4) & 0x0F)];
        hex[1] = hexDigits[(byte) (num & 0x0F)];
        return new String(hex);
    }
    
    public static void warning(Exception e) {
        // The stack trace goes to printStackTrace's default stream rather than to out, while the
        // message line goes through warning to out; a TipcException adds its error number.
        e.printStackTrace();
        if (e instanceof TipcException) {
            TipcException tipcEx = (TipcException) e;
            Tut.warning("Error = "
                + tipcEx.getErrNum() + ": " + e.getMessage());
        } else {
            Tut.warning(e.getMessage());
        }
    }    

	public static void warning(String errorString) {
        // Goes through out, so nothing prints while the stream is null, as during class
        // initialization.
        out("WARNING: " + errorString);
	}
}
