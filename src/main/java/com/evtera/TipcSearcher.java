/*
 * Test over a message and an argument, returning a boolean for each message given.
 */
package com.evtera;

public interface TipcSearcher
{
    boolean search(TipcMsg msg, Object arg);
}
