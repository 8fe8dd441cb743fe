package com.evtera;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A chain of option tables: lookups fall back to the parent, writes stay in this table.
 */
public class TipcProperties extends Hashtable
{
  private TipcProperties parent;

  /**
    * Create a properties list with no parent.
    */
  TipcProperties()
  {
    this(null);
  } // constructor()

  /**
    * Create a properties list with a parent.
    */
  TipcProperties(TipcProperties parent)
  {
    this.parent = parent;
  } // constructor(TipcProperties)

  /**
    * Create an option and add it to the list.
    */
  public synchronized TipcOption createOption(String name, String value) 
      throws TipcException
  {
    // verify the option is legal
    try {
      // getOption also searches the parents, so a name already defined in any parent is rejected,
      // not only a local one.
      if (null != getOption(name)) {
	throw new TipcAlreadyExistsException(name);
      }
    } catch (TipcNotFoundException e) { /*skip*/ }

    // add option to list of options
    TipcOption option = new TipcOption(name, value, 
	false, // required
	false  // read only
	);
    put(name, option);

    return(option);
  } // createOption()

  /**
    * Create an option with specific properties and add it to the list.
    */
  public synchronized TipcOption createOption(String name, String value, 
      boolean required, boolean readOnly, boolean protectedOpt) 
      throws TipcException 
  {
    // verify the option is legal
    try {
      if (null != getOption(name)) {
	throw new TipcAlreadyExistsException(name);
      }
    } catch (TipcNotFoundException e) { /*skip*/ }

    // add option to list of options
    TipcOption option = new TipcOption(name, value, required, readOnly,
	protectedOpt);
    put(name, option);

    return(option);
  } // createOption(*)

  /**
    * Remove an option from this list.
    */
  public synchronized TipcOption removeOption(String name) throws TipcException
  {
    TipcOption opt = (TipcOption) remove(name);
    if (null == opt) {
      throw new TipcNotFoundException("option <" + name + "> does not exist");
    }
    return(opt);
  } // removeOption()

  /**
    * Remove an option from this list.
    */
  public TipcOption removeOption(TipcOption opt) throws TipcException
  {
    return(removeOption(opt.getName()));
  } // removeOption()

  /**
    * Find the correct option to set and do the propagation */
  public synchronized TipcOption setOption(String name, String value) 
      throws TipcException
  {
    TipcOption opt = (TipcOption) get(name);
    if (null != opt) {
      if (opt.isReadOnly()) {
	throw new TipcReadOnlyException("option <" + name + "> is readOnly");
      }
      opt.setValue(value);
      return(opt);
    }

    // option not found here, find in parent and copy it locally
    if (null != parent) {
      TipcOption opt2 = parent.getOption(name);
      if (null != opt2) {
	// An inherited option keeps its read-only flag and its verify callback.
	if (opt2.isReadOnly()) {
	  throw new TipcReadOnlyException("option <" + name + "> is readOnly");
	}
	opt = new TipcOption(name, value,
	    opt2.isRequired(),
	    opt2.isReadOnly(),
	    opt2.isProtected()
	    );
	// The legal-values table is shared with the parent's option, so adding values through either
	// changes both.
	opt.legalValues = opt2.legalValues;
	opt.setVerifyCb(opt2.verifyCb);
	opt.setValue(value);
	put(name, opt);
	return(opt);
      }
    }

    throw new TipcNotFoundException("option <" + name + "> does not exist");
  } // setOption()

  /**
    * Use this method to add an option to the hashtable.
    * Any other put's are illegal.
    */
  public synchronized Object put(Object key, Object value)
  {
    // Keeps every entry a String to TipcOption mapping, which the casts in getOption and
    // collectOptions rely on.
    if (!(key instanceof String)) {
      throw new IllegalArgumentException("Option names must be Strings");
    }
    if (!(value instanceof TipcOption)) {
      throw new IllegalArgumentException("Option values must be TipcOptions");
    }
    return(super.put(key, value));
  } // put()

  /**
    * Return the named option.
    */
  public TipcOption getOption(String name) throws TipcException
  {
    TipcOption opt = (TipcOption) get(name);
    // Walks up the whole parent chain before reporting not found.
    if (null == opt && null != parent) {
      opt = parent.getOption(name);
    }
    if (null == opt) {
      throw new TipcNotFoundException("option <" + name + "> does not exist");
    }

    return(opt);
  } // getOption()

  /**
    * Return the named option as a string.
    */
  public String getOptionStr(String name) throws TipcException
  {
    TipcOption opt = getOption(name);
    return(opt.getValueStr());
  } // getOptionStr()

  /**
    * Return the named option as an int.
    */
  public int getOptionInt(String name) throws TipcException
  {
    TipcOption opt = getOption(name);
    return(opt.getValueInt());
  } // getOptionInt()

  /**
    * Return the named option as a double.
    */
  public double getOptionDouble(String name) throws TipcException
  {
    TipcOption opt = getOption(name);
    return(opt.getValueDouble());
  } // getOptionDouble()

  /**
    * Return the named option as a boolean.
    */
  public boolean getOptionBool(String name) throws TipcException
  {
    TipcOption opt = getOption(name);
    return(opt.getValueBool());
  } // getOptionBool()

  /**
    * Get an enumeration of the list of option names */
  public Enumeration optionNames()
  {
    Hashtable options = new Hashtable();
    collectOptions(options);
    return(options.keys());
  } // optionNames()

  /**
    * Write all the options, including those of the parents, to an
    * output stream.
    */
  public void storeOptions(OutputStream os, String header) throws TipcException
  {
    BufferedWriter writer;
    try {
      // Writes in ISO 8859-1, the same encoding java.util.Properties.load reads, so the output can
      // be loaded again by loadOptions.
      writer = new BufferedWriter(new OutputStreamWriter(os, "8859_1"));
    } catch (UnsupportedEncodingException ue) {
      throw new TipcIOException(ue.getMessage());
    }

    // write a header comment
    if (null != header) {
      writeLine(writer, "#" + header);
    }

    // write the date string as a comment line
    String dateString = new Date().toString();
    writeLine(writer, "#" + dateString);

    Hashtable options = new Hashtable();
    collectOptions(options);

    // iterate over options list and write name/value pairs
    String name;
    // Order follows the hash table, so lines come out in no fixed order.
    for (Enumeration e = options.keys(); e.hasMoreElements(); ) { // loop
      name = (String) e.nextElement();
      TipcOption option = (TipcOption) options.get(name);
      // Backslashes and line ends are escaped as Properties.load reads them.
      String line = name + "=" + String.valueOf(option.getValueStr())
          .replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
      writeLine(writer, line);
    } // loop

    // flush the stream
    try {
      // Only flushes; the caller's stream is left open.
      writer.flush();
    } catch (IOException ie) {
      throw new TipcIOException(ie.getMessage());
    }
  } // storeOptions()

  /**
    * Helper method for storeOptions()
    */
  private static void writeLine(BufferedWriter writer, String line)
        throws TipcException
  {
    try {
      writer.write(line);
      writer.newLine();
    } catch (IOException ie) {
      throw new TipcIOException(ie.getMessage());
    }
  } // writeLine()

  /**
    * List the current set option values to an output stream.
    */
  public void list(PrintStream out)
  {
    out.println("-- properties --");

    Hashtable options = new Hashtable();
    collectOptions(options);

    // iterate over options list and write name/value pairs
    String name;
    for (Enumeration e = options.keys(); e.hasMoreElements(); ) { // loop
      name = (String) e.nextElement();
      TipcOption option = (TipcOption) options.get(name);
      String line = name + "=" + option.getValueStr();
      out.println(line);
    } // loop
  } // list()

  /**
    * List the current set option values to an output stream.
    */
  public void list(PrintWriter out)
  {
    out.println("-- properties --");

    Hashtable options = new Hashtable();
    collectOptions(options);

    // iterate over options list and write name/value pairs
    String name;
    for (Enumeration e = options.keys(); e.hasMoreElements(); ) { // loop
      name = (String) e.nextElement();
      TipcOption option = (TipcOption) options.get(name);
      String line = name + "=" + option.getValueStr();
      out.println(line);
    } // loop
  } // list()

  /**
    * Collect a list of all options (possibly hidden by extensions).
    */
  private synchronized void collectOptions(Hashtable h)
  {
    if (null != parent) {
      // Parents are collected first so that local options overwrite inherited ones of the same
      // name.
      parent.collectOptions(h);
    }
    for (Enumeration e = keys(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      TipcOption opt = (TipcOption) get(name);
      h.put(name, opt);
    }
  } // collectOptions()

  /**
    * Load options from a file into this hashtable.
    */
  public void loadOptionsFile(String fileName) throws TipcException
  {
    try (InputStream is = new FileInputStream(fileName)) {
      loadOptions(is);
    }
    catch (FileNotFoundException ex) {
      throw new TipcFileNotFoundException(ex.getMessage());
    }
    catch (IOException ex) {
      throw new TipcIOException(ex.getMessage());
    }
  } // loadOptionsFile()

  /**
    * Load options from URL into this hashtable.
    */
  public void loadOptionsURL(String urlString) throws TipcException
  {
    try (InputStream is = new URL(urlString).openStream()) {
      loadOptions(is);
    }
    catch (MalformedURLException ex) {
      throw new TipcMalformedURLException(ex.getMessage());
    }
    catch (IOException e) {
      throw new TipcIOException(e.getMessage());
    }
  } // loadOptionsURL()

  /**
    * Load options from a stream into this hashtable.
    */
  public void loadOptions(InputStream is) throws TipcException
  {
    try {
      Properties props = new Properties();
      props.load(is);
      addAll(props);
    }
    catch (IOException ex) {
      throw new TipcIOException(ex.getMessage());
    }
  } // loadOptions()
  
  /**
    * Add all the properties from a built-in Properties object.
    */
  public synchronized void addAll(Properties p)
  {
    for (Enumeration e = p.propertyNames(); e.hasMoreElements(); ) {
      String key = (String) e.nextElement();
      String val = (String) p.get(key);
      // Values are trimmed before storing, so surrounding spaces are dropped.
      val = val.trim();
      try {
	// Updates an existing or inherited option first; create is tried only when that throws.
	setOption(key, val);
      } 
      catch (TipcException ex) { // skip
	try {
	  // Read-only and verify failures also land here, and createOption then fails as the name
	  // exists, so such keys are silently skipped.
	  createOption(key, val);
	}
	catch (TipcException ex2) { /*skip*/ }
      }
    }
  } // addAll()

} // class TipcProperties
