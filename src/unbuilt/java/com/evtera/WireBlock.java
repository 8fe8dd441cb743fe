/*
 * A growable byte buffer that builds outgoing wire data and parses incoming data, using big-endian
 * order by default. Writers append at `size` and grow `data` through ensureCapacity. Readers take
 * bytes from `readPos`, which moves separately from `size`, so one instance can be filled and then
 * read back. For non-native orders, the ordered readers and the float and double decoders rewrite
 * bytes in place into big-endian IEEE form and leave them that way, so a later read of the same
 * region sees the converted bytes. Strings are written as UTF-8 and read back as zero-terminated
 * runs of 1 to 3 byte UTF-8 sequences.
 */
package com.evtera;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Implements both the input and output interfaces, so the same buffer can serve as a write target
 * and a read source.
 */
final class WireBlock implements Cloneable, TipcDataInput, TipcDataOutput {
	/**
	 * Backing array. Only bytes [0, size) hold written data, and after growth its length usually
	 * exceeds size.
	 */
	public byte[] data;
	/**
	 * Count of written bytes. It is also the offset of the next append and the upper bound for
	 * terminator scans.
	 */
	public int size;
	/**
	 * Offset of the next byte to read. Every read and skip advances it, and the decoders reset it
	 * to their start offset before the final read.
	 */
	public int readPos;
	/**
	 * Alignment unit for the pad helpers. Every constructor sets it to 8 and clone copies it.
	 */
	private int align;

	// Byte translation table applied to strings received with wire order 37
	private static final int[] charMap = {
		0x00, 0x01, 0x02, 0x03, 0xec, 0x09, 0xca, 0x1c, 0xe2, 0xd2, 0xd3, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10, 0x11, 0x12, 0x13, 0xef, 0x0a, 0x08, 0xcb, 0x18, 0x19, 0xdc, 0xd8, 0x1a, 0x1d, 0x1e, 0x1f, 0xb7, 0xb8, 0xb9, 0xbb, 0xc4, 0x0a, 0x17, 0x1b, 0xcc, 0xcd, 0xcf, 0xd0, 0xd1, 0x05, 0x06, 0x07, 0xd9, 0xda, 0x16, 0xdd, 0xde, 0xdf, 0xe0, 0x04, 0xe3, 0xe5, 0xe9, 0xeb, 0xb0, 0xb1, 0x9e, 0x7f, 0x20, 0xff, 0x83, 0x84, 0x85, 0xa0, 0xf2, 0x86, 0x87, 0xa4, 0x9b, 0x2e, 0x3c, 0x28, 0x2b, 0x7c, 0x26, 0x82, 0x88, 0x89, 0x8a, 0xa1, 0x8c, 0x8b, 0x8d, 0xe1, 0x21, 0x24, 0x2a, 0x29, 0x3b, 0xaa, 0x2d, 0x2f, 0xb2, 0x8e, 0xb4, 0xb5, 0xb6, 0x8f, 0x80, 0xa5, 0xb3, 0x2c, 0x25, 0x5f, 0x3e, 0x3f, 0xba, 0x90, 0xbc, 0xbd, 0xbe, 0xf3, 0xc0, 0xc1, 0xc2, 0x60, 0x3a, 0x23, 0x40, 0x27, 0x3d, 0x22, 0xc3, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0xae, 0xaf, 0xc6, 0xc7, 0xc8, 0xf1, 0xf8, 0x6a, 0x6b, 0x6c, 0x6d, 0x6e, 0x6f, 0x70, 0x71, 0x72, 0xa6, 0xa7, 0x91, 0xce, 0x92, 0xa9, 0xe6, 0x7e, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0xad, 0xa8, 0xd4, 0xd5, 0xd6, 0xd7, 0x5e, 0x9c, 0x9d, 0xfa, 0x9f, 0x15, 0x14, 0xac, 0xab, 0xfc, 0x5b, 0x5d, 0xe4, 0xfe, 0xbf, 0xe7, 0x7b, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0xe8, 0x93, 0x94, 0x95, 0xa2, 0xed, 0x7d, 0x4a, 0x4b, 0x4c, 0x4d, 0x4e, 0x4f, 0x50, 0x51, 0x52, 0xee, 0x96, 0x81, 0x97, 0xa3, 0x98, 0x5c, 0xf6, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0xfd, 0xf5, 0x99, 0xf7, 0xf0, 0xf9, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0xdb, 0xfb, 0x9a, 0xf4, 0xea, 0xc9
	};

	/**
	 * Leaves data null. The first write then allocates exactly the requested number of bytes.
	 */
	WireBlock() {
		this.align = 8;
	}

	/**
	 * Preallocates s bytes of capacity while size stays 0, so the buffer starts empty.
	 */
	WireBlock(final int s) {
		this.data = new byte[s];
		this.align = 8;
	}

	/**
	 * Copies length bytes from the other block's array, starting at offset. The source block's
	 * size and readPos are not consulted, and the new block reads from 0.
	 */
	WireBlock(final WireBlock block, final int offset, final int length) {
		this.data = new byte[length];
		this.align = 8;
		System.arraycopy(block.data, offset, this.data, 0, length);
		this.size = length;
	}

	/**
	 * Same as the block copy, but the source is a raw array. The new buffer owns its own copy.
	 */
	WireBlock(final byte[] tmpdata, final int offset, final int length) {
		this.data = new byte[length];
		this.align = 8;
		System.arraycopy(tmpdata, offset, this.data, 0, length);
		this.size = length;
	}

	/**
	 * Any failure from readFully propagates as TipcException before size is set.
	 */
	WireBlock(final TipcDataInput input, final int length) throws TipcException {
		this.data = new byte[length];
		this.align = 8;
		input.readFully(this.data, 0, length);
		this.size = length;
	}

	/**
	 * readNBytes blocks until length bytes arrive or the stream ends.
	 */
	WireBlock(final InputStream input, final int length) throws TipcException {
		this.data = new byte[length];
		this.align = 8;
		int error = 0;
		try {
			error = input.readNBytes(this.data, 0, length);
		}
		catch (final IOException x) {
			// An IOException becomes -1, so it falls into the short-read branch below just like an
			// early end of stream.
			error = -1;
		}
		
		if (error < length) {
			throw new TipcIOException("connection dropped.");
		}
		// Here error equals length, because readNBytes never returns more than it was asked for.
		this.size = error;
	}

	/**
	 * Deep copy of the whole array, including bytes past size, plus both cursors and the
	 * alignment. Later writes to either copy do not affect the other.
	 */
	public Object clone() {
		final WireBlock copy = new WireBlock(this.data.length);
		copy.readPos = this.readPos;
		copy.size = this.size;
		copy.align = this.align;
		System.arraycopy(this.data, 0, copy.data, 0, this.data.length);
		return copy;
	}

	/**
	 * Rounds readPos up to the next multiple of align. For example, readPos 13 with align 8 gives
	 * pad 5, so readPos becomes 16. An aligned position stays unchanged.
	 */
	void alignReadPosition() {
		final int pad = this.readPos % this.align;
		if (pad != 0) {
			this.readPos += this.align - pad;
		}
	}

	/**
	 * Rounds size up to a multiple of align, for example from 21 to 24. The padding bytes are not
	 * written, so they keep whatever the array already holds at those positions.
	 */
	void padWriteToAlignment() {
		final int pad = this.size % this.align;
		if (pad != 0) {
			final int padlen = this.align - pad;
			this.ensureCapacity(padlen);
			this.size += padlen;
		}
	}

	/**
	 * Reserves increment bytes without writing them. A caller can fill them later through the setX
	 * methods at offsets below the new size.
	 */
	void advanceWrite(final int increment) {
		this.ensureCapacity(increment);
		this.size += increment;
	}

	/**
	 * Guarantees room for `additional` more bytes after size. When data is null, it allocates
	 * exactly `additional` bytes.
	 */
	private void ensureCapacity(final int additional) {
		if (this.data == null) {
			this.data = new byte[additional];
		}
		else {
			// Grows only when needed, and copies just the first size bytes into the new array.
			if (this.data.length < this.size + additional) {
				final int proposed = this.size + additional;
				// The growth factor shrinks as the buffer grows, and the mask clears the sign bit
				// and the low nibble, rounding down to a multiple of 16. Example: size 100 plus 1
				// gives proposed 101. The factor is 1 + 2.3026/4.6151 ≈ 1.4989, giving 151; adding
				// 15 gives 166, and the mask yields 160.
				final int newsize = (int) (proposed * (1.0 + Math.log(10.0) / Math.log(proposed))) + 15 & 0x7FFFFFF0;
				final byte[] tmp = new byte[newsize];
				System.arraycopy(this.data, 0, tmp, 0, this.size);
				this.data = tmp;
			}
		}
	}

	/**
	 * Random-access overwrite. It neither grows the array nor changes size, so offset must already
	 * lie inside data.
	 */
	void setByte(final byte value, final int offset) {
		this.data[offset] = value;
	}

	/**
	 * Big-endian: the high byte goes at offset and the low byte at offset + 1.
	 */
	void setShort(final short value, final int offset) {
		this.data[offset] = (byte) (value >> 8 & 0xFF);
		this.data[offset + 1] = (byte) (value & 0xFF);
	}

	/**
	 * Big-endian overwrite of four bytes. decodeFloat uses it to store the rebuilt IEEE bits over
	 * the source bytes.
	 */
	void setInt(final int value, final int offset) {
		int offset2 = offset;
		this.data[offset2++] = (byte) (value >> 24 & 0xFF);
		this.data[offset2++] = (byte) (value >> 16 & 0xFF);
		this.data[offset2++] = (byte) (value >> 8 & 0xFF);
		this.data[offset2++] = (byte) (value & 0xFF);
	}

	public void write(final byte[] tmpdata) {
		this.write(tmpdata, 0, tmpdata.length);
	}

	/**
	 * Appends length bytes from tmpdata[offset] at size, after growing the buffer.
	 */
	public void write(final byte[] tmpdata, final int offset, final int length) {
		this.ensureCapacity(length);
		System.arraycopy(tmpdata, offset, this.data, this.size, length);
		this.size += length;
	}

	void writeByte(final byte tmpdata) {
		this.ensureCapacity(1);
		this.data[this.size++] = tmpdata;
	}

	void writeShort(final short tmpdata) {
		this.ensureCapacity(2);
		this.data[this.size++] = (byte) (tmpdata >> 8);
		this.data[this.size++] = (byte) (tmpdata & 0xFF);
	}

	/**
	 * Most significant byte first. For example, 0x01020304 is appended as 01 02 03 04.
	 */
	void writeInt(final int tmpdata) {
		this.ensureCapacity(4);
		this.data[this.size++] = (byte) (tmpdata >> 24 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata >> 16 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata >> 8 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata & 0xFF);
	}

	void writeLong(final long tmpdata) {
		this.ensureCapacity(8);
		this.data[this.size++] = (byte) (tmpdata >> 56 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata >> 48 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata >> 40 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata >> 32 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata >> 24 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata >> 16 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata >> 8 & 0xFF);
		this.data[this.size++] = (byte) (tmpdata & 0xFF);
	}

	/**
	 * Appends buf.length bytes of the converter's UTF-8 output, starting at buf.offset.
	 */
	void writeString(final String value) {
		final TipcUtf8Buffer buf = Tut.convertUcs2ToUtf8Ex(value);
		this.ensureCapacity(buf.length);
		System.arraycopy(buf.buf, buf.offset, this.data, this.size, buf.length);
		this.size += buf.length;
	}

	/**
	 * Stores the raw IEEE bits big-endian. writeInt reserves the space again, which has no effect
	 * once room exists.
	 */
	void writeFloat(final float tmpdata) {
		this.ensureCapacity(4);
		this.writeInt(Float.floatToIntBits(tmpdata));
	}

	void writeDouble(final double tmpdata) {
		this.ensureCapacity(8);
		this.writeLong(Double.doubleToLongBits(tmpdata));
	}

	/**
	 * Copies from readPos without checking against size, then advances readPos by length.
	 */
	public void readFully(final byte[] tmpdata, final int offset, final int length) {
		System.arraycopy(this.data, this.readPos, tmpdata, offset, length);
		this.readPos += length;
	}

	byte readByte() {
		return this.data[this.readPos++];
	}

	/**
	 * Fills the whole of tmpdata, so its length sets how many bytes are consumed.
	 */
	void readBytes(final byte[] tmpdata) {
		System.arraycopy(this.data, this.readPos, tmpdata, 0, tmpdata.length);
		this.readPos += tmpdata.length;
	}

	/**
	 * Decodes one UTF-8 sequence. The high nibble of the lead byte chooses the form: 0 to 7 is one
	 * byte, 12 to 13 is two bytes, and 14 is three bytes. Any other lead, such as a continuation
	 * byte or a four-byte lead, throws. Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
	 */
	char readChar() {
		final int c = this.data[this.readPos++] & 0xFF;
		char result = '\0';
		switch (c >> 4) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7: {
			result = (char) c;
			break;
		}
		case 12:
		case 13: {
			final int b1 = this.data[this.readPos++] & 0xFF;
			// Continuation bytes must have the form 10xxxxxx.
			if ((b1 & 0xC0) != 0x80) {
				throw new TipcAssertionException("UTF-8 data format error");
			}
			result = (char) ((c & 0x1F) << 6 | (b1 & 0x3F) << 0);
			break;
		}
		case 14: {
			final int b1 = this.data[this.readPos++] & 0xFF;
			final int b2 = this.data[this.readPos++] & 0xFF;
			if ((b1 & 0xC0) != 0x80 || (b2 & 0xC0) != 0x80) {
				throw new TipcAssertionException("UTF-8 data format error");
			}
			result = (char) ((c & 0xF) << 12 | (b1 & 0x3F) << 6 | (b2 & 0x3F) << 0);
			break;
		}
		default: {
			throw new TipcAssertionException("UTF-8 data format error");
		}
		}
		return result;
	}

	/**
	 * The short cast restores the sign. For example, bytes FF FE read as -2.
	 */
	short readShort() {
		final int c1 = this.data[this.readPos++] & 0xFF;
		final int c2 = this.data[this.readPos++] & 0xFF;
		return (short) (c1 << 8 | c2 << 0);
	}

	int readInt() {
		final int c1 = this.data[this.readPos++] & 0xFF;
		final int c2 = this.data[this.readPos++] & 0xFF;
		final int c3 = this.data[this.readPos++] & 0xFF;
		final int c4 = this.data[this.readPos++] & 0xFF;
		return c1 << 24 | c2 << 16 | c3 << 8 | c4 << 0;
	}

	long readLong() {
		final long i1 = this.readInt();
		final long i2 = this.readInt();
		// The second half is masked so that its sign extension cannot fill the upper 32 bits. For
		// example, a second int of 0x80000000 would otherwise set all of them.
		return i1 << 32 | (i2 & 0xFFFFFFFFL);
	}

	/**
	 * The first pass finds the zero terminator. The byte count it yields bounds the number of
	 * chars, because each char takes at least one byte.
	 */
	String readString() {
		int len = this.readPos;
		while (this.data[len] != 0) {
			++len;
			// On reaching size without finding a zero, the method warns, dumps the buffer, and
			// caps len at size minus readPos.
			if (len >= this.size) {
				Trace.warning(this.getClass(), "Unterminated string received.");
				final PrintStream out = Tut.getOut();
				if (out != null) {
					this.dump(out);
				}
				break;
			}
		}
		len -= this.readPos;
		final char[] charBuf = new char[len];
		int charBufLen = 0;
		// Unlike readChar, this loop does not check continuation bytes. Lead bytes outside the
		// handled ranges leave a U+0000 char in the result.
		while (charBufLen < len && this.data[this.readPos] != 0) {
			final int c = this.data[this.readPos++] & 0xFF;
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				charBuf[charBufLen] = (char) c;
				break;
			}
			case 12:
			case 13: {
				charBuf[charBufLen] = (char) ((c & 0x1F) << 6 | (this.data[this.readPos++] & 0xFF & 0x3F));
				break;
			}
			case 14: {
				charBuf[charBufLen] = (char) ((c & 0xF) << 12 | (this.data[this.readPos++] & 0xFF & 0x3F) << 6 | (this.data[this.readPos++] & 0xFF & 0x3F) << 0);
				break;
			}
			}
			++charBufLen;
		}
		final String s = new String(charBuf, 0, charBufLen);
		// Steps over the zero terminator, so the next read starts after the string.
		++this.readPos;
		return s;
	}

	float readFloat() {
		return Float.intBitsToFloat(this.readInt());
	}

	double readDouble() {
		return Double.longBitsToDouble(this.readLong());
	}

	/**
	 * Moves readPos forward with no bounds check.
	 */
	void skip(final int len) {
		this.readPos += len;
	}

	// For order != 1 the bytes are also swapped in place in the buffer.
	short readShortOrdered(final int order) {
		int c1;
		int c2;
		// Order 1 reads the bytes as stored. Any other order treats them as little-endian: bytes
		// 34 12 read as 0x1234, and the buffer then holds 12 34.
		if (order == 1) {
			c1 = (this.data[this.readPos++] & 0xFF) << 8;
			c2 = (this.data[this.readPos++] & 0xFF) << 0;
		}
		else {
			c1 = (this.data[this.readPos + 1] & 0xFF) << 8;
			c2 = (this.data[this.readPos] & 0xFF) << 0;
			this.data[this.readPos++] = (byte) (c1 >> 8);
			this.data[this.readPos++] = (byte) c2;
		}
		// c2 is at most 0xFF, so its short cast adds no sign bits. The final cast gives the signed
		// result.
		return (short) (c1 | (short) c2);
	}

	int readIntOrdered(final int order) {
		int c1;
		int c2;
		int c3;
		int c4;
		// Example for a non-1 order: bytes 78 56 34 12 yield 0x12345678 and are rewritten as 12 34
		// 56 78.
		if (order == 1) {
			c1 = (this.data[this.readPos++] & 0xFF) << 24;
			c2 = (this.data[this.readPos++] & 0xFF) << 16;
			c3 = (this.data[this.readPos++] & 0xFF) << 8;
			c4 = (this.data[this.readPos++] & 0xFF) << 0;
		}
		else {
			c1 = (this.data[this.readPos + 3] & 0xFF) << 24;
			c2 = (this.data[this.readPos + 2] & 0xFF) << 16;
			c3 = (this.data[this.readPos + 1] & 0xFF) << 8;
			c4 = (this.data[this.readPos] & 0xFF) << 0;
			this.data[this.readPos++] = (byte) (c1 >> 24);
			this.data[this.readPos++] = (byte) (c2 >> 16);
			this.data[this.readPos++] = (byte) (c3 >> 8);
			this.data[this.readPos++] = (byte) c4;
		}
		return c1 | (c2 | (c3 | c4));
	}

	long readLongOrdered(final int order) {
		long c1;
		long c2;
		long c3;
		long c4;
		long c5;
		long c6;
		long c7;
		long c8;
		if (order == 1) {
			c1 = (long) (this.data[this.readPos++] & 0xFF) << 56;
			c2 = (long) (this.data[this.readPos++] & 0xFF) << 48;
			c3 = (long) (this.data[this.readPos++] & 0xFF) << 40;
			c4 = (long) (this.data[this.readPos++] & 0xFF) << 32;
			c5 = (long) (this.data[this.readPos++] & 0xFF) << 24;
			c6 = (long) (this.data[this.readPos++] & 0xFF) << 16;
			c7 = (long) (this.data[this.readPos++] & 0xFF) << 8;
			c8 = (long) (this.data[this.readPos++] & 0xFF) << 0;
		}
		else {
			c1 = (long) (this.data[this.readPos + 7] & 0xFF) << 56;
			c2 = (long) (this.data[this.readPos + 6] & 0xFF) << 48;
			c3 = (long) (this.data[this.readPos + 5] & 0xFF) << 40;
			c4 = (long) (this.data[this.readPos + 4] & 0xFF) << 32;
			c5 = (long) (this.data[this.readPos + 3] & 0xFF) << 24;
			c6 = (long) (this.data[this.readPos + 2] & 0xFF) << 16;
			c7 = (long) (this.data[this.readPos + 1] & 0xFF) << 8;
			c8 = (long) (this.data[this.readPos] & 0xFF) << 0;
			// The unsigned shifts bring each byte back down to the low 8 bits for the in-place
			// rewrite.
			this.data[this.readPos++] = (byte) (c1 >>> 56);
			this.data[this.readPos++] = (byte) (c2 >>> 48);
			this.data[this.readPos++] = (byte) (c3 >>> 40);
			this.data[this.readPos++] = (byte) (c4 >>> 32);
			this.data[this.readPos++] = (byte) (c5 >>> 24);
			this.data[this.readPos++] = (byte) (c6 >>> 16);
			this.data[this.readPos++] = (byte) (c7 >>> 8);
			this.data[this.readPos++] = (byte) c8;
		}
		return c1 | (c2 | (c3 | (c4 | (c5 | (c6 | (c7 | c8))))));
	}

	// Converts the float at the read position to IEEE form in place, then reads it.
	float decodeFloat(final int order, final int encoding) {
		// The encoding value selects the source layout, and each case rewrites the four bytes at
		// offset. The method then rereads them as IEEE and leaves readPos at offset + 4.
		final int offset = this.readPos;
		switch (encoding) {
		case 0:
		case 1: {
			int i;
			// Four zero bytes return 0.0 at once and skip the rewrite.
			for (i = 0; i < 4 && this.data[i + this.readPos] == 0; ++i) {
			}
			if (i == 4) {
				this.readPos += 4;
				return 0.0f;
			}
			// Swaps the two 16-bit halves, so bytes 0 1 2 3 become 2 3 0 1. It then decrements
			// byte 3 and applies the order conversion.
			final byte b1 = this.data[this.readPos + 1];
			final byte b2 = this.data[this.readPos + 0];
			this.data[this.readPos + 1] = this.data[this.readPos + 3];
			this.data[this.readPos + 0] = this.data[this.readPos + 2];
			this.data[this.readPos + 3] = b1;
			this.data[this.readPos + 2] = b2;
			final byte[] data = this.data;
			final int n = this.readPos + 3;
			--data[n];
			this.readIntOrdered(order);
			break;
		}
		case 2: {
			// The source is already IEEE, so only the byte order is converted.
			this.readIntOrdered(order);
			break;
		}
		case 3: {
			if (order != 1) {
				// For a non-native order, this first puts the bytes into stored big-endian form,
				// then resets the position.
				this.readIntOrdered(order);
			}
			this.readPos = offset;
			// The source has a sign bit and a 7-bit exponent in the first byte, followed by a
			// 24-bit fraction. The clamp maps the rescaled exponent (e - 32) * 4 - 1 to the range
			// 3 to 255 before normalization.
			final byte sign = (byte) (this.data[this.readPos] & 0x80);
			byte exponent = (byte) (this.data[this.readPos] & 0x7F);
			if (exponent < 33) {
				exponent = 33;
			}
			else if (exponent > 96) {
				exponent = 96;
			}
			exponent = (byte) ((exponent - 32 << 2) - 1);
			int mantissa = this.readInt();
			mantissa &= 0xFFFFFF;
			// Steps back so that setInt below overwrites the same four bytes.
			this.readPos -= 4;
			// Finds the leading 1 among the fraction's top four bits and shifts it to bit 23,
			// which the mask then drops. Example: first byte 0x41 with fraction 0x100000 gives
			// exponent 131. A shift of 3 makes it 127 and gives bits 0x3F800000, which is 1.0.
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
			// A set sign byte is -128, so sign << 24 lands exactly on bit 31.
			this.setInt(sign << 24 | (exponent & 0xFF) << 23 | mantissa & 0x7FFFFF, this.readPos);
			break;
		}
		}
		this.readPos = offset;
		return Float.intBitsToFloat(this.readInt());
	}

	// Converts the double at the read position to IEEE form in place, then reads it.
	double decodeDouble(final int order, final int encoding) {
		// As in decodeFloat, the eight bytes at offset are rewritten as big-endian IEEE and then
		// reread, leaving readPos at offset + 8. Only encoding 2 consults order.
		final int offset = this.readPos;
		switch (encoding) {
		case 0: {
			// Reverses the byte pairs and takes an 11-bit exponent field from the low 7 bits of
			// byte 1 and the high nibble of byte 0. It then lowers the field by 2, so a field of
			// 1025 becomes 1023.
			final byte[] buf2 = new byte[8];
			buf2[0] = this.data[this.readPos + 6];
			buf2[1] = this.data[this.readPos + 7];
			buf2[2] = this.data[this.readPos + 4];
			buf2[3] = this.data[this.readPos + 5];
			buf2[4] = this.data[this.readPos + 2];
			buf2[5] = this.data[this.readPos + 3];
			buf2[6] = (byte) (this.data[this.readPos + 0] & 0xF);
			buf2[7] = (byte) (this.data[this.readPos + 1] & 0x80);
			short exponent = (short) ((this.data[this.readPos + 1] & 0x7F) << 4);
			short s;
			s = exponent;
			s |= (this.data[this.readPos + 0] & 0xFF) >> 4;
			s -= 1025;
			s += 1023;
			if (s == 1023 - 1025) {
				s = 0; // a zero exponent field is zero
			}
			this.data[this.readPos + 0] = buf2[7];
			this.data[this.readPos + 1] = buf2[6];
			this.data[this.readPos + 2] = buf2[5];
			this.data[this.readPos + 3] = buf2[4];
			this.data[this.readPos + 4] = buf2[3];
			this.data[this.readPos + 5] = buf2[2];
			this.data[this.readPos + 6] = buf2[1];
			this.data[this.readPos + 7] = buf2[0];
			exponent = (byte) (s >> 8);
			final byte exponent2 = (byte) (s & 0xFF);
			final byte[] data = this.data;
			final int n = this.readPos + 1;
			data[n] |= (byte) (exponent2 << 4);
			// ORs the rebuilt exponent into bytes 0 and 1. For s = 1023, byte 0 gains 0x3F and
			// byte 1 gains 0xF0.
			this.data[this.readPos] |= (byte) (exponent << 4 | (exponent2 & 0xFF) >> 4);
			break;
		}
		case 1: {
			final byte[] buf3 = new byte[8];
			// Shifts the fraction right by 3 across the word-swapped bytes. The 8-bit exponent
			// comes from bit 7 of byte 0 and the low 7 bits of byte 1, with the sign taken from
			// byte 1.
			buf3[0] = (byte) ((this.data[this.readPos + 6] & 0xFF) >> 3 | this.data[this.readPos + 7] << 5);
			buf3[1] = (byte) ((this.data[this.readPos + 7] & 0xFF) >> 3 | this.data[this.readPos + 4] << 5);
			buf3[2] = (byte) ((this.data[this.readPos + 4] & 0xFF) >> 3 | this.data[this.readPos + 5] << 5);
			buf3[3] = (byte) ((this.data[this.readPos + 5] & 0xFF) >> 3 | this.data[this.readPos + 2] << 5);
			buf3[4] = (byte) ((this.data[this.readPos + 2] & 0xFF) >> 3 | this.data[this.readPos + 3] << 5);
			buf3[5] = (byte) ((this.data[this.readPos + 3] & 0xFF) >> 3 | this.data[this.readPos + 0] << 5);
			buf3[6] = (byte) ((this.data[this.readPos + 0] & 0x7F) >> 3);
			byte exponent3 = (byte) ((this.data[this.readPos + 0] & 0xFF) >> 7 | this.data[this.readPos + 1] << 1);
			exponent3 -= 127;
			exponent3 -= 2;
			// Rebiases the exponent: a field of 129 gives 0 here, and 0 + 1023 = 1023.
			short s2 = (short) (exponent3 + 1023);
			if ((this.data[this.readPos + 1] & 0x7F) == 0 && this.data[this.readPos] >= 0) {
				s2 = 0; // a zero exponent field is zero
			}
			exponent3 = (byte) ((s2 >> 8) & 0xFF);
			buf3[6] |= (byte) (s2 << 4);
			buf3[7] = (byte) (exponent3 << 4 | (s2 & 0xFF) >> 4 | (this.data[this.readPos + 1] & 0x80));
			this.data[this.readPos + 0] = buf3[7];
			this.data[this.readPos + 1] = buf3[6];
			this.data[this.readPos + 2] = buf3[5];
			this.data[this.readPos + 3] = buf3[4];
			this.data[this.readPos + 4] = buf3[3];
			this.data[this.readPos + 5] = buf3[2];
			this.data[this.readPos + 6] = buf3[1];
			this.data[this.readPos + 7] = buf3[0];
			break;
		}
		case 2: {
			this.readLongOrdered(order);
			break;
		}
		case 3: {
			// Same layout as float case 3, but with a 56-bit fraction. The bytes are read as
			// stored. Example: first byte 0x41 gives (65 + 192) * 4 - 1 = 1027, and a leading
			// nibble of 1 lowers it by 4 to 1023.
			final byte sign = (byte) (this.data[this.readPos] & 0x80);
			short exponent = (short) (this.data[this.readPos] & 0x7F);
			exponent = (short) (exponent + 192);
			exponent = (short) (exponent << 2);
			exponent = (short) (exponent - 1);
			int mantissa_hi = (this.data[this.readPos + 1] & 0xFF) << 16 | (this.data[this.readPos + 2] & 0xFF) << 8 | this.data[this.readPos + 3] & 0xFF;
			int mantissa_lo = this.data[this.readPos + 4] << 24 | (this.data[this.readPos + 5] & 0xFF) << 16 | (this.data[this.readPos + 6] & 0xFF) << 8 | this.data[this.readPos + 7] & 0xFF;
			// Each branch shifts the leading 1 to bit 52 overall, so that the 0xFFFFF mask drops
			// it as the implicit bit.
			if ((mantissa_hi & 0x800000) != 0x0) {
				exponent -= 1;
				mantissa_lo >>>= 3;
				mantissa_lo |= (mantissa_hi & 0x7) << 29;
				mantissa_hi >>= 3;
				mantissa_hi &= 0xFFFFF;
			}
			else if ((mantissa_hi & 0x400000) != 0x0) {
				exponent -= 2;
				mantissa_lo >>>= 2;
				mantissa_lo |= (mantissa_hi & 0x3) << 30;
				mantissa_hi >>= 2;
				mantissa_hi &= 0xFFFFF;
			}
			else if ((mantissa_hi & 0x200000) != 0x0) {
				exponent -= 3;
				mantissa_lo >>>= 1;
				mantissa_lo |= (mantissa_hi & 0x1) << 31;
				mantissa_hi >>= 1;
				mantissa_hi &= 0xFFFFF;
			}
			else if ((mantissa_hi & 0x100000) != 0x0) {
				exponent -= 4;
				mantissa_hi &= 0xFFFFF;
			}
			else {
				exponent = 0; // a zero fraction is zero
			}
			this.data[this.readPos] = (byte) (sign | (exponent >> 4 & 0x7F));
			this.data[this.readPos + 1] = (byte) ((exponent & 0xF) << 4 | mantissa_hi >> 16 & 0xF);
			this.data[this.readPos + 2] = (byte) (mantissa_hi >> 8 & 0xFF);
			this.data[this.readPos + 3] = (byte) (mantissa_hi & 0xFF);
			this.data[this.readPos + 4] = (byte) (mantissa_lo >> 24 & 0xFF);
			this.data[this.readPos + 5] = (byte) (mantissa_lo >> 16 & 0xFF);
			this.data[this.readPos + 6] = (byte) (mantissa_lo >> 8 & 0xFF);
			this.data[this.readPos + 7] = (byte) (mantissa_lo & 0xFF);
			break;
		}
		}
		this.readPos = offset;
		return Double.longBitsToDouble(this.readLong());
	}

	/**
	 * Advances past the next zero byte, so an empty string consumes one byte. An unterminated
	 * string is reported the same way readString reports it.
	 */
	void skipString() {
		int len = 0;
		while (this.data[len + this.readPos] != 0) {
			++len;
			if (len + this.readPos >= this.size) {
				Trace.warning(this.getClass(), "Unterminated string received.");
				final PrintStream out = Tut.getOut();
				if (out != null) {
					this.dump(out);
				}
				break;
			}
		}
		this.readPos += len + 1;
	}

	void skipEncodedString(final int wireOrder) {
		// The translation happens in place, so the skipped bytes stay translated in the buffer.
		this.decodeCharMap(wireOrder);
		this.skipString();
	}

	/**
	 * Only wire order 37 translates bytes. It maps each byte up to a zero terminator or size
	 * through charMap and turns any value with no table entry into 32. Other orders leave the
	 * bytes unchanged.
	 */
	void decodeCharMap(final int wireOrder) {
		if (wireOrder == 37) {
			for (int i = this.readPos; i < this.size && this.data[i] != 0; ++i) {
				final int b = this.data[i] & 0xFF;
				if (b >= charMap.length || b < 0) {
					this.data[i] = 32;
				}
				else {
					this.data[i] = (byte) charMap[b];
				}
			}
		}
	}

	/**
	 * Prints both cursors, the capacity and the alignment, then hex-dumps the whole array,
	 * including the unused capacity.
	 */
	void dump(final PrintStream out) {
		out.println("offset = " + this.readPos + " length = " + this.size + " size = " + this.data.length + " align = " + this.align);
		Tut.hexDump(out, this.data, 0, this.data.length);
	}

	/**
	 * Closes a gap by building a new array of the same capacity, and leaves readPos unchanged.
	 * Example: with size 10, removing offset 2 and length 3 moves bytes 5 to 9 down to 2 to 6, and
	 * size becomes 7.
	 */
	void removeRange(final int offset, final int length) {
		final byte[] tmpdata = new byte[this.data.length];
		System.arraycopy(this.data, 0, tmpdata, 0, offset);
		System.arraycopy(this.data, offset + length, tmpdata, offset, this.size - length - offset);
		this.size -= length;
		this.data = tmpdata;
	}

}
