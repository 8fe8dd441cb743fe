/*
 * TipcException subclass with a no-message and a message-taking constructor.
 */
package com.evtera;

public class TipcWouldBlockException extends TipcException
{
    public TipcWouldBlockException ()
    {
        super();
    }

    public TipcWouldBlockException (String s)
    {
        super(s);
    }
}
