/*
 * Collects written bytes in memory between start and end, and on flush hands them to the wrapped
 * OutputStream in one write. A write that doesn't fit replaces the buffer with one just large
 * enough. A successful flush returns to the buffer made at construction.
 */
package com.evtera;

import java.io.IOException;
import java.io.OutputStream;

class TipcBufferedOutputStream
{
    private byte[] defaultBuffer = null;

    public byte[] buf = null;
    private int start;
    private int end;
    private OutputStream out;
    private int mark = -1;


    TipcBufferedOutputStream()
    {
    this(null, 32 * 1024);
    }

    TipcBufferedOutputStream(OutputStream out, int size)
      {
          this.out = out;
          this.start = 0;
          this.end = 0;
      this.defaultBuffer = new byte[size];
      this.buf = this.defaultBuffer;
      }


    int size()
    {
      return (end-start);
    }

    // replaces the buffer with one of the given size, keeping the pending bytes
    void ensureCapacity(int capacity)
    {

      byte[] newBuf =new byte[capacity];
      int len = end-start;
      if( 0 != len) System.arraycopy(buf, start, newBuf, 0, len);
      buf = newBuf;
      start = 0;
      end = len;
      mark = -1;
    }



    public void flush() throws TipcException
    {
     // The no-argument constructor stores a null stream and nothing else sets it, so that instance
     // always fails here.
     if (out == null)
        throw new TipcWouldBlockException("link not up.");
    {
      int len = end-start;



      if ( 0 != len)
      {
        try {
          out.write(buf, start, len);
          out.flush();
        }
        catch (IOException e) {
          throw new TipcIOException("connection dropped  " + e.getMessage());
        }
        // Reached only after the write succeeds; on IOException start and end stay as they were,
        // so the bytes remain pending.
        buf = defaultBuffer;
        start = 0;
        end = 0;
        mark = -1;
      }
    }
    }


    public void write(int b) throws TipcException

    {
      // A full buffer grows to exactly end+1, so each further single-byte write copies the whole
      // buffer again.
      if (end >= buf.length)
        ensureCapacity(end+1);

      buf[end++] = (byte) b;
    }

    public void write(byte b[]) throws TipcIOException

    {
      write (b, 0, b.length);
    }

    public void write(byte b[], int off, int len) throws TipcIOException

    {
      if (len < 1)
        return;
      int nowEnd = end + len;
      if (nowEnd > buf.length)
        ensureCapacity(nowEnd);
      System.arraycopy(b, off, buf, end, len);
      end += len;
    }
}
