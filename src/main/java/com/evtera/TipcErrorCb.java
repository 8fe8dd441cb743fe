/*
 * Error callback taking an int type, a text and the registered argument.
 */
package com.evtera;

public interface TipcErrorCb
{
    void error(int type, String str, Object arg);
}
