/*
 * Holds a byte array with a write cursor (length) and a read cursor (offset), and writes
 * primitives and strings into it in big-endian order, then reads them back. Writers append at
 * length and grow the array through checkSpace, which adds 4 * align bytes of slack. The numeric
 * readers advance offset without checking it against length, so callers must read in the same
 * order and widths the data was written. The swap methods rewrite a value's bytes in place at
 * offset into big-endian IEEE form and then read it back. swapStr translates EBCDIC text in place
 * before passing it to nextStr's UTF-8 decoder.
 */
package com.evtera;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * One instance serves as both input and output; offset and length move independently, so a block
 * can be filled by the write methods and then read from offset 0 by the next methods.
 */
class WireBlock
    implements Cloneable, com.evtera.TipcDataInput, com.evtera.TipcDataOutput
{
    /**
     * Backing array. It stays null after the no-argument constructor until the first write
     * allocates it through checkSpace, and it may be longer than length.
     */
    private byte[] data;
    /**
     * Read cursor: the absolute index of the next byte that the next, swap and readFully methods
     * consume.
     */
    private int offset;
    /**
     * Count of valid bytes and the write cursor; every write method appends at this index and
     * advances it.
     */
    private int length;
    /**
     * Alignment unit used by readAlign and writeAlign, and the base for growth slack in
     * checkSpace; every constructor sets it to 8.
     */
    private int align;

    // EBCDIC to ASCII translation table, used by swapStr
    private static final int[] cvtTable = new int[256];
    static {
        // Entry 0 is never assigned and keeps its default of 0, so a NUL terminator translates to
        // itself and swapStr's scan still stops on it.
        cvtTable[0x01] = 0x01;
        cvtTable[0x02] = 0x02;
        cvtTable[0x03] = 0x03;
        cvtTable[0x04] = 0xec;
        cvtTable[0x05] = 0x09;
        cvtTable[0x06] = 0xca;
        cvtTable[0x07] = 0x1c;
        cvtTable[0x08] = 0xe2;
        cvtTable[0x09] = 0xd2;
        cvtTable[0x0a] = 0xd3;
        cvtTable[0x0b] = 0x0b;
        cvtTable[0x0c] = 0x0c;
        cvtTable[0x0d] = 0x0d;
        cvtTable[0x0e] = 0x0e;
        cvtTable[0x0f] = 0x0f;
        cvtTable[0x10] = 0x10;
        cvtTable[0x11] = 0x11;
        cvtTable[0x12] = 0x12;
        cvtTable[0x13] = 0x13;
        cvtTable[0x14] = 0xef;
        cvtTable[0x15] = 0x0a;
        cvtTable[0x16] = 0x08;
        cvtTable[0x17] = 0xcb;
        cvtTable[0x18] = 0x18;
        cvtTable[0x19] = 0x19;
        cvtTable[0x1a] = 0xdc;
        cvtTable[0x1b] = 0xd8;
        cvtTable[0x1c] = 0x1a;
        cvtTable[0x1d] = 0x1d;
        cvtTable[0x1e] = 0x1e;
        cvtTable[0x1f] = 0x1f;
        cvtTable[0x20] = 0xb7;
        cvtTable[0x21] = 0xb8;
        cvtTable[0x22] = 0xb9;
        cvtTable[0x23] = 0xbb;
        cvtTable[0x24] = 0xc4;
        cvtTable[0x25] = 0x0a;
        cvtTable[0x26] = 0x17;
        cvtTable[0x27] = 0x1b;
        cvtTable[0x28] = 0xcc;
        cvtTable[0x29] = 0xcd;
        cvtTable[0x2a] = 0xcf;
        cvtTable[0x2b] = 0xd0;
        cvtTable[0x2c] = 0xd1;
        cvtTable[0x2d] = 0x05;
        cvtTable[0x2e] = 0x06;
        cvtTable[0x2f] = 0x07;
        cvtTable[0x30] = 0xd9;
        cvtTable[0x31] = 0xda;
        cvtTable[0x32] = 0x16;
        cvtTable[0x33] = 0xdd;
        cvtTable[0x34] = 0xde;
        cvtTable[0x35] = 0xdf;
        cvtTable[0x36] = 0xe0;
        cvtTable[0x37] = 0x04;
        cvtTable[0x38] = 0xe3;
        cvtTable[0x39] = 0xe5;
        cvtTable[0x3a] = 0xe9;
        cvtTable[0x3b] = 0xeb;
        cvtTable[0x3c] = 0xb0;
        cvtTable[0x3d] = 0xb1;
        cvtTable[0x3e] = 0x9e;
        cvtTable[0x3f] = 0x7f;
        cvtTable[0x40] = 0x20;
        cvtTable[0x41] = 0xff;
        cvtTable[0x42] = 0x83;
        cvtTable[0x43] = 0x84;
        cvtTable[0x44] = 0x85;
        cvtTable[0x45] = 0xa0;
        cvtTable[0x46] = 0xf2;
        cvtTable[0x47] = 0x86;
        cvtTable[0x48] = 0x87;
        cvtTable[0x49] = 0xa4;
        cvtTable[0x4a] = 0x9b;
        cvtTable[0x4b] = 0x2e;
        cvtTable[0x4c] = 0x3c;
        cvtTable[0x4d] = 0x28;
        cvtTable[0x4e] = 0x2b;
        cvtTable[0x4f] = 0x7c;
        cvtTable[0x50] = 0x26;
        cvtTable[0x51] = 0x82;
        cvtTable[0x52] = 0x88;
        cvtTable[0x53] = 0x89;
        cvtTable[0x54] = 0x8a;
        cvtTable[0x55] = 0xa1;
        cvtTable[0x56] = 0x8c;
        cvtTable[0x57] = 0x8b;
        cvtTable[0x58] = 0x8d;
        cvtTable[0x59] = 0xe1;
        cvtTable[0x5a] = 0x21;
        cvtTable[0x5b] = 0x24;
        cvtTable[0x5c] = 0x2a;
        cvtTable[0x5d] = 0x29;
        cvtTable[0x5e] = 0x3b;
        cvtTable[0x5f] = 0xaa;
        cvtTable[0x60] = 0x2d;
        cvtTable[0x61] = 0x2f;
        cvtTable[0x62] = 0xb2;
        cvtTable[0x63] = 0x8e;
        cvtTable[0x64] = 0xb4;
        cvtTable[0x65] = 0xb5;
        cvtTable[0x66] = 0xb6;
        cvtTable[0x67] = 0x8f;
        cvtTable[0x68] = 0x80;
        cvtTable[0x69] = 0xa5;
        cvtTable[0x6a] = 0xb3;
        cvtTable[0x6b] = 0x2c;
        cvtTable[0x6c] = 0x25;
        cvtTable[0x6d] = 0x5f;
        cvtTable[0x6e] = 0x3e;
        cvtTable[0x6f] = 0x3f;
        cvtTable[0x70] = 0xba;
        cvtTable[0x71] = 0x90;
        cvtTable[0x72] = 0xbc;
        cvtTable[0x73] = 0xbd;
        cvtTable[0x74] = 0xbe;
        cvtTable[0x75] = 0xf3;
        cvtTable[0x76] = 0xc0;
        cvtTable[0x77] = 0xc1;
        cvtTable[0x78] = 0xc2;
        cvtTable[0x79] = 0x60;
        cvtTable[0x7a] = 0x3a;
        cvtTable[0x7b] = 0x23;
        cvtTable[0x7c] = 0x40;
        cvtTable[0x7d] = 0x27;
        cvtTable[0x7e] = 0x3d;
        cvtTable[0x7f] = 0x22;
        cvtTable[0x80] = 0xc3;
        cvtTable[0x81] = 0x61;
        cvtTable[0x82] = 0x62;
        cvtTable[0x83] = 0x63;
        cvtTable[0x84] = 0x64;
        cvtTable[0x85] = 0x65;
        cvtTable[0x86] = 0x66;
        cvtTable[0x87] = 0x67;
        cvtTable[0x88] = 0x68;
        cvtTable[0x89] = 0x69;
        cvtTable[0x8a] = 0xae;
        cvtTable[0x8b] = 0xaf;
        cvtTable[0x8c] = 0xc6;
        cvtTable[0x8d] = 0xc7;
        cvtTable[0x8e] = 0xc8;
        cvtTable[0x8f] = 0xf1;
        cvtTable[0x90] = 0xf8;
        cvtTable[0x91] = 0x6a;
        cvtTable[0x92] = 0x6b;
        cvtTable[0x93] = 0x6c;
        cvtTable[0x94] = 0x6d;
        cvtTable[0x95] = 0x6e;
        cvtTable[0x96] = 0x6f;
        cvtTable[0x97] = 0x70;
        cvtTable[0x98] = 0x71;
        cvtTable[0x99] = 0x72;
        cvtTable[0x9a] = 0xa6;
        cvtTable[0x9b] = 0xa7;
        cvtTable[0x9c] = 0x91;
        cvtTable[0x9d] = 0xce;
        cvtTable[0x9e] = 0x92;
        cvtTable[0x9f] = 0xa9;
        cvtTable[0xa0] = 0xe6;
        cvtTable[0xa1] = 0x7e;
        cvtTable[0xa2] = 0x73;
        cvtTable[0xa3] = 0x74;
        cvtTable[0xa4] = 0x75;
        cvtTable[0xa5] = 0x76;
        cvtTable[0xa6] = 0x77;
        cvtTable[0xa7] = 0x78;
        cvtTable[0xa8] = 0x79;
        cvtTable[0xa9] = 0x7a;
        cvtTable[0xaa] = 0xad;
        cvtTable[0xab] = 0xa8;
        cvtTable[0xac] = 0xd4;
        cvtTable[0xad] = 0xd5;
        cvtTable[0xae] = 0xd6;
        cvtTable[0xaf] = 0xd7;
        cvtTable[0xb0] = 0x5e;
        cvtTable[0xb1] = 0x9c;
        cvtTable[0xb2] = 0x9d;
        cvtTable[0xb3] = 0xfa;
        cvtTable[0xb4] = 0x9f;
        cvtTable[0xb5] = 0x15;
        cvtTable[0xb6] = 0x14;
        cvtTable[0xb7] = 0xac;
        cvtTable[0xb8] = 0xab;
        cvtTable[0xb9] = 0xfc;
        cvtTable[0xba] = 0x5b;
        cvtTable[0xbb] = 0x5d;
        cvtTable[0xbc] = 0xe4;
        cvtTable[0xbd] = 0xfe;
        cvtTable[0xbe] = 0xbf;
        cvtTable[0xbf] = 0xe7;
        cvtTable[0xc0] = 0x7b;
        cvtTable[0xc1] = 0x41;
        cvtTable[0xc2] = 0x42;
        cvtTable[0xc3] = 0x43;
        cvtTable[0xc4] = 0x44;
        cvtTable[0xc5] = 0x45;
        cvtTable[0xc6] = 0x46;
        cvtTable[0xc7] = 0x47;
        cvtTable[0xc8] = 0x48;
        cvtTable[0xc9] = 0x49;
        cvtTable[0xca] = 0xe8;
        cvtTable[0xcb] = 0x93;
        cvtTable[0xcc] = 0x94;
        cvtTable[0xcd] = 0x95;
        cvtTable[0xce] = 0xa2;
        cvtTable[0xcf] = 0xed;
        cvtTable[0xd0] = 0x7d;
        cvtTable[0xd1] = 0x4a;
        cvtTable[0xd2] = 0x4b;
        cvtTable[0xd3] = 0x4c;
        cvtTable[0xd4] = 0x4d;
        cvtTable[0xd5] = 0x4e;
        cvtTable[0xd6] = 0x4f;
        cvtTable[0xd7] = 0x50;
        cvtTable[0xd8] = 0x51;
        cvtTable[0xd9] = 0x52;
        cvtTable[0xda] = 0xee;
        cvtTable[0xdb] = 0x96;
        cvtTable[0xdc] = 0x81;
        cvtTable[0xdd] = 0x97;
        cvtTable[0xde] = 0xa3;
        cvtTable[0xdf] = 0x98;
        cvtTable[0xe0] = 0x5c;
        cvtTable[0xe1] = 0xf6;
        cvtTable[0xe2] = 0x53;
        cvtTable[0xe3] = 0x54;
        cvtTable[0xe4] = 0x55;
        cvtTable[0xe5] = 0x56;
        cvtTable[0xe6] = 0x57;
        cvtTable[0xe7] = 0x58;
        cvtTable[0xe8] = 0x59;
        cvtTable[0xe9] = 0x5a;
        cvtTable[0xea] = 0xfd;
        cvtTable[0xeb] = 0xf5;
        cvtTable[0xec] = 0x99;
        cvtTable[0xed] = 0xf7;
        cvtTable[0xee] = 0xf0;
        cvtTable[0xef] = 0xf9;
        cvtTable[0xf0] = 0x30;
        cvtTable[0xf1] = 0x31;
        cvtTable[0xf2] = 0x32;
        cvtTable[0xf3] = 0x33;
        cvtTable[0xf4] = 0x34;
        cvtTable[0xf5] = 0x35;
        cvtTable[0xf6] = 0x36;
        cvtTable[0xf7] = 0x37;
        cvtTable[0xf8] = 0x38;
        cvtTable[0xf9] = 0x39;
        cvtTable[0xfa] = 0xdb;
        cvtTable[0xfb] = 0xfb;
        cvtTable[0xfc] = 0x9a;
        cvtTable[0xfd] = 0xf4;
        cvtTable[0xfe] = 0xea;
        cvtTable[0xff] = 0xc9;
    }

    /**
     * Leaves data null; the first write allocates it.
     */
    public WireBlock() {
        align = 8;
    }

    /**
     * Preallocates size bytes but leaves length at 0, so the block starts empty with room to
     * write.
     */
    public WireBlock(int size) {
        data = new byte[size];
        align = 8;
    }

    /**
     * Copies count bytes starting at start in the source's array, not at its offset, and marks all
     * of them valid with the read cursor at 0.
     */
    public WireBlock(final WireBlock source, final int start, final int count) {
        data = new byte[count];
        align = 8;
        System.arraycopy(source.data, start, data, 0, count);
        length = count;
    }

    public WireBlock(final byte[] source, final int start, final int count) {
        data = new byte[count];
        align = 8;
        System.arraycopy(source, start, data, 0, count);
        length = count;
    }

    /**
     * Fills the new block by reading exactly count bytes from another input; afterwards offset is
     * 0 and length is count.
     */
    public WireBlock(final TipcDataInput input, final int count)
        throws TipcException
    {
        data = new byte[count];
        align = 8;
        input.readFully(data, 0, count);
        length = count;
    }
    
    /**
     * Reads exactly len bytes from the stream, with offset left at 0 for reading.
     */
    public WireBlock(final InputStream in, final int len)
    	throws TipcException
    {
        data = new byte[len];
        align = 8;
        
        int bytes_read = 0;
        
        try {
        	// readNBytes blocks until len bytes arrive or the stream ends, so a short count means
        	// end of stream was reached.
        	bytes_read = in.readNBytes(data, 0, len);
        } catch (IOException ex) {
           // An I/O failure is folded into the short-read case so that both raise the same
           // exception below.
           bytes_read = -1;
        }        
        
        // With len of 0 nothing is read and the check passes, giving an empty block.
        if (bytes_read < len) {
           throw new TipcIOException("connection dropped.");
        }

        length = bytes_read;
    }    

    @Override
	public Object clone() {
        final WireBlock copy = new WireBlock(data.length);
        copy.offset = offset;
        copy.length = length;
        copy.align = align;
        System.arraycopy(data, 0, copy.data, 0, data.length);
        return copy;
    }

    public void setAlign(final int newAlign) {
        align = newAlign;
    }

    public int getAlign() {
        return align;
    }

    public byte[] getData() {
        return data;
    }

    public int length() {
        return length;
    }

    public void setLength(final int newLength) {
        length = newLength;
    }

    public void setOffset(final int newOffset) {
        offset = newOffset;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Moves the read cursor up to the next multiple of align; e.g. offset 13 with align 8 has
     * remainder 5, so offset becomes 16. An offset already aligned is left unchanged.
     */
    public void readAlign() {
        final int remainder = offset % align;
        if (remainder != 0) {
            offset += align - remainder;
        }
    }

    /**
     * Pads the write cursor up to a multiple of align. The pad bytes are not written, so they keep
     * whatever the array already held, which is zero in a freshly grown array.
     */
    public void writeAlign() {
        final int remainder;
        if ((remainder = length % align) != 0) {
            final int pad = align - remainder;
            checkSpace(pad);
            length += pad;
        }
    }

    /**
     * Like writeAlign, this reserves count bytes by moving length without storing values in them.
     */
    public void writePad(final int count) {
        checkSpace(count);
        length += count;
    }

    /**
     * Ensures needed bytes fit after length, growing with extra room of align << 2 (32 bytes at
     * the default align). E.g. length 10, capacity 12, needed 4: 14 > 12, so a 46-byte array is
     * made and the old contents are copied.
     */
    private void checkSpace(final int needed) {
        if (data == null) {
            // The first allocation sizes the array from needed alone and ignores length.
            data = new byte[needed + (align << 2)];
            return;
        }
        if (data.length < length + needed) {
            final byte[] grown = new byte[length + needed + (align << 2)];
            System.arraycopy(data, 0, grown, 0, data.length);
            data = grown;
        }
    }

    /**
     * Patches a byte at an absolute index without moving either cursor or checking it against
     * length.
     */
    void setByte(final byte value, final int index) {
        data[index] = value;
    }

    /**
     * Big-endian patch at an absolute index; swapFloat uses this to rewrite the low 16 mantissa
     * bits in place.
     */
    void setShort(final short value, final int index) {
        data[index] = (byte)(value >> 8 & 0xFF);
        data[index + 1] = (byte)(value & 0xFF);
    }

    public void write(final byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    /**
     * Appends count bytes from the given slice; checkSpace runs first so the arraycopy target
     * always has room.
     */
    public void write(final byte[] bytes, final int start, final int count) {
        checkSpace(count);
        System.arraycopy(bytes, start, data, length, count);
        length += count;
    }

    public void writeByte(final byte value) {
        checkSpace(1);
        data[length++] = value;
    }

    public void writeShort(final short value) {
        checkSpace(2);
        // Most significant byte first; the cast keeps only the low 8 bits of the shifted value, so
        // no mask is needed on the first byte.
        data[length++] = (byte)(value >> 8);
        data[length++] = (byte)(value & 0xFF);
    }

    public void writeInt(final int value) {
        checkSpace(4);
        data[length++] = (byte)(value >> 24);
        data[length++] = (byte)(value >> 16 & 0xFF);
        data[length++] = (byte)(value >> 8 & 0xFF);
        data[length++] = (byte)(value & 0xFF);
    }

    public void writeLong(final long value) {
        checkSpace(8);
        data[length++] = (byte)(value >> 56);
        data[length++] = (byte)(value >> 48 & 255L);
        data[length++] = (byte)(value >> 40 & 255L);
        data[length++] = (byte)(value >> 32 & 255L);
        data[length++] = (byte)(value >> 24 & 255L);
        data[length++] = (byte)(value >> 16 & 255L);
        data[length++] = (byte)(value >> 8 & 255L);
        data[length++] = (byte)(value & 255L);
    }

    /**
     * Appends the UTF-8 bytes returned by Tut.convertUcs2ToUtf8 and adds no terminator itself.
     */
    public void writeStr(final String str) {
        final byte[] bytes = Tut.convertUcs2ToUtf8(str);
        final int count = bytes.length;
        checkSpace(count);
        System.arraycopy(bytes, 0, data, length, count);
        length += count;
    }

    public void writeFloat(final float value) {
        checkSpace(4);
        // Stores the raw IEEE bits through writeInt, which performs its own space check.
        writeInt(Float.floatToIntBits(value));
    }

    public void writeDouble(final double value) {
        checkSpace(8);
        writeLong(Double.doubleToLongBits(value));
    }

    /**
     * Copies count bytes from the read cursor and advances it. There is no check against length,
     * only the array bounds that arraycopy enforces.
     */
    public void readFully(final byte[] bytes, final int start, final int count) {
        System.arraycopy(data, offset, bytes, start, count);
        offset += count;
    }

    /**
     * Returns the byte at the read cursor without consuming it.
     */
    byte peekByte() {
        return data[offset];
    }

    public byte nextByte() {
        return data[offset++];
    }

    public void nextBytes(final byte[] bytes) {
        System.arraycopy(data, offset, bytes, 0, bytes.length);
        offset += bytes.length;
    }

    public short nextShort() {
        // Each byte is masked to 0..255 before shifting so sign extension cannot corrupt the upper
        // byte; the short cast then restores the sign, e.g. 0xFF 0xFE gives -2.
        final int value = (data[offset++] & 0xFF) << 8 | (data[offset++] & 0xFF);
        return (short)value;
    }

    public int nextInt() {
        // Big-endian: the four bytes are taken in order at offset, offset+1, offset+2 and
        // offset+3, and the cursor advances by 4.
        final int value = (data[offset++] & 0xFF) << 24 | (data[offset++] & 0xFF) << 16 | (data[offset++] & 0xFF) << 8 | (data[offset++] & 0xFF);
        return value;
    }

    public long nextLong() {
        // The low word is masked to 32 bits so a negative int does not sign-extend over the high
        // word; e.g. a low word of -1 would otherwise set all 64 bits.
        return (long)this.nextInt() << 32 | ((long)this.nextInt() & 0xFFFFFFFFL);
    }

    /**
     * Reads a NUL-terminated UTF-8 string starting at offset and leaves offset just past the
     * terminator.
     */
    public String nextStr() {
        int end = offset;
        while (end < length && data[end] != 0) {
            ++end;
        }
        // No NUL was found before length, so the warning and a hex dump of the whole block are
        // printed, and decoding still stops at end.
        if (end >= length) {
            Tut.warning("unterminated string received");
            this.dump(System.out);
        }
        // Each decoded char consumes at least one byte, so the byte count up to the terminator is
        // an upper bound on the char count.
        final int maxChars = end - offset;
        final char[] chars = new char[maxChars];
        String str = null;
        int count = 0;
        // decode UTF-8 (up to 3-byte sequences) into UCS-2 chars
        while (count < maxChars && offset < end && data[offset] != 0) {
            final int lead = data[offset++] & 0xFF;
            // The top nibble of the lead byte selects the sequence length: 0 to 7 is one byte, 12
            // and 13 are two bytes, 14 is three bytes.
            switch (lead >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    chars[count++] = (char)lead;
                    continue;
                }
                case 12:
                case 13: {
                    // A two-byte lead right before the terminator is truncated, so the rest of the
                    // string is dropped by jumping to end.
                    if (end - offset < 1) {
                        offset = end;
                        continue;
                    }
                    // Five payload bits from the lead and six from the continuation byte; e.g.
                    // 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                    chars[count++] = (char)((lead & 0x1F) << 6 | (data[offset++] & 0xFF & 0x3F));
                    continue;
                }
                case 14: {
                    if (end - offset < 2) {
                        offset = end;
                        continue;
                    }
                    // Four bits from the lead and six from each of two continuation bytes; e.g.
                    // 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                    chars[count++] = (char)((lead & 0xF) << 12 | ((data[offset++] & 0xFF & 0x3F) << 6 | (data[offset++] & 0xFF & 0x3F)));
                    continue;
                }
                default: {
                    // Any other lead (0x80 to 0xBF, or 0xF0 and above) consumes only that byte and
                    // leaves a U+0000 char in its slot.
                    count++;
                    continue;
                }
            }
        }
        str = new String(chars, 0, count);
        // The cursor jumps past the terminator, so any bytes skipped by the truncation cases are
        // consumed as well.
        offset = end + 1;
        return str;
    }

    public float nextFloat() {
        return Float.intBitsToFloat(this.nextInt());
    }

    public double nextDouble() {
        return Double.longBitsToDouble(this.nextLong());
    }

    /**
     * Moves the read cursor forward by count without touching data; count is not checked.
     */
    public void skipBytes(final int count) {
        offset += count;
    }

    /**
     * Order 1 reads the two bytes as stored (big-endian). Any other order reverses them in the
     * buffer itself before reading, so a later nextShort at the same position sees the corrected
     * value.
     */
    public short swapShort(final int order) {
        int value;
        if (order == 1) {
            value = (data[offset++] & 0xFF) << 8 | (data[offset++] & 0xFF);
        }
        else {
            // E.g. stored 0x34 0x12 is rewritten as 0x12 0x34 and 0x1234 is returned. Calling
            // again at the same position would swap the bytes back.
            final int b0 = data[offset] & 0xFF;
            final int b1 = data[offset + 1] & 0xFF;
            data[offset++] = (byte)b1;
            data[offset++] = (byte)b0;
            value = (b1 << 8 | b0);
        }
        return (short)value;
    }

    /**
     * Same in-place scheme as swapShort across four bytes; in both branches offset advances by 4.
     */
    public int swapInt(final int order) {
        int value;
        if (order == 1) {
            value = (data[offset++] & 0xFF) << 24 | (data[offset++] & 0xFF) << 16 | (data[offset++] & 0xFF) << 8 | (data[offset++] & 0xFF);
        }
        else {
            final int b0 = data[offset] & 0xFF;
            final int b1 = data[offset + 1] & 0xFF;
            final int b2 = data[offset + 2] & 0xFF;
            final int b3 = data[offset + 3] & 0xFF;
            data[offset++] = (byte)b3;
            data[offset++] = (byte)b2;
            data[offset++] = (byte)b1;
            data[offset++] = (byte)b0;
            value = (b3 << 24 | b2 << 16 | b1 << 8 | b0);
        }
        return value;
    }

    /**
     * Same in-place scheme across eight bytes. The non-1 branch writes the reversed bytes back, so
     * the buffer then holds the big-endian form.
     */
    public long swapLong(final int order) {
        long value;
        if (order == 1) {
            value = ((long)(data[offset++] & 0xFF) << 56 | (long)(data[offset++] & 0xFF) << 48 | (long)(data[offset++] & 0xFF) << 40 | (long)(data[offset++] & 0xFF) << 32 | (long)(data[offset++] & 0xFF) << 24 | (long)(data[offset++] & 0xFF) << 16 | (long)(data[offset++] & 0xFF) << 8 | (long)(data[offset++] & 0xFF));
        }
        else {
            final int b0 = data[offset] & 0xFF;
            final int b1 = data[offset + 1] & 0xFF;
            final int b2 = data[offset + 2] & 0xFF;
            final int b3 = data[offset + 3] & 0xFF;
            final int b4 = data[offset + 4] & 0xFF;
            final int b5 = data[offset + 5] & 0xFF;
            final int b6 = data[offset + 6] & 0xFF;
            final int b7 = data[offset + 7] & 0xFF;
            data[offset++] = (byte)b7;
            data[offset++] = (byte)b6;
            data[offset++] = (byte)b5;
            data[offset++] = (byte)b4;
            data[offset++] = (byte)b3;
            data[offset++] = (byte)b2;
            data[offset++] = (byte)b1;
            data[offset++] = (byte)b0;
            value = ((long)b7 << 56 | (long)b6 << 48 | (long)b5 << 40 | (long)b4 << 32 | (long)b3 << 24 | (long)b2 << 16 | (long)b1 << 8 | (long)b0);
        }
        return value;
    }

    /**
     * Converts four bytes at offset in place into big-endian IEEE single precision according to
     * format, then rereads them from start with nextInt. On return offset is start + 4, and the
     * buffer keeps the converted bytes. Any other format reads the bytes unchanged.
     */
    public float swapFloat(final int order, final int format) {
        final int start = offset;
        switch (format) {
            case 0:
            case 1: {
                int zeros = 0;
                // An all-zero word returns 0.0 directly and skips the conversion below.
                while (zeros < 4 && data[zeros + offset] == 0) {
                	++zeros;
                }
                if (zeros == 4) {
                    offset += 4;
                    return 0.0f;
                }
                // Exchanges the two 16-bit halves: bytes 0,1 move to 2,3 and bytes 2,3 move to
                // 0,1.
                final byte saved1 = data[offset + 1];
                final byte saved0 = data[offset];
                data[offset + 1] = data[offset + 3];
                data[offset] = data[offset + 2];
                data[offset + 3] = saved1;
                data[offset + 2] = saved0;
                // Decrements the byte that ends up last after the swap; the half-swapped word is
                // then put into final byte order by swapInt.
                data[offset + 3]--;
                this.swapInt(order);
                break;
            }

            case 2: {
                this.swapInt(order);
                break;
            }

            case 3: {
                // Puts the bytes into stored order first, because the steps below read the sign,
                // high byte and mantissa positionally from start.
                if (order != 1) {
                    this.swapInt(order);
                }
                offset = start;
                final byte sign = (byte)(data[offset] & 0x80);
                byte highByte = (byte)(data[offset] & 0x7F);
                // The 7-bit high byte is clamped to 33..96 before the exponent is derived from it.
                if (highByte < 33) {
                    highByte = 33;
                }
                else if (highByte > 96) {
                    highByte = 96;
                }
                // exponent = (high - 32) * 4 - 1; e.g. 65 gives 131. It is held in a byte, so
                // values above 127 wrap, and the later & 0xFF recovers the unsigned value.
                byte exponent = (byte)((highByte - 32 << 2) - 1);
                // nextInt moves the cursor by 4, so the next line steps it back to start for the
                // in-place writes.
                int mantissa = this.nextInt() & 0xFFFFFF;
                offset -= 4;
                // Normalizes on the first set bit among the top four mantissa bits, shifting left
                // until bit 23 is set and lowering the exponent to match; e.g. 65 with bit 23 set
                // gives 130.
                if ((mantissa & 0x800000) != 0x0) {
                    --exponent;
                }
                else if ((mantissa & 0x400000) != 0x0) {
                    mantissa <<= 1;
                    exponent -= 2;
                }
                else if ((mantissa & 0x200000) != 0x0) {
                    mantissa <<= 2;
                    exponent -= 3;
                }
                else if ((mantissa & 0x100000) != 0x0) {
                    mantissa <<= 3;
                    exponent -= 4;
                }
                else {
                    exponent = 0; // a zero fraction is zero
                }
                // Bit 23 is discarded by the 0x7F mask on the next line. The low exponent bit
                // becomes the top bit of byte 1 and the upper seven bits go under the sign in byte
                // 0; 130 with a mantissa of 0x800000 gives 0x41000000.
                this.setShort((short)mantissa, offset + 2);
                data[offset + 1] = (byte)(exponent << 7 | mantissa >> 16 & 0x7F);
                data[offset] = (byte)(sign | (exponent & 0xFF) >> 1);
                break;
            }
        }
        offset = start;
        return Float.intBitsToFloat(this.nextInt());
    }

    /**
     * Converts eight bytes at offset in place into big-endian IEEE double precision according to
     * format, then rereads them from start with nextLong. On return offset is start + 8. Any other
     * format reads the bytes unchanged.
     */
    public double swapDouble(final int order, final int format) {
        final int start = offset;
        switch (format) {
            case 0: {
                final byte[] bytes = new byte[8];
                // The four 16-bit words are taken in reverse order. Byte 0 keeps its low nibble as
                // the top fraction bits and byte 1 supplies only the sign bit.
                bytes[0] = data[offset + 6];
                bytes[1] = data[offset + 7];
                bytes[2] = data[offset + 4];
                bytes[3] = data[offset + 5];
                bytes[4] = data[offset + 2];
                bytes[5] = data[offset + 3];
                bytes[6] = (byte)(data[offset] & 0xF);
                bytes[7] = (byte)(data[offset + 1] & 0x80);
                // The 11-bit exponent is the low 7 bits of byte 1 above the high nibble of byte 0.
                // It is rebiased by 1023 - 1025 = -2, so a field of 1025 becomes 1023.
                int bits = (data[offset + 1] & 0x7F) << 4;
                bits |= (data[offset] & 0xFF) >> 4;
                short exponent = (short)bits;
                exponent -= 1025;
                exponent += 1023;
                if (bits == 0) {
                    exponent = 0; // a zero exponent field is zero
                }
                data[offset] = bytes[7];
                data[offset + 1] = bytes[6];
                data[offset + 2] = bytes[5];
                data[offset + 3] = bytes[4];
                data[offset + 4] = bytes[3];
                data[offset + 5] = bytes[2];
                data[offset + 6] = bytes[1];
                data[offset + 7] = bytes[0];
                final byte expHigh = (byte)(exponent >> 8);
                final byte expLow = (byte)(exponent & 0xFF);
                // Puts the rebiased exponent under the sign: the top 7 exponent bits go into byte
                // 0 and the low 4 into the high nibble of byte 1.
                data[offset + 1] |= (byte)(expLow << 4);
                data[offset] |= (byte)(expHigh << 4 | (expLow & 0xFF) >> 4);
                break;
            }

            case 1: {
                final byte[] bytes = new byte[8];
                // The 7 fraction bits of byte 0 and the words taken in the order 3,2,5,4,7,6 form
                // 55 fraction bits. Shifting right by 3 keeps the top 52 and drops the lowest
                // three.
                bytes[0] = (byte)(((data[offset + 6] & 0xFF) >> 3) | data[offset + 7] << 5);
                bytes[1] = (byte)(((data[offset + 7] & 0xFF) >> 3) | data[offset + 4] << 5);
                bytes[2] = (byte)(((data[offset + 4] & 0xFF) >> 3) | data[offset + 5] << 5);
                bytes[3] = (byte)(((data[offset + 5] & 0xFF) >> 3) | data[offset + 2] << 5);
                bytes[4] = (byte)(((data[offset + 2] & 0xFF) >> 3) | data[offset + 3] << 5);
                bytes[5] = (byte)(((data[offset + 3] & 0xFF) >> 3) | data[offset] << 5);
                bytes[6] = (byte)((data[offset] & 0x7F) >> 3);
                // The 8-bit exponent is the top bit of byte 0 below the low 7 bits of byte 1,
                // rebiased by -129 in byte arithmetic and then +1023. E.g. a field of 129 gives 0
                // and then 1023.
                short exponent = (byte)((byte)((data[offset] & 0xFF) >> 7 | data[offset + 1] << 1) - 127 - 2);
                exponent += 1023;
                // The zero test checks both parts of the 8-bit exponent field: the low 7 bits of
                // byte 1 and the sign bit of byte 0.
                if ((data[offset + 1] & 0x7F) == 0 && data[offset] >= 0) {
                    exponent = 0; // a zero exponent field is zero
                }
                final byte expHigh = (byte)(exponent >> 8 & 0xFF);
                bytes[6] |= (byte)(exponent << 4);
                // The sign is taken from bit 7 of byte 1 and placed in bit 7 of the result's first
                // byte, above the exponent's upper bits.
                bytes[7] = (byte)((expHigh << 4) | (exponent & 0xFF) >> 4 | (data[offset + 1] & 0x80));
                data[offset] = bytes[7];
                data[offset + 1] = bytes[6];
                data[offset + 2] = bytes[5];
                data[offset + 3] = bytes[4];
                data[offset + 4] = bytes[3];
                data[offset + 5] = bytes[2];
                data[offset + 6] = bytes[1];
                data[offset + 7] = bytes[0];
                break;
            }

            case 2: {
                this.swapLong(order);
                break;
            }

            case 3: {
                // This format takes no byte-order step; order is ignored and the bytes are read as
                // stored.
                final byte sign = (byte)(data[offset] & 0x80);
                short exponent = (short)(data[offset] & 0x7F);
                // exponent = (field + 192) * 4 - 1; e.g. a field of 0x41 gives 1027.
                exponent += 192;
                exponent <<= 2;
                --exponent;
                int mantissaHigh = (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
                // The 56-bit fraction is split into a 24-bit high part and a 32-bit low part; >>>
                // is used below on the low part so its sign bit shifts in as a plain bit.
                int mantissaLow = data[offset + 4] << 24 | (data[offset + 5] & 0xFF) << 16 | (data[offset + 6] & 0xFF) << 8 | data[offset + 7] & 0xFF;
                // Normalizes on the first set bit among the top four and shifts right to leave 20
                // high bits plus 32 low bits (52 in all). E.g. with bit 23 set the shift is 3 and
                // 1027 becomes 1026.
                if ((mantissaHigh & 0x800000) != 0x0) {
                    mantissaLow = (mantissaLow >>> 3 | (mantissaHigh & 0x7) << 29);
                    mantissaHigh = (mantissaHigh >> 3 & 0xFFFFF);
                    --exponent;
                }
                else if ((mantissaHigh & 0x400000) != 0x0) {
                    mantissaLow = (mantissaLow >>> 2 | (mantissaHigh & 0x3) << 30);
                    mantissaHigh = (mantissaHigh >> 2 & 0xFFFFF);
                    exponent -= 2;
                }
                else if ((mantissaHigh & 0x200000) != 0x0) {
                    mantissaLow = (mantissaLow >>> 1 | (mantissaHigh & 0x1) << 31);
                    mantissaHigh = (mantissaHigh >> 1 & 0xFFFFF);
                    exponent -= 3;
                }
                else if ((mantissaHigh & 0x100000) != 0x0) {
                    mantissaHigh &= 0xFFFFF;
                    exponent -= 4;
                }
                else {
                    exponent = 0; // a zero fraction is zero
                }
                // Repacks as sign, 11-bit exponent and 52-bit fraction; 0x41 with a fraction of
                // 0x80000000000000 becomes 0x4020000000000000.
                data[offset] = (byte)(sign | (exponent >> 4 & 0x7F));
                data[offset + 1] = (byte)((exponent & 0xF) << 4 | mantissaHigh >> 16 & 0xF);
                data[offset + 2] = (byte)(mantissaHigh >> 8 & 0xFF);
                data[offset + 3] = (byte)(mantissaHigh & 0xFF);
                data[offset + 4] = (byte)(mantissaLow >> 24 & 0xFF);
                data[offset + 5] = (byte)(mantissaLow >> 16 & 0xFF);
                data[offset + 6] = (byte)(mantissaLow >> 8 & 0xFF);
                data[offset + 7] = (byte)(mantissaLow & 0xFF);
                break;
            }
        }
        offset = start;
        return Double.longBitsToDouble(this.nextLong());
    }

    /**
     * For the EBCDIC charset, each byte from offset up to the NUL or length is replaced in place
     * through cvtTable before decoding. Any other charset is decoded directly.
     */
    public String swapStr(final int charset) {
        if (charset == TipcDefs.CHAR_US_EBCDIC) {
            for (int pos = offset; pos < length && data[pos] != 0; ++pos) {
                final int b = data[pos] & 0xFF;
                if (b < WireBlock.cvtTable.length && b >= 0) {
                    data[pos] = (byte)WireBlock.cvtTable[b];
                }
                else {
                    data[pos] = 32;
                }
            }
        }
        return this.nextStr();
    }

    /**
     * Prints the cursors and capacity, then hex-dumps the whole array, including bytes past
     * length; data must be allocated.
     */
    void dump(final PrintStream stream) {
        stream.println("offset = " + offset + " length = " + length + " size = " + data.length + " align = " + align);
        Tut.printHexDump(stream, data, 0, data.length);
    }
}
