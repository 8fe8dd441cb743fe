/*
 * Callback that addProcessCb registers per message type, receiving the message and argument.
 */
package com.evtera;

public interface TipcProcessCb
{
    void process(TipcMsg msg, Object arg);
}
