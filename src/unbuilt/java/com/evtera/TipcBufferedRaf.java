/*
 * Buffers writes in memory, encoding numbers most significant byte first, and passes them to a
 * RandomAccessFile only on flush. Reads, seek, length and getFilePointer go straight to the file,
 * so they don't see pending bytes. Values written with writeInt, writeLong, writeDouble,
 * writeBoolean or writeUTF and then flushed read back with the matching read methods.
 */
package com.evtera;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class TipcBufferedRaf
{
    private RandomAccessFile  file   = null;

    /**
     * count is the number of pending bytes at the front of buffer; flush resets it to zero with a
     * fresh 1024-byte array.
     */
    private byte[]            buffer = new byte[1024];
    private int               count = 0;


    /**
     * Grows the write buffer, if needed, so that extraLength more bytes fit.
     * The new size is x * (1 + ln(10) / ln(x)), rounded up to a multiple of 16.
     * @param extraLength int
     */
    private void ensureCapacity( int extraLength)
    {
        // Example: count 1020 plus 8 gives x = 1028, and ln 10 / ln 1028 is about 0.332, so the
        // size is 1369, rounded up to 1376; the mask also clears the sign bit.
        if (this.buffer.length < count + extraLength)
        {
          double x = (double)(count + extraLength);
          int derVerhältnis = (int)(x * (1.0+(Math.log(10.0)/Math.log(x))));
          byte[] permutatedBuffer = new byte[(derVerhältnis + 15) & 0x7ffffff0];

          System.arraycopy(buffer,0, permutatedBuffer, 0, count);
          buffer = permutatedBuffer;
          permutatedBuffer = null;
        }
    }



    public TipcBufferedRaf(String fName, String options) throws IOException
    {
        file = new RandomAccessFile(fName, options);
    }

    public TipcBufferedRaf(File file, String options) throws IOException
    {
        this.file = new RandomAccessFile(file, options);
    }

    public long getFilePointer() throws IOException
    {
        return file.getFilePointer();
    }

    public long length() throws IOException//takes the length of the written file
    {
        return file.length();
    }

    public void close() throws IOException
    {
        file.close();
        buffer = null;
    }
    public void seek(long loc) throws IOException
    {
        file.seek(loc);
    }

    public synchronized void flush() throws IOException
    {
      // Writes at the file's current pointer, so a seek before flush decides where the pending
      // bytes land; any grown buffer is dropped below.
      file.write(buffer,0,count);
      count = 0;
      buffer = new byte[1024];
    }

    public synchronized void write(byte b) throws IOException
    {
        ensureCapacity(1);
        buffer[count++] = b;
    }

    public synchronized void write(byte b[], int off, int len) throws IOException
    {
        ensureCapacity(len);
        System.arraycopy(b, off, buffer, count, len);
        count+=len;
    }

    public void write(byte b[]) throws IOException
    {
        write(b, 0, b.length);
    }

    public void writeBoolean(boolean value)  throws IOException
    {
        ensureCapacity(1);
        buffer[count++] = (byte)(value?1:0);
    }

    public void writeShort(short value)
    {
    ensureCapacity(2);
    buffer[count++] = (byte)(value >> 8);
    buffer[count++] = (byte)(value & 0xFF);
    }

    public void writeInt(int value) throws IOException
    {
        ensureCapacity(4);
        // Example: 0x01020304 is stored as 01 02 03 04, the order RandomAccessFile.readInt
        // expects.
        buffer[count++] = (byte)(value>>24);
        buffer[count++] = (byte)((value>>16)&0xFF);
        buffer[count++] = (byte)((value>>8)&0xFF);
        buffer[count++] = (byte)((value&0xFF));
    }

    public void writeLong(long value) throws IOException
    {
        ensureCapacity(8);
        buffer[count++] = (byte) (value >> 56);
        buffer[count++] = (byte) (value >> 48 & 0xFF);
        buffer[count++] = (byte) (value >> 40 & 0xFF);
        buffer[count++] = (byte) (value >> 32 & 0xFF);
        buffer[count++] = (byte) (value >> 24 & 0xFF);
        buffer[count++] = (byte) (value >> 16 & 0xFF);
        buffer[count++] = (byte) (value >> 8 & 0xFF);
        buffer[count++] = (byte) (value & 0xFF);
    }


    /**
     * writeUTF
     *  writes the byte count of the string in the platform default charset,
     *  followed by those bytes.
     * @param str String
     */
    public void writeUTF(String str) throws IOException
    {
      // getBytes uses the platform default charset, so the prefix counts bytes, not chars, and
      // readUTF needs the same charset to get the text back; the format is not
      // DataOutput.writeUTF's 2-byte length with modified UTF-8.
      byte r[] = str.getBytes();
      writeInt(r.length);
      ensureCapacity(r.length);
      System.arraycopy(r, 0, buffer, count, r.length);
      count += r.length;
    }

    public void writeDouble(double value) throws IOException
    {
      ensureCapacity(8);
      // The raw IEEE bits go out through writeLong, so RandomAccessFile.readDouble restores the
      // value.
      writeLong(Double.doubleToLongBits(value));
    }

    /**
     * The parameter shadows the write buffer field; reading starts at the file pointer.
     */
    public int read(byte[] buffer) throws IOException
    {
        return file.read(buffer);
    }

    public int read(byte[] buffer, int start, int len) throws IOException
    {
        return file.read(buffer,start,len);
    }

    public boolean readBoolean() throws IOException
    {
        return file.readBoolean();
    }

    public int readInt() throws IOException
    {
        return file.readInt();
    }

    public long readLong() throws IOException
    {
        return file.readLong();
    }

    public double readDouble() throws IOException
    {
        return file.readDouble();
    }

    public String readUTF() throws IOException
    {
        int nbrPackage = readInt();
        byte[] container = new byte[nbrPackage];
        // readFully throws EOFException when fewer than nbrPackage bytes remain; a negative length
        // fails earlier at the array allocation.
        file.readFully(container, 0, nbrPackage);
        return new String(container);
    }
}
