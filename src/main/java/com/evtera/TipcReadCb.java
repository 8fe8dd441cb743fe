/*
 * Callback that addReadCb registers, called with messages the connection reads.
 */
package com.evtera;

public interface TipcReadCb
{
    void read(TipcMsg msg, Object arg);
}
