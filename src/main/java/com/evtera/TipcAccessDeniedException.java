/*
 * TipcException subclass with a no-message and a message-taking constructor.
 */
package com.evtera;

public class TipcAccessDeniedException extends TipcException
{
    public TipcAccessDeniedException ()
    {
        super();
    }

    public TipcAccessDeniedException (String s)
    {
        super(s);
    }
}
