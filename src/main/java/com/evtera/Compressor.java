/*
 * Contract for a pluggable compressor: setArgs and reset configure it, getInputStream and
 * getOutputStream wrap raw streams, and compress and uncompress work on byte-array ranges.
 */
package com.evtera;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public interface Compressor
{

  public void reset();

  public void setArgs(String args);

  public FilterInputStream getInputStream(InputStream is)
          throws TipcIOException;

  public FilterOutputStream getOutputStream(OutputStream os)
          throws TipcIOException;

  public int compress(TipcDataOutput out, byte[] inbuf, int inOffset, 
          int inLength, boolean forceCompression);

  public int uncompress(byte[] inbuf, int inOffset, int inLength,
          byte[] out, int outOffset, int outLength);

}
