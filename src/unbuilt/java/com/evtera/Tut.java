package com.evtera;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 *  Static utility methods: options table, byte swapping, hex conversion
 *  and diagnostics.
 */

public class Tut {
	private static boolean expectThrows = false;
	private static Hashtable options = null;
	private static double currentDataTime = 0.0;
	/**
	 * Set once at class load from the low 32 bits of the clock, so two JVMs started in the same
	 * millisecond get the same value. It can be negative, and Long.toHexString then sign-extends
	 * it to 16 hex digits.
	 */
	private static int fakePid = (int)System.currentTimeMillis();

	private Tut() {
	}

	/**
	 *  Convert from seconds to milliseconds.
	 */
	public static long cvtTimeout (double time) {
		// Truncates toward zero, so 0.0015 s becomes 1 ms and 0.0009 s becomes 0. A negative
		// result makes Thread.sleep throw.
		return (long)(time * 1000.0);
	}

	/**
	 *  Case check an expected condition.
	 *  <br>
	 *  This method throws a TipcAssertionException if the check failes.
	 *
	 *  @param condition indicates expected if TRUE
	 *  @param msg error message for print in backtrace
	 */
	public static void assert_ (boolean condition, String msg) {
		if (!condition) {
			throw new TipcAssertionException (msg);
		}
	}

	/**
	 *  Case check an expected condition.
	 *  <br>
	 *  This method throws a TipcAssertionException if the check failes.
	 *
	 *  @param condition indicates expected if TRUE
	 */
	public static void assert_ (boolean condition) {
		if (!condition) {
			throw new TipcAssertionException ();
		}
	}

	/**
	 *  Soft check an expected condition.
	 *  <br>
	 *  In default mode the application continues, unless Tut.setExpectAborts() was previously called to indicate
	 *                this method should throw a TipcAssertionException.<br> <br>
	 *  @param condition indicates expected if TRUE
	 *  @param msg error message
	 */
	public static synchronized void expect (boolean condition, String msg) {
		if (!condition) {
			Tut.warning (msg);
			// The warning is printed before the optional throw, so the message is seen in both
			// modes.
			if (expectThrows) {
				throw new TipcAssertionException ();
			}
		}
	}

	public static synchronized void setExpectAborts (boolean b) {
		expectThrows = b;
	}

	public static synchronized boolean getExpectAborts () {
		return expectThrows;
	}


	/**
	 *  Display error and exit the program.
	 *
	 *  @param msg error message
	 */
	public static void exitFailure (String msg) {
		System.out.println ("FATAL ERROR: " + msg);
		// Exit status -1 is reported by most shells as 255.
		System.exit (-1);
	}

	/**
	 *  Exit the program quitely
	 */
	public static void exitSuccess () {
		System.exit (0);
	}


	/**
	 *  Display warning message.
	 *
	 *  @param msg warning message
	 */
	public static void warning (String msg) {
		System.out.println ("WARNING: " + msg);
	}

	/**
	 *  Display warning exception and the associated stack backtrace.
	 *
	 *  @param ex exception
	 */
	public static void warning (Exception ex) {
		ex.printStackTrace ();
		if (ex instanceof TipcException) {
			TipcException tex = (TipcException) ex;
			warning ("Error = " + tex.getErrNum () + ": " + ex.getMessage ());
		}
		else {
			warning (ex.getMessage ());
		}
	}

	/**
	 *  Display fatal exception and the associated stack backtrace.
	 *  Then exits the program with an error code.
	 *
	 *  @param ex exception
	 */
	public static void fatal (Exception ex) {
		// The stack trace goes to stdout here, unlike warning(Exception), which prints it to
		// stderr.
		ex.printStackTrace (System.out);
		if (ex instanceof TipcException) {
			TipcException tex = (TipcException) ex;
			exitFailure ("Error = " + tex.getErrNum () + ": " + ex.getMessage ());
		}
		else {
			exitFailure (ex.getMessage ());
		}
	}

	/**
	 *  Sleep for a given time in seconds, with the thread's priority
	 *  raised by one while sleeping.
	 *
	 * @param timeout interval
	 */
	public static void sleep (double timeout) throws InterruptedException {
		Thread thread = Thread.currentThread ();
		int priority = thread.getPriority ();

		// jump priority up one notch, at most to the maximum
		thread.setPriority (Math.min (priority + 1, Thread.MAX_PRIORITY));
		try {
			Thread.sleep (Tut.cvtTimeout(timeout));
		} finally {
			// restore priority, also when interrupted
			thread.setPriority (priority);
		}
	}

	/**
	 *  Fetch current data time.
	 * @see Tut#setCurrentTime
	 */
	public static synchronized double getCurrentTime () {
		return currentDataTime;
	}

	/**
	 *  Set current data time.
	 *
	 * @param time current time
	 * @see Tut#getCurrentTime
	 */
	public static synchronized void setCurrentTime (double time) throws TipcBadArgumentException {
		// Zero is accepted. A NaN fails this test and is rejected as negative.
		if (time >= 0) {
			currentDataTime = time;
		}
		else {
			throw new TipcBadArgumentException ("time is negative");
		}
	}

	/**
	 * Fetch current node wall  time.
	 */
	public static double getWallTime () {
		return (double)(System.currentTimeMillis() / (double)1000.0);
	}

	/**
	 *  Creates a new option.
	 *
	 * @param name name
	 * @param value value
	 */
	public static TipcOption createOption (String name, String value) throws TipcException {
		initOptions ();

		// Duplicate names are rejected rather than replaced. Use setOption or mergeOptions to
		// change an existing value.
		if (options.containsKey (name)) {
			throw new TipcAlreadyExistsException (name);
		}

		TipcOption o = new TipcOption (name, value, false, false);
		options.put (name, o);

		return o;
	}

	/*
	 * Creates an option with explicit flags.
	 */
	static TipcOption createOptionInternal (String name, String value,
											boolean external, boolean readOnly)
			throws TipcException {
		initOptions ();

		if (options.containsKey (name)) {
			throw new TipcAlreadyExistsException (name);
		}

		TipcOption o = new TipcOption (name, value, external, readOnly);
		options.put (name, o);

		return o;
	}


	/**
	 *  Removes the specified option from the table.
	 *
	 * @param name name
	 */
	public static TipcOption removeOption (String name) throws TipcException {
		initOptions ();

		// Only the name is used for the lookup. If a different TipcOption with the same name is
		// registered, that one is removed and returned.
		TipcOption opt = (TipcOption)options.remove (name);
		if (opt == null) {
			throw new TipcNotFoundException ("option <" + name + "> does not exist");
		}
		return opt;
	}

	/**
	 *  Destroys the specified option.
	 *
	 * @param opt option to remove
	 */
	public static TipcOption removeOption (TipcOption opt) throws TipcException {
		initOptions ();

		TipcOption o = (TipcOption)options.remove (opt.getName ());
		if (o == null) {
			throw new TipcNotFoundException ("option <" + opt.getName () + "> does not exist");
		}

		return o;
	}

	/**
	 *  Convenience method to set the value of an existing option.
	 */
	public static TipcOption setOption (String name, String value)
			throws TipcException {
		TipcOption o = Tut.getOption (name);
		o.setValue (value);
		return o;
	}

	/**
	 *  Gets the specified option from the table.
	 *
	 * @param name name
	 */
	public static TipcOption getOption (String name) throws TipcException {
		initOptions ();

		TipcOption opt = (TipcOption)options.get (name);
		if (opt == null) {
			throw new TipcNotFoundException ("option <" + name + "> does not exist");
		}
		return opt;
	}

	/**
	 *  Convenience method to get the value of an existing option.
	 */
	public static String getOptionStr (String name) throws TipcException {
		TipcOption o = Tut.getOption (name);
		return o.getValueStr ();
	}

	/**
	 *  Convenience method to get the value of an existing option.
	 */
	public static int getOptionInt (String name)
			throws TipcException {
		TipcOption o = Tut.getOption (name);
		return o.getValueInt ();
	}

	/**
	 *  Convenience method to get the value of an existing option.
	 */
	public static double getOptionDouble (String name)
			throws TipcException {
		TipcOption o = Tut.getOption (name);
		return o.getValueDouble ();
	}

	/**
	 *  Convenience method to get the value of an existing option.
	 */
	public static boolean getOptionBool (String name)
			throws TipcException {
		TipcOption o = Tut.getOption (name);
		return o.getValueBool ();
	}

	/**
	 *  Loads an option's  file and merges it into the existing option table.
	 *  <br>
	 *  A missing file is reported as a warning; nothing is thrown.
	 *  A null pathname is ignored.
	 *
	 * @param pathname name of properties file from which to load options
	 **/
	public static synchronized void loadOptionsFile (String pathname) {
		if (pathname != null) {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream (pathname);
			} catch (FileNotFoundException e) {
				// All errors in merging actual properties into options table
				// are reported as warnings only.

				Tut.warning ("Options file <" + pathname + "> not found.");
				return;
			}

			// The stream opened here is closed once it is loaded.
			Tut.loadOptionsStream (fis);
			try {
				fis.close ();
			} catch (IOException e) {
			}
		}
	}

	/**
	 *  Loads an option's  URL and merges it into the existing option table.
	 *  <br>
	 *  Errors while opening the URL are reported as warnings and nothing
	 *  is merged.
	 *
	 * @param url URL of properties from which to load options
	 **/
	public static synchronized void loadOptionsURL (String url) {
		InputStream is = null;

		try {
			URL u = new URL (url);
			is = u.openStream ();
		} catch (MalformedURLException mue) {
			// All errors in merging actual properties into options table
			// are reported as warnings only.

			Tut.warning ("URL for properties <" + url + "> is invalid.");
		} catch (IOException ioe) {
			// All errors in merging actual properties into options table
			// are reported as warnings only.
			Tut.warning ("IOException accessing properties: " + ioe.getMessage ());
		} catch (SecurityException se) {
			// All errors in merging actual properties into options table
			// are reported as warnings only.

			// This checks if there is a security violation. If there is, then
			// abort the load of this URL
			Tut.warning (
					"This applet is forbidden to access URL <" + url + ">: " + se.getMessage ());
		}

		// is stays null after any of the warnings above, so a failed open merges nothing.
		if (is != null) {
			Tut.loadOptionsStream (is);
			try {
				is.close ();
			} catch (IOException e) {
			}
		}
	}

	/**
	 *  Loads options from a stream and merges it into the existing option table.
	 *  <br>
	 *  This feature is used by both loadOptionsFile() and loadOptionsURL()
	 *          to read options into the option table.
	 *          <br><br>Read errors are reported as warnings.
	 *
	 * @param is InputStream of properties from which to load options
	 **/
	public static synchronized void loadOptionsStream (InputStream is) {
		// The stream is never closed here. A read error is only reported as a warning, and
		// whatever keys were parsed before the error are still merged.
		Properties props = new Properties ();

		try {
			props.load (is);
		} catch (IOException ioe) {
			// All errors in merging actual properties into options table
			// are reported as warnings only.
			Tut.warning ("Error loading options: " + ioe.getMessage ());
		}

		mergeOptions (props);
	}

	/**
	 *  Swap two bytes.
	 */
	public static void swapTwo (byte[] buf, int bufOfs) {
		// The caller must guarantee that bufOfs through bufOfs+1 are in range. The same applies to
		// +3 for swapFour and +7 for swapEight. Each swap reverses byte order in place, so
		// applying it twice restores the original.
		byte temp = buf[bufOfs];
		buf[bufOfs] = buf[bufOfs + 1];
		buf[bufOfs + 1] = temp;
	}

	/**
	 *  Swap four bytes.
	 */
	public static void swapFour (byte[] buf, int bufOfs) {
		byte temp = buf[bufOfs];
		buf[bufOfs] = buf[bufOfs + 3];
		buf[bufOfs + 3] = temp;

		temp = buf[bufOfs + 1];
		buf[bufOfs + 1] = buf[bufOfs + 2];
		buf[bufOfs + 2] = temp;
	}

	/**
	 *  Swap eight bytes.
	 */
	public static void swapEight (byte[] buf, int bufOfs) {
		byte temp = buf[bufOfs];
		buf[bufOfs] = buf[bufOfs + 7];
		buf[bufOfs + 7] = temp;

		temp = buf[bufOfs + 1];
		buf[bufOfs + 1] = buf[bufOfs + 6];
		buf[bufOfs + 6] = temp;

		temp = buf[bufOfs + 2];
		buf[bufOfs + 2] = buf[bufOfs + 5];
		buf[bufOfs + 5] = temp;

		temp = buf[bufOfs + 3];
		buf[bufOfs + 3] = buf[bufOfs + 4];
		buf[bufOfs + 4] = temp;
	}

	/**
	 *  Convert a UnivGuid to a string.
	 */
	public static String guidToStr (byte[] buf, int bufOfs) {
		// Reads 16 bytes from bufOfs, grouped 4-2-2-2-6 with dashes, giving 36 characters, for
		// example "0011...-....-....-....-............".
		StringBuffer buffer = new StringBuffer ();

		for (int i = 0; i < 4; i++) {
			buffer.append (toHexString (buf[i + bufOfs]));
		}

		buffer.append ("-");

		for (int i = 4; i < 6; i++) {
			buffer.append (toHexString (buf[i + bufOfs]));
		}

		buffer.append ("-");

		for (int i = 6; i < 8; i++) {
			buffer.append (toHexString (buf[i + bufOfs]));
		}

		buffer.append ("-");

		for (int i = 8; i < 10; i++) {
			buffer.append (toHexString (buf[i + bufOfs]));
		}

		buffer.append ("-");

		for (int i = 10; i < 16; i++) {
			buffer.append (toHexString (buf[i + bufOfs]));
		}

		return buffer.toString ();
	}

	/**
	 *  Convert a MessageId to a string.
	 */
	public static String msgIdToStr (byte[] buf, int bufOfs) {
		StringBuffer buffer = new StringBuffer ();

		// Bytes 16..23 are printed first, then bytes 0..15 as a GUID in braces. That gives 16 + 2
		// + 36 + 1 = 55 characters, the layout that strToMsgId parses back.
		for (int i = 16; i < 24; i++) {
			buffer.append (toHexString (buf[i + bufOfs]));
		}

		buffer.append ("@{");
		buffer.append (guidToStr (buf, bufOfs));
		buffer.append ("}");

		return buffer.toString ();
	}

	/**
	 *  Convert a string to a UnivGuid.
	 */
	public static byte[] strToGuid (String str) {
		// The offsets 0, 9, 14, 19 and 24 are the character positions of the groups in guidToStr
		// output. Each group length counts bytes, so it spans twice as many hex characters.
		byte guid[] = new byte[16];
		System.arraycopy (fromHexString (str, 0, 4), 0, guid, 0, 4);
		System.arraycopy (fromHexString (str, 9, 2), 0, guid, 4, 2);
		System.arraycopy (fromHexString (str, 14, 2), 0, guid, 6, 2);
		System.arraycopy (fromHexString (str, 19, 2), 0, guid, 8, 2);
		System.arraycopy (fromHexString (str, 24, 6), 0, guid, 10, 6);

		return guid;
	}

	/**
	 *  Convert a string to a MessageId.
	 */
	public static byte[] strToMsgId (String str) {
		byte guid[] = new byte[24];
		// The first 16 hex characters fill bytes 16..23. The GUID then starts at character 18,
		// after "@{", so each guid offset shifts by 18 (9 becomes 27, 14 becomes 32, and so on).
		System.arraycopy (fromHexString (str, 0, 8), 0, guid, 16, 8);
		System.arraycopy (fromHexString (str, 18, 4), 0, guid, 0, 4);
		System.arraycopy (fromHexString (str, 27, 2), 0, guid, 4, 2);
		System.arraycopy (fromHexString (str, 32, 2), 0, guid, 6, 2);
		System.arraycopy (fromHexString (str, 37, 2), 0, guid, 8, 2);
		System.arraycopy (fromHexString (str, 42, 6), 0, guid, 10, 6);

		return guid;
	}

	// This initializes the options with built-in defaults

	static synchronized void initOptions () {
		// Lazy one-time build of the defaults. Every option accessor calls this first, so the
		// table is never seen empty or null. Unsynchronized callers such as createOption still
		// rely on this synchronized method for the first build.
		if (options == null) {
			options = new Hashtable ();
			try {
				// Each default goes through createOptionInternal, which re-enters initOptions.
				// That is harmless because options is already non-null. A duplicate name here
				// would throw TipcAlreadyExistsException, and Tut.fatal would then end the
				// process.
				createOptionInternal ("ss.backup_name", "~", false, false);
				createOptionInternal ("ss.default_msg_priority", "0", false, false);
				createOptionInternal ("ss.default_protocols", "tcp", false, false);
				createOptionInternal ("ss.ipc_gmd_directory", "/tmp/rtworks", true, false);
				createOptionInternal ("ss.log_in_data", "", false, false);
				createOptionInternal ("ss.log_in_internal", "", false, false);
				createOptionInternal ("ss.log_in_status", "", false, false);
				createOptionInternal ("ss.log_out_data", "", false, false);
				createOptionInternal ("ss.log_out_internal", "", false, false);
				createOptionInternal ("ss.log_out_status", "", false, false);
				createOptionInternal ("ss.monitor_scope", "/*", true, false);
				createOptionInternal ("ss.real_number_format", "%g", true, false);
				createOptionInternal ("ss.subjects", "", false, false);
				createOptionInternal ("ss.time_format", "hms", true, false);
				createOptionInternal ("ss.project", "rtworks", true, false);
				// Resolving the local host name happens here, during the first option access. If
				// it cannot be resolved, exitFailure ends the program.
				createOptionInternal ("ss.unique_subject", Tut.generateUniqueSubject (),
						false, false);
				createOptionInternal ("ss.server_names", "_node", true, false);
				createOptionInternal ("ss.default_subject_prefix", "/", true, false);
				createOptionInternal ("ss.enable_control_msgs", "echo, quit", true, false);
				createOptionInternal ("ss.server_auto_connect", "true", true, false);
				createOptionInternal ("ss.server_auto_flush_size", "32768", true, false);
				createOptionInternal ("ss.server_delivery_timeout", "30.0", true, false);
				createOptionInternal ("ss.server_disconnect_mode",
						"disconnect_gmd_failure", true, false);
				createOptionInternal ("ss.server_keep_alive_timeout", "5.0", true, false);
				createOptionInternal ("ss.server_msg_send", "true", true, false);
				createOptionInternal ("ss.server_read_timeout", "30.0", true, false);
				createOptionInternal ("ss.server_start_delay", "1.0", true, false);
				createOptionInternal ("ss.server_start_max_tries", "1", true, false);
				createOptionInternal ("ss.server_start_timeout", "30.0", true, false);
				createOptionInternal ("ss.server_write_timeout", "30.0", true, false);
				createOptionInternal ("ss.socket_connect_timeout", "5.0", true, false);
				createOptionInternal ("ss.server_max_reconnect_delay", "5.0", true, false);
			} catch (TipcException ex) {
				Tut.fatal (ex);
			}

			// The user name comes from the system property, falling back to
			// a fixed default when access to it is denied.

			try {
				// The user name is created in its own try so that a SecurityException only loses
				// this option and not the defaults above. If user.name is unset, null is passed on
				// as the value.
				createOptionInternal ("ss.user_name", System.getProperty ("user.name"),
						true, false);
			} catch (SecurityException se) {
				Tut.warning ("Applet is not allowed access to the user.name property");
				try {
					createOptionInternal ("ss.user_name", "rtworks", true, false);
				} catch (TipcException ex) {
					// ignored: 'ss.user_name' is left as it is
				}
			} catch (TipcException ex) {
				// ignored: 'ss.user_name' is left as it is
			}
		}
	}

	/*
	 * This logic specifies how to merge a properties object (the internal
	 * rep of an external properties file) into the existing options table.
	 * New entries are added, and existing options get their value reset.
	 */
	static void mergeOptions (Properties props) {
		initOptions ();
		// Keys come from a Properties table, so each key appears once per load. Keys not yet in
		// the table become plain options with external and readOnly false. Existing options are
		// overwritten through setValue, so any read-only handling depends on TipcOption.
		Enumeration e = props.keys ();
		while (e.hasMoreElements ()) {
			String key = (String)e.nextElement ();
			String val = (String)props.get (key);

			TipcOption o = (TipcOption)options.get (key);
			if (o == null) {
				o = new TipcOption (key, val, false, false);
				options.put (key, o);
			}
			else {
				o.setValue (val);
			}
		}
	}


	/*
	 * Build a subject from the local host name and the fake pid
	 */
	static String generateUniqueSubject () {
		String node = null;

		try {
			InetAddress addr = InetAddress.getLocalHost ();
			node = new String ("_" + addr.getHostName () + "_" + Long.toHexString (getFakePid ()));
		} catch (UnknownHostException uhe) {
			exitFailure ("can't get local host address: " + uhe.getMessage ());
		}

		return node;
	}

	/*
	 * Detect whether running as an applet
	 */
	static boolean amIAnApplet () {
		String av;
		boolean isApplet = false;
		try {
			av = System.getProperty ("os.name.applet");

			// An absent property, or any value other than "true", counts as an application. Only a
			// denied property read is taken to mean an applet.
			if (av != null && av.equals ("true")) {
				isApplet = true;
			}
		} catch (SecurityException e) {
			// Its NOT an application it could be an Applet
			isApplet = true;
		}

		return isApplet;
	}

	/*
	 * Dump a buffer
	 */
	static void dump (PrintStream out, byte[] buf, int bufOfs, int len) {
		int col, j = bufOfs;
		out.println ("------------------------------------");
		final int NUM_BYTES = 8;
		int offset = bufOfs;

		// j and offset advance in steps of 8 bytes per line. len is compared against absolute
		// indices, so it acts as an end index rather than a count when bufOfs is non-zero.
		while (j < len && j < buf.length) {
			col = 0;

			// The first column is the absolute buffer index, right-aligned to 5 characters by fmt.
			out.print (Tut.fmt (offset, 5) + "  ");
			for (j = offset; (col < NUM_BYTES) && (j < len) && (j < buf.length); col++, j++) {
				out.print (toHexString (buf[j]) + " ");
			}
			col = 0;
			j = offset;
			for (; (col < NUM_BYTES) && (j < len) && (j < buf.length); col++, j++) {
				// Only printable ASCII 0x20..0x7e is shown as a character. Negative (high-bit)
				// bytes fail the first test and print as ".".
				if ((buf[j] >= 0x20) && (buf[j] <= 0x7e)) {
					out.print ((char)buf[j]);
				}
				else {
					out.print (".");
				}
			}
			out.println (" ");
			offset += NUM_BYTES;
		}
		out.println ("------------------------------------");
	}

	/*
	 * Format a string
	 */
	static String fmt (int value, int width) {
		String str = new String (String.valueOf (value));

		// Values wider than width are returned unpadded and are not truncated.
		int delta = width - str.length ();
		if (delta > 0) {
			byte[] buf = new byte[delta];
			for (int i = 0; i < delta; i++) {
				buf[i] = (byte)0x20;
			}
			str = new String (buf) + str;
		}
		return str;
	}

	static byte[] hexchars = {
			(byte)0x30, (byte)0x31, (byte)0x32, (byte)0x33,
			(byte)0x34, (byte)0x35, (byte)0x36, (byte)0x37,
			(byte)0x38, (byte)0x39, (byte)0x61, (byte)0x62,
			(byte)0x63, (byte)0x64, (byte)0x65, (byte)0x66
	};


	/*
	 * Convert a byte to a hex string
	 */
	public static String toHexString (byte _b) {
		byte str[] = new byte[2];
		// The cast and mask keep only the high nibble, so negative bytes also index 0..15. For
		// example, (byte)0xAB gives "ab".
		str[0] = hexchars[((byte)(_b >> 4)) & 0x0000000f];
		str[1] = hexchars[(0x0000000f & _b)];
		return new String (str);
	}

	/**
	 * Convert hex string to byte array
	 */
	public static byte[] fromHexString (String _hn, int _offset, int _len) {
		byte buffer[] = new byte[_len];
		int offset = _offset;
		for (int i = 0; i < _len; i++) {
			// Only digits and lowercase a-f decode correctly, and nothing is validated. Uppercase
			// or other characters give wrong nibbles, and a short string throws
			// StringIndexOutOfBoundsException.
			char ch = _hn.charAt (offset++);
			if (ch <= '9') {
				ch = (char)(ch - '0');
			}
			else {
				ch = (char)((10 + ((char)(ch - 'a'))));
			}
			buffer[i] = (byte)(0x000000f0 & (ch << 4));
			ch = _hn.charAt (offset++);
			if (ch <= '9') {
				ch = (char)(ch - '0');
			}
			else {
				ch = (char)((10 + ((char)(ch - 'a'))));
			}
			buffer[i] |= (byte)(0x0000000f & ch);
		}
		return buffer;
	}

	/*
	 * Pseudo process id taken from the clock at class load
	 */
	static int getFakePid () {
		return fakePid;
	}

	/*
	 * Get the local host name.
	 */
	static String getNode () {
		String str = null;
		try {
			str = new String (java.net.InetAddress.getLocalHost ().getHostName ());
		} catch (java.net.UnknownHostException ex) {
			throw new TipcAssertionException ("unable to get local host name: " + ex.getMessage ());
		}
		return str;
	}

	/*
	 * Encode a string as null-terminated UTF-8 (a NUL char takes two bytes)
	 */
	static byte[] convertUcs2ToUtf8 (String druStr) {
		char ch;
		int len = druStr.length ();

		// The buffer is sized for the worst case of 3 bytes per char, plus the terminator, and
		// then trimmed to the bytes actually used.
		byte[] utf8Bytes = new byte[(len + 1) * 3];


		int loop = 0;
		for (int i = 0; i < len; i++) {

			ch = druStr.charAt (i);

			// A NUL char fails this test and falls to the two-byte branch, giving C0 80. A zero
			// byte therefore appears only as the final terminator.
			if (ch >= 0x0001 && ch <= 0x007F) {
				utf8Bytes[loop++] = (byte)(ch);
			}
			else if (ch > 0x07FF) {
				utf8Bytes[loop++] = (byte)(0xE0 | (((ch >> 12) & 0x0F)));
				utf8Bytes[loop++] = (byte)((0x80 | (((ch >> 6) & 0x3F))));
				utf8Bytes[loop++] = (byte)(0x80 | (ch & 0x3F));
			}
			else {
				utf8Bytes[loop++] = (byte)(0xC0 | (((ch >> 6) & 0x1F)));
				utf8Bytes[loop++] = (byte)(0x80 | (ch & 0x3F));
			}
		}
		utf8Bytes[loop++] = 0;
		byte dBytes[] = new byte[loop];
		System.arraycopy (utf8Bytes, 0, dBytes, 0, loop);
		return dBytes;
	}
}
