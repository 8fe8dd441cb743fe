package com.evtera;

import java.io.PrintStream;

/**
Applications use messages to send data to each other.  Messages represent
the unit of transfer in TIBCO EvteRa. Various data types
can be packed into a message. In fact, messages can contain other messages.

<p>This interface for TIBCO EvteRa messages defines:</p>

<ul>
<li>constants that enumerate the supported data types</li>
<li>the methods for building, reading and inspecting messages</li>
</ul>

<p>The subclass TipcMsgImpl provides an implementation. See
TipcMsgImpl for additional information on TipcMsg.</p>
*/
public interface TipcMsg extends TipcDefs, Cloneable
{
    ////////////////////////////////////////////////////////////////////////
    // Field types
    ////////////////////////////////////////////////////////////////////////
    /** The field type is invalid. */
    static final int FT_INVALID = 0;
    /** The field type is char. */
    static final int FT_CHAR = 1;
    /** The field type is binary. */
    static final int FT_BINARY = 2;
    /** The field type is string. */
    static final int FT_STR = 3;
    /** The field type is an array of strings. */
    static final int FT_STR_ARRAY = 4;
    /** The field type is int2. */
    static final int FT_INT2 = 5;
    /** The field type is an array of int2s. */
    static final int FT_INT2_ARRAY = 6;
    /** The field type is int4. */
    static final int FT_INT4 = 7;
    /** The field type is an array of int4s. */
    static final int FT_INT4_ARRAY = 8;
    /** The field type is int8. */
    static final int FT_INT8 = 9;
    /** The field type is an array of int8s. */
    static final int FT_INT8_ARRAY = 10;
    /** The field type is real4, i.e., a 4 byte floating point number. */
    static final int FT_REAL4 = 11;
    /** The field type is an array of real4s. */
    static final int FT_REAL4_ARRAY = 12;
    /** The field type is real8, i.e., an 8 byte floating point number. */
    static final int FT_REAL8 = 13;
    /** The field type is an array of real8s. */
    static final int FT_REAL8_ARRAY = 14;
    /** The field type is real16, i.e., a 16 byte floating point number. */
    static final int FT_REAL16 = 15;
    /** The field type is an array of real16s. */
    static final int FT_REAL16_ARRAY = 16;
    /** The field type is a TipcMsg. */
    static final int FT_MSG = 17;
    /** The field type is an array of TipcMsgs. */
    static final int FT_MSG_ARRAY = 18;
    /** The field type is a global unique id. */
    static final int FT_GUID = 64;
    /** The field type is an array of global unique ids. */
    static final int FT_GUID_ARRAY = 65;
    /** The field type is a message id. */
    static final int FT_MSGID = 66;
    /** The field type is an array of message ids. */
    static final int FT_MSGID_ARRAY = 67;

    ////////////////////////////////////////////////////////////////////////
    // Message properties
    //
    // These constants must be used to get/set the property values.
    ////////////////////////////////////////////////////////////////////////
    /** Internal use only. */
    static final int PROP_UNUSED = -128;
    /** Internal use only. */
    static final int PROP_RTSERVER_NUM_ARRAY = -127;
    /** Internal use only. */
    static final int PROP_RTSERVER_NAME_ARRAY = -126;
    /** Internal use only. */
    static final int PROP_DEST_SERVER_NUM_ARRAY = -125;
    /** Internal use only. */
    static final int PROP_DEST_SERVER_NAME_ARRAY = -124;
    /** Internal use only. */
    static final int PROP_SCOPE_NUM_ARRAY = -123;
    /** Internal use only. */
    static final int PROP_SCOPE_NAME_ARRAY = -122;
    /** Internal use only. */
    static final int PROP_DEST_CLIENT_NUM_ARRAY = -121;
    /** Internal use only. */
    static final int PROP_DEST_CLIENT_NAME_ARRAY = -120;
    /** The load-balancing mode. The values are constants defined in TipcDefs. */
    static final int PROP_LB_MODE_NUM = -119;
    /** The temporary delivery timeout for this message. */
    static final int PROP_TMP_DELIVERY_TIMEOUT = -118;
    /** The message sender. */
    static final int PROP_SENDER_STR = -117;
    /** Internal use only. */
    static final int PROP_SENDER_SERVER_STR = -116;
    /** The name of the destination. 
        This destination name is only set if the message has a destination 
        when received. It is read only. */
    static final int PROP_DEST_STR = -115;
    /** The name of the application that sent the message. */
    static final int PROP_APP_STR = -114;
    /** Internal use only. */
    static final int PROP_DEST_SERVER_STR_ARRAY = -113;
    /** The names of the scopes of this message. This scope list is read only. */
    static final int PROP_SCOPE_STR_ARRAY = -112;
    /** The names of the destination client. */
    static final int PROP_DEST_CLIENT_STR_ARRAY = -111;
    /** This property is used only in the local mode. 
        Its values are defined in TipcDefs.
        It is read only. */
    static final int PROP_LOCAL_DELIVERY = -110;
    /** The first xtra property. */
    static final int PROP_SQ_START = -4;
    /** Xtra property number 1. */
    static final int PROP_SQ_1 = -4;
    /** Xtra property number 2. */
    static final int PROP_SQ_2 = -3;
    /** Xtra property number 3. */
    static final int PROP_SQ_3 = -2;
    /** Xtra property number 4. */
    static final int PROP_SQ_4 = -1;

  
    /**
    Returns a copy of this TipcMsg.
    */
    public Object clone();

    /**
    Destroy this TipcMsg.
    */
    public void destroy()
        throws TipcException;

    /**
    Append a byte array to the message.

    @param data The byte array to append.
    */
    public void appendBinary(byte data[]);
    
    /**
    Append a subset of a byte array to the message.

    @param data The byte array to append.
    @param offset The starting element index.
    @param len The number of elements to append.
    */
    public void appendBinary(byte data[], int offset, int len);
    
    /**
    Append a char to the message.

    @param data The char to append.
    */
    public void appendChar(byte data);
    
    /**
    Append an int2 to the message.

    @param data The short to append.
    */
    public void appendInt2(short data);
    
    /**
    Append an array of int2s to the message.

    @param data The short array to append.
    */
    public void appendInt2Array(short data[]);
    
    /**
    Append a subset of a short array to the message.

    @param data The short array to append.
    @param offset The starting element index.
    @param len The number of elements to append.
    */
    public void appendInt2Array(short data[], int offset, int len);
    
    /**
    Append an int4 to the message.

    @param data The int to append.
    */
    public void appendInt4(int data);
    
    /**
    Append an array of int4s to the message.

    @param data The int array to append.
    */
    public void appendInt4Array(int data[]);
    
    /**
    Append a subset of an int array to the message.

    @param data The int array to append.
    @param offset The starting element index.
    @param len The number of elements to append.
    */
    public void appendInt4Array(int data[], int offset, int len);
    
    /**
    Append an int8 to the message.

    @param data The long to append.
    */
    public void appendInt8(long data);
    
    /**
    Append an array of int8s to the message.

    @param data The long array to append.
    */
    public void appendInt8Array(long data[]);
    
    /**
    Append a subset of a long array to the message.

    @param data The long array to append.
    @param offset The starting element index.
    @param len The number of elements to append.
    */
    public void appendInt8Array(long data[], int offset, int len);
    
    /**
    Append a message to the message.

    @param data The message to append.
    */
    public void appendMsg(TipcMsg data);
    
    /**
    Append an array of messages to the message.

    @param data The message array to append.
    */
    public void appendMsgArray(TipcMsg data[]);
    
    /**
    Append a subset of a message array to the message.

    @param data The message array to append.
    @param offset The starting element index.
    @param len The number of elements to append.
    */
    public void appendMsgArray(TipcMsg data[], int offset, int len);
    
    /**
    Append a real4 to the message.

    @param data The float to append.
    */
    public void appendReal4(float data);
    
    /**
    Append an array of real4s to the message.

    @param data The float array to append.
    */
    public void appendReal4Array(float data[]);
    
    /**
    Append a subset of a float array to the message.

    @param data The float array to append.
    @param offset The starting element index.
    @param len The number of elements to append.
    */
    public void appendReal4Array(float data[], int offset, int len);
    
    /**
    Append a real8 to the message.

    @param data The double to append.
    */
    public void appendReal8(double data);
    
    /**
    Append an array of real8s to the message.

    @param data The double array to append.
    */
    public void appendReal8Array(double data[]);
    
    /**
    Append a subset of a double array to the message.

    @param data The double array to append.
    @param offset The starting element index.
    @param len The number of elements to append.
    */
    public void appendReal8Array(double data[], int offset, int len);
    
    /**
    Append a string to the message.

    @param data The string to append.
    */
    public void appendStr(String data);
    
    /**
    Append an array of strings to the message.

    @param data The string array to append.
    */
    public void appendStrArray(String data[]);
    
    /**
    Append a subset of a string array to the message.

    @param data The string array to append.
    @param offset The starting element index.
    @param len The number of elements to append.
    */
    public void appendStrArray(String data[], int offset, int len);

    /**
    Append a global unique id to the message.

    @param data  The byte array representation of the guid.
    @param level The creation level value (see TipcDefs).
    */
    public void appendGuid(byte data[], int level);

    /**
    Append an array of global unique ids to the message.

    @param data  A two dimensional array containing the byte arrays
                 representing the guids.
    @param level The creation level value (see TipcDefs).
    */
    public void appendGuidArray(byte data[][], int level);

    /**
    Append a message id to the message.

    @param data  The byte array representation of the message id.
    @param level The creation level value (see TipcDefs).
    */
    public void appendMsgId(byte data[], int level);

    /**
    Append an array of message ids to the message.

    @param data  A two dimensional array containing the byte arrays
                 representing the message ids.
    @param level The creation level value (see TipcDefs).
    */
    public void appendMsgIdArray(byte data[][], int level);

    /**
    Append an object to the message.

    @param o The object to append.
    */
    public void appendObject(Object o)
        throws TipcIOException;

    /**
    Append an unknown field type to the message.

    @param fieldType The unknown field type.  This should not be one of
    the field type constants.
    */
    public void appendUnknown(int fieldType)
        throws TipcException;

    /**
    Indicates whether the iterator is pointing to a known field type.

    @return true if the iterator is pointing to a known field type,
    otherwise false.
    */
    public boolean getCurrentFieldKnown()
        throws TipcException;

    /**
    Skip over and discard an unknown field type.

    @return true if the iterator was pointing to an unknown field type,
    otherwise false (no action performed).
    */
    public boolean nextUnknown()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next object.

    @return the next object in the message.
    */
    public Object nextObject()
        throws Exception;

    /**
    Gets the next byte array in the message.

    @return the next byte array.
    */
    public byte[] nextBinary()
        throws TipcException;

    /**
    Gets the next sequence of bytes in the message.

    @param buffer    The array in which to store the return bytes.
    @param maxSize   The maximum number of bytes to copy into the buffer
                     argument.
    @return The size of the data returned (how many bytes were
            written starting at buffer[0]).
    */
    public int nextBinary(byte buffer[], int maxSize)
        throws TipcException;

    /**
    Gets the next char in the message.

    @return The next char in the message.
    */
    public byte nextChar()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next short field.

    @return a short as retrieved from the message.
    */
    public short nextInt2()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next array of shorts.

    @return the array of shorts as retrieved from the message.
    */
    public short[] nextInt2Array()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next shorts in the message.

    @param buffer The array in which to stored the returned shorts.
    @param maxSize The maximum number of elements to copy into buffer.
    @return The size of the data returned (how many elements
            were written starting at buffer[0]).
    */
    public int nextInt2Array(short buffer[], int maxSize)
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next int field.

    @return an int as retrieved from the message.
    */
    public int nextInt4()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next array of ints.

    @return the array of ints as retrieved from the message.
    */
    public int[] nextInt4Array()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next ints in the message.

    @param buffer The array in which to stored the returned ints.
    @param maxSize The maximum number of elements to copy into buffer.
    @return       The size of the data returned (how many elements
        written starting at buffer[0]).
    */
    public int nextInt4Array(int buffer[], int maxSize)
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next long field.

    @return a long as retrieved from the message.
    */
    public long nextInt8()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next array of longs.

    @return the array of longs as retrieved from the message.
    */
    public long[] nextInt8Array()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next longs in the message.

    @param buffer The array in which to stored the returned longs.
    @param maxSize The maximum number of elements to copy into buffer.
    @return       The size of the data returned (how many elements
         were written starting at buffer[0]).
    */
    public int nextInt8Array(long buffer[], int maxSize)
        throws TipcException;

    /** 
    Gets the next message inside of the message.

    @return the next message inside of the message.
    */
    public TipcMsg nextMsg()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next array of messages.

    @return the array of Tipc messages as retrieved from the message.
    */
    public TipcMsg[] nextMsgArray()
        throws TipcException;

    /**
    Lets the TipcMsg iterator get the next messages in the message.

    @param buffer  The array in which to stored the returned messages.
    @param maxSize The maximum number of elements to copy into buffer.
    @return The size of the data returned (how many elements
            were written starting at buffer[0]).
    */
    public int nextMsgArray(TipcMsg buffer[], int maxSize)
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next float field.

    @return a float as retrieved from the message.
    */
    public float nextReal4()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next array of reals.

    @return the array of reals as retrieved from the message.
    */
    public float[] nextReal4Array()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next reals in the message.

    @param buffer The array in which to stored the returned reals.
    @param maxSize The maximum number of elements to copy into buffer.
    @return       The size of the data returned (how many elements
        were written starting at buffer[0]).
    */
    public int nextReal4Array(float buffer[], int maxSize)
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next double field.

    @return a double as retrieved from the message.
    */
    public double nextReal8()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next array of doubles.

    @return the array of doubles as retrieved from the message.
    */
    public double[] nextReal8Array()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next doubles in the message.

    @param buffer The array in which to stored the returned doubles.
    @param maxSize The maximum number of elements to copy into buffer.
    @return       The size of the data returned (how many elements
        were written starting at buffer[0]).
    */
    public int nextReal8Array(double buffer[], int maxSize)
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next string field.

    @return a string as retrieved from the message.
    */
    public String nextStr()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next array of strings.

    @return the array of strings as retrieved from the message.
    */
    public String[] nextStrArray()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next strings in the message.

    @param buffer The array in which to stored the returned strings.
    @param maxSize The maximum number of elements to copy into buffer.
    @return       The size of the data returned (how many elements
        were written starting at buffer[0]).
    */
    public int nextStrArray(String buffer[], int maxSize)
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next global unique id field.

    @return a byte array representing the guid.
    */
    public byte[] nextGuid()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next global unique ids in the message.

    @param buffer A two dimensional array in which to stored the returned guids.
    @param maxSize The maximum number of bytes to copy into each entry of buffer.
    @return The size of each entry of data returned (how many elements
            were written starting at buffer[0][0]).
    */
    public int nextGuidArray(byte buffer[][], int maxSize)
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next message id field.

    @return a byte array representing the message id.
    */
    public byte[] nextMsgId()
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next message ids in the message.

    @param buffer A two dimensional array in which to stored the returned message ids.
    @param maxSize The maximum number of bytes to copy into each entry of buffer.
    @return The size of each entry of data returned (how many elements
            were written starting at buffer[0][0]).
    */
    public int nextMsgIdArray(byte buffer[][], int maxSize)
        throws TipcException;

    /** 
    Lets the TipcMsg iterator get the next message field type.

    @return the type of the next message field.
    */
    public int nextType()
        throws TipcException;

    /** 
    Determine the integer format of the field that the iterator is pointing to.

    @return a TipcMsg.FT* value representing the integer format of the current
    field.
    */
    public int getCurrentFieldIntFormat()
        throws TipcException;

    /** 
    Determine the real format of the field that the iterator is pointing to.

    @return a TipcMsg.FT* value representing the real format of the current
    field.
    */
    public int getCurrentFieldRealFormat()
        throws TipcException;

    /** 
    Determine the character format of the field that the iterator is pointing to.

    @return a TipcMsg.FT* value representing the character format of the current
    field.
    */
    public int getCurrentFieldCharFormat()
        throws TipcException;

    /** 
    Gets the iteration location.

    @return the index of the message iterator
    */
    public int getCurrent();

    /** 
    Gets the message delivery mode.

    @return the message delivery mode
    */
    public int getDeliveryMode();

    /** 
    Gets the message destination name.

    @return the destination name of the message.
    */
    public String getDest();

    /** 
    Gets the number of fields in this message.
    */
    public int getNumFields();

    /** 
    Get the message size.
    @return The message size in bytes.
    */
    public int getPacketSize();

    /** 
    Gets the message priority.

    @return the message priority as a short.
    */
    public short getPriority();

    /** 
    Gets whether the message is read-only.

    @return a boolean value indicating if the message is read-only.
    */
    public boolean getReadOnly();

    /** 
    Gets the name of the original sender, as given in the <tt>sender</tt> property
    of the message.

    @return the name of the original sender.
    */
    public String getSender();

    /** 
    Gets the message sequence number.

    @return the sequence number of the message.  
    */
    public int getSeqNum();

    /** 
    Gets the message type.

    @return the message type, defined as a TipcMt object.
    */
    public TipcMt getType();

    /** 
    Gets the user property bits of the message, if any.

    @return the user property bits of the message as a 32-bit integer. 
    */
    public int getUserProp();

    /**
    Return the message's delivery timeout.

    @return Timeout in seconds
    */
    public double getDeliveryTimeout();

    /**
    Return the message's load-balancing mode.

    @return The message's load-balancing mode
    */
    public int getLbMode();

    /**
        Returns the local delivery mode.
        @return the local delivery mode
        @see #setLocalDelivery
    */
    public boolean getLocalDelivery();

    
    /** 
    Sets the current iteration location to the specified index.

    @param position The specified index.
    */
    public void setCurrent(int position)
        throws TipcException;

    /**
    Sets the delivery mode of this message.

    @param deliveryMode The delivery mode of this message.
    */
    public void setDeliveryMode(int deliveryMode)
        throws TipcBadArgumentException;

    /** 
    Sets this message's destination name.

    @param destination The name of the destination.
    */
    public void setDest(String destination);

    /**
    Sets the number of fields in the message.

    @param n The number of fields allocated.
    */
    public void setNumFields(int n)
        throws TipcBadArgumentException;

    /**
    Sets the message priority.

    @param priority The message priority.
    */
    public void setPriority(short priority);

    /**
    Sets the <tt>sender</tt> property in this message.

    @param sender the sender's name.
    */
    public void setSender(String sender);

    /**
    Sets the message sequence number.

    @param num the sequence number of the message.
    */
    public void setSeqNum(int num);

    /** 
    Sets the message type.

    @param mt the message type of this message
    */
    public void setType(TipcMt mt)
        throws TipcBadArgumentException;

    /** 
    Sets the user property bits of the message, if any.

    @param prop the user property bits of the message
    */
    public void setUserProp(int prop);

    /**
    Set the delivery timeout for this message.

    @param deliveryTimeout Timeout in seconds
    */
    public void setDeliveryTimeout(double deliveryTimeout)
        throws TipcBadArgumentException;

    /**
    Set the load-balancing mode for the message.

    @param lbMode The load-balancing mode (see TipcDefs)
    */
    public void setLbMode(int lbMode)
        throws TipcBadArgumentException;

    /**
        Sets the local delivery mode.
        @param localDelivery The local delivery mode
        @see #getLocalDelivery
    */
    public void setLocalDelivery(boolean localDelivery);


    /**
    Sets the specified property with a short value.

    @param       propName The property to set (one of the PROP_* constants).
    @param propVal  The short value.
    @exception   TipcBadArgumentException  Bad <tt>propVal</tt> for property.
    */
    public void setPropShort(int propName, short propVal)
        throws TipcException;

    /**
    Sets the specified property with an int value.

    @param       propName The property to set (one of the PROP_* constants).
    @param propVal  The int value.
    @exception   TipcBadArgumentException  Bad <tt>propVal</tt> for property.
    */
    public void setPropInt(int propName, int propVal)
        throws TipcException;

    /**
    Sets the specified property with a String value.

    @param     propName The property to set (one of the PROP_* constants).
    @param     propVal  The String value.
    @exception TipcBadArgumentException  Bad <tt>propVal</tt> for property.
    */
    public void setPropStr(int propName, String propVal)
        throws TipcException;

    /**
    Sets the specified property with a String array value.

    @param     propName The property to set (one of the PROP_* constants).
    @param     propVal  The String array value.
    @param     offset   The starting element index.
    @param     len      The number of elements.
    @exception TipcBadArgumentException  Bad <tt>propVal</tt> for property.
    */
    public void setPropStrArray(int propName, String propVal[], int offset, int len)
        throws TipcException;

    /**
    Sets the specified property with a byte array value.

    @param     propName The property to set (one of the PROP_* constants).
    @param     propVal  The byte array value.
    @param     offset   The starting element index.
    @param     len      The number of elements.
    @exception TipcBadArgumentException  Bad <tt>propVal</tt> for property.
    */
    public void setPropBinary(int propName, byte propVal[], int offset, int len)
        throws TipcException;

    /**
    Gets the specified property value.

    @param     propName The name of the property to get.
    @return The short value.
    */
    public short getPropShort(int propName)
        throws TipcException;

    /**
    Gets the specified property value.

    @param     propName The name of the property to get.
    @return The int value.
    */
    public int getPropInt(int propName)
        throws TipcException;

    /**
    Gets the specified property value.

    @param     propName The name of the property to get.
    @return The String value.
    */
    public String getPropStr(int propName)
        throws TipcException;

    /**
    Gets the specified property value.

    @param     propName The name of the property to get.
    @return The String array value.
    */
    public String[] getPropStrArray(int propName)
        throws TipcException;

    /**
    Gets the specified property value.

    @param     propName The name of the property to get.
    @return The byte array value.
    */
    public byte[] getPropBinary(int propName)
        throws TipcException;

    /**
    Print this message for debugging purposes.
    */
    public void print(PrintStream ps);

    /**
    Print this message for debugging purposes.
    */
    public void print();

    /** 
    Return the byte array representation of this message. Calling
    this method will actually create a serialized representation
    of this message.  This method should be used with caution
    because of the time and memory required to serialize the
    message.
    @return the byte array representation of this message.
    */
    public byte[] toByteArray()
        throws TipcException;
}
