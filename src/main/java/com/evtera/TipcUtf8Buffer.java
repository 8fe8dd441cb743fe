package com.evtera;

/**
 * A UTF-8 encoded string held in part of a byte array.
 */
public class TipcUtf8Buffer
{
    public byte[] buf;
    public int offset;
    public int length;

    /**
     * Keeps the array reference as given, so later writes to the array show through. The string's
     * bytes are buf[offset] to buf[offset + length - 1].
     */
    public TipcUtf8Buffer(byte[] buf, int offset, int length)
    {
        this.buf = buf;
        this.offset = offset;
        this.length = length;
    }
}
