/*
 * Implements Link by handing every operation to a native library, which is loaded and set up with
 * initNative when the class is first initialized. Options become text commands passed to
 * parseCmdNative under one static lock. Creation runs under a second static lock, so neither kind
 * of native call overlaps across instances. getInputStream and getOutputStream return light
 * wrappers that check arguments, then forward reads and writes through static helpers to this
 * instance's native methods. Socket-based creation and getSocket are refused with TipcIOException.
 */
package com.evtera;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class LinkCForwarder implements Link
{
  private String address;
  private byte[] link;
  private static Object createLock = new Object();
  private static Object optionLock = new Object();

  private native void parseCmdNative(String s);

  private native void createNative(String s1, String s2, String s3, String s4)
          throws TipcIOException;

  private native void destroyNative() throws TipcIOException;

  private native int readBytesNative(byte[] b, int off, int len)
          throws IOException;

  private native void writeBytesNative(byte[] b, int off, int len)
          throws IOException;

  private native int availableNative() throws IOException;
  
  private native boolean ioctlNative(int cmd, Object arg) throws TipcException;

  public LinkCForwarder(String address)
  {
    this.address = address;
  }

  /**
   * Builds setopt, then the option, then the values separated by commas: option x with values a
   * and b gives "setopt x a, b", and an empty vector gives "setopt x".
   */
  public void setOptionList(String option, Vector value)
  {
      StringBuffer cmd = new StringBuffer(50);
      cmd.append("setopt ");
      cmd.append(option);
      for (Enumeration e = value.elements();e.hasMoreElements();)
      {
          cmd.append(" ");
          cmd.append(e.nextElement());
          cmd.append(",");
      }
      if (!value.isEmpty()) // drop the last comma
          cmd.setLength(cmd.length() - 1);
      synchronized (optionLock)
      {
          parseCmdNative(cmd.toString());
      }
  }

  /**
   * Uses the same format as setOptionList, with the name placed before the option: "setnopt n x a,
   * b".
   */
  public void setNamedOptionList(String name, String option, Vector value)
  {
      StringBuffer cmd = new StringBuffer(50);
      cmd.append("setnopt ");
      cmd.append(name);
      cmd.append(" ");
      cmd.append(option);
      for (Enumeration e = value.elements();e.hasMoreElements();)
      {
          cmd.append(" ");
          cmd.append(e.nextElement());
          cmd.append(",");
      }
      if (!value.isEmpty()) // drop the last comma
          cmd.setLength(cmd.length() - 1);
      synchronized (optionLock)
      {
          parseCmdNative(cmd.toString());
      }
  }

  public void create(String service, String target) throws TipcIOException
  {
    synchronized(createLock) {
      // The first native argument is null here; createEx fills it with debug and puts debugTcp in
      // the service slot.
      createNative(null, address, service, target); 
    }
  }

  public void createEx(String debug, String debugTcp, String target) 
          throws TipcIOException
  {
    synchronized(createLock) {
      createNative(debug, address, debugTcp, target);
    }
  }

  public void create(Socket socket, String service, String target)
          throws TipcIOException
  {
      throw new TipcIOException("not implemented");
  }

  /**
   * Runs without createLock, unlike the create methods.
   */
  public void destroy() throws TipcIOException
  {
    destroyNative();
  }

  /**
   * Each call returns a new wrapper over the same native link.
   */
  public InputStream getInputStream()
  {
    return new ForwarderInputStream();
  }

  public OutputStream getOutputStream()
  {
    return new ForwarderOutputStream();
  }

  public Socket getSocket() throws TipcIOException
  {
      throw new TipcIOException("not implemented");
  }
  
  public boolean ioctl(int cmd, Object arg) throws TipcException {
      return ioctlNative(cmd, arg);
  }

  static int readBytes(LinkCForwarder l, byte[] b, int off, int len) 
          throws IOException
  {
    return l.readBytesNative(b, off, len);
  }

  static int availableBytes(LinkCForwarder l) throws IOException
  {
    return l.availableNative();
  }

  static void writeBytes(LinkCForwarder l, byte[] b, int off, int len) 
          throws IOException
  {
    l.writeBytesNative(b, off, len);
  }

  private class ForwarderInputStream extends InputStream
  {
    private final LinkCForwarder forwarder;
    private byte[] buffer;

    private ForwarderInputStream()
    {
      forwarder = LinkCForwarder.this;
      buffer = new byte[1];
    }

    public int read() throws IOException
    {
      // A native result of 0 or less is reported as end of stream.
      if (read(buffer, 0, 1) <= 0) {
        return -1;
      }
      return buffer[0] & 0xFF;
    }

    public int read(byte[] b) throws IOException
    {
      return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
      if (b == null) {
        throw new NullPointerException();
      }
      // The (off + len) < 0 test catches int overflow when off + len wraps around.
      if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length)
              || ((off + len) < 0)) {
        throw new IndexOutOfBoundsException();
      }
      if (len == 0) {
        return 0;
      }
      return readBytes(forwarder, b, off, len);
    }

    /**
     * Reads and discards up to 1024 bytes per pass, so 2500 bytes take passes of 1024, 1024 and
     * 452. A negative read ends the loop early, and the method returns the bytes actually skipped.
     */
    public long skip(long n) throws IOException
    {
      if (n <= 0) {
        return 0L;
      }
      int skipSize = 1024;
      long nRemaining = n;
      int nr = (int) Math.min(skipSize, nRemaining);
      byte[] skipBuffer = new byte[nr];
      while (nRemaining > 0) {
        int nc = (int) Math.min(nr, nRemaining);
        nc = read(skipBuffer, 0, nc);
        if (nc < 0) {
          break;
        }
        nRemaining -= nc;
      } 
      return n - nRemaining;
    }

    public int available() throws IOException
    {
        return availableBytes(forwarder);
    }

    /**
     * Closing this stream does nothing; the native link is released only by destroy.
     */
    public void close() throws IOException
    {
    }
  }

  private class ForwarderOutputStream extends OutputStream
  {
    private final LinkCForwarder forwarder;
    private byte[] buffer;

    private ForwarderOutputStream()
    {
      forwarder = LinkCForwarder.this;
      buffer = new byte[1];
    }

    public void write(int b) throws IOException
    {
      // Only the low 8 bits of b are sent, as OutputStream requires.
      buffer[0] = (byte) b;
      write(buffer, 0, 1);
    }

    public void write(byte[] b) throws IOException
    {
      write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
      if (b == null) {
        throw new NullPointerException();
      } 
      if ((off < 0) || (off > b.length) || (len < 0) ||
              ((off + len) > b.length) || ((off + len) < 0)) {
        throw new IndexOutOfBoundsException();
      }
      if (len == 0) {
        return;
      }
      writeBytes(forwarder, b, off, len);
    }

    /**
     * Nothing is buffered on the Java side, so there is nothing for this to push.
     */
    public void flush() throws IOException
    {
    }

    public void close() throws IOException
    {
    }
  }

  static {
    // Runs once at class initialization, so the library is loaded and initNative has run before
    // any instance makes a native call.
    Tut.loadNativeLibrary("forwarderjni", true);
    initNative();
  }

  private static native void initNative();
}
