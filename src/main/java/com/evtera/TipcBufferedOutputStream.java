/*
 * Collects outgoing bytes in a growable array and writes them to the OutputStream only on flush.
 * Queued bytes lie between bufIndex and bufLast. Writes append at bufLast and grow the array
 * instead of blocking, so a stream can be attached later with setStream.
 */
package com.evtera;

import java.io.IOException;
import java.io.OutputStream;

/*
 * TipcBufferedOutputStream.java - Buffered OutputStream for Tipc
 */
class TipcBufferedOutputStream 
{
    static final int DEFAULT_SIZE = 32*1024;
    static final int RESIZE_INCREMENT = 32*1024;

    private byte[] buffer;
    private int bufIndex;
    private int bufLast;
    private OutputStream out;

    TipcBufferedOutputStream()
    {
	this(null, DEFAULT_SIZE);
    }

    TipcBufferedOutputStream(int size)
    {
	this(null, size);
    }

    TipcBufferedOutputStream(OutputStream out)
    {
	this(out, DEFAULT_SIZE);
    }

    TipcBufferedOutputStream(OutputStream out, int size)
    {
	this.out = out;

	buffer = new byte[size];

	bufIndex = 0;
	bufLast = 0;
    }

    void setStream(OutputStream out) 
    {
	this.out = out;
    }

    int numQueued() 
    {
	return bufLast-bufIndex;
    }

    int size() 
    {
	return buffer.length;
    }

    int available() 
    {
	return buffer.length - bufLast;
    }

    void resize(int newSize) 
    {
	byte[] tmpBuf = new byte[newSize];
	int tmpLen = bufLast-bufIndex;

	if (tmpLen != 0)
	{
	    System.arraycopy(buffer, bufIndex, tmpBuf, 0, tmpLen);
	}
	buffer = tmpBuf;
	bufIndex = 0;
	bufLast = tmpLen;
    }

    /**
     * Without a stream this throws TipcWouldBlockException. The queue is cleared only after a
     * successful write and flush, so bytes stay queued when the stream fails.
     */
    public void flush() throws TipcException 
    {
	if (out == null)
	{
	    throw new TipcWouldBlockException("link not up.");
	}

	int len = bufLast-bufIndex;

	if (len != 0)
	{
	    try
	    {
		out.write(buffer, bufIndex, len);
		out.flush();
	    }
	    catch (IOException e)
	    {
		throw new TipcIOException("connection dropped  " + e.getMessage());
	    }

	    bufIndex = 0;
	    bufLast = 0;
	}
    }

    public void write(int c) throws TipcException 
    {
	if (bufLast >= buffer.length)
	{
	    // Grows by RESIZE_INCREMENT when full rather than flushing.
	    resize(buffer.length + RESIZE_INCREMENT);
	}

	buffer[bufLast++] = (byte)c;
    }

    public void write(byte[] buf) throws TipcIOException 
    {
	write(buf, 0, buf.length);
    }

    public void write(byte[] buf, int offset, int len) throws TipcIOException 
    {
	if (len < 1)
	    return;

	// Grows to exactly the needed size: length 32768 with bufLast 30000 and len 5000 gives 35000.
	int minSize = bufLast + len;

	if (minSize >= buffer.length)
	{
	    resize(minSize);
	}

	System.arraycopy(buf, offset, buffer, bufLast, len);
	bufLast += len;
    }
}
