/*
 * Buffers reads from an InputStream: unread bytes sit between bufIndex and bufLast, and fillBuf
 * tops up the free space past bufLast. Reads and skips serve from the buffer first and touch the
 * stream only when it runs short. End of stream and I/O errors both surface as TipcIOException.
 */
package com.evtera;

import java.io.IOException;
import java.io.InputStream;

/*
 * TipcBufferedInputStream.java - Buffered InputStream for Tipc
 */
class TipcBufferedInputStream 
{
    static final int DEFAULT_SIZE = 32*1024;

    private byte[] buffer;
    private int bufIndex;
    private int bufLast;
    private InputStream in;

    TipcBufferedInputStream(InputStream in)
    {
	this(in, DEFAULT_SIZE);
    }
    
    TipcBufferedInputStream(InputStream in, int size)
    {
	this.in = in;

	buffer = new byte[size];

	bufIndex = 0;
	bufLast = 0;
    }


    /**
     * Rewinds to index 0 when drained so the whole array is free; a full buffer reads nothing.
     */
    private void fillBuf()  throws TipcIOException
    {
	if (bufIndex >= bufLast)
	{
	    bufIndex = 0;
	    bufLast = 0;
	}

	int avail = buffer.length - bufLast;
	
	if (avail == 0) return;

	int ret;

	try
	{
	    ret = in.read(buffer, bufLast, avail);
	}
	catch (IOException e)
	{
	    ret  = -1;
	}

	if (ret < 0)
	{
	    throw new TipcIOException("in: connection dropped");
	}
	bufLast += ret;
    }
	



    void setStream(InputStream in) 
    {
	this.in = in;
    }
    
    int size() 
    {
	return buffer.length;
    }
    
    /**
     * Keeps unread bytes, moved to index 0; newSize must be at least available().
     */
    void resize(int newSize) 
    {
	byte[] tmpBuf = new byte[newSize];
	int tmpLen = bufLast - bufIndex;

	if (tmpLen != 0)
	{
	    System.arraycopy(buffer, bufIndex, tmpBuf, 0, tmpLen);
	}

	buffer = tmpBuf;
	bufIndex = 0;
	bufLast = tmpLen;
    }
    
    public int available() 
    {
	return bufLast - bufIndex;
    }
    
    /** Reads a single byte */
    public int read()  throws TipcIOException
    {
	while (bufIndex >= bufLast)
	{
	    fillBuf();
	}

	return buffer[bufIndex++];
    }

    /** Reads up to buf.length bytes from the input stream. */
    public int read(byte[] buf) throws TipcIOException
    {
	return read(buf, 0, buf.length);
    }

    /** Reads up to len bytes of data from the buffered input stream. */
    public int read(byte[] buf, int offset, int len) throws TipcIOException 
    {
	// Serves from the buffer when it holds len bytes; otherwise it makes one fillBuf call, so
	// fewer than len bytes may come back.
	if (len <= bufLast - bufIndex)
	{
	    System.arraycopy(buffer, bufIndex, buf, offset, len);
	    bufIndex += len;
	    return len;
	}

	fillBuf();
	
	int tmpLen = bufLast - bufIndex;
	if (tmpLen != 0)
	{
	    if (len < tmpLen)
	    {
		tmpLen = len;
	    }
	    System.arraycopy(buffer, bufIndex, buf, offset, tmpLen);
	    bufIndex += tmpLen;
	}
	return tmpLen;
    }
    
    /** Skips over and discards n bytes of data from this buffered input stream. */
    public long skip(long skip) throws TipcIOException 
    {
	// With 10 bytes buffered and skip 25, the buffer is dropped, the stream skips 15, and the
	// result is 10 plus what it actually skipped.
	int avail = bufLast - bufIndex;

	if (skip <= avail)
	{
	    bufIndex +=  skip;
	    return skip;
	}

	bufIndex = 0;
	bufLast = 0;

	try
	{
	    skip = in.skip(skip - avail);
	}
	catch (IOException e)
	{
	    throw new TipcIOException("connection dropped " + e.getMessage());
	}
	
	return avail + skip;
    }

}
