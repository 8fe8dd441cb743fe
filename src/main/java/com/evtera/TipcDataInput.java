/*
 * Input abstraction whose readFully reads length bytes into dst at offset.
 */
package com.evtera;

public interface TipcDataInput
{
    void readFully(byte[] dst, int offset, int length) throws TipcException;
}
