package com.evtera;

/**
 * 
 * @exclude
 *
 */
public class TipcMsgEnumeratorElement
 {
   /** A name associated with the field */
   String		name = null;
   
   /** An index associated with the field */
   int			index = 0;
   
   /** If true, indicates that the type of this field is not known */
   boolean              unknown = false;
                 
   /** The type of the field because the enumerator works
       across types, this variable records the current field type  */
   
   int			type = -1;

   
   /** The current char for a char field */
   char ch;
   
   /** The current byte for a byte field */
   byte byteValue;
     
   /** The current Java string for a str field */
   String	str;

   /** The current Java string array for a str array field */
   String[] strArray = null;
 
   /** The current Java boolean for a bool field */
   boolean bool;

   /** The current Java boolean array for a bool array field */
   boolean[] boolArray = null;

   /** The current Java short for an int2 field */
   short      int2;
   
   /** The current Java short array for an int2 array field */
   short[] int2Array = null;

   /** The current Java int for an int4 field */
   int      int4;

   /** The current Java int array for an int4 array field */
   int[] int4Array = null;
      
   /** The current Java long for an int8 field */
   long     int8;

   /** The current Java long array for an int8 array field */
   long[] int8Array = null;
  
   /** The current Java float for a real4 field */
   float    real4;

   /** The current Java float array for a real4 array field */
   float[] real4Array = null;

   /** The current Java double for a real8 field */
   double   real8;

   /** The current Java double array for a real8 array field */
   double[] real8Array = null;

   /** The current byte array for a binary field */
   byte[]         binary = null;

   /** The current Java string for a utf8 field */
   String  utf8;

   /** The current Java string array for a utf8 array field */
   String[] utf8Array = null;

   /** The current TipcMsg for a msg field */
   TipcMsg	msg = null;

   /** The current TipcMsg array for a msg array field */
   TipcMsg[] 	msgArray = null;

   /** The current byte array for a guid field */
   byte[] guid = null;

   /** The current byte array of byte arrays for a guid array field */
   byte[][] guidArray = null;

   /** The current byte array for a msgid field */
   byte[] msgId = null;

   /** The current byte array of byte arrays for a msgid array field */
   byte[][] msgIdArray = null;

   /** The current TutXml for an xml field */
   TutXml xml = null;

   /** The current double for a timestamp field */
   double timestamp;

   /** The current double array for a timestamp array field */
   double[] timestampArray = null;
   
   /**
    * Package-private so only the enumerator creates elements; all value members start at their
    * defaults until the enumerator fills the one matching type.
    */
   TipcMsgEnumeratorElement()
     {
       super();
   }
  
   public int getIndex()
   { return index; }

   public String getName()
   { return name; }

   public boolean isNamed()
   { return name != null; }

   /**
    * Returns the flag the enumerator set when the message marked the field unknown; for such
    * elements no value member is filled.
    */
   public boolean isUnknown()
   { return (true == unknown); }
   
   public int getType()
     { return type; }


   /**
    * Guards every typed getter: reading a member under the wrong type code would return a default
    * or null value rather than the field, so a mismatch throws instead.
    */
   void checkType(int t, String name)
  throws TipcException
     { 
      if (t != type)
	throw new TipcMsgBadFieldException("field not of type '" + name + "'");
    }

   /**
    * The type codes in these getters must match the switch cases in TipcMsgEnumerator, e.g. code 1
    * is filled by nextChar and read by getChar.
    */
   public char getChar()
  throws TipcException { checkType(1, "char"); return ch; }

   /**
    * Byte uses code 77, not a small code, matching the case that calls nextByte.
    */
   public byte getByte()
  throws TipcException { checkType(77, "byte"); return byteValue; }

   public String getStr()
  throws TipcException { checkType(3, "str"); return str; }

   public String[] getStrArray()
  throws TipcException { checkType(4, "str array"); return strArray; }

   public boolean getBool()
  throws TipcException { checkType(75, "bool"); return bool; }

   public boolean[] getBoolArray()
  throws TipcException { checkType(76, "bool array"); return boolArray; }

   public short getInt2()
  throws TipcException { checkType(5, "int2"); return int2; }

   public short[] getInt2Array()
  throws TipcException { checkType(6, "int2 array"); return int2Array; }

   public int getInt4()
  throws TipcException { checkType(7, "int4"); return int4; }

   public int[] getInt4Array()
  throws TipcException { checkType(8, "int4 array"); return int4Array; }

   public long getInt8()
  throws TipcException { checkType(9, "int8"); return int8; }

   public long[] getInt8Array()
  throws TipcException { checkType(10, "int8 array"); return int8Array; }

   public float getReal4()
  throws TipcException { checkType(11, "real4"); return real4; }

   public float[] getReal4Array()
  throws TipcException { checkType(12, "real4 array"); return real4Array; }

   public double getReal8()
  throws TipcException { checkType(13, "real8"); return real8; }

   public double[] getReal8Array()
  throws TipcException { checkType(14, "real8 array"); return real8Array; }

   /**
    * Binary is code 2 even though it sits after the real types here; order in this file does not
    * follow the codes.
    */
   public byte[] getBinary()
  throws TipcException { checkType(2, "binary"); return binary; }

   public String getUtf8()
  throws TipcException { checkType(73, "utf8"); return utf8; }

   public String[] getUtf8Array()
  throws TipcException { checkType(74, "utf8 array"); return utf8Array; }

   public TipcMsg getMsg()
  throws TipcException { checkType(17, "msg"); return msg; }

   public TipcMsg[] getMsgArray()
  throws TipcException { checkType(18, "msg array"); return msgArray; }

   /**
    * Guid and msgid values are returned as the arrays the enumerator stored; the getter makes no
    * copy.
    */
   public byte[] getGuid()
  throws TipcException { checkType(64, "guid"); return guid; }

   public byte[][] getGuidArray()
  throws TipcException { checkType(65, "guid array"); return guidArray; }

   public byte[] getMsgId()
  throws TipcException { checkType(66, "msgid"); return msgId; }

   public byte[][] getMsgIdArray()
  throws TipcException { checkType(67, "msgid array"); return msgIdArray; }

   public TutXml getXml()
  throws TipcException { checkType(70, "xml"); return xml; }

   public double getTimestamp()
  throws TipcException { checkType(71, "timestamp"); return timestamp; }

   /**
    * The type name in the message uses an underscore, unlike the other array getters, so text
    * matching on these messages must allow both forms.
    */
   public double[] getTimestampArray()
  throws TipcException { checkType(72, "timestamp_array"); return timestampArray; }
 }
