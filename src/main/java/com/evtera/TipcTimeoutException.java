/*
 * TipcException subclass with a no-message and a message-taking constructor.
 */
package com.evtera;

public class TipcTimeoutException extends TipcException
{
    public TipcTimeoutException ()
    {
        super();
    }

    public TipcTimeoutException (String s)
    {
        super(s);
    }
}
