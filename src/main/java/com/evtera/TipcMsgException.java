/*
 * TipcException subclass with a no-message and a message-taking constructor.
 */
package com.evtera;

public class TipcMsgException extends TipcException
{
    public TipcMsgException ()
    {
        super();
    }

    public TipcMsgException (String s)
    {
        super(s);
    }
}
