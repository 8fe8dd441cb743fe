/*
 * Buffers bytes from an InputStream in a fixed-size array, with readPos marking the next unread
 * byte and fillEnd the end of valid data. Each read method serves from the buffer and calls fill
 * to top it up from the stream. fill turns end of stream or an IOException into a TipcIOException.
 * skip consumes buffered bytes first and passes any excess to the underlying stream.
 */
package com.evtera;

import java.io.IOException;
import java.io.InputStream;

class TipcBufferedInputStream {
  private byte[] buffer;
  private int readPos;
  private int fillEnd;
  private InputStream input;

  TipcBufferedInputStream(InputStream inStream, int inSize) {
    this.input = inStream;
    this.buffer = new byte[inSize];
    this.readPos = 0;
    this.fillEnd = 0;
  }

  private void fill() throws TipcIOException {
    int bytesRead = -1;
    Exception ioException = null;

    // When everything buffered has been read, restart at the array's start so the whole buffer is
    // free again.
    if (readPos >= fillEnd) {
      readPos = 0;
      fillEnd = 0;
    }
    int bytesLeft = buffer.length - fillEnd;
    // When unread data reaches the array's end nothing is read, and callers get only what is
    // already buffered.
    if (bytesLeft != 0) {
      try {
        bytesRead = input.read(buffer, fillEnd, bytesLeft);
      } catch (IOException ioe) {
        bytesRead = -1;
        ioException = ioe;
      }
      // read returns -1 at end of stream; both that and an IOException become TipcIOException,
      // keeping the IOException's message.
      if (bytesRead < 0)
        if (null == ioException) {
          throw new TipcIOException("in: connection dropped.");
        } else {
          throw new TipcIOException("in: connection dropped " + ioException.getMessage());
        }
      fillEnd += bytesRead;
    }
  }

  /**
   * Counts only buffered bytes; the underlying stream is not queried.
   */
  public int available() {
    return fillEnd - readPos;
  }

  public int read() throws TipcIOException {
    while (readPos >= fillEnd)
      fill();
    // The byte is sign-extended, so results range from -128 to 127.
    return buffer[readPos++];
  }

  public int read(byte inArg[]) throws TipcIOException {
    return read(inArg, 0, inArg.length);
  }

  /**
   * Copies straight from the buffer when enough is there; otherwise fills once and returns up to
   * inNumBytes, possibly fewer.
   */
  public int read(byte inArg[], int inOffset, int inNumBytes) throws TipcIOException {
    if (inNumBytes <= fillEnd - readPos) {
      System.arraycopy(buffer, readPos, inArg, inOffset, inNumBytes);
      readPos += inNumBytes;

      return inNumBytes;
    }
    fill();
    int copyLength = fillEnd - readPos;

    if (copyLength != 0) {
      if (inNumBytes < copyLength)
        copyLength = inNumBytes;
      System.arraycopy(buffer, readPos, inArg, inOffset, copyLength);
      readPos += copyLength;
    }
    return copyLength;
  }

  public long skip(long inBytesToSkip) throws TipcIOException {
    int amountAvailable = fillEnd - readPos;

    // Within the buffer, just advance. Otherwise drop the buffer and skip the remainder in the
    // stream, whose skip may cover fewer bytes; e.g. with 10 buffered and 25 requested, the result
    // is 10 plus what skip(15) reports.
    if (inBytesToSkip <= amountAvailable) {
      readPos += inBytesToSkip;
      return inBytesToSkip;
    } else {
      readPos = 0;
      fillEnd = 0;
      try {
        return amountAvailable + input.skip(inBytesToSkip - amountAvailable);
      } catch (IOException e) {
        throw new TipcIOException("connection dropped " + e.getMessage());
      }
    }
  }

}
