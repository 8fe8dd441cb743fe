package com.evtera;

import java.util.Hashtable;
import java.util.Vector;

/** A TipcSrv option. Holds its value in string form, optionally
  * with a list of legal values.
  * Receive values using getValueStr, getValueBool, getValueInt,
  * getValueDouble, getValueList, getValueEnum or getValueEnumMap as appropriate.
  */

public class TipcOption {

    private String name;                /* name of the option */
    private String value;               /* value (in string form) of the option */
    private boolean required;           /* is this option required ? */
    private boolean readOnly;           /* is this option read only ? */
    private Hashtable enumList;         /* list of legal values */

    /** constructor
      */

    TipcOption() {
        name = null;
        value = null;
        required = false;
        readOnly = false;
        enumList = null;
    }


    /** constructor
      * @param Name name of the option
      * @param Value current value of the option
      * @param Required if the option is required
      * @param ReadOnly if the option is read only
      */

    TipcOption(String Name,String Value,boolean Required,boolean ReadOnly) {
         // The constructor goes through the setters, so each field is set the same way as a later
         // call would set it.
         setName(Name);
         setValue(Value);
         setRequired(Required);
         setReadOnly(ReadOnly);
    }

    /** Get the name of the option.
      * @return String name of the option
      */

    public String getName() { return(name); }


    /** Get the value of the option as a string.
      * @return String value (in string form) of the option
      */

    public String getValueStr() { return(value); }


    /** Get the value of the option as a boolean.
      * @return boolean value (in boolean form) of the option
      */

    public boolean getValueBool() { 
        // Only "true", in any letter case, gives true; null and every other string give false.
        return(Boolean.valueOf(value).booleanValue());
        }


    /** Get the value of the option as an integer. If the value does not validate,
      * an exception is thrown.
      * @return int value (in integer form) of the option
      */

    public int getValueInt() throws TipcException {
        int val = 0;
        try
        {
            // parseInt accepts no surrounding whitespace, so " 12" fails while "12" gives 12; a
            // null value also throws NumberFormatException.
            val = Integer.parseInt(value);
            }
        catch (NumberFormatException e) {
            throw new TipcNotFoundException("option <" + name + "> is not valid");
            }
        return(val);
        }


    /** Get the value of the option as a double. If the value does not validate,
      * an exception is thrown.
      * @return double value (in double form) of the option
      */

    public double getValueDouble() throws TipcException {
        Double dble;
        try
        {
            // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3"; a null
            // value is not valid either.
            dble = Double.valueOf(value);
            }
        catch (NumberFormatException | NullPointerException e) {
            throw new TipcNotFoundException("option <" + name + "> is not valid");
            }
        return(dble.doubleValue());
        }


    /** Get the value of the option as a <code>Vector</code> of <code>String</code>s. Splits the comma
      * delimited option up into its array elements.
      * @return Vector value of the option
      */

    public Vector getValueList() throws TipcException {
        // Splits a comma list, dropping spaces that follow a comma. Example: "a, b,c" gives [a, b,
        // c], and "a,,b" gives [a, "", b]. An empty value gives an empty vector; a null value
        // fails at value.length().
        Vector vec = new Vector();  /* vector to hold the elements of the comma delimited list */
        boolean go = true;          /* starting? */
        int start = 0;              /* starting index of each comma delimited term */

        /* parse the comma separated list into its array elements */

        for (int i = 0; i < value.length(); ++i)
        {
            /* more? */
            if (!go && value.charAt(i) != ' ')
            {
                // The first non-space character after a comma starts the next element; spaces
                // before a comma stay in the element, so "a ,b" gives ["a ", b].
                start = i;
                go = true;
                }
            /* at end? */
            if (i == (value.length() - 1)) {
                // This test runs before the comma test, so a trailing comma, with or without
                // spaces after it, ends the last element here.
                if (go) {
                    vec.addElement(value.substring(start, value.charAt(i) == ',' ? i : i + 1));
                }
                break;
                }
            if (value.charAt(i) == ',')
            {
                vec.addElement(value.substring(start,i));
                go = false;
            }
        }
        return(vec);
    }


    /** Get the value of the option as an element of an enum. If the value does not validate,
      * an exception is thrown.
      * @return String value of the enum
      */

    public String getValueEnum() throws TipcException {
        if (enumList == null)
            throw new TipcNotFoundException("no list of valid values");
        // The value is checked only when read; setValue accepts anything.
        if (!enumList.containsKey(value))
            throw new TipcNotFoundException("value <" + value + "> is not valid");
        return(value);
        }


    /** Get the value of the option as an element of an enum, mapped to an int.
      * If the value does not validate, an exception is thrown.
      * @return int value of the map
      */

    public int getValueEnumMap() throws TipcException {
        if (enumList == null)
            throw new TipcNotFoundException("no list of valid values");
        // This cast expects values added with addEnumMapLegalValue; an entry added with
        // addEnumLegalValue maps to a String and fails the cast.
        Integer val = (Integer)enumList.get(value);
        if (val == null)
            throw new TipcNotFoundException("value <" + value + "> is not valid");
        return(val.intValue());
        }


    /** Add to the list of valid values of the service enumerator option.
      * @param v string to add to the list of legal values for the option
      * @see #addEnumMapLegalValue
      * @see #clearEnumLegalValues
      */

    public void addEnumLegalValue(String v) {
        if (enumList == null) { enumList = new Hashtable(); }
        /* Hashtable does not accept null values, so the value maps to itself */
        enumList.put(v,v);
        }


    /** Add to the list of valid values of the service enumerator option,
      * mapping each string value to an integer value.
      * @param v string to add to the list of legal values for the option
      * @param m integer mapped to the string value
      * @see #addEnumLegalValue
      * @see #clearEnumLegalValues
      */

    public void addEnumMapLegalValue(String v, int m) {
        if (enumList == null) { enumList = new Hashtable(); }
        // Adding the same string again replaces its earlier mapping.
        enumList.put(v, new Integer(m));
        }


    /** Clears the list of valid values of the service enumerator option
      * @see #addEnumLegalValue
      * @see #addEnumMapLegalValue
      */

    public void clearEnumLegalValues() {
        // With no list, both enum getters throw "no list of valid values" instead of checking the
        // value.
        enumList = null;
        }


    /** Indicates if this option is required or not
      * @return true if this option is required, false otherwise
      */

    public boolean isRequired() { return(required); }


    /** Indicates if this option is read only or not
      * @return true if this option is read only
      */

    public boolean isReadOnly() { return(readOnly); }


    /* set the name (i.e. key) of the option */

    void setName(String Name) { name = Name; }


    /* Set the value (in string form) of the option */

    public void setValue(String Value) { 
        // The value is not checked against readOnly or the legal values.
        value = Value;
        }


    /* set whether this option is required or not */

    void setRequired(boolean Required) { required = Required; }

    /* set whether this option is read only or not */

    public void setReadOnly(boolean bReadOnly) { readOnly = bReadOnly; }

}
