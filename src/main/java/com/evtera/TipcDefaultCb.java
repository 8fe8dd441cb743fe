/*
 * Callback for messages with no typed process callback, given message and argument.
 */
package com.evtera;

public interface TipcDefaultCb
{
    void handle(TipcMsg msg, Object arg);
}
