package com.evtera;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One named string setting, read back as string, boolean, number, list or enum; readOnly is
 * enforced by TipcProperties.setOption, not by setValue.
 */
public class TipcOption
{
  /** option name */
  public String name;

  /** option string value */
  private String value;

  /** true if option is required */
  public boolean required;

  /** true if option is read-only */
  private boolean readOnly;

  /** true if option is protected */
  private boolean protectedFlag;

  /** legal enum values */
  public Hashtable legalValues;

  /** value verification callback */
  TipcOptionVerifyCb verifyCb;

  /**
    * Constructor.
    */
  TipcOption() {
    name = null;
    value = null;
    required = false;
    readOnly = false;
    protectedFlag = false;
    legalValues = null;
    verifyCb = null;
  } // constructor()

  /**
    * Constructor.
    *
    * @param name the name of this option
    * @param value the string value for this option
    * @param required true if this option is required,
    * @param readOnly true if this option is readOnly,
    */
  TipcOption(String name, String value, boolean required, boolean readOnly) 
      throws TipcException {
    this.name = name;
    // The verify callback is still null here, so the constructor never rejects the initial value.
    setValue(value);
    this.required = required;
    setReadOnly(readOnly);
    this.protectedFlag = false;
    this.verifyCb = null;
  } // constructor()

  /**
    * Constructor.
    *
    * @param name the name of this option
    * @param value the string value for this option
    * @param required true if this option is required,
    * @param readOnly true if this option is readOnly,
    * @param protectedFlag true if this option is protected,
    */
  TipcOption(String name, String value, boolean required, boolean readOnly,
      boolean protectedFlag) throws TipcException {
    this.name = name;
    setValue(value);
    this.required = required;
    setReadOnly(readOnly);
    setProtected(protectedFlag);
    this.verifyCb = null;
  } // constructor()

  /**
    * Return the option name.
    */
  public String getName()
  {
    return(name);
  } // getName()

  /**
    * Return the option value as a string.
    */
  public String getValueStr()
  {
    return(this.value);
  } // getValueStr()

  /**
    * Return the option value as a boolean.
    */
  public boolean getValueBool()
  {
    // Any text other than "true" in any letter case, and null, reads as false.
    return(Boolean.valueOf(this.value).booleanValue());
  } // getValueBool()

  /**
    * Return the option value as an integer.
    */
  public int getValueInt() throws TipcException
  {
    try {
      return(Integer.parseInt(this.value));
    }
    catch (NumberFormatException ex) {
      throw new TipcNotFoundException("option <" + name + "> is not valid");
    }
  } // getValueInt()

  /**
    * Return the option value as an double.
    */
  public double getValueDouble() throws TipcException
  {
    try {
      return(Double.valueOf(this.value).doubleValue());
    }
    catch (NumberFormatException | NullPointerException ex) {
      throw new TipcNotFoundException("option <" + name + "> is not valid");
    }
  } // getValueDouble()

  /**
    * Return the option value as a vector of strings.
    */
  public Vector getValueList() throws TipcException
  {
    Vector list = new Vector();
    String item;
    boolean found;
    int begin = 0;

    // Starts as true so the first item begins at index 0 even when it starts with a space; an
    // empty value gives an empty list.
    found = true;
    // Assumes value is non-null; a trailing comma, with or without spaces after it, ends the last
    // item, so "a," and "a, " give ["a"].
    for (int i = 0; i < value.length(); i++) {
      // start of a word, note the location
      if (!found && value.charAt(i) != ' ') {
	begin = i;
	found = true;
      }
      // at the last character
      if (i == value.length() - 1) {
	if (found) {
	  item = value.substring(begin, value.charAt(i) == ',' ? i : i + 1);
	  list.addElement(item);
	}
	break;
      }
      // at end of word, add it to the vector
      if (value.charAt(i) == ',') {
        item = value.substring(begin, i);
	list.addElement(item);
	found = false;
      }
    } // for (chars)

    return(list);
  } // getValueList()

  /**
    * Return the set option value as an enum (string with legal values).
    */
  public String getValueEnum() throws TipcException
  {
    if (legalValues == null) {
      throw new TipcNotFoundException("no list of valid values");
    }
    if (legalValues.containsKey(value)) {
      return(value);
    }

    throw new TipcNotFoundException("value <" + value + "> is not valid");
  } // getValueEnum()

  /**
    * Return the set option value as an enum (int with legal values).
    */
  public int getValueEnumMap() throws TipcException
  {
    if (legalValues == null) {
      throw new TipcNotFoundException("no list of valid values");
    }
    try {
      // A key added with addEnumLegalValue maps to a plain Object, so the cast fails; a missing
      // key gives null and the unboxing fails; both fall through to the not-valid exception.
      Integer i = (Integer) legalValues.get(value);
      return(i.intValue());
    }
    catch (Exception ex) { /*skip*/ }

    throw new TipcNotFoundException("value <" + value + "> is not valid");
  } // getValueEnumMap()

  /**
    * Add a legal value to this option enum (strings only).
    */
  public void addEnumLegalValue(String val)
  {
    if (legalValues == null) {
      legalValues = new Hashtable();
    }
    // Only the key matters here; getValueEnum checks membership, not the mapped value.
    legalValues.put(val, new Object());
  } // addEnumLegalValue()

  /**
    * Add a legal value to this option enum (map).
    */
  public void addEnumMapLegalValue(String val, int num)
  {
    if (legalValues == null) {
      legalValues = new Hashtable();
    }
    // Shares the table with string-only values, so one option can mix both kinds of entry.
    legalValues.put(val, new Integer(num));
  } // addEnumMapLegalValue()

  /**
    * Get an enumerated list of values.
    */
  public Vector getLegalValueList() throws TipcException
  {
    Vector list = new Vector();
    if (legalValues != null) {
      for (Enumeration e = legalValues.keys(); e.hasMoreElements(); ) {
	String key = (String) e.nextElement();
	list.addElement(key);
      }
    }
    return(list);
  } // getLegalValueList()

  /**
    * Clear the list of legal enum values.
    */
  public void clearEnumLegalValues()
  {
    legalValues = null;
  } // clearEnumLegalValues()

  /**
    * Return true if this option is required.
    */
  public boolean isRequired()
  {
    return(required);
  } // isRequired()

  /**
    * Return true if this option is read-only.
    */
  public boolean isReadOnly()
  {
    return(readOnly);
  } // isReadOnly()

  /**
    * Return true if this option is protected.
    */
  public boolean isProtected()
  {
    return(protectedFlag);
  } // isProtected()

  /**
    * Set the option value.
    */
  public void setValue(String value) throws TipcException
  {
    // check with callback
    if (verifyCb != null && !verifyCb.verify(value)) {
      throw new TipcException("Verify failed");
    }
    this.value = value;
  } // setValue()

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;

  } // setReadOnly()

  public void setProtected(boolean protectedFlag)
  {
    this.protectedFlag = protectedFlag;
  } // setProtected()

  /**
    * Specify the value verification callback.
    */
  public void setVerifyCb(TipcOptionVerifyCb cb)
  {
    this.verifyCb = cb;
  } // setVerifyCb()

} // class TipcOption
