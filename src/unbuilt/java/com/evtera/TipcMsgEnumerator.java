/*
 * Walks the fields of a TipcMsg as a java.util.Enumeration, turning each field into a new
 * TipcMsgEnumeratorElement that holds its type number, name, index, unknown flag and value. The
 * number of fields left is taken from getNumFields when constructed or when resetRemaining is
 * called, and each successful nextElement call lowers it by one. Values come from the message's
 * own next* readers, so the order of fields returned follows the message's read position. Every
 * TipcException raised by the message surfaces as a NoSuchElementException carrying the
 * exception's text.
 */
package com.evtera;

/**
 * 
 * @exclude
 *
 */
public class TipcMsgEnumerator implements java.util.Enumeration
  {
    /**
     * The message being walked; the enumerator keeps no copy of its fields and reads them through
     * this reference on each call.
     */
    TipcMsg msg = null;
    /**
     * Count of fields still to return; for a message with 3 fields it starts at 3, and three
     * successful nextElement calls bring it to 0, at which point hasMoreElements turns false.
     */
    int remaining = 0;

    TipcMsgEnumerator(TipcMsg m)
      {
        super();
        msg = m;
        // The count is fixed here, so fields added to the message afterwards are not included
        // until resetRemaining is called; a null m fails on this call with a NullPointerException.
        remaining = msg.getNumFields();
      }

    /**
     * Recomputes the count from the message's current field total; it changes only the count, not
     * which field the message reads next.
     */
    void resetRemaining()
      { remaining = msg.getNumFields();
      }

    /**
     * Each call yields exactly one element; when the count is zero or any message read throws, it
     * raises NoSuchElementException, and a failed read leaves the count as it was so
     * hasMoreElements still reports the field.
     */
    public Object nextElement()
      throws java.util.NoSuchElementException
      {
        // These defaults only survive if the lookups below throw, and in that case the method
        // exits before they are used.
        int			type = -1;
        boolean                 unknown = false;
        String                  name = null;

        // Checked before any message call, so an exhausted enumerator never reads from the
        // message.
        if (0 == remaining)
          throw new java.util.NoSuchElementException("No more fields.");
		
        // A failure here is reported like a failed read below, and consumes no count.
        try
          {
            type = msg.nextType();
	    name = msg.getNameCurrent();
            // getCurrentFieldKnown returning true means the type is known; any other result marks
            // the field unknown.
            unknown = (true != msg.getCurrentFieldKnown());
          }
	catch (TipcException e)
          {
            throw new java.util.NoSuchElementException(e.toString());
          }

	TipcMsgEnumeratorElement element;
	element = new TipcMsgEnumeratorElement();

	element.type = type;
	element.unknown = unknown;
	// The index is taken after nextType and before the value read, so it records the position of
	// the field being returned.
	element.index = msg.getCurrent();

	// Element names default to null, so for an unnamed field isNamed on the element stays false.
	if (null != name)
	  element.name = name;

        // Unknown fields skip the type switch: nextUnknown consumes the field and the element
        // carries only type, name, index and the unknown flag, so every typed getter on it throws.
        if (true == unknown)
          {
            try
              {
                msg.nextUnknown();			
                remaining--;
                return element;
              }
            catch (TipcException e)
              {
                throw new java.util.NoSuchElementException(e.toString());
              }
          }
        
        // Each case number is the same code the element's getter checks, for example type 7 fills
        // int4 and getInt4 accepts only type 7; a new field type needs a case here and a getter
        // with the matching number there, or its value is never stored.
        switch (type)
	  {
            case 1:
              try
                {
                  element.ch = msg.nextChar();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              // The count drops only after the read succeeds; this pattern repeats in every case
              // below.
              remaining--;
              break;
				
            case 2:
              try
                {
                  element.binary = msg.nextBinary();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
				
            case 3:
              try 
                {
                  element.str = msg.nextStr();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 4:
              try
                {
                  element.strArray = msg.nextStrArray();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 5:
              try
                {
                  element.int2 = msg.nextInt2();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 6:
              try
                {
                  element.int2Array = msg.nextInt2Array();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 7:
              try
                {
                  element.int4 = msg.nextInt4();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 8:
              try
                {
                  element.int4Array = msg.nextInt4Array();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 9:
              try
                {
                  element.int8 = msg.nextInt8();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 10:
              try
                {
                  element.int8Array = msg.nextInt8Array();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 11:
              try
                {
                  element.real4 = msg.nextReal4();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 12:
              try
                {
                  element.real4Array = msg.nextReal4Array();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 13:
              try
                {
                  element.real8 = msg.nextReal8();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 14:
              try
                {
                  element.real8Array = msg.nextReal8Array();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            // Nested messages and message arrays are stored as returned by the message readers, so
            // the element refers to those objects rather than flattening their fields.
            case 17:
              try
                {
                  element.msg = msg.nextMsg();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            case 18:
              try
                {
                  element.msgArray = msg.nextMsgArray();
                }
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            // Types 64 to 67 are stored as raw byte arrays, one array per id or an array of arrays
            // for the array forms.
            case 64: 	
              try 
		{
		  element.guid = msg.nextGuid();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 65: 	
              try 
		{
		  element.guidArray = msg.nextGuidArray();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 66: 	
              try 
		{
		  element.msgId = msg.nextMsgId();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 67: 	
              try 
		{
		  element.msgIdArray = msg.nextMsgIdArray();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 70: 	
              try 
		{
		  element.xml = msg.nextXml();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 71: 	
              try 
		{
		  element.timestamp = msg.nextTimestamp();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 72: 	
              try 
		{
		  element.timestampArray = msg.nextTimestampArray();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 73: 	
              try 
		{
		  element.utf8 = msg.nextUtf8();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 74: 	
              try 
		{
		  element.utf8Array = msg.nextUtf8Array();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 75: 	
              try 
		{
		  element.bool = msg.nextBool();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 76: 	
              try 
		{
		  element.boolArray = msg.nextBoolArray();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;

            case 77: 	
              try 
		{
		  element.byteValue = msg.nextByte();
		}
              catch (TipcException e)
                {
                  throw new java.util.NoSuchElementException(e.toString());
                }
              remaining--;
              break;
			
            // A type number with no case is logged as a warning and still counted as consumed, but
            // no value is read; the returned element has only type, name and index, and every
            // typed getter rejects it.
            default:
              {
                Trace.warning(getClass(), 
			      "Unknown field type: " + type);
                remaining--;
                break;
              }
	  }

	// A fresh element is built on every call, so elements returned earlier keep their values after
	// later calls.
	return element;
      }

    /**
     * Relies only on the count, not on the message, so it stays true after a failed read and turns
     * false only when the count reaches zero.
     */
    public boolean hasMoreElements()
      {
        return (0 != remaining);
      }
  }
