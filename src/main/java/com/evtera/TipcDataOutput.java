/*
 * Output abstraction writing a whole byte array or an offset-and-length range.
 */
package com.evtera;

public interface TipcDataOutput
{
    void write(byte[] src) throws TipcException;

    void write(byte[] src, int offset, int length) throws TipcException;
}
