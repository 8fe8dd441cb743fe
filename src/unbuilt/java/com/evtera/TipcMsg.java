/*
 * Declares the contract for a message: an ordered list of typed fields with optional names, header
 * values, and integer codes for field types and property slots. Writers add fields with the append
 * or addNamed methods. Readers take them in order with the next methods, which sit alongside
 * getCurrent and setCurrent, or look them up by name. Named fields can be replaced with the
 * updateNamed methods or removed with the delete methods. Header values go through typed getters
 * and setters or the index-based prop methods.
 */
package com.evtera;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A message made of header properties and a sequence of typed data
 * fields, which may be named. Fields are added with the append and
 * addNamed methods, read in order with the next methods or by name
 * with the getNamed methods, and changed with the updateNamed methods.
 *
 * @see TipcMsgEnumerator
 */
public interface TipcMsg extends TipcDefs, Cloneable
{

/******************** Message Field Types ************/

    int FT_INVALID         =  0;
    /**
     * Type codes 1 through 18 are consecutive. From FT_STR onward each array code is one above its
     * scalar code, for example FT_INT4 7 and FT_INT4_ARRAY 8, while FT_CHAR and FT_BINARY have no
     * array code.
     */
    int FT_CHAR            =  1;
    int FT_BINARY          =  2;
    int FT_STR             =  3;
    int FT_STR_ARRAY       =  4;
    int FT_INT2            =  5;
    int FT_INT2_ARRAY      =  6;
    int FT_INT4            =  7;
    int FT_INT4_ARRAY      =  8;
    int FT_INT8            =  9;
    int FT_INT8_ARRAY      = 10;
    int FT_REAL4           = 11;
    int FT_REAL4_ARRAY     = 12;
    int FT_REAL8           = 13;
    int FT_REAL8_ARRAY     = 14;
    int FT_REAL16          = 15;
    int FT_REAL16_ARRAY    = 16;
    int FT_MSG             = 17;
    int FT_MSG_ARRAY       = 18;

    /**
     * The codes jump to 64 here, and 19 to 63 and 68 to 69 have no constant, so code that maps or
     * indexes by type code cannot assume a dense range.
     */
    int FT_GUID            = 64;
    int FT_GUID_ARRAY      = 65;
    int FT_MSGID           = 66;
    int FT_MSGID_ARRAY     = 67;
    int FT_XML             = 70;
    int FT_TIMESTAMP       = 71;
    int FT_TIMESTAMP_ARRAY = 72; //array of FT_TIMESTAMP

    int FT_UTF8            = 73;
    int FT_UTF8_ARRAY      = 74; //array of FT_UTF8
    /**
     * FT_BOOL and FT_BOOL_ARRAY keep the scalar-then-array pairing at 75 and 76, while FT_BYTE at
     * 77 has no array code and is the highest type code declared.
     */
    int FT_BOOL            = 75;
    int FT_BOOL_ARRAY      = 76;
    int FT_BYTE            = 77;


    /**************** Message Properties ***************/

    int  PROP_UNUSED           = -128;
    /**
     * Property codes are negative. Counting PROP_UNUSED, -128 through -99 run without gaps, then
     * the codes jump to -6 through -1, so every code lies within -128 to -1.
     */
    int  PROP_RTSERVER_NUM_ARRAY = -127;
    int  PROP_RTSERVER_NAME_ARRAY = -126;  
    int  PROP_DEST_SERVER_NUM_ARRAY = -125;
    int  PROP_DEST_SERVER_NAME_ARRAY = -124;  
    int  PROP_SCOPE_NUM_ARRAY = -123;
    int  PROP_SCOPE_NAME_ARRAY = -122;
    int  PROP_DEST_CLIENT_NUM_ARRAY = -121;
    int  PROP_DEST_CLIENT_NAME_ARRAY = -120;
    int  PROP_LB_MODE_NUM      = -119;
    int  PROP_TMP_DELIVERY_TIMEOUT  = -118;

    int  PROP_SENDER_STR    = -117;
    int  PROP_SENDER_SERVER_STR = -116;
    int  PROP_DEST_STR     = -115;
    int  PROP_APP_STR      = -114;
    
    int  PROP_DEST_SERVER_STR_ARRAY  = -113;
    int  PROP_SCOPE_STR_ARRAY   = -112;
    int  PROP_DEST_CLIENT_STR_ARRAY     = -111;
    int  PROP_LOCAL_DELIVERY       = -110;
    int  PROP_FIELD_NAME_ARRAY   = -109;
    int  PROP_FIELD_INDEX_ARRAY   = -108;
    int PROP_GROUP_SENDER_ID_NUM = -107;
    int PROP_GROUP_DEST_ID_NUM_ARRAY = -106;                

    int  PROP_MESSAGE_ID_STR   = -105;
    int  PROP_CORRELATION_ID_STR = -104;
    int  PROP_REPLY_TO_DEST_STR  = -103;
    int  PROP_EXPIRATION_NUM  = -102;
    int  PROP_SENDER_TIMESTAMP_NUM = -101;
    int  PROP_ARRIVAL_TIMESTAMP_NUM = -100;

    /**
     * PROP_SOD_SID_GUID closes the first block at -99, and nothing is declared from -98 to -7.
     */
    int  PROP_SOD_SID_GUID = -99;



    int  PROP_JMS_PROPERTIES_FIELD = -6;
    int  PROP_JMS_TYPE_FIELD = -5;

    /**
     * PROP_SQ_START and PROP_SQ_1 share -4, so a switch cannot list both as case labels. The four
     * slots PROP_SQ_1 to PROP_SQ_4 span -4 to -1, and a slot's offset from the start is its code
     * minus PROP_SQ_START: PROP_SQ_3 gives -2 - (-4) = 2.
     */
    int  PROP_SQ_START     = -4;
    int  PROP_SQ_1         = -4;
    int  PROP_SQ_2         = -3;
    int  PROP_SQ_3         = -2;
    int  PROP_SQ_4         = -1;


// Methods required for TipcMsg Objects     

    Object clone();
    void   ack()
         throws TipcException;

    void   destroy()
         throws TipcException;


/************************** Append Methods ***************/

    void   appendBinary (byte[] value);
    /**
     * This and the other overloads with offset and len let a caller pass part of an array, while
     * the whole-array overloads beside them take no bounds.
     */
    void   appendBinary (byte[] value,int offset, int len);
    /**
     * Two appendChar overloads take a byte or a char, and on the read side there are both nextChar
     * and nextCharByte.
     */
    void   appendChar   (byte value);
    void   appendChar   (char value);
    void   appendInt2   (short value);
    void   appendInt2Array(short[] value);
    void   appendInt2Array(short[] value, int offset, int len);
    void   appendInt4   (int value);
    void   appendInt4Array(int[] value);
    void   appendInt4Array(int[] value, int offset, int len);
    void   appendInt8   (long value);
    void   appendInt8Array(long[] value);
    void   appendInt8Array(long[] value, int offset, int len);
    void   appendMsg    (TipcMsg value);
    void   appendMsgArray (TipcMsg[] value);
    void   appendMsgArray (TipcMsg[] value, int offset, int len);
    void   appendReal4  (float value);
    void   appendReal4Array(float[] value);
    void   appendReal4Array(float[] value, int offset, int len);
    void   appendReal8  (double value);
    void   appendReal8Array(double[] value);
    void   appendReal8Array(double[] value, int offset, int len);
    void   appendStr    (String value);
    void   appendXml    (TutXml value);
    void   appendStrArray(String[] value);
    void   appendStrArray(String[] value, int offset, int len);

    /**
     * appendGuid and appendMsgId take only a starting offset and no length, so how many bytes are
     * used from value is decided by the implementation, not the caller.
     */
    void appendGuid(byte[] value, int offset);
    void appendGuidArray(byte[][] value, int offset, int len);
    void appendMsgId(byte[] value, int offset);
    void appendMsgIdArray(byte[][] value, int offset, int len);
    /**
     * Timestamps are carried as doubles, and appendTimestampArray has no offset and len overload,
     * unlike most other array appenders here.
     */
    void appendTimestamp(double value);
    void appendTimestampArray(double[] value);
    void appendUtf8(String value);
    void appendUtf8Array(String[] value);
    void appendUtf8Array(String[] value, int offset, int len);
    void appendBool(boolean value);
    void appendBoolArray(boolean[] value);
    void appendBoolArray(boolean[] value, int offset, int len);
    void appendByte(byte value);
    /**
     * Apart from appendUnknown, appendObject is the only appender that declares a checked
     * exception, and it names TipcIOException rather than TipcException.
     */
    void appendObject(Object value)
         throws com.evtera.TipcIOException;
    void appendUnknown(int value)
         throws TipcException;



/************************** Sequential (Next) Methods ***************/


    boolean getCurrentFieldKnown()
         throws TipcException;

    boolean nextUnknown()
         throws TipcException;

    /**
     * nextObject declares plain Exception, so a caller must catch or rethrow Exception, not only
     * TipcException, and getNamedObject does the same.
     */
    Object nextObject()
         throws Exception;

    byte[] nextBinary()
         throws TipcException;
    /**
     * The next forms that take a caller's array and an off index return an int rather than a new
     * array, so the caller supplies the storage.
     */
    int nextBinary(byte[] value, int off )
         throws TipcException;
    char   nextChar()
         throws TipcException;
    byte  nextCharByte()
         throws TipcException;
    short   nextInt2()
         throws TipcException;
    short[] nextInt2Array()
         throws TipcException;
    int nextInt2Array(short[] value, int off)
         throws TipcException;
    int nextInt4()
         throws TipcException;
    int[] nextInt4Array()
         throws TipcException;
    int nextInt4Array(int[] value, int off)
         throws TipcException;
    long   nextInt8()
         throws TipcException;
    long[] nextInt8Array()
         throws TipcException;
    int nextInt8Array(long[] value, int off)
         throws TipcException;
    TipcMsg    nextMsg()
         throws TipcException;
    TipcMsg[]  nextMsgArray()
         throws TipcException;
    int nextMsgArray(TipcMsg[] value,int off)
         throws TipcException;
    float  nextReal4()
         throws TipcException;
    float[] nextReal4Array()
         throws TipcException;
    int nextReal4Array(float[] value,int off )
         throws TipcException;
    double nextReal8()
         throws TipcException;
    double[]  nextReal8Array()
         throws TipcException;
    int nextReal8Array(double[] value,int off )
         throws TipcException;
    String  nextStr()
         throws TipcException;
    TutXml  nextXml()
         throws TipcException;
    String[] nextStrArray()
         throws TipcException;
    int nextStrArray(String[] value, int off)
         throws TipcException;
    byte[] nextGuid()
         throws TipcException;

    byte[][] nextGuidArray()
         throws TipcException;
    int nextGuidArray(byte[][] value, int off)
         throws TipcException;

    byte[] nextMsgId()
         throws TipcException;
    byte[][] nextMsgIdArray()
         throws TipcException;
    int nextMsgIdArray(byte[][] value, int off)
         throws TipcException;
    double nextTimestamp()
         throws TipcException;
    /**
     * nextTimestampArray has no array-and-offset form, matching appendTimestampArray, so timestamp
     * arrays are only read whole through this interface.
     */
    double[] nextTimestampArray()
         throws TipcException;
    String nextUtf8()
         throws TipcException;
    String[] nextUtf8Array()
         throws TipcException;
    int nextUtf8Array(String[] value, int off)
         throws TipcException;
    boolean nextBool()
         throws TipcException;
    boolean[] nextBoolArray()
         throws TipcException;
    int nextBoolArray(boolean[] value, int off)
         throws TipcException;
    byte nextByte()
         throws TipcException;

    int nextType()
         throws TipcException;


// Message Header Information

    int getCurrentFieldIntFormat()
         throws TipcException;
    int getCurrentFieldRealFormat()
         throws TipcException;
    int getCurrentFieldCharFormat()
         throws TipcException;
    int    getCurrent();

    int    getDeliveryMode();

    String getDest();

    int    getNumFields();

    int    getPacketSize();

    short  getPriority();

    boolean getReadOnly();

    String getSender();

    int    getSeqNum();

    TipcMt getType();

    int    getUserProp();

    boolean getCompression();

    double getDeliveryTimeout();
    
    int 
    getLbMode(); 

    boolean getLocalDelivery();

    String getMessageId();
    String getCorrelationId();
    String getReplyTo();
    double getExpiration();
    double getSenderTimestamp();
    String getStreamID();
    double getArrivalTimestamp();

    /**
     * setCurrent takes a field number and declares TipcException, so positioning can fail where
     * getCurrent cannot.
     */
    void setCurrent(int fldNum)
         throws TipcException;
    /**
     * setDeliveryMode, setNumFields, setType, setDeliveryTimeout, setLbMode and the correlation,
     * reply-to, expiration and timestamp setters declare TipcBadArgumentException. setDest,
     * setPriority, setSender, setSeqNum, setUserProp, setCompression and setLocalDelivery declare
     * none, so only the former can refuse a value with a checked exception.
     */
    void setDeliveryMode(int mode)
         throws TipcBadArgumentException;
    void setDest(String dest);

    void setNumFields(int numFields)
         throws TipcBadArgumentException;

    void setPriority(short priority);

    void setSender(String sender);

    void setSeqNum(int seqNum);

    void setType(TipcMt msgType)
         throws TipcBadArgumentException;

    void setUserProp(int userProp);

    void setCompression(boolean wantCompression);

    void setDeliveryTimeout(double timeout)
         throws TipcBadArgumentException;
    
    void 
    setLbMode(int lb_mode)
        throws TipcBadArgumentException; 

    void setLocalDelivery(boolean delivery);

    /**
     * generateMessageId takes no argument, and no setter here takes a message ID value, while
     * getMessageId reads it back.
     */
    void generateMessageId();
    void setCorrelationId(String value)
         throws TipcBadArgumentException;
    void setReplyTo(String value)
         throws TipcBadArgumentException;
    void setExpiration(double value)
         throws TipcBadArgumentException;
    void setSenderTimestamp(double value)
         throws TipcBadArgumentException;
    void setArrivalTimestamp(double value)
         throws TipcBadArgumentException;
    /**
     * setStreamID declares the broader TipcException rather than TipcBadArgumentException like its
     * neighbours.
     */
    void setStreamID(String value)
         throws TipcException;

    void setPropShort(int index, short value)
         throws TipcException;
    void setPropInt(int index, int value)
         throws TipcException;
    void setPropStr(int index, String value)
         throws TipcException;
    /**
     * setPropStrArray and setPropBinary take offset and len, but getPropStrArray and getPropBinary
     * take only the index and return whole arrays.
     */
    void setPropStrArray(int index, String[] value,int offset,int len)
         throws TipcException;
    void setPropBinary(int index, byte[] value,int offset,int len)
         throws TipcException;

    short getPropShort(int index)
         throws TipcException;
    int getPropInt(int index)
         throws TipcException;
    String getPropStr(int index)
         throws TipcException;
    String[] getPropStrArray(int index)
         throws TipcException;
    byte[] getPropBinary(int index)
         throws TipcException;

    /**
     * deleteProp reports its outcome as a boolean and declares no exception, unlike the other prop
     * methods, which all declare TipcException.
     */
    boolean deleteProp(int index);

    /**
     * print has PrintWriter, PrintStream and no-argument forms, and none of them declares an
     * exception.
     */
    void print(PrintWriter pw);

    void print(PrintStream  ps);

    void print();

    byte[] toByteArray()
         throws TipcException;


/************************** Add Named Methods ***************/

    void addNamedBinary (String name, byte[] value,int offset, int len)
         throws TipcException;
    void addNamedChar   (String name, byte value)
         throws TipcException;
    void addNamedChar   (String name, char value)
         throws TipcException;
    /**
     * addNamedGuid and addNamedMsgId take only an offset, as appendGuid and appendMsgId do, so the
     * length used comes from the implementation.
     */
    void addNamedGuid  (String name, byte[] value, int offset)
         throws TipcException;
    void addNamedGuidArray  (String name, byte[][] value, int offset, int len)
         throws TipcException;
    void   addNamedInt2   (String name, short value)
         throws TipcException;
    void   addNamedInt4   (String name, int value)
         throws TipcException;
    void   addNamedInt8   (String name, long value)
         throws TipcException;
    void addNamedMsgId  (String name, byte[] value, int offset)
         throws TipcException;
    void addNamedMsgIdArray  (String name, byte[][] value, int offset, int len)
         throws TipcException;
    void   addNamedReal4  (String name, float value)
         throws TipcException;
    void   addNamedReal8  (String name, double value)
         throws TipcException;
    void   addNamedStr    (String name, String value)
         throws TipcException;
    void   addNamedXml    (String name, TutXml value)
         throws TipcException;
    void addNamedTimestamp  (String name, double value)
         throws TipcException;
    /**
     * addNamedTimestampArray takes the whole array and is the only addNamed array form without
     * offset and len.
     */
    void addNamedTimestampArray  (String name, double[] value)
         throws TipcException;
    void addNamedUtf8 (String name, String value)
         throws TipcException;
    void addNamedUtf8Array (String name, String[] value,int offset,int len)
         throws TipcException;
    void addNamedBool      (String name, boolean value)
         throws TipcException;
    void addNamedBoolArray (String name, boolean[] value,int offset,int len)
         throws TipcException;
    void addNamedByte  (String name, byte value)
         throws TipcException;
    void addNamedMsg    (String name, TipcMsg value)
         throws TipcException;

    void addNamedInt2Array (String name, short[] value,int offset,int len)
         throws TipcException;
    void addNamedInt4Array (String name, int[] value,int offset,int len)
         throws TipcException;
    void addNamedInt8Array (String name, long[] value,int offset,int len)
         throws TipcException;
    void addNamedReal4Array (String name, float[] value,int offset,int len)
         throws TipcException;
    void addNamedReal8Array (String name, double[] value,int offset,int len)
         throws TipcException;
    void addNamedStrArray (String name, String[] value,int offset,int len)
         throws TipcException;
    void addNamedMsgArray (String name, TipcMsg[] value,int offset,int len)
         throws TipcException;

    /**
     * addNamedUnknown and addNamedObject mirror appendUnknown and appendObject for named fields,
     * taking an int and an Object respectively.
     */
    void addNamedUnknown(String name, int value)
         throws TipcException;
    void addNamedObject(String name, Object value)
         throws TipcException;




// Named field access

    byte[] getNamedBinary(String name)
         throws TipcException;
    /**
     * getNamedChar and getNamedCharByte return a char or a byte for the same name, mirroring the
     * two addNamedChar overloads.
     */
    char   getNamedChar(String name)
         throws TipcException;
    byte  getNamedCharByte(String name)
         throws TipcException;
    byte[] getNamedGuid(String name)
         throws TipcException;
    byte[][] getNamedGuidArray(String name)
         throws TipcException;
    short   getNamedInt2(String name)
         throws TipcException;
    int getNamedInt4(String name)
         throws TipcException;
    long    getNamedInt8(String name)
         throws TipcException;
    /**
     * getEnumerator sits among the named getters but takes no name and returns a
     * TipcMsgEnumerator, the type the interface comment refers to.
     */
    TipcMsgEnumerator    getEnumerator()
         throws TipcException;
    byte[] getNamedMsgId(String name)
         throws TipcException;
    byte[][] getNamedMsgIdArray(String name)
         throws TipcException;
    float getNamedReal4(String name)
         throws TipcException;
    double    getNamedReal8(String name)
         throws TipcException;
    String  getNamedStr(String name)
         throws TipcException;
    TutXml  getNamedXml(String name)
         throws TipcException;
    double getNamedTimestamp(String name)
         throws TipcException;
    double[] getNamedTimestampArray(String name)
         throws TipcException;
    String getNamedUtf8(String name)
         throws TipcException;
    String[] getNamedUtf8Array(String name)
         throws TipcException;
    boolean getNamedBool(String name)
         throws TipcException;
    boolean[] getNamedBoolArray(String name)
         throws TipcException;
    byte getNamedByte(String name)
         throws TipcException;


    TipcMsg    getNamedMsg(String name)
         throws TipcException;
    short[] getNamedInt2Array(String name)
         throws TipcException;
    int[] getNamedInt4Array(String name)
         throws TipcException;
    long[] getNamedInt8Array(String name)
         throws TipcException;
    float[] getNamedReal4Array(String name)
         throws TipcException;
    double[] getNamedReal8Array(String name)
         throws TipcException;
    String[] getNamedStrArray(String name)
         throws TipcException;
    TipcMsg[] getNamedMsgArray(String name)
         throws TipcException;
    /**
     * getNamedUnknown returns a boolean rather than field data, and getNamedObject declares plain
     * Exception as nextObject does.
     */
    boolean getNamedUnknown(String name)
         throws TipcException;
    Object getNamedObject(String name)
         throws Exception;



    /**
     * getTypeNamed, existsNamed and getNamedFieldKnown take a name and return an int or boolean
     * rather than field data, while setNameCurrent and getNameCurrent work on the current field
     * instead of a named one.
     */
    int getTypeNamed(String name)
         throws TipcException;
    boolean existsNamed(String name)
         throws TipcException;
    void setNameCurrent(String name)
         throws TipcException;
    String getNameCurrent()
         throws TipcException;
    boolean getNamedFieldKnown(String name)
         throws TipcException;

    /**
     * encrypt and decrypt return a TipcMsg rather than void, and this interface does not fix
     * whether the result is the same object or a new one.
     */
    TipcMsg encrypt()
         throws TipcException;
    TipcMsg decrypt()
         throws TipcException;


    /**
     * The public modifier on the three delete methods changes nothing, since interface methods are
     * implicitly public; they remove the current field, a field by index or a field by name.
     */
    public void deleteCurrent()
        throws TipcException;
    
    public void deleteField(int index)
        throws TipcException;

    public void deleteNamedField(String name)
        throws TipcException;

    /**
     * The updateNamed methods name the field with tag and each declares TipcException. Their array
     * forms take offset and len, except updateNamedTimestampArray, which takes the whole array.
     */
    void updateNamedBinary (String tag,byte[] value,int offset,int len)
         throws TipcException;
    void updateNamedBool (String tag,boolean value)
         throws TipcException;
    void updateNamedBoolArray(String tag,boolean[] value,int offset,int len)
         throws TipcException;
    void updateNamedByte (String tag,byte value)
         throws TipcException;
    /**
     * updateNamedChar has byte and char overloads, as addNamedChar does.
     */
    void updateNamedChar(String tag,byte value)
         throws TipcException;
    void updateNamedChar(String tag,char value)
         throws TipcException;
    /**
     * updateNamedGuid and updateNamedMsgId take only an offset, like their add and append
     * counterparts.
     */
    void updateNamedGuid(String tag,byte[] value,int offset)
         throws TipcException;
    void updateNamedGuidArray(String tag,byte[][] value,int offset,int len)
         throws TipcException;

    void updateNamedInt2(String tag,short value)
         throws TipcException;
    void updateNamedInt2Array(String tag,short[] value,int offset,int len)
         throws TipcException;
    void updateNamedInt4(String tag,int value)
         throws TipcException;
    void updateNamedInt4Array(String tag,int[] value,int offset,int len)
         throws TipcException;
    void updateNamedInt8(String tag,long value)
         throws TipcException;
    void updateNamedInt8Array(String tag,long[] value,int offset,int len)
         throws TipcException;
    void updateNamedMsg(String tag,TipcMsg value)
         throws TipcException;
    void updateNamedMsgArray(String tag,TipcMsg[] value,int offset,int len)
         throws TipcException;
    void updateNamedMsgId(String tag,byte[] value,int offset)
         throws TipcException;
    void updateNamedMsgIdArray(String tag,byte[][] value,int offset,int len)
         throws TipcException;
    void updateNamedReal4(String tag,float value) throws
    TipcException;
    void updateNamedReal4Array(String tag,float[] value,int offset,int len)
         throws TipcException;
    void updateNamedReal8(String tag,double value)
         throws TipcException;
    void updateNamedReal8Array(String tag,double[] value,int offset,int len)
         throws TipcException;
    void updateNamedStr(String tag,String value)
         throws TipcException;
    void updateNamedStrArray(String tag,String[] value,int offset,int len)
         throws TipcException;
    void updateNamedTimestamp(String tag,double value)
         throws TipcException;
    void updateNamedTimestampArray(String tag,double[] value)
         throws TipcException;
    void updateNamedUtf8(String tag,String value)
         throws TipcException;
    void updateNamedUtf8Array(String tag,String[] value,int offset,int len)
         throws TipcException;
    void updateNamedXml(String tag,TutXml value)
         throws TipcException;
    /**
     * updateNamedObject is the Object-typed update and declares TipcException, not the plain
     * Exception that getNamedObject declares.
     */
    void updateNamedObject(String tag,Object value)
         throws TipcException;

}
