/*
 * Sets up one shared tracer that reads its settings through Tut the first time it is used. The
 * settings are the trace file, file size, level, time format, flags and backup name. Any lookup
 * that throws TipcException logs warnings and falls back to a default, and a LogWriter is then
 * built from the results. The static methods error through debug each get the single instance and
 * call writeLog with levels 1 to 5. writeLog drops items above the configured level; otherwise it
 * puts an optional timestamp, {name} and [tag] in front of the item and passes the line to the
 * LogWriter.
 */
package com.evtera;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

//
// Class           : Trace
// Description     : Singleton class implementing trace output management
//
public class Trace {

    // Level tags indexed by level: undefined, error, warning, info, verbose, debug
    static final String levelTags[] = { "U", "E", "W", "I", "V", "D" };

    /**
     * Created by getTrace while holding a lock; it stays null until the first trace call.
     */
    private static Trace instance = null;

    /**
     * An empty string is the fallback when the option cannot be read, and the value goes to
     * LogWriter unchanged.
     */
    private String traceFile = "";

    private long traceFileSize = 0;

    /**
     * Threshold: an item is written only when its level number is <= this. With the default 2,
     * error and warning items pass while info, verbose and debug are dropped.
     */
    private int level = 2;

    private String backupName = "~";

    private boolean showTimestamp = false;

    private boolean showPrefix = false;

    private boolean showLevel = false;

    /**
     * Every branch in loadOptions assigns this, so it is non-null once construction ends and
     * currentTimestamp can use it.
     */
    private TimeStampFormat timeFormat = null;

    private LogWriter logWriter = null;

    // no public constructor
    private Trace() {
        // Options are read once, here; option values changed later have no effect on the existing
        // instance.
        loadOptions();
    }

    private void loadOptions() {
        try {
            traceFile = Tut.getOptionStr("ss.trace_file");
        } catch (TipcException tipcException) {
            Tut.warning("Trace: " + tipcException.getMessage());
            Tut.warning("Trace: ss.trace_file defaulting to 'stdout'.");
            traceFile = "";
        }

        try {
            traceFileSize = Tut.getOptionInt("ss.trace_file_size");
        } catch (TipcException tipcException) {
            Tut.warning("Trace: " + tipcException.getMessage());
            Tut.warning("Trace: ss.trace_file_size defaulting to '0'.");
            traceFileSize = 0L;
        }

        try {
            // Level names are compared without regard to case. An unknown name and a failed lookup
            // both end at 2, each with warnings.
            String s = Tut.getOptionStr("ss.trace_level");
            if (s.equalsIgnoreCase("ERROR"))
                level = 1;
            else if (s.equalsIgnoreCase("WARNING"))
                level = 2;
            else if (s.equalsIgnoreCase("INFO"))
                level = 3;
            else if (s.equalsIgnoreCase("VERBOSE"))
                level = 4;
            else if (s.equalsIgnoreCase("DEBUG"))
                level = 5;
            else {
                Tut.warning("Trace: Invalid ss.trace_level, must be one of: error, warning, info, verbose, debug.");
                Tut.warning("Trace: ss.trace_level defaulting to 'warning'.");
                level = 2;
            }
        } catch (TipcException tipcException) {
            Tut.warning("Trace: " + tipcException.getMessage());
            Tut.warning("Trace: ss.trace_level defaulting to 'warning'.");
            level = 2;
        }
        
        try
        {
            // Unknown names and a failed lookup both give HMS, so a formatter always exists.
            String s=Tut.getOptionStr("ss.time_format");
            if(s.equalsIgnoreCase("FULL"))
                timeFormat = new TimeStampFormat(TimeStampFormat.FULL);
            else if(s.equalsIgnoreCase("HMS"))
                timeFormat = new TimeStampFormat(TimeStampFormat.HMS);
            else if(s.equalsIgnoreCase("NUMERIC"))
                timeFormat = new TimeStampFormat(TimeStampFormat.NUMERIC);
            else if(s.equalsIgnoreCase("FULLZONE"))
                timeFormat = new TimeStampFormat(TimeStampFormat.FULLZONE);
            else
            {
               Tut.warning("Trace: Invalid ss.time_format, must be one of: full, fullzone, hms, or numeric.");
               Tut.warning("Trace: ss.time_format defaulting to 'hms'.");
               timeFormat = new TimeStampFormat(TimeStampFormat.HMS);
            }
        }catch(TipcException tipcException)
        {
            Tut.warning("Trace: "+tipcException.getMessage());
            Tut.warning("Trace: ss.time_format defaulting to 'hms'.");
            timeFormat = new TimeStampFormat(TimeStampFormat.HMS);
        }
        
       
        try {
            // In the list, flags can only be switched on, so a list naming none of the three gives
            // bare messages. Only a failed lookup falls back to showing the prefix alone.
            TipcOption option = Tut.getOption("ss.trace_flags");
            Vector flags = option.getValueList();
            for (int i = 0; i < flags.size(); i++) {
                String thisFlag = (String) flags.elementAt(i);
                if (thisFlag.equalsIgnoreCase("timestamp"))
                    showTimestamp = true;
                if (thisFlag.equalsIgnoreCase("prefix"))
                    showPrefix = true;
                if (thisFlag.equalsIgnoreCase("level"))
                    showLevel = true;
            }
        } catch (TipcException tipcException) {
            Tut.warning("Trace: " + tipcException.getMessage());
            Tut.warning("Trace: ss.trace_flags defaulting to 'prefix'.");
            showLevel=false;
            showTimestamp = false;
            showPrefix = true;
        }
        
        try
        {
            backupName = Tut.getOptionStr("ss.backup_name");
           
        }
        catch (TipcException tipcException)
        {
            Tut.warning("Trace: " + tipcException.getMessage());
            Tut.warning("Trace: ss.backup_name defaulting to '~'.");
            backupName = "~";
          
        }
        // Built last, so it gets the resolved or default value of the file, backup name and size.
        logWriter = new LogWriter(traceFile, backupName, traceFileSize);
        
    }

    /**
     * Lock object for getTrace, filled in through class$ on first use.
     */
    static Class traceClass;

    /** Return the singleton instance.
     @return the singleton Trace instance
     */
    public static Trace getTrace() {
        // The lock stops concurrent first calls from building more than one Trace, and each later
        // call returns the same instance.
        synchronized (traceClass == null ? (traceClass = class$("com.evtera.Trace"))
                : traceClass) {
            if (instance == null) {
                instance = new Trace();
            }
            return instance;
        }
    }

    private String currentTimestamp() {
        java.util.Date date = new java.util.Date();
        return timeFormat.format(date);
    }

    private String buildPrefix(int prefixLevel, String name)
    {
        // The order is fixed: timestamp, {name}, then [tag], each followed by a space. For
        // example, with all three flags set and level 2, a line starts "12:00:01 {Conn} [W] " and
        // the message follows.
        String s = new String();
        if (showTimestamp)
            s = s + currentTimestamp() + " ";
        if (showPrefix)
            s = s + "{" + name + "} ";
        if (showLevel)
            s = s + "[" + levelTags[prefixLevel] + "] ";
        return s;
    }

    private void writeLog(int itemLevel, String name, Object object)
    {
        // For example, with level 3 an error item (1) is written and a debug item (5) is dropped.
        // The prefix and object.toString() run only after this check passes.
        if (itemLevel <= level)
        {
            logWriter.write(buildPrefix(itemLevel, name) + object.toString());
           
        }
    }

    
    /** Print a ERROR level item.
    @param name
    @param object
	*/
    public static void error(Object name,  Object object)
    {
    	// name.toString() runs here, before the level filter, so name must not be null even when
    	// the item would be dropped.
    	getTrace().writeLog(1, name.toString(), object);
    }

    /** Print a WARNING level item.
    @param name
    @param object
	*/
    public static void warning(Object name,  Object object)
    {
    	getTrace().writeLog(2, name.toString(), object);
    }

    /** Print a INFO level item.
    @param name
    @param object
	*/
    public static void info(Object name,   Object object)
    {
    	getTrace().writeLog(3, name.toString(), object);
    }

    /** Print a VERBOSE level item.
    @param name
    @param object
	*/
    public static void verbose(Object name,   Object object)
    {
    	getTrace().writeLog(4, name.toString(), object);
    }

    /** Print a DEBUG level item.
    @param name
    @param object
	*/
    public static void debug(Object name,   Object object)
    {
    	getTrace().writeLog(5, name.toString(), object);
    }
   
    /**
     * Inner class that keeps one formatter, chosen by a style code, and applies it to dates.
     */
    class TimeStampFormat
    {
        public final static int FULL=0;
        public final static int FULLZONE=3;
        public final static int HMS=1;
        public final static int NUMERIC=2;
        
        private int style=HMS;
        private Format formatter;
        
        TimeStampFormat(int style)
        {
            this.style=style;
            // Any code not matched below, HMS included, gets the HH:mm:ss pattern.
            switch(this.style)
            {
            case TimeStampFormat.FULL:
                formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS yyyy");
                break;
            case TimeStampFormat.FULLZONE:
                formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS yyyy z");
                break;
            case TimeStampFormat.NUMERIC:
                // NUMERIC does not use a date pattern; it prints the epoch millisecond count in
                // scientific notation.
                formatter = new DecimalFormat("0.00000E000");
                break;
            default:
                formatter = new SimpleDateFormat("HH:mm:ss");
                break;
            };
                
        }
        
        public String format(Date date)
        {
            String s =null;
            switch(style)
            {
            case TimeStampFormat.NUMERIC:
                // This cast matches the constructor's choice: NUMERIC holds a DecimalFormat, and
                // every other style holds a SimpleDateFormat.
                s =((DecimalFormat) formatter).format(date.getTime());
                break;
            default:
                s =((SimpleDateFormat) formatter).format(date);
                break;
            };
            return s;
        }
    }
    
    /**
     * Loads a class by name and turns the checked ClassNotFoundException into the unchecked
     * NoClassDefFoundError, so the call can sit inside an expression such as the lock in getTrace.
     */
    static Class class$(String class_name)
    {
    	try
    	{
    		return Class.forName(class_name);
    	}catch(ClassNotFoundException e)
    	{
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
