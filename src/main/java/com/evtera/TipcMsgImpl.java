/*
 * Builds, writes, parses and prints a message packet made of a 40-byte header, an optional block
 * of header properties, a table of 16-byte field entries and a separate data area for values that
 * do not fit inside an entry. The append methods go through addField, which adds an entry and, for
 * out-of-line values, reserves bytes in the data area. writeWire first copies routing strings into
 * properties through setStdProps and then writes the header, property blocks, entries and data in
 * that order. readWire splits input into the same parts, and the next methods walk the entries
 * with fieldEntryWire's offset as a shared cursor, while checkField converts each value to local
 * form as it is reached.
 */
package com.evtera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Message object whose header values mirror the packet fields, whose routing strings are cached
 * from or copied into the properties, and whose two WireBlocks hold the field entries and the
 * out-of-line data; readOnly is set when the message is nested inside another through writeMsg.
 */
class TipcMsgImpl implements TipcMsg, TipcCommon { 
  // 
  // message packet format: 
  // 
  // -- begin-packet-format 
  // 
  // .   0 -  3: UINT4 MsgSize: total packet size in bytes 
  // .   4 -  7: UINT4 Fingerprint: MSG_FINGERPRINT 
  // .   8 -  9: INT2 ProtocolNumber 
  // .  10 - 11: INT2 PadShort 
  // .  12 - 15: INT4 MTnum: unique ID of Mt. 
  // .  16 - 19: INT4 NumFields
  // .  20 - 23: INT4 SequenceNum: Sequence number
  // .  24 - 27: INT4 ServerSeqNum: Server's sequence number
  // .  28 - 29: INT2 Priority:  Priority  
  // .  30 - 30: INT1 DeliveryMode:  Delivery mode: 
  // .                                  00000000 - best effort 
  // .                                  00000001 - some servers 
  // .                                  00000002 - all servers 
  // .  31 - 31: INT1 IsResend:  Resend mode:  
  // .                                  00000001 - message is resend 
  // .                                  00000000 - original  
  // .  32 - 35: INT4 UserProps:  User Properties 
  // .  36 - 39: INT4 PropsSize:  Size of properties block (if present) 
  // .  40 - ??: Property Entries 
  // .  ?? - ??: Packed Message Data Entries 
  // .  ?? - ??: Packed Data Table 
  // 
  // -- end-packet-format 
  // 

  static final int HDR_EXT_HDR_SIZE = 4;
  /**
   * Written at bytes 4 to 7 of every outgoing header and required by readWire on input; the
   * self-describing constructor also compares it, in both byte orders, to learn the sender's byte
   * order.
   */
  static final int MSG_FINGERPRINT = 0xdeadbeef;

  /**
   * Fixed header length, matching the 0 to 39 layout above; readWire reads exactly this many bytes
   * before the properties, and getPacketSize starts its total from it.
   */
  static final int HDR_SIZE = 40;

  /**
   * Each entry holds a type byte, a bitfield byte, a char-type short and an element count int,
   * followed by up to 8 bytes of inline data or by a data offset int padded out to 16; a field
   * index is the entry offset divided by this size.
   */
  static final int FIELD_ENTRY_SIZE = 16;

  /**
   * 0x29 sets bit 0x1, which isInline tests, bit 0x8, which isBigEndian tests, and bit 0x20, which
   * parseRealFormat reads as REAL_IEEE; 0x2a keeps 0x8 and 0x20 but clears 0x1, so the field's
   * value is located through the data offset.
   */
  static final byte INLINE_BITFIELD = (byte)0x29;
  static final byte OFFSET_BITFIELD = (byte)0x2a;

  // this flag is set in the MsgFieldBitfield if the type is not
  // known (but previously recognized) to the application (part of reflection)
  static final byte UNKNOWN_FIELD = 0x40;

  static final short HEADER_CONVERSION_BITS = (short)0x2;

  /**
   * Header property set held in one of two forms: packed, one WireBlock read straight from the
   * wire and walked in place, or unpacked, a Vector with one WireBlock per property. Reads work in
   * either form, but the first write unpacks. Each property begins with a 4-byte header holding a
   * short with its total length in 8-byte units, then a type byte and a name byte; its data
   * follows, padded to a multiple of 8.
   */
  class HeaderProp implements Cloneable {
    private boolean unpacked;
    private Vector list; 
    private WireBlock block;

    /**
     * Starts empty and unpacked so the setters can add property blocks straight to the list.
     */
    HeaderProp() {
      this.unpacked = true;
      this.list = new Vector();
    }

    /**
     * Wraps an already packed block; clone uses this, so a packed copy refers to the same block
     * object.
     */
    HeaderProp(WireBlock block) {
      this.unpacked = false;
      this.block = block;
    }

    /**
     * Reads length bytes of packed property data from the input; readWire passes the PropsSize
     * header value here.
     */
    HeaderProp(TipcDataInput in, int length)
      throws TipcException
    {
      this.unpacked = false;
      this.block = new WireBlock(in, length);
    }

    /**
     * Finds a property, checks its type and returns a block positioned at its first data byte. In
     * unpacked form it reads the type byte at offset 2 of the property's own block and leaves the
     * offset at 4, just past the header. In packed form it relies on findProp leaving the shared
     * block just after the name byte, so it steps back two bytes to read the type.
     * TipcNotFoundException is thrown when the name is absent or the stored type differs.
     */
    private WireBlock setupPropRead(int name, int type)
      throws TipcException
    {
      int offset = findProp(name);

      if (offset < 0)
        throw 
          new TipcNotFoundException("property "+name+" does not exist.");
      
      WireBlock wb;
      byte ftype;

      if (unpacked) {
        wb = (WireBlock)list.elementAt(offset);
        wb.setOffset(2);
        ftype = wb.nextByte();
        wb.setOffset(4);
      }

      else {
        wb = block;
        offset = wb.getOffset();
        wb.setOffset(offset-2);
        ftype = wb.nextByte();
        wb.setOffset(offset);
      }

      if (type != ftype)
        throw
          new TipcNotFoundException
            ("property <"+name+"> is of type <"+ftype+"> "+
             "not of type <"+type+">");

      // either now before correct field or now before correct type

      return wb;
    }

    /**
     * Unpacks first so a single property can be replaced, then drops any property with the same
     * name, so a repeated set replaces the old value instead of adding a second one. Each caller
     * writes the data, pads it with writeAlign and appends the block to the list, which moves the
     * property to the end.
     */
    private WireBlock setupPropWrite(int name, int type, int dlen) {
      if (!unpacked)
        unpack();

      int offset = findProp(name);
      if (offset >= 0)
        list.removeElementAt(offset);

      // new prop block, positioned after its header
      return makeProp(type, name, dlen);
    }

    /**
     * Uses type code 1, the same code a char field uses; one data byte plus the 4-byte header
     * rounds up to a single 8-byte property.
     */
    void setPropByte(int name, byte val) {
      WireBlock wb = setupPropWrite(name, 1, 1 /* data len */);
      wb.writeByte(val);
      wb.writeAlign();
      list.addElement(wb);
    }

    byte getPropByte(int name)
      throws TipcException 
    {
      WireBlock prop = setupPropRead(name, 1);
      return prop.nextByte();
    }

    /**
     * Uses type code 5, as an int2 field does; 2 data bytes plus the header fit in one 8-byte
     * chunk.
     */
    void setPropShort(int name, short val) {
      WireBlock wb = setupPropWrite(name, 5, 2 /* data len */);
      wb.writeShort(val);
      wb.writeAlign();
      list.addElement(wb);
    }

    short getPropShort(int name)
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 5);
      return prop.nextShort();
    }

    /**
     * Writes the shorts from val[offset] through val[offset+length-1], with length*2 bytes
     * reserved for them.
     */
    void setPropShortArray(int name, short[] val, int offset, int length) {
      WireBlock wb = setupPropWrite(name, 6, 
                                    length*2 /* data len */);
      for(int i = offset; i < offset+length; i++)
        wb.writeShort(val[i]);
      wb.writeAlign();
      list.addElement(wb);
    }

    /**
     * Reads an int element count before the shorts and sizes the result from that count.
     */
    short[] getPropShortArray(int name)
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 6);
      int length = prop.nextInt();
      short[] array = new short[length];
      for(int i = 0; i < length; i++)
        array[i] = prop.nextShort();
      return array;
    }

    /**
     * Uses type code 7; setStdProps stores the lb mode and local delivery flags this way, so
     * getLbMode and getLocalDelivery read them back through getPropInt.
     */
    void setPropInt(int name, int val) {
      WireBlock wb = setupPropWrite(name, 7, 4 /* data len */);
      wb.writeInt(val);
      wb.writeAlign();
      list.addElement(wb);
    }

    int getPropInt(int name)
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 7);
      return prop.nextInt();
    }

    void setPropIntArray(int name, int[] val, int offset, int length) {
      WireBlock wb = setupPropWrite(name, 8, 
                                    length*4 /* data len */);
      for(int i = offset; i < offset+length; i++)
        wb.writeInt(val[i]);
      wb.writeAlign();
      list.addElement(wb);
    }

    int[] getPropIntArray(int name)
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 8);
      int length = prop.nextInt();
      int[] array = new int[length];
      for(int i = 0; i < length; i++)
        array[i] = prop.nextInt();
      return array;
    }

    /**
     * Uses type code 11, the real4 field code; the float occupies 4 bytes after the header.
     */
    void setPropFloat(int name, float val) {
      WireBlock wb = setupPropWrite(name, 11, 4 /* data len */);
      wb.writeFloat(val);
      wb.writeAlign();
      list.addElement(wb);
    }

    float getPropFloat(int name)
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 11);
      return prop.nextFloat();
    }

    void setPropFloatArray(int name, float[] val, int offset, int length) {
      WireBlock wb = setupPropWrite(name, 12, 
                                    length*4 /* data len */);
      for(int i = offset; i < offset+length; i++)
        wb.writeFloat(val[i]);
      wb.writeAlign();
      list.addElement(wb);
    }

    float[] getPropFloatArray(int name)
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 12);
      int length = prop.nextInt();
      float[] array = new float[length];
      for(int i = 0; i < length; i++)
        array[i] = prop.nextFloat();
      return array;
    }

    /**
     * Uses type code 13; 8 data bytes plus the 4-byte header round up to 16 bytes.
     */
    void setPropDouble(int name, double val) {
      WireBlock wb = setupPropWrite(name, 13, 8 /* data len */);
      wb.writeDouble(val);
      wb.writeAlign();
      list.addElement(wb);
    }

    double getPropDouble(int name)
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 13);
      return prop.nextDouble();
    }

    void setPropDoubleArray(int name, float[] val, int offset, int length) {
      WireBlock wb = setupPropWrite(name, 14, 
                                    length*8 /* data len */);
      for(int i = offset; i < offset+length; i++)
        wb.writeDouble(val[i]);
      wb.writeAlign();
      list.addElement(wb);
    }

    double[] getPropDoubleArray(int name)
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 14);
      int length = prop.nextInt();
      double[] array = new double[length];
      for(int i = 0; i < length; i++)
        array[i] = prop.nextDouble();
      return array;
    }

    /**
     * A null value returns before any lookup, so an existing property with that name stays in
     * place and nothing is unpacked; setStdProps depends on this to pass over routing strings that
     * were never set. Otherwise val.length()+1 data bytes are reserved.
     */
    void setPropStr(int name, String val) {
      if (val == null)
        return;

      WireBlock wb = setupPropWrite(name, 3, val.length()+1);
      wb.writeStr(val);
      wb.writeAlign();
      list.addElement(wb);
    }
      
    String getPropStr(int name) 
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 3);
      return prop.nextStr();
    }
      
    /**
     * Data layout is an int count, one 8-byte slot per string written as padding, and then the
     * strings in order, which is what getPropStrArray skips and reads. Example with offset 0 and
     * two strings "ab" and "c": dataSize is 3+2=5, the reserved data is 5+4+16=25 bytes, and
     * makeProp rounds 29 up to a 32-byte property.
     */
    void setPropStrArray(int name, String[] val, int offset, int length) 
      throws TipcBadArgumentException
    {
      if (val == null)
        return;

      int dataSize = 0;
      for(int i = offset; i < offset+length; i++) 
        dataSize += val[i].length()+1;

      WireBlock wb = 
        setupPropWrite(name, 4, dataSize+4+8*val.length 
                       /* ^^data len */);
      wb.writeInt(length);
      wb.writePad(8*length);
      for(int i = offset; i < offset+length; i++)
        wb.writeStr(val[i]);
      wb.writeAlign();
      list.addElement(wb);
    }
      
    /**
     * Skips the 8-byte slot per string written by setPropStrArray before reading the strings.
     */
    String[] getPropStrArray(int name) 
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 4);
      int length = prop.nextInt();
      prop.skipBytes(8*length);
      String[] array = new String[length];
      for(int i = 0; i < length; i++)
        array[i] = prop.nextStr();
      return array;
    }
      
    void setPropBinary(int name, byte val[]) 
      throws TipcException
    {
      setPropBinary(name, val, 0, val.length);
    }
      
    /**
     * The data copies the shape of a field entry: the element count, type byte 2, INLINE_BITFIELD,
     * the char-type short 437, the count again and then the bytes. That prefix is 4+1+1+2+4=12
     * bytes, hence length+12; getPropBinary reads the first count and then skips the next 8 bytes
     * to reach the data.
     */
    void setPropBinary(int name, byte val[], int offset, int length)
      throws TipcException
    {
      WireBlock wb = 
        setupPropWrite(name, 2, 
                       length+12 /* ^^data len */);
      wb.writeInt(length); // number of elements
      wb.writeByte((byte)2);
      wb.writeByte(INLINE_BITFIELD);
      wb.writeShort((short)437);
      wb.writeInt(length); // number of elements again
      wb.write(val, offset, length);
      wb.writeAlign();
      list.addElement(wb);
    }

    byte []getPropBinary(int name) 
      throws TipcException
    {
      WireBlock prop = setupPropRead(name, 2);
      byte array[] = new byte[prop.nextInt()];
      prop.skipBytes(8); // type, bitfield, char type and count again
      prop.nextBytes(array);
      return array;
    }

    /**
     * In unpacked form it returns the list index of the block whose name byte, at offset 3, equals
     * name, or -1. In packed form it walks the block from the start; for each property it reads
     * the length short, type and name, and skips the other length-4 bytes when the name does not
     * match. On a match it returns with the block just past the name byte, which setupPropRead
     * needs. The name is compared with a signed byte, so only names from -128 to 127 can match.
     */
    private int findProp(int name) {
      if (unpacked) {
        for(int offset = 0; offset < list.size(); offset++) {
          WireBlock wb = (WireBlock)list.elementAt(offset);
          wb.setOffset(3);
          if (name == wb.nextByte())
            return offset;
        }
        return -1;
      }

      else {
        int currLen = 0;
        block.setOffset(0);
        do {
          // in 8-byte chunks
          short dLen = (short)(8*block.nextShort());
          currLen += dLen;
          
          // in bytes
          dLen -= 4;

          block.nextByte(); // type
          if (name == block.nextByte()) // name
            return 1;
          block.skipBytes(dLen);
        } while(currLen < block.length());
      }
      
      return -1;
    }

    /**
     * Rounds the data length plus the 4-byte header up to a multiple of 8 and writes the header
     * with that size in 8-byte units; for example dataLen 13 gives 17, which rounds to 24 and is
     * stored as 3. The returned block is positioned at the first data byte.
     */
    private WireBlock makeProp(int type, int name, int dataLen) {
      int inlineLen = dataLen+4;
      if (inlineLen % 8 != 0)
        inlineLen += (8-(inlineLen%8));

      WireBlock wb = new WireBlock(inlineLen);

      // in 8 byte chunks
      wb.writeShort((short)(inlineLen/8)); 
      wb.writeByte((byte)type);
      wb.writeByte((byte)name);

      return wb;
    }

    /**
     * Splits the packed block into one WireBlock per property, using each length short times 8 to
     * find where the next property starts; afterwards every lookup and write uses the list alone.
     */
    private void unpack() {
      list = new Vector();
      block.setOffset(0);
      int n = 0;
      do {
        int propStart = block.getOffset();

        // in 8-byte chunks
        int dLen = 8*block.nextShort();

        WireBlock wb = new WireBlock(block, propStart, dLen);
        list.addElement(wb);
        block.setOffset(propStart+dLen);
        n++;
      } while(block.getOffset() < block.length());
      unpacked = true;
    }

    /**
     * Byte total of all properties on the wire; writeWire stores it as PropsSize and getPacketSize
     * adds it to the header size.
     */
    int length() {
      if (unpacked) {
        int len = 0;
        for(int i = 0; i < list.size(); i++) {
          WireBlock wb = (WireBlock)list.elementAt(i);
          len += wb.length();
        }
        return len;
      }
      else
        return block.length();
    }

    /**
     * Gives the blocks that writeWire sends, in order: each property block when unpacked, or the
     * single packed block.
     */
    WireBlock[] getWire() {
      WireBlock wb[];
      if (unpacked) {
        wb = new WireBlock[list.size()];

        for(int i = 0; i < list.size(); i++)
          wb[i] = (WireBlock)list.elementAt(i);
      }

      else {
        wb = new WireBlock[1];
        wb[0] = block;
      }

      return wb;
    }

    /**
     * An unpacked set gets a new list holding a clone of each property block; a packed set is
     * wrapped around the same block object.
     */
    public Object clone() {
      if (unpacked) {
        HeaderProp hp = new HeaderProp();
        for(int i = 0; i < list.size(); i++) {
          WireBlock oWb = (WireBlock)list.elementAt(i);
          WireBlock nWb = (WireBlock)oWb.clone();
          hp.list.addElement(nWb);
        }
        return hp;
      }
      else {
        return new HeaderProp(block);
      }
    }

    /**
     * Converts received properties to local form. In packed form, the state readWire leaves them
     * in, it walks each property, swaps its length short in place, reads the type, passes the data
     * to swapField for that type, and jumps ahead by the length. In unpacked form only binary
     * properties, type 2, are handled, with their two counts and their char-type short swapped.
     */
    void convert(int byteOrder, int realFormat, int charType) {
      if (!unpacked) {
        int offset;
        block.setOffset(0);
        do {
          offset = block.getOffset();
          // in bytes:
          int dataLen = block.swapShort(byteOrder)*8;
          byte fType = block.nextByte(); // type
          block.skipBytes(1); // name
          swapField(block, fType, dataLen-4, byteOrder, 
                    realFormat, charType);
          block.setOffset(offset+dataLen);
        } while(block.getOffset() < block.length());
      }

      else {
        for(int i = 0; i < list.size(); i++) {
          WireBlock wb = (WireBlock)list.elementAt(i);
          wb.setOffset(0);
          // in bytes:
          int dataLen = wb.swapShort(byteOrder)*8;
          byte fType = wb.nextByte(); // type
          wb.skipBytes(1); // name
          
          if (fType == 2) { // byte[] prop
            wb.swapInt(byteOrder);
            wb.skipBytes(2);
            wb.swapShort(byteOrder);
            wb.swapInt(byteOrder);
            wb.skipBytes(dataLen-12);
            swapField(wb, fType, dataLen-4, byteOrder, 
                      realFormat, charType);
          }
        }
      }
    }

    /**
     * Prints each property block, or the packed block, through its own dump.
     */
    void dump(PrintStream p) {
      if (unpacked)
        for(int i = 0; i < list.size(); i++) {
          WireBlock wbx = (WireBlock)list.elementAt(i);
          wbx.dump(p);
        }
      else
        block.dump(p);
    }
  }

  // field type names, indexed by field type
  static final String[] ftNames = {"invalid", "char", "binary", "str", 
    "str_array", "int2", "int2_array", "int4", "int4_array", "int8", 
    "int8_array", "real4", "real4_array", "real8", "real8_array", "real16",
    "real16_array", "msg", "msg_array"};
  /**
   * print indexes this by deliveryMode; mode 3, which setDeliveryMode accepts, is past the end and
   * is printed as a number instead.
   */
  static final String[] deliveryModeNames = {"best_effort", "some", "all"};
  /**
   * print indexes this by lbMode, which covers the four values setLbMode accepts; LB_NONE is not
   * printed.
   */
  static final String[] lbModeNames = {"none", "round_robin", "weighted", 
    "sorted"};

  static final int FIELD_SIZE = 16;
  static final int FIELD_DATA_SIZE = 8;
  static final int SIZEOF_BYTE = 1;
  static final int SIZEOF_INT2 = 2;
  static final int SIZEOF_INT4 = 4;
  static final int SIZEOF_INT8 = 8;
  static final int SIZEOF_REAL4 = 4;
  static final int SIZEOF_REAL8 = 8;
  static final int SIZEOF_QWORD = 8;

  // packet format:
  private int seqNum;           // SequenceNum
  private int serverSeqNum;     // Server's SequenceNum_2
  private short priority;       // Priority
  private byte deliveryMode;    // DeliveryMode Delivery mode
  private boolean resendMode;   // Resend mode
  private int userProp;         // UserProps
  /**
   * Written into every outgoing header; readWire overwrites it with the received value.
   */
  private short protocolNumber = 72;  // protocol number
  private short padShort;       // PadShort

  /**
   * Null until a property is set or received, or until writeWire runs, since setStdProps creates
   * the set before writing.
   */
  private HeaderProp props;                // optional props section

  /**
   * Entries in packet form, each 16 bytes. The block offset is the read cursor shared by the next
   * methods, print, getCurrent and setCurrent. The block stays null until the first append or
   * until a received message has fields.
   */
  private WireBlock fieldEntryWire;
  /**
   * Values that are not stored inline, appended in field order; each out-of-line entry holds the
   * byte offset of its data here. Null until the first out-of-line field.
   */
  private WireBlock fieldDataWire;

  /**
   * dest, sender and the routing values below act as caches: the getters fill them from props on
   * first use, the setters set only the field, and setStdProps copies non-null values into props
   * when writing.
   */
  private String dest;         // destination of message
  private String sender;       // sender of message

  // for adv. routing 
  private String destServers[];// destination server list 
  private String senderServer; // sender server
  private String app;          // server-added explicit app
  private String scope[];      // server-added scope

  private String destClients[];// destination client list

  /**
   * Kept as a byte and validated by setLbMode; when props exist, getLbMode reloads it from the lb
   * mode property.
   */
  private byte lbMode; // load balancing mode

  private boolean localDelivery;

  /**
   * setStdProps writes this under the same property name as scope, and after it, so when it is set
   * it replaces the scope property.
   */
  private String monitorScope[]; // TipcMonitor specific scope

  /**
   * Set on a message when writeMsg nests it into another message; clone copies it.
   */
  private boolean readOnly;
  private TipcMt mt;
  /**
   * Set by setConn; destroy acknowledges through it when delivery is not best effort.
   */
  private TipcConnClient conn;

  /**
   * -1.0 when the message has no type at init; print shows it only when it differs from -1.0 and
   * delivery is not best effort.
   */
  private double deliveryTimeout;
  private String ackTo;

  // not in packet:
  private boolean hasBeenRead;

  /**
   * Defaults for a message with no type; nextMsg, nextMsgArray, print and swapMsgField use it
   * before readWire supplies the type from the header.
   */
  TipcMsgImpl() {
    init();
  }

  // construct msg given mt
  TipcMsgImpl(TipcMt mt) {
    // mt has to be assigned before init, which copies the type's delivery defaults from it.
    this.mt = mt;
    init();
  }

  // construct msg from flat buffer
  TipcMsgImpl(byte[] buf, int offset,
              int byteOrder, int realFormat, int charType)
    throws TipcException
  {
    // The packet is read from offset to the end of buf; the caller supplies the sender's byte
    // order, real format and char type.
    WireBlock wire = new WireBlock(buf, offset, buf.length-offset);
    init();
    readWire(wire, byteOrder, realFormat, charType);
  }

  // construct msg from self-describing buffer
  TipcMsgImpl(byte[] buf, int offset)
    throws TipcException
  {
    // Reads the format from the packet itself. The fingerprint sets the byte order, the protocol
    // number has to be at least PROTOCOL_VERSION, and the PadShort word carries the char type in
    // bit 0x4 and the real format in bits 0x3. The block is then rewound and the whole packet is
    // parsed with readWire.
    WireBlock header = new WireBlock(buf, offset, buf.length-offset);
    header.skipBytes(4);

    int order;
    int charType;
    int realFormat = REAL_IEEE;

    int fingerprint = header.nextInt();
    // order becomes 1 when the fingerprint reads as MSG_FINGERPRINT and 0 when it reads
    // byte-reversed; readWire receives it as byteOrder.
    if (fingerprint == MSG_FINGERPRINT)
      order = 1;
    else if (fingerprint == 0xefbeadde) // byte-swapped fingerprint
      order = 0;
    else
      throw new
        TipcMsgException("bad fingerprint <"+fingerprint+">");

    if (header.nextShort() < PROTOCOL_VERSION)
      throw new
        TipcMsgException("msg is from old client.  cannot convert.");

    // writeWire always writes PadShort 2, which reads back here as CHAR_US_ASCII, since bit 0x4 is
    // clear, and as REAL_IEEE, since 2 & 3 is 2; flags 0x6 would give CHAR_US_EBCDIC with
    // REAL_IEEE.
    short headerFlags = header.nextShort();
    if ((headerFlags & 4) == 0)
      charType = CHAR_US_ASCII;
    else 
      charType = CHAR_US_EBCDIC;

    int headerFloatingPointFormat = 
      (short)(headerFlags & 3);

    if (headerFloatingPointFormat == 0)
      realFormat = REAL_DEC_D;
    else if (headerFloatingPointFormat == 1)
      realFormat = REAL_DEC_G;
    else if (headerFloatingPointFormat == 2)
      realFormat = REAL_IEEE;
    else if (headerFloatingPointFormat == 3)
      realFormat = REAL_370;

    // init runs after the format bits are parsed and before readWire, so the header values
    // readWire sets are not reset to defaults.
    init();

    header.setOffset(0);
    readWire(header, order, realFormat, charType);
  }

  /**
   * Sets per-message defaults: from mt when there is one (timeout, delivery mode, priority, user
   * prop, local delivery and lb mode), otherwise fixed fallbacks. It then clears the cached
   * routing strings, the connection, ackTo and the read flags. props and the field wires are left
   * untouched. If setLbMode rejects the type's lb mode, a warning is logged and lbMode keeps its
   * previous value.
   */
  private void init() {
    if (mt == null) {
      deliveryTimeout = -1.0;    
      deliveryMode = DELIVERY_BEST_EFFORT;
      lbMode = LB_NONE;
      localDelivery = false;
    }
    else {
      deliveryTimeout = mt.getDeliveryTimeout();
      deliveryMode = (byte)mt.getDeliveryMode();
      priority = mt.getPriority();
      userProp = mt.getUserProp();
      localDelivery = mt.getLocalDelivery();
      try {
        setLbMode(mt.getLbMode());
      }
      catch(TipcBadArgumentException e) {
        Tut.warning("error setting lb mode from default: "+e.getMessage());
      }
    }
    dest = null;
    sender = null;
    destServers = null;
    senderServer = null;
    app = null;
    scope = null;
    destClients = null;
    monitorScope = null;
    readOnly = false;
    conn = null;
    ackTo = null;
    hasBeenRead = false;
  }

  /**
   * Builds a new message of the same type, so init first applies the type's defaults, which are
   * then overwritten with this message's header values. Strings and routing arrays are shared by
   * reference, while props and both field wires are cloned. ackTo and hasBeenRead keep init's
   * values, and protocolNumber and padShort keep their field defaults.
   */
  public Object clone() {
    TipcMsgImpl msg = new TipcMsgImpl(mt);
    msg.priority = this.priority;
    msg.deliveryMode = this.deliveryMode;
    msg.resendMode = this.resendMode;
    msg.deliveryTimeout = this.deliveryTimeout;
    msg.userProp = this.userProp;
    msg.lbMode = this.lbMode;
    msg.localDelivery = this.localDelivery;
    msg.seqNum = this.seqNum;
    msg.serverSeqNum = this.serverSeqNum;
    msg.readOnly = this.readOnly;
    msg.conn = this.conn;
    msg.dest = this.dest;
    msg.sender = this.sender;
    msg.destServers = this.destServers;
    msg.senderServer = this.senderServer;
    msg.app = this.app;
    msg.scope = this.scope;
    msg.destClients = this.destClients;
    msg.monitorScope = this.monitorScope;

    if (props != null)
      msg.props = (HeaderProp)props.clone();

    if (fieldEntryWire != null)
      msg.fieldEntryWire = (WireBlock)this.fieldEntryWire.clone();

    if (fieldDataWire != null)
      msg.fieldDataWire = (WireBlock)this.fieldDataWire.clone();

    return msg;
  }

  /**
   * Calls conn.gmdMsgAck only when a connection was set and deliveryMode is not
   * DELIVERY_BEST_EFFORT; otherwise it does nothing.
   */
  public void destroy()
    throws TipcException
  {
    if ((conn != null) && (deliveryMode != DELIVERY_BEST_EFFORT))
      conn.gmdMsgAck(this);
  }

  public void appendBinary(byte[] b) {
    appendBinary(b, 0, b.length);
  }

  /**
   * Binary data always goes out of line. The entry records n bytes and their data offset, and the
   * bytes are appended without padding; the array appends align fieldDataWire before their own
   * entry, and writeWire aligns it before output.
   */
  public void appendBinary(byte[] b, int offset, int n) {
    addField(2, n, false);
    fieldDataWire.write(b, offset, n);
  }

  /**
   * Inline: the 8 fixed entry bytes, the value byte, then padding that completes the 16-byte
   * entry.
   */
  public void appendChar(byte b) {
    addField(1, 1, true);
    fieldEntryWire.writeByte(b);
    fieldEntryWire.writeAlign();
  }

  /**
   * Inline, like appendChar; the 2 value bytes and their padding fill the entry's last 8 bytes.
   */
  public void appendInt2(short num) {
    addField(5, 2, true);
    fieldEntryWire.writeShort(num);
    fieldEntryWire.writeAlign();
  }

  public void appendInt2Array(short[] a) {
    appendInt2Array(a, 0, a.length);
  }

  /**
   * Aligning before addField makes the recorded data offset a multiple of 8. The stored count is
   * the byte size n*2, which nextInt2Array divides back by 2.
   */
  public void appendInt2Array(short[] a, int offset, int n) {
    if (fieldDataWire != null)
      fieldDataWire.writeAlign();
    addField(6, n*2, false);
    for(int i = 0; i < n; i++)
      fieldDataWire.writeShort(a[offset+i]);
  }

  public void appendInt4(int num) {
    addField(7, 4, true);
    fieldEntryWire.writeInt(num);
    fieldEntryWire.writeAlign();
  }

  public void appendInt4Array(int[] a) {
    appendInt4Array(a, 0, a.length);
  }

  /**
   * Same layout as appendInt2Array, with a count of n*4 bytes.
   */
  public void appendInt4Array(int[] a, int offset, int n) {
    if (fieldDataWire != null)
      fieldDataWire.writeAlign();
    addField(8, n*4, false);
    for(int i = 0; i < n; i++)
      fieldDataWire.writeInt(a[offset+i]);
  }

  public void appendInt8(long num) {
    addField(9, 8, true);
    fieldEntryWire.writeLong(num);
    fieldEntryWire.writeAlign();
  }

  public void appendInt8Array(long[] a) {
    appendInt8Array(a, 0, a.length);
  }

  /**
   * Same layout as appendInt2Array, with a count of n*8 bytes.
   */
  public void appendInt8Array(long[] a, int offset, int n) {
    if (fieldDataWire != null)
      fieldDataWire.writeAlign();
    addField(10, n*8, false);
    for(int i = 0; i < n; i++)
      fieldDataWire.writeLong(a[offset+i]);
  }

  /**
   * Stores a whole nested packet out of line: the entry's count is the nested packet size, and
   * writeMsg appends the nested message's full wire form to fieldDataWire.
   */
  public void appendMsg(TipcMsg m) {
    if (fieldDataWire != null)
      fieldDataWire.writeAlign();

    addField(17, m.getPacketSize(), false);
    writeMsg(m);
  }

  public void appendMsgArray(TipcMsg[] a) {
    appendMsgArray(a, 0, a.length);
  }

  /**
   * Data layout is an int count, padding to 8, and then each nested packet in turn; the entry's
   * count is the sum of the nested packet sizes, so two messages of 48 and 64 bytes record 112.
   */
  public void appendMsgArray(TipcMsg[] a, int offset, int n) {
    int totalSize = 0;
    for(int i = 0; i < n; i++)
      totalSize += a[offset+i].getPacketSize();

    if (fieldDataWire != null)
      fieldDataWire.writeAlign();

    addField(18, totalSize, false);
    fieldDataWire.writeInt(n);
    fieldDataWire.writeAlign();
    for(int i = 0; i < n; i++) 
      writeMsg(a[offset+i]);
  }

  /**
   * Marks the nested message read-only and writes it, std props included, onto the end of
   * fieldDataWire; a TipcException is only logged, so the append still returns normally.
   */
  private void writeMsg(TipcMsg m) {
    TipcMsgImpl mi = (TipcMsgImpl)m;
    mi.readOnly = true;

    try {
      mi.writeWire(fieldDataWire);
    }
    catch(TipcException e) {
      Tut.warning("TipcException thrown by block writeWire: "+e.getMessage());
    }
  }

  /**
   * Inline; the 4-byte float and its padding fill the rest of the entry.
   */
  public void appendReal4(float num) {
    addField(11, 4, true);
    fieldEntryWire.writeFloat(num);
    fieldEntryWire.writeAlign();
  }

  public void appendReal4Array(float[] a) {
    appendReal4Array(a, 0, a.length);
  }

  public void appendReal4Array(float[] a, int offset, int n) {
    if (fieldDataWire != null)
      fieldDataWire.writeAlign();
    addField(12, 4*n, false);
    for(int i = 0; i < n; i++)
      fieldDataWire.writeFloat(a[offset+i]);
  }

  /**
   * Inline; the 8-byte double exactly fills the entry's last 8 bytes.
   */
  public void appendReal8(double num) {
    addField(13, 8, true);
    fieldEntryWire.writeDouble(num);
    fieldEntryWire.writeAlign();
  }

  public void appendReal8Array(double[] a) {
    appendReal8Array(a, 0, a.length);
  }

  public void appendReal8Array(double[] a, int offset, int n) {
    if (fieldDataWire != null)
      fieldDataWire.writeAlign();
    addField(14, 8*n, false);
    for(int i = 0; i < n; i++)
      fieldDataWire.writeDouble(a[offset+i]);
  }

  /**
   * Converts to UTF-8 first so the stored count is a byte length. Strings under 8 bytes fit in the
   * entry's spare 8 bytes and go inline; longer ones go to the data wire. For example "hello" is 5
   * bytes and stays inline, while "hello world" is 11 bytes and goes out of line.
   */
  public void appendStr(String s) {
    // Convert string to UTF8
    byte[] sUtf8 = Tut.convertUcs2ToUtf8(s);
    int sLen = sUtf8.length;

    if (sLen < 8) {
      addField(3, sLen, true);
      fieldEntryWire.write(sUtf8, 0, sUtf8.length);
      fieldEntryWire.writeAlign();
    }
    else {
      addField(3, sLen, false);
      fieldDataWire.write(sUtf8, 0, sUtf8.length);
    }
  }

  public void appendStrArray(String[] a) {
    appendStrArray(a, 0, a.length);
  }

  /**
   * Data layout, as nextStrArray reads it: an int count, padding to 8, one 8-byte slot per string
   * written as padding, and then the UTF-8 bytes of each string back to back. Example: two strings
   * of 3 and 4 bytes give dataSize 7+8+16=31.
   */
  public void appendStrArray(String[] a, int offset, int n) {
    int dataSize = 0;

    // Convert all strings to UTF8 first and store in a temp array
    byte[][] temp = new byte[n][];
    for (int i = 0; i < n; i++)
      {
        temp[i] = Tut.convertUcs2ToUtf8(a[offset+i]);
        dataSize += temp[i].length;
      }
    // 4 bytes for n, 4 bytes for 8-byte alignment, 8 bytes per string offset
    dataSize += 8 + 8*n;
    if (fieldDataWire != null)
      fieldDataWire.writeAlign();
    addField(4, dataSize, false);
    fieldDataWire.writeInt(n);
    fieldDataWire.writeAlign();
    fieldDataWire.writePad(8*n);
    for(int i = 0; i < n; i++)
      fieldDataWire.write(temp[i], 0, temp[i].length);
  }

  /**
    * Add a globally unique identifier (GUID) to the message.
    * A GUID is represented by 16 bytes of 8-bit data.
    *
    * @param buf  a buffer that contains the identifier to be added. It must
    *             contain 16 bytes of data at the given offset.
    *
    * @param offset an offset from the start of the data buffer where the
    *               GUID starts.
  */
  public void appendGuid(byte[] buf, int offset) {
    // Always out of line with a count of 16; the data wire is aligned after the bytes so the next
    // out-of-line value starts on an 8-byte boundary.
    addField(64, 16, false);
    fieldDataWire.write(buf, offset, 16);
    fieldDataWire.writeAlign();
  }

  /**
    * Add a 24-byte message ID to the current message.
    *
    * @param msgId  a buffer that contains the message ID to be added.
    *
    * @param offset an offset from the start of the data buffer.
  */
  public void appendMsgId(byte[] msgId, int offset) {
    addField(66, 24, false);
    fieldDataWire.write(msgId, offset, 24);
    fieldDataWire.writeAlign();
  }

  /**
   * Data layout is an int count, padding to 8, and then the first 16 bytes of each buffer; the
   * stored count is 16 per GUID plus 8 for the count and its padding, so 3 GUIDs record 56.
   */
  public void appendGuidArray(byte[][] bufs, int offset) {
    addField(65, bufs.length*16 + HDR_EXT_HDR_SIZE*2, false);
    fieldDataWire.writeInt(bufs.length);
    fieldDataWire.writeAlign(); // pad to 8-byte boundary
    for (int i = 0; i < bufs.length; i++) {
      fieldDataWire.write(bufs[i], 0, 16);
    }
  }

  /**
   * Same layout as appendGuidArray with 24 bytes per ID, so 2 IDs record 48+8=56.
   */
  public void appendMsgIdArray (byte [][] bufs, int offset) {
    addField(67, bufs.length*24 + HDR_EXT_HDR_SIZE*2, false);
    fieldDataWire.writeInt (bufs.length);
    fieldDataWire.writeAlign(); // pad to 8-byte boundary
    for (int i = 0; i < bufs.length; i++) {
      fieldDataWire.write(bufs[i], 0, 24);
    }

  }

  /**
   * Serializes obj with Java object serialization and appends the bytes as a binary field, which
   * nextObject reverses; any IOException, including NotSerializableException, is rethrown as
   * TipcIOException with its message.
   */
  public void appendObject(Object obj)
    throws TipcIOException
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ObjectOutputStream out;

    try {
      out = new ObjectOutputStream(bout);
      out.writeObject(obj);
    }
    catch(IOException e) {
      throw new TipcIOException(e.getMessage());
    }

    appendBinary(bout.toByteArray());
  }

  /**
   * Reads the next binary field and deserializes it; IOException becomes TipcIOException, while
   * ClassNotFoundException passes through under the declared Exception.
   */
  public Object nextObject()
    throws Exception
  {
    byte[] buf = nextBinary();
    ByteArrayInputStream bin = new ByteArrayInputStream(buf);
    ObjectInputStream in;

    try {
      in = new ObjectInputStream(bin);
      return in.readObject();
    }
    catch(IOException e) {
      throw new TipcIOException(e.getMessage());
    }
  }

  /**
   * checkField returns the negated byte count for out-of-line data, with fieldDataWire already at
   * the data and the entry cursor already on the next entry, or the positive count with
   * fieldEntryWire just past the entry's 8 fixed bytes. That is why only the inline path aligns
   * the entry cursor.
   */
  public byte[]nextBinary()
    throws TipcException
  {
    int numElt = checkField(2);

    byte[] data = null;

    if (numElt < 0) { // external
      data = new byte[-numElt];
      fieldDataWire.nextBytes(data);
    }
    else {
      data = new byte[numElt];
      fieldEntryWire.nextBytes(data);
      fieldEntryWire.readAlign();
    }

    return data;
  }

  /**
   * Copies the field into buf starting at offset and returns its length; System.arraycopy throws
   * if buf lacks room for the whole field.
   */
  public int nextBinary(byte[] buf, int offset)
    throws TipcException
  {
    byte[] temp = nextBinary();
    System.arraycopy(temp, 0, buf, offset, temp.length);
    return temp.length;
  }

  public byte nextChar()
    throws TipcException
  {
    // Inline values sit after the entry's 8 fixed bytes; out-of-line ones are read at the data
    // offset checkField has set. Only the inline path has to align the entry cursor to reach the
    // next entry.
    int numElt = checkField(1);

    byte data;
    if (numElt < 0) { // external
      data = fieldDataWire.nextByte();
    }
    else {
      data = fieldEntryWire.nextByte();
      fieldEntryWire.readAlign();
    }

    return data;
  }

  public short nextInt2()
    throws TipcException
  {
    int numElt = checkField(5);

    short data;
    if (numElt < 0) { // external
      data = fieldDataWire.nextShort();
    }
    else {
      data = fieldEntryWire.nextShort();
      fieldEntryWire.readAlign();
    }

    return data;
  }

  public short[] nextInt2Array()
    throws TipcException
  {
    int numElt = checkField(6);

    short[] data;

    // numElt is a byte count, negative for out-of-line data; it is divided first and the sign
    // handled after, so -8 gives count -4, which becomes 4 shorts read from the data wire.
    int count = numElt / 2;

    if (numElt >= 0) { // internal
      data = new short[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldEntryWire.nextShort();
      fieldEntryWire.readAlign();
    }
    else { // external
      count = -count;
      data = new short[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldDataWire.nextShort();
    }

    return data;
  }

  public int nextInt2Array(short[] buf, int offset)
    throws TipcException
  {
    short[] temp = nextInt2Array();
    System.arraycopy(temp, 0, buf, offset, temp.length);
    return temp.length;
  }

  public int nextInt4()
    throws TipcException
  {
    int numElt = checkField(7);

    int data;
    if (numElt < 0) { // external
      data = fieldDataWire.nextInt();
    }
    else {
      data = fieldEntryWire.nextInt();
      fieldEntryWire.readAlign();
    }

    return data;
  }
  
  public int[] nextInt4Array()
    throws TipcException
  {
    int numElt = checkField(8);

    int[] data;

    // Same sign convention as nextInt2Array, with 4-byte elements.
    int count = numElt / 4;

    if (numElt >= 0) { // internal
      data = new int[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldEntryWire.nextInt();
      fieldEntryWire.readAlign();
    }
    else { // external
      count = -count;
      data = new int[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldDataWire.nextInt();
    }

    return data;
  }

  public int nextInt4Array(int[] buf, int offset)
    throws TipcException
  {
    int[] temp = nextInt4Array();
    System.arraycopy(temp, 0, buf, offset, temp.length);
    return temp.length;
  }

  public long nextInt8()
    throws TipcException
  {
    int numElt = checkField(9);

    long data;
    if (numElt < 0) { // external
      data = fieldDataWire.nextLong();
    }
    else {
      data = fieldEntryWire.nextLong();
      fieldEntryWire.readAlign();
    }

    return data;
  }
  
  public long[] nextInt8Array()
    throws TipcException
  {
    int numElt = checkField(10);

    long[] data;

    // Same sign convention as nextInt2Array, with 8-byte elements.
    int count = numElt / 8;

    if (numElt >= 0) { // internal
      data = new long[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldEntryWire.nextLong();
      fieldEntryWire.readAlign();
    }
    else { // external
      count = -count;
      data = new long[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldDataWire.nextLong();
    }

    return data;
  }

  public int nextInt8Array(long[] buf, int offset)
    throws TipcException
  {
    long[] temp = nextInt8Array();
    System.arraycopy(temp, 0, buf, offset, temp.length);
    return temp.length;
  }

  public TipcMsg nextMsg()
    throws TipcException
  {
    // During checkField, swapMsgField has already rewritten the nested packet with this class's
    // own writeWire and moved fieldDataWire back to its start, so fixed format arguments are
    // passed here.
    checkField(17);

    TipcMsgImpl msg = new TipcMsgImpl();
    msg.readWire(fieldDataWire, 1, 2, 437);
    return msg;
  }

  public TipcMsg[] nextMsgArray()
    throws TipcException
  {
    // Reads the layout appendMsgArray writes: align, int count, align, then packets one after
    // another, each readWire call leaving the wire at the next packet.
    checkField(18);

    fieldDataWire.readAlign();
    int n = fieldDataWire.nextInt();
    fieldDataWire.readAlign();

    TipcMsgImpl[] data = new TipcMsgImpl[n];
    for(int i = 0; i < n; i++) {
      data[i] = new TipcMsgImpl();
      data[i].readWire(fieldDataWire, 1, 2, 437);
    }

    return data;
  }

  public int nextMsgArray(TipcMsg[] buf, int offset)
    throws TipcException
  {
    TipcMsg[] temp = nextMsgArray();
    System.arraycopy(temp, 0, buf, offset, temp.length);
    return temp.length;
  }

  public float nextReal4()
    throws TipcException
  {
    int numElt = checkField(11);

    float data = 0;
    if (numElt < 0) { // external
      data = fieldDataWire.nextFloat();
    }
    else {
      data = fieldEntryWire.nextFloat();
      fieldEntryWire.readAlign();
    }

    return data;
  }

  public float[] nextReal4Array()
    throws TipcException
  {
    int numElt = checkField(12);

    float[] data;

    int count = numElt / 4;

    if (numElt >= 0) { // internal
      data = new float[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldEntryWire.nextFloat();
      fieldEntryWire.readAlign();
    }
    else { // external
      count = -count;
      data = new float[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldDataWire.nextFloat();
    }

    return data;
  }

  public int nextReal4Array(float[] buf, int offset)
    throws TipcException
  {
    float[] temp = nextReal4Array();
    System.arraycopy(temp, 0, buf, offset, temp.length);
    return temp.length;
  }

  public double nextReal8()
    throws TipcException
  {
    int numElt = checkField(13);

    double data = 0;
    if (numElt < 0) { // external
      data = fieldDataWire.nextDouble();
    }
    else {
      data = fieldEntryWire.nextDouble();
      fieldEntryWire.readAlign();
    }

    return data;
  }

  public double[] nextReal8Array()
    throws TipcException
  {
    int numElt = checkField(14);

    double[] data;

    int count = numElt / 8;

    if (numElt >= 0) { // internal
      data = new double[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldEntryWire.nextDouble();
      fieldEntryWire.readAlign();
    }
    else { // external
      count = -count;
      data = new double[count];
      for(int i = 0; i < count; i++)
        data[i] = fieldDataWire.nextDouble();
    }

    return data;
  }

  public int nextReal8Array(double[] buf, int offset)
    throws TipcException
  {
    double[] temp = nextReal8Array();
    System.arraycopy(temp, 0, buf, offset, temp.length);
    return temp.length;
  }

  public String nextStr()
    throws TipcException
  {
    // Short strings that were appended inline come back from the entry, longer ones from the data
    // wire.
    int numElt = checkField(3);

    String data;
    if (numElt < 0) { // external
      data = fieldDataWire.nextStr();
    }
    else {
      data = fieldEntryWire.nextStr();
      fieldEntryWire.readAlign();
    }

    return data;
  }

  public String[] nextStrArray()
    throws TipcException
  {
    // String arrays are always out of line; the count is read and the 8-byte slot per string
    // skipped to reach the strings.
    checkField(4);

    fieldDataWire.readAlign();
    int n = fieldDataWire.nextInt();
    fieldDataWire.readAlign();

    fieldDataWire.skipBytes(8*n);

    String[] data = new String[n];
    for(int i = 0; i < n; i++)
      data[i] = fieldDataWire.nextStr();

    return data;
  }

  public int nextStrArray(String[] buf, int offset)
    throws TipcException
  {
    String[] temp = nextStrArray();
    System.arraycopy(temp, 0, buf, offset, temp.length);
    return temp.length;
  }

  /**
    * Returns the next field as a 16-byte GUID.
    *
    * @return - The 16-byte GUID.
    *
    * @throws TipcMsgBadFieldException if the current field is not a GUID
    * @see TipcMsgBadFieldException
  */
  public byte[] nextGuid()
    throws TipcException
  {
    // Copies 16 bytes straight from the backing array at the current offset. The out-of-line path
    // does not advance fieldDataWire, and each later out-of-line field repositions it from its own
    // entry.
    int numElt = checkField(64);
    byte[] buf = new byte[16];

      if (numElt < 0) { // external
        System.arraycopy(fieldDataWire.getData(), fieldDataWire.getOffset(), buf, 0, 16);
      }
      else { //internal
        System.arraycopy(fieldEntryWire.getData(), fieldEntryWire.getOffset(), buf, 0, 16);
        fieldEntryWire.skipBytes(16);
        fieldEntryWire.readAlign();
      }

    return buf;
  }

  /**
    * Returns the next field as a 24-byte message ID.
    *
    * @return - The 24-byte msg_uid.
    *
    * @throws TipcMsgBadFieldException if the current field is not a msg_uid
    *
    * @see TipcMsgBadFieldException
  */
  public byte[] nextMsgId()
    throws TipcException
  {
    // Same approach as nextGuid with 24 bytes.
    int numElt = checkField(66);
    byte[] buf = new byte [24];

    if (numElt < 0) { // external
      System.arraycopy(fieldDataWire.getData(), fieldDataWire.getOffset(), buf, 0, 24);
    }
    else { //internal
      System.arraycopy(fieldEntryWire.getData(), fieldEntryWire.getOffset(), buf, 0, 24);
      fieldEntryWire.skipBytes(24);
      fieldEntryWire.readAlign();
    }

    return buf;
  }

  /**
    * Reads the next GUID array into the supplied buffers as
    * a series of 16-byte GUID identifiers.
    *
    * @return - Number of GUIDs read
    *
    * @throws TipcMsgBadFieldException if the current field is not a GUID array
    *
    * @see TipcMsgBadFieldException
  */
  public int nextGuidArray(byte[][] guids, int offset)
    throws TipcException {

    // Reads the count, aligns, and copies 16 bytes per GUID into guids[offset+i]; the caller must
    // supply that many arrays of at least 16 bytes from offset on.
    int num_elt = checkField(65);
    WireBlock in;
    if (num_elt < 0) //external
      in = fieldDataWire;
    else //internal
      in = fieldEntryWire;
    int array_size = in.nextInt();
    in.readAlign();

    for (int i = 0; i < array_size; i++) {
      System.arraycopy(in.getData(), in.getOffset(), guids[i+offset], 0, 16);
      in.skipBytes(16);
    }

    if (num_elt < 0)
      fieldEntryWire.readAlign();


    return array_size;
  }

  /**
    * Reads the next array of MSG_UIDs into the supplied buffers as
    * a series of 24-byte ID structures.
    *
    * @return - Number of msg_uids read
    *
    * @throws TipcMsgBadFieldException if the current field is not a msg_uid array
    *
    * @see TipcMsgBadFieldException
  */
  public int nextMsgIdArray(byte[][] msgIds, int offset)
    throws TipcException {

    // Same approach as nextGuidArray with 24-byte IDs written into msgIds[offset+i].
    int num_elt = checkField(67);
    WireBlock in;
    if (num_elt < 0)// external
      in = fieldDataWire;
    else
      in = fieldEntryWire;

    int array_size = in.nextInt();
    in.readAlign();

    for (int i = 0; i < array_size; i++) {
      System.arraycopy(in.getData(), in.getOffset(), msgIds[i+offset], 0, 24);
      in.skipBytes(24);
    }

    if (num_elt < 0)
      fieldEntryWire.readAlign();

    return array_size;
  }

  /**
   * Returns the type byte of the current entry and restores the cursor, so the field can still be
   * read afterwards; TipcMsgEomException is thrown when there are no fields or the cursor is past
   * the last one.
   */
  public int nextType()
    throws TipcException {

      if (fieldEntryWire == null)
        throw new TipcMsgEomException("no fields");

    if (fieldEntryWire.getOffset() == fieldEntryWire.length())
        throw new TipcMsgEomException("past last field");

    if (fieldEntryWire == null)
      throw new TipcMsgException("no fields to get");

    // peek at type without advancing opp
    int opp = fieldEntryWire.getOffset();
    byte fType = fieldEntryWire.nextByte();
    fieldEntryWire.setOffset(opp);

    return fType;
  }

  /**
   * Adds an inline entry with count 0 plus eight pad bytes, then sets UNKNOWN_FIELD in its
   * bitfield. After addField's 8 fixed bytes, the length is the entry start plus 8, so nextField-7
   * is the bitfield byte at the entry start plus 1.
   */
  public void appendUnknown(int type)
    throws TipcException 
  {
    addField(type, 0, true); // no data
    int nextField = fieldEntryWire.length();
    fieldEntryWire.writePad(8);
    // mark the bitfield of the new entry
    fieldEntryWire.getData()[nextField-7] |= UNKNOWN_FIELD;
  }

  /**
   * Reads the current entry's bitfield and moves the cursor forward by one whole entry whatever
   * the result, returning whether UNKNOWN_FIELD is set; the value itself is neither read nor
   * converted.
   */
  public boolean nextUnknown()
    throws TipcException 
  {
    if (fieldEntryWire.getOffset() == fieldEntryWire.length())
        throw new TipcMsgEomException("past last field");

    if (fieldEntryWire == null)
      throw new TipcMsgException("no fields to get");

    // advance opp to bitfield (after type)
    int opp = fieldEntryWire.getOffset();
    
    fieldEntryWire.skipBytes(1);
    byte occFieldBitfield = fieldEntryWire.nextByte();

    fieldEntryWire.setOffset(opp+FIELD_ENTRY_SIZE);

    return ((occFieldBitfield & UNKNOWN_FIELD) != 0);
  }

  public boolean getCurrentFieldKnown()
    throws TipcException 
  {
    return ((getCurrentFieldBitfield() & UNKNOWN_FIELD) == 0);
  }

  public int getCurrentFieldIntFormat() 
    throws TipcException 
  {
    int f = getCurrentFieldBitfield();
    // bit 8 is also the big-endian bit (see isBigEndian)
    
    return (((f & 8) != 0) ? 1 : 0);
  }

  public int getCurrentFieldRealFormat() 
    throws TipcException 
  {
    return parseRealFormat(getCurrentFieldBitfield());
  }

  /**
   * Reads the bitfield byte of the current entry and restores the cursor.
   */
  private int getCurrentFieldBitfield()
    throws TipcException 
  {
    verifyField();

    // advance opp to bitfield (after type)
    int opp = fieldEntryWire.getOffset();
    fieldEntryWire.skipBytes(1);
    byte f = fieldEntryWire.nextByte();
    fieldEntryWire.setOffset(opp);

    return f;
  }

  /**
   * Reads the char-type short at entry offset 2 and restores the cursor.
   */
  public int getCurrentFieldCharFormat() 
    throws TipcException 
  {
    verifyField();

    // skip type and bitfield
    int opp = fieldEntryWire.getOffset();
    fieldEntryWire.skipBytes(2);
    int f = fieldEntryWire.nextShort();
    fieldEntryWire.setOffset(opp);

    return f;
  }

  private void verifyField() 
    throws TipcException 
  {
    if (fieldEntryWire == null)
      throw new TipcMsgEomException("no fields to get");

    if (fieldEntryWire.getOffset() == fieldEntryWire.length())
      throw new TipcMsgEomException("past last field");
  }

  /**
   * Field index taken from the cursor, so offset 32 gives field 2; the result is 0 when there are
   * no fields.
   */
  public int getCurrent() {
    if (fieldEntryWire == null)
      return 0;

    return fieldEntryWire.getOffset()/FIELD_ENTRY_SIZE;
  }

  public int getDeliveryMode() {
    return deliveryMode;
  }

  /**
   * Returns the set or cached value; otherwise it reads the destination property once and caches
   * it, and a missing property leaves the result null.
   */
  public String getDest() {
    if (dest != null)
      return dest;

    if (props == null)
      return null;

    try {
      dest = props.getPropStr(PROP_DEST_STR);
    }
    catch(TipcException e) { // shouldn't happen 
    }

    return dest;
  }

  /**
   * Entries are fixed size, so the count is the entry wire length divided by 16.
   */
  public int getNumFields() {
    if (fieldEntryWire == null)
      return 0;

    return fieldEntryWire.length()/FIELD_ENTRY_SIZE;
  }

  /**
   * Header, properties, entries and data, with the total rounded up to 8 only when a data wire
   * exists; for example 40+24+32+13=109 rounds to 112. Properties that setStdProps adds are
   * counted only once they exist, which is why writeWire calls setStdProps before this.
   */
  public int getPacketSize() { 
    int packetSize = HDR_SIZE;

    if (props != null)
      packetSize += props.length();

    if (fieldEntryWire != null)
      packetSize += fieldEntryWire.length();

    if (fieldDataWire != null) {
      packetSize += fieldDataWire.length();
      
      if (packetSize % 8 != 0)
        packetSize += (8-(packetSize%8));
    }

    return packetSize;
  }

  public short getPriority() { 
    return priority; 
  }

  public boolean getReadOnly() { 
    return readOnly; 
  }

  public String getSender() {
    if (sender != null)
      return sender;

    if (props == null)
      return null;

    try {
      sender = props.getPropStr(PROP_SENDER_STR);
    }
    catch(TipcException e) { // shouldn't happen 
    }

    return sender;
  }

  public int getSeqNum() { 
    return seqNum; 
  }

  public void setSeqNum(int seqNum) { 
    this.seqNum = seqNum; 
  }

  public TipcMt getType() { 
    return mt; 
  }

  public int getUserProp() { 
    return userProp; 
  }

  public double getDeliveryTimeout() { 
    return deliveryTimeout; 
  }
    
  /**
   * When properties exist, the lb mode property replaces the field; if the lookup fails, a warning
   * is logged and the field's current value is returned.
   */
  public int getLbMode() {
    if (props == null)
      return lbMode;

    try {
      lbMode = (byte)props.getPropInt(PROP_LB_MODE_NUM);
    }
    catch(TipcException e) { // shouldn't happen
      Tut.warning("error getting lb mode property: "+e.getMessage());
    }

    return lbMode; 
  }

  /**
   * Same pattern as getLbMode: a stored value of 1 means true, and a failed lookup logs a warning
   * and returns the field.
   */
  public boolean getLocalDelivery() {
    if (props == null)
      return localDelivery;

    try {
      localDelivery = 
        (props.getPropInt(PROP_LOCAL_DELIVERY) == 1);
    }
    catch(TipcException e) { // shouldn't happen
      Tut.warning("error getting local delivery property: "+
                  e.getMessage());
    }

    return localDelivery; 
  }

  /**
   * Moves the cursor to entry current. A value equal to getNumFields is allowed and puts the
   * cursor at the end, where the next methods throw TipcMsgEomException.
   */
  public void setCurrent(int current) 
    throws TipcException 
  {
    if (current > getNumFields() || current < 0)
      throw new TipcMsgEomException("invalid field index "+current);

    if (fieldEntryWire != null)
      fieldEntryWire.setOffset(current*FIELD_ENTRY_SIZE);
  }

  public void setDeliveryMode(int mode) 
    throws TipcBadArgumentException 
  {
    // Accepts 0 to 3; any other value throws and leaves the mode unchanged.
    switch(mode) {
    case 0: // best effort
    case 1: // some servers
    case 2: // all servers
    case 3: // set by some standard types in TipcMtImpl
      break;
    default:
      throw new TipcBadArgumentException("bad delivery mode");
    }
    deliveryMode = (byte)mode; 
  }

  public void setDest(String dest) { 
    // Only the field is set; setStdProps copies it into the properties when the message is
    // written.
    this.dest = dest; // lazify
  }

  /**
   * Truncates the field list to length entries. Zero empties both wires. Otherwise each removed
   * out-of-line entry, walked from last to first, cuts the data wire back to its data offset, the
   * entry wire is shortened, and the cursor is kept if still inside or moved to the end. Example:
   * three entries whose last two are out of line at data offsets 0 and 24; length 1 cuts the data
   * wire to 24, then to 0.
   */
  public void setNumFields(int length) 
    throws TipcBadArgumentException 
  {
    // throws TipcBadArgumentException if length > current getNumFields() 

    if (fieldEntryWire == null)
      return;

    int oldNumFields = getNumFields();

    if (length == oldNumFields)
      return;

    if (length > oldNumFields)
      throw new TipcBadArgumentException("number of fields too large");

    if (length < 0)
      throw new TipcBadArgumentException("number of fields is negative");

    if (length == 0) {
      fieldEntryWire.setOffset(0);
      fieldEntryWire.setLength(0);

      if (fieldDataWire != null) {
        fieldDataWire.setOffset(0);
        fieldDataWire.setLength(0);
      }
    }

    else {
      int oldOpp = fieldEntryWire.getOffset();

      if (fieldDataWire != null) {
        // walk backward over the removed fields; each offset field
        // truncates fieldDataWire at its data offset
        for(int i = oldNumFields-1; i >= length; i--) {
          fieldEntryWire.setOffset(i*FIELD_ENTRY_SIZE+1);

          // The entry's byte at offset 1 is its bitfield; skipping the char-type short and the
          // count reaches the data offset int at entry offset 8.
          if (!isInline(fieldEntryWire.nextByte())) {
            fieldEntryWire.skipBytes(6);
            int newDataLen = fieldEntryWire.nextInt();
            fieldDataWire.setLength(newDataLen);
            if (fieldDataWire.getOffset() > newDataLen)
              fieldDataWire.setOffset(newDataLen);
          }
        }
      }

      // set new length
      fieldEntryWire.setLength(length*FIELD_ENTRY_SIZE);

      // reset old opp
      if (oldOpp < fieldEntryWire.length())
        fieldEntryWire.setOffset(oldOpp);

      // set to end:
      else
        fieldEntryWire.setOffset(length*FIELD_ENTRY_SIZE);
    }
  }

  public void setPriority(short priority) { 
    this.priority = priority; 
  }

  public void setSender(String sender) { 
    this.sender = sender;
  }

  public void setType(TipcMt mt) { 
    this.mt = mt; 
  }

  public void setUserProp(int userProp) { 
    this.userProp = userProp; 
  }

  public void setDeliveryTimeout(double timeout) 
    throws TipcBadArgumentException 
  {
    // A negative timeout throws and leaves the stored value unchanged.
    if (timeout < 0.0)
      throw new TipcBadArgumentException("timeout is negative");
    this.deliveryTimeout = timeout; 
  }

  public void setLbMode(int lbMode) throws TipcBadArgumentException {
    // Accepts 0 to 3; any other value throws and leaves lbMode unchanged.
    switch(lbMode) {
    case 0: // none
    case 1: // round robin
    case 2: // weighted
    case 3: // sorted
      break;
    default: 
      throw new TipcBadArgumentException("bad lb mode");
    }
    this.lbMode = (byte)lbMode;
  }

  public void setLocalDelivery(boolean localDelivery) { 
    this.localDelivery = localDelivery;
  }

  /**
   * The property set is created on first use, and the outer setters all delegate to HeaderProp,
   * which replaces any property of the same name.
   */
  public void setPropShort(int name, short val) 
    throws TipcBadArgumentException 
  {
    if (props == null)
      props = new HeaderProp();

    props.setPropShort(name, val);
  }

  public void setPropInt(int name, int val) 
    throws TipcBadArgumentException 
  {
    if (props == null)
      props = new HeaderProp();

    props.setPropInt(name, val);
  }

  public void setPropStr(int name, String val) 
    throws TipcBadArgumentException 
  {
    if (props == null)
      props = new HeaderProp();

    props.setPropStr(name, val);
  }

  public void setPropStrArray(int name, String[] val, int offset, int length) 
    throws TipcBadArgumentException 
  {
    if (props == null)
      props = new HeaderProp();

    props.setPropStrArray(name, val, offset, length);
  }

  public void setPropBinary(int name, byte val[], int offset, int length) 
    throws TipcException
  {
    if (props == null)
      props = new HeaderProp();

    props.setPropBinary(name, val, offset, length);
  }

  /**
   * Throws TipcNotFoundException when the message has no properties at all; HeaderProp throws the
   * same when the name is missing or stored under another type.
   */
  public short getPropShort(int name) 
    throws TipcException
  {
    if (props == null)
      throw new TipcNotFoundException("no message properties");

    return props.getPropShort(name);
  }

  public int getPropInt(int name) 
    throws TipcException
  {
    if (props == null)
      throw new TipcNotFoundException("no message properties");

    return props.getPropInt(name);
  }

  public String getPropStr(int name) 
    throws TipcException
  {
    if (props == null)
      throw new TipcNotFoundException("no message properties");

    return props.getPropStr(name);
  }

  public String[] getPropStrArray(int name) 
    throws TipcException
  {
    if (props == null)
      throw new TipcNotFoundException("no message properties");

    return props.getPropStrArray(name);
  }

  public byte[] getPropBinary(int name) 
    throws TipcException
  {
    if (props == null)
      throw new TipcNotFoundException("no message properties");

    return props.getPropBinary(name);
  }

  public void print() {
    print(System.out);
  }
 
  /**
   * Prints the header values and then decodes every field from the first one, calling checkField
   * as the next methods do, so printing also converts fields in place. At the end the cursor
   * returns to its field index and fieldDataWire to its earlier offset. An unknown field type or
   * an exception returns early without restoring them. mt must be set.
   */
  public void print(PrintStream p) {
    p.println("type = "+mt.getName());
    p.println("sender = "+getSender());
    p.println("dest = "+getDest());
    String[] destServerList = getDestServerList();

    if (destServerList != null) {
      p.println("num_dest_servers = "+destServerList.length);
      p.println("dest_server_list = {");
      for(int i = 0; i < destServerList.length; i++)
        p.println(destServerList[i]);
      p.println("}");
    }

    String[] scopeList = getScopeList();

    if (scopeList != null) {
      p.println("num_scopes = "+scopeList.length);
      for(int i = 0; i < scopeList.length; i++)
        p.println("  "+scopeList[i]);
    }

    String[] destClientList = getDestClientList();

    if (destClientList != null) {
      p.println("num_dest_clients = "+destClientList.length);
      for(int i = 0; i < destClientList.length; i++)
        p.println("  "+destClientList[i]);
    }

    String app = getApp();

    if (app != null) 
      p.println("app = "+app);

    p.println("max = n/a");

    // The size printed covers only the entry and data wires, not the header or properties, and
    // counts data only when entries exist.
    int size = 0;
    if (fieldEntryWire != null) {
      size += fieldEntryWire.length();
      if (fieldDataWire != null)
        size += fieldDataWire.length();
    }
    p.println("size = "+size);

    int current = getCurrent();
    p.println("current = "+current);

    p.println("read only = "+getReadOnly());
    p.println("priority = "+getPriority());
    p.println("delivery_mode = "+(deliveryMode < deliveryModeNames.length ?
                                  deliveryModeNames[deliveryMode] : String.valueOf(deliveryMode)));

    if (lbMode != LB_NONE)
      p.println("lb_mode = "+lbModeNames[lbMode]);

    p.println("ref count = 1");
    p.println("seq num = "+getSeqNum());

    if (serverSeqNum != 0)
      p.println("server_seq_num = "+serverSeqNum);

    p.println("resend mode = "+resendMode);
    p.println("user prop = "+getUserProp());

    if (ackTo != null)
      p.println("ack to = <"+ackTo+">");

    if (deliveryMode != DELIVERY_BEST_EFFORT &&
        deliveryTimeout != -1.0)
      p.println("delivery_timeout = "+deliveryTimeout);

    int numFields = getNumFields();
    p.println("data (num_fields = "+numFields+"):");

    if (numFields < 1)
      return;

    try {
      fieldEntryWire.setOffset(0);

      int dataOffset = -1;
      int dataLen;
      WireBlock wire;

      if (fieldDataWire != null)
        dataOffset = fieldDataWire.getOffset();

      for(int i = 0; i < numFields; i++) {
        // The type is read without moving the cursor; checkField then validates it and positions
        // the right wire, and a negative length means the data is in fieldDataWire.
        byte fType = fieldEntryWire.peekByte();

        dataLen = checkField(fType);

        if (dataLen < 0) {
          wire = fieldDataWire;
          dataLen = -dataLen;
        }
        else
          wire = fieldEntryWire;

        p.print("  "+(fType >= 0 && fType < ftNames.length ?
                      ftNames[fType] : String.valueOf(fType))+" ");

        switch(fType) {
        case 1: // char
          p.println("'"+((char)wire.nextByte())+"'");
          break;

        case 5: // int2
          p.println(wire.nextShort());
          break;

        case 7: // int4
          p.println(wire.nextInt());
          break;

        case 9: // int8
          p.println(wire.nextLong());
          break;

        case 11: // real4
          p.println(wire.nextFloat());
          break;

        case 13: // real8
          p.println(wire.nextDouble());
          break;

        case 17: // msg
          {
            TipcMsgImpl arrMsg = new TipcMsgImpl();
            arrMsg.readWire(wire, 1, 2, 437);
            p.println("");
            arrMsg.print(p);
          }
          break;

        case 2: // binary
          {
            for(int j = 0; j < dataLen; j++) {
              byte b = wire.nextByte();
              p.print(Tut.toHexString(b)+" ");
            }
            p.println("");
            break;
          }

        case 6: // int2 array
          for(int j = 0; j < dataLen/2; j++) {
            short s = wire.nextShort();
            p.print(s+" ");
          }
          p.println("");
          break;

        case 8: // int4 array
          for(int j = 0; j < dataLen/4; j++) {
            int n = wire.nextInt();
            p.print(n+" ");
          }
          p.println("");
          break;

        case 10: // int8 array
          for(int j = 0; j < dataLen/8; j++) {
            long l = wire.nextLong();
            p.print(l+" ");
          }
          p.println("");
          break;

        case 12: // real4 array
          for(int j = 0; j < dataLen/4; j++) {
            float f = wire.nextFloat();
            p.print(f+" ");
          }
          p.println("");
          break;

        case 14: // real8 array
          for(int j = 0; j < dataLen/8; j++) {
            double d = wire.nextDouble();
            p.print(d+" ");
          }
          p.println("");
          break;

        case 18: // msg array
          {
            int num = wire.nextInt();
            wire.readAlign();
            p.println("");
          
            for(int j = 0; j < num; j++) {
              TipcMsgImpl arrMsg = new TipcMsgImpl();
              arrMsg.readWire(wire, 1, 2, 437);
              p.println("");
              arrMsg.print(p);
            }
            break;
          }

        case 3: // str
          p.println("\""+wire.nextStr()+"\"");
          break;

        case 4: // str array
          {
            // layout: [4-bytes length][4-bytes padding][8-bytes offset] * length
            int ns = wire.nextInt();
            wire.skipBytes(4 + 8*ns);

            p.println("");
            for(int j = 0; j < ns; j++)
              p.println("    \""+wire.nextStr()+"\"");
          }
          break;

        case 64: // GUID
          {
            p.println (Tut.guidToStr (wire.getData(), wire.getOffset()));
            wire.skipBytes(16);
          }
          break;

        case 66: // msg_uid
          {
            p.println(Tut.msgIdToStr (wire.getData(), wire.getOffset()));
            wire.skipBytes(24);
          }
          break;

        case 65: // GUID array
          {
            //get array length
            int ns = wire.nextInt();
            wire.readAlign();

            for (int j = 0; j < ns; j++)
            {
             p.println(" "+Tut.guidToStr (wire.getData(), wire.getOffset()));
             wire.skipBytes(16);
            }
         }
         break;

        case 67: // msg_uid array
          {
            int ns = wire.nextInt();
            wire.readAlign();

            for (int j = 0; j < ns; j++)
            {
                p.println(" "+Tut.msgIdToStr (wire.getData(), wire.getOffset()));
              wire.skipBytes(24);
            }
         }
         break;

        default:
          p.println("Unknown field type = <"+fType+
                    ">.  Cannot continue.");
          return;
        }
        // Out-of-line fields already moved the entry cursor inside checkField; inline ones stop
        // partway through their entry, and aligning reaches the next 16-byte entry.
        if (wire == fieldEntryWire)
          fieldEntryWire.readAlign();
      }

      // Restores the cursor by field index, using the current value captured before the loop.
      setCurrent(current);
      if (dataOffset >= 0)
        fieldDataWire.setOffset(dataOffset);
    }

    catch(TipcException e) {
      p.println("exception accessing msg: "+e.getMessage());
    }
  }

  /**
   * Writes the packet into a growable block and returns a copy of just its written bytes; as with
   * writeWire, this also adds the std props to props.
   */
  public byte[] toByteArray() 
    throws TipcException
  {
    WireBlock output = new WireBlock();

    writeWire(output);

    return java.util.Arrays.copyOf(output.getData(), output.length());
  }

  // --- package methods ---

  boolean getResendMode() {
    return resendMode;
  }

  void setResendMode(boolean resendMode) { 
    this.resendMode = resendMode;
  }

  void setConn(TipcConnClient conn) { 
    this.conn = conn; 
  }

  /**
   * Wraps the single scope in a one-element array, which setStdProps writes under the scope
   * property name.
   */
  void setMonitorScope(String scope) {
    monitorScope = new String[1];
    monitorScope[0] = scope;
  }

  void setDestServerList(String list[]) { 
    destServers = list; 
  }

  /**
   * Same lazy pattern as getDest, for the destination server list property.
   */
  String[] getDestServerList() { 
    if (destServers != null)
      return destServers;

    if (props == null)
      return null;

    try {
      destServers = props.getPropStrArray(PROP_DEST_SERVER_STR_ARRAY);
    }
    catch(TipcException e) { // shouldn't happen 
    }

    return destServers;
  }

  void setSenderServer(String server) { 
    this.senderServer = server; 
  }

  /**
   * Same lazy pattern as getDest, for the sender server property.
   */
  String getSenderServer() { 
    if (senderServer != null)
      return senderServer;

    if (props == null)
      return null;

    try {
      senderServer = props.getPropStr(PROP_SENDER_SERVER_STR);
    }
    catch(TipcException e) { // shouldn't happen 
    }

    return senderServer;
  }

  void setApp(String app) { 
    this.app = app;
  }

  /**
   * Same lazy pattern as getDest, for the app property.
   */
  String getApp() {
    if (app != null)
      return app;

    if (props == null)
      return null;

    try {
      app = props.getPropStr(PROP_APP_STR);
    }
    catch(TipcException e) { // shouldn't happen 
    }

    return app;
  }

  void setScopeList(String[] scope) { 
    this.scope = scope; 
  }

  /**
   * Same lazy pattern as getDest, for the scope list property.
   */
  String[] getScopeList() { 
    if (scope != null)
      return scope;

    if (props == null)
      return null;

    try {
      scope = props.getPropStrArray(PROP_SCOPE_STR_ARRAY);
    }
    catch(TipcException e) { // shouldn't happen 
    }

    return scope;
  }

  void setDestClientList(String list[]) { 
    this.destClients = list; 
  }

  /**
   * Same lazy pattern as getDest, for the destination client list property.
   */
  String[] getDestClientList() { 
    if (destClients != null)
      return destClients;

    if (props == null)
      return null;

    try {
      destClients = props.getPropStrArray(PROP_DEST_CLIENT_STR_ARRAY);
    }
    catch(TipcException e) { // shouldn't happen 
    }

    return destClients;
  }

  void setAckTo(String ackTo) { 
    this.ackTo = ackTo; 
  }

  String getAckTo() { 
    return ackTo; 
  }

  void setBeenRead(boolean beenRead) { 
    this.hasBeenRead = beenRead; 
  }

  boolean getBeenRead() { 
    return hasBeenRead; 
  }

  // --- private methods ---

  void readWire(TipcDataInput input, 
                int byteOrder, int realFormat, int charType)
    throws TipcException
  {
    // Consumes input in packet order: the 40-byte header, PropsSize bytes of properties,
    // numFields*16 bytes of entries, and whatever is left of PacketSize as data. Header values are
    // read through swapInt and swapShort with the sender's byteOrder. The properties are converted
    // at once, the entries only in their fixed parts through swapFields, and field values later by
    // checkField. The cursor ends on field 0.
    WireBlock headerWire = new WireBlock(input, HDR_SIZE);

    int packetSize = headerWire.swapInt(byteOrder);
    int fingerprint = headerWire.swapInt(byteOrder);

    if (fingerprint != MSG_FINGERPRINT)
      throw new 
        TipcMsgException("Received bad fingerprint: "+
                         Integer.toHexString(fingerprint));

    protocolNumber = headerWire.swapShort(byteOrder);
    padShort = headerWire.swapShort(byteOrder);

    int mtNum = headerWire.swapInt(byteOrder);
    // An unknown type number is registered without a name so the packet can still be parsed; a
    // TipcAlreadyExistsException from that registration is reported as TipcMsgException.
    mt = TipcSvc.lookupMt(mtNum);

    // unknown mt: register a placeholder for it
    if (mt == null) {
      try {
        mt = TipcSvc.createMt(null, mtNum, null);
      }
      catch(TipcAlreadyExistsException e) {
        throw new TipcMsgException("message type table corrupt");
      }
    }

    int numFields = headerWire.swapInt(byteOrder);
    if (numFields < 0)
      throw new TipcMsgException("Negative number of fields.");

    seqNum = headerWire.swapInt(byteOrder);
    serverSeqNum = headerWire.swapInt(byteOrder);
    priority = headerWire.swapShort(byteOrder);
    deliveryMode = headerWire.nextByte();
    resendMode = (headerWire.nextByte() != 0);
    userProp = headerWire.swapInt(byteOrder);
    int propsSize = headerWire.swapInt(byteOrder);

    // A PropsSize of zero or less means no properties follow the header.
    if (propsSize > 0) {
      props = new HeaderProp(input, propsSize);
      props.convert(byteOrder, realFormat, charType);
    }

    int rWireFieldSize = numFields*FIELD_ENTRY_SIZE;
    if (rWireFieldSize != 0)
      fieldEntryWire = new WireBlock(input, numFields*FIELD_ENTRY_SIZE);

    // Everything in PacketSize after the header, properties and entries is field data, trailing
    // padding included; for example PacketSize 200, PropsSize 24 and 5 fields leave
    // 200-(40+24+80)=56 bytes.
    int fieldDataSize = packetSize-(HDR_SIZE+propsSize+rWireFieldSize);

    if (fieldDataSize > 0) {
      fieldDataWire = new WireBlock(input, fieldDataSize);
    }

    if (fieldEntryWire != null) {
      swapFields(fieldEntryWire, fieldDataWire, byteOrder, 
                 realFormat, charType);
      fieldEntryWire.setOffset(0);
    }
  }

  void writeWire(TipcDataOutput output) 
    throws TipcException
  {
    // setStdProps must run before the sizes are computed so that PacketSize and PropsSize include
    // the routing properties. PadShort is forced to 2, which the self-describing constructor reads
    // as US ASCII with IEEE reals.
    setStdProps();
    padShort = 2;
    WireBlock headerWire = new WireBlock(HDR_SIZE);
    headerWire.writeInt(getPacketSize());
    headerWire.writeInt(MSG_FINGERPRINT);      
    headerWire.writeShort(protocolNumber);
    headerWire.writeShort(padShort);
    headerWire.writeInt(mt.getNum());
    headerWire.writeInt(getNumFields());
    headerWire.writeInt(seqNum);
    headerWire.writeInt(serverSeqNum);
    headerWire.writeShort(priority);
    headerWire.writeByte(deliveryMode);
    headerWire.writeByte((byte)(resendMode ? 1 : 0));
    headerWire.writeInt(userProp);

    int propsLength = 0;
    if (props == null)
      headerWire.writeInt(propsLength = 0);
    else {
      propsLength = props.length();
      headerWire.writeInt(propsLength);
    }

    // sync on output

    synchronized(output) {
      // Holding output's monitor keeps the header, properties, entries and data of one packet
      // together with respect to other code that also synchronizes on output.
      output.write(headerWire.getData(), 0, headerWire.length());
      
      if (propsLength > 0) {
        WireBlock[] wireArray = props.getWire();
        for(int i = 0; i < wireArray.length; i++) {
          WireBlock wire = wireArray[i];
          output.write(wire.getData(), 0, wire.length());
        }
      }
      
      // if no fields, output done since no wire blocks
      if (fieldEntryWire != null && fieldEntryWire.length() > 0) {
        
        output.write(fieldEntryWire.getData(),
                     0, fieldEntryWire.length());

        // similarly, if only entry wire, done.
        if (fieldDataWire != null && fieldDataWire.length() > 0) {

          // Header, properties and entries are already multiples of 8, so padding the data wire
          // itself makes the emitted length equal the getPacketSize value written in the header.
          fieldDataWire.writeAlign();
          output.write(fieldDataWire.getData(), 
                       0, fieldDataWire.length());
        }
      }
    }
  }

  /**
   * Copies the cached header values into props before writing. Null strings are passed over by
   * HeaderProp.setPropStr and null arrays are not written, so a received property survives when
   * its field was never read or set. Lb mode and local delivery are written only when not at their
   * defaults, and a false local delivery does not remove a stored property. monitorScope is
   * written after scope under the same name, so it replaces it.
   */
  private void setStdProps() {
    if (props == null)
      props = new HeaderProp();

    if (lbMode != LB_NONE)
      props.setPropInt(PROP_LB_MODE_NUM, lbMode);

    if (localDelivery)
      props.setPropInt(PROP_LOCAL_DELIVERY,
                       localDelivery ? 1 : 0);

    try {
      props.setPropStr(PROP_SENDER_STR, sender);
      props.setPropStr(PROP_DEST_STR, dest);

      if (destServers != null)
        props.setPropStrArray(PROP_DEST_SERVER_STR_ARRAY, 
                              destServers, 0, destServers.length);

      props.setPropStr(PROP_SENDER_SERVER_STR, senderServer);
      props.setPropStr(PROP_APP_STR, app);

      if (scope != null)
        props.setPropStrArray(PROP_SCOPE_STR_ARRAY, scope, 0, scope.length);

      if (destClients != null)
        props.setPropStrArray(PROP_DEST_CLIENT_STR_ARRAY, 
                              destClients, 0, destClients.length);

      if (monitorScope != null)
        props.setPropStrArray(PROP_SCOPE_STR_ARRAY, 
                              monitorScope, 0, monitorScope.length);
    }

    catch(TipcException e) { // shouldn't happen 
      throw new TipcAssertionException("error setting std. props");
    }
  }
      
  /**
   * Checks the current entry's type and prepares its value for reading. On a mismatch the cursor
   * is restored and TipcMsgBadFieldException thrown. Otherwise it takes the byte order and real
   * format from the bitfield and the char type from the entry, converts the value in place through
   * swapField (binary excepted), and rewrites the bitfield and char type with the values addField
   * writes locally. It returns the byte count, negative for out-of-line data, leaving the value's
   * wire at the data.
   */
  private int checkField(int fType) 
    throws TipcException 
  {
    if (fieldEntryWire == null)
      throw new TipcMsgEomException("no fields to get");

    if (fieldEntryWire.getOffset() == fieldEntryWire.length())
      throw new TipcMsgEomException("past last field");

    int opp = fieldEntryWire.getOffset();
    byte actualFType = fieldEntryWire.nextByte();

    if (actualFType != fType) {
      fieldEntryWire.setOffset(opp);
      throw new TipcMsgBadFieldException("field type mismatch ("+
                                         actualFType+") v. ("+
                                         fType+")");
    }

    byte occFieldBitfield = fieldEntryWire.nextByte();
    int byteOrder = isBigEndian(occFieldBitfield) ? 1 : 0;
    int realFormat = parseRealFormat(occFieldBitfield);
    
    int charType = fieldEntryWire.nextShort();
    // swap recv'd with expected chartype:
    fieldEntryWire.setShort((short)437, opp+2);

    int numElt = fieldEntryWire.nextInt();
    WireBlock wire;
    int replaceLength;

    int dataOpp;
    // Out-of-line entries carry a data offset after the count; once it is read the entry cursor
    // sits on the next entry.
    if (!isInline(occFieldBitfield)) {
      fieldEntryWire.setByte(OFFSET_BITFIELD, opp+1);
      dataOpp = fieldEntryWire.nextInt();
      fieldEntryWire.readAlign();

      fieldDataWire.setOffset(dataOpp);
      wire = fieldDataWire;
      replaceLength = -numElt;
    }

    else {
      fieldEntryWire.setByte(INLINE_BITFIELD, opp+1);
      dataOpp = fieldEntryWire.getOffset();
      wire = fieldEntryWire;
      replaceLength = numElt;
    }

    // Binary bytes need no conversion, and their wire is already at the data, so the repositioning
    // is skipped too.
    if (fType != 2) {
      swapField(wire, fType, numElt, 
                byteOrder, realFormat, charType);
      wire.setOffset(dataOpp);
    }
    return replaceLength;
  }

  /**
   * Bit 0x1 set means the value sits in the entry itself rather than in the data wire.
   */
  private boolean isInline(int fieldBitfield) {
    return ((fieldBitfield&0x1) != 0);
  }

  private boolean isBigEndian(int fieldBitfield) {
    return ((fieldBitfield&0x8)!= 0);
  }

  /**
   * INLINE_BITFIELD 0x29 & 0x30 gives 0x20, so fields written locally parse as REAL_IEEE; a
   * bitfield with bits 0x30 clear gives REAL_DEC_D.
   */
  private int parseRealFormat(int fieldBitfield) {
    int realFormat = REAL_IEEE;

    switch(fieldBitfield & 0x30) {
    case 0x0:
      realFormat = REAL_DEC_D;
      break;

    case 0x10:
      realFormat = REAL_DEC_G;
      break;

    case 0x20:
      realFormat = REAL_IEEE;
      break;

    case 0x30:
      realFormat = REAL_370;
      break;
    }
    return realFormat;
  }

  /**
   * Writes the 8 fixed entry bytes: the type, a bitfield, the char-type short 437 and numElt.
   * Inline callers then write at most 8 data bytes and align. For out-of-line fields the entry
   * gets the data wire's current length as the data offset, 0 when the wire is created here on
   * first use, and is padded to 16 bytes. A type of 0 is checked with Tut.affirm.
   */
  private void addField(int fType, int numElt, boolean inline) {
    if (fieldEntryWire == null)
      fieldEntryWire = new WireBlock(FIELD_ENTRY_SIZE);

    Tut.affirm(fType != 0,
                      "invalid field type");
    
    fieldEntryWire.writeByte((byte)fType);
    if (inline)
      fieldEntryWire.writeByte(INLINE_BITFIELD);
    else
      fieldEntryWire.writeByte(OFFSET_BITFIELD);
    fieldEntryWire.writeShort((short)437);
    fieldEntryWire.writeInt(numElt);

    if (!inline) {
      if (fieldDataWire == null) {
        fieldEntryWire.writeInt(0);
        fieldDataWire = new WireBlock();
      }
      else 
        fieldEntryWire.writeInt(fieldDataWire.length()); 

      // always do align so alignment rules not violated
      fieldEntryWire.writeAlign(); 
    }
  }

  // swaps the fixed part of each field entry
  private void swapFields(WireBlock wire, WireBlock wireData, int byteOrder, 
                          int realFormat, int charType) 
  {
    // For each 16-byte entry it swaps the char-type short and the count, and the data offset only
    // when the entry is out of line; the type and bitfield are single bytes, and inline values
    // wait for checkField. The do-while assumes at least one entry, which readWire ensures by
    // calling this only when fieldEntryWire exists.
    wire.setOffset(0);
    do {
      int fieldStart = wire.getOffset();
      wire.skipBytes(1);
      byte bitfield = wire.nextByte();
      wire.swapShort(byteOrder);
      wire.swapInt(byteOrder);

      if (!isInline(bitfield))
        wire.swapInt(byteOrder); // dataOffset

      wire.setOffset(fieldStart+FIELD_ENTRY_SIZE);
    } while(wire.getOffset() < wire.length());
  }

  // byteOrder is byteOrder in recvd buffer; realFormat is realFormat 
  // in recvd buffer
  private void swapField(WireBlock wire, int fType, int numElt,     
                         int byteOrder, int realFormat, int charType)
  {
    // numElt is a byte count for the array types, so element counts divide it by the element size;
    // the message, string-array and ID-array types read their own counts from the data, and types
    // not listed are left unchanged.
    switch(fType) {
    case 1: // char: nothing to do here
    case 2: // binary: nothing to do here
      break;

    case 5: // int2
      wire.swapShort(byteOrder);
      break;

    case 7: // int4
      wire.swapInt(byteOrder);
      break;

    case 9: // int8
      wire.swapLong(byteOrder);
      break;

    case 11: // real4
      wire.swapFloat(byteOrder, realFormat);
      break;

    case 13: // real8
      wire.swapDouble(byteOrder, realFormat);
      break;

    case 6: // int2 array
      {
        int n = numElt/2;
        for(int i = 0; i < n; i++)
          wire.swapShort(byteOrder);
        break;
      }

    case 8: // int4 array
      {
        int n = numElt/4;
        for(int i = 0; i < n; i++)
          wire.swapInt(byteOrder);
        break;
      }

    case 10: // int8 array
      {
        int n = numElt/8;
        for(int i = 0; i < n; i++)
          wire.swapLong(byteOrder);
        break;
      }

    case 12: // real4 array
      {
        int n = numElt/4;
        for(int i = 0; i < n; i++)
          wire.swapFloat(byteOrder, realFormat);
        break;
      }

    case 14: // real8 array
      {
        int n = numElt/8;
        for(int i = 0; i < n; i++)
          wire.swapDouble(byteOrder, realFormat);
        break;
      }

    case 17: // msg
      swapMsgField(wire, byteOrder, realFormat, charType);
      break;

    case 18: // msg array
      {
        // Reads the nested message count, aligns, and converts each nested packet in turn from the
        // wire's current position.
        int num = wire.swapInt(byteOrder);
        wire.readAlign();
        for(int j = 0; j < num; j++)
          swapMsgField(wire, byteOrder, realFormat, charType);
        break;
      }

    case 3: // str
      wire.swapStr(charType);
      break;

    case 4: // str array
      {
        // Skips the 8-byte slot per string before converting the strings themselves.
        int ns = wire.swapInt(byteOrder);
        wire.readAlign();
        wire.skipBytes(8*ns); // offset table
        for(int i = 0; i < ns; i++) 
          wire.swapStr(charType);
        break;
      }

    case 65: // GUID array type
      {
        // For each GUID it swaps the leading int and the two shorts that follow it.
        int ns = wire.swapInt(byteOrder);
        wire.readAlign();
        for(int i = 0; i < ns; i++) {
          wire.swapInt(byteOrder);
          wire.swapShort(byteOrder);
          wire.swapShort(byteOrder);
        }
        break;
      }

    case 67: // msg_uid array type
      {
          int ns = wire.swapInt(byteOrder); //get array size
                wire.readAlign();
          for (int i = 0; i < ns; i++) {
            wire.swapInt(byteOrder);
        wire.swapShort(byteOrder);
        wire.swapShort(byteOrder);
        wire.swapInt(byteOrder);
        wire.swapInt(byteOrder);

      }
      break;
      }
    case 64: // A GUID
        // Swaps the leading int and two shorts of a single GUID.
        wire.swapInt(byteOrder);
        wire.swapShort(byteOrder);
        wire.swapShort(byteOrder);
        break;

    case 66: // A Msg UID
        // Swaps the leading int, two shorts and two more ints of a single message ID.
        wire.swapInt(byteOrder);
        wire.swapShort(byteOrder);
        wire.swapShort(byteOrder);
        wire.swapInt(byteOrder);
        wire.swapInt(byteOrder);

        break;
    
    }
  }

  private void swapMsgField(WireBlock wire, int byteOrder, 
                            int realFormat, int charType) 
  {
    // Converts a nested packet by parsing it with the sender's formats, then cutting the wire back
    // to the packet start and writing the message again with writeWire, which overwrites the old
    // bytes in local form; the original length is then restored. Any TipcException becomes
    // TipcAssertionException.
    try {
      TipcMsgImpl arrMsg = new TipcMsgImpl();
      int oldOpp = wire.getOffset();
      arrMsg.readWire(wire, byteOrder, realFormat, charType);
      
      // rewrite the nested msg in place over its old bytes
      int oldLen = wire.length();
      wire.setLength(oldOpp);
      arrMsg.writeWire(wire);
      wire.setLength(oldLen);
    }
    catch(TipcException e) {
      throw new 
        TipcAssertionException("error while swapping msg "+
                               e.getMessage());
    }
  }
}
