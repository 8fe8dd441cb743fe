/*
 * Callback that addWriteCb registers, called with messages the connection writes.
 */
package com.evtera;

public interface TipcWriteCb
{
    void write(TipcMsg msg, Object arg);
}
