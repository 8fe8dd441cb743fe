/*
 * TipcException subclass with a no-message and a message-taking constructor.
 */
package com.evtera;

public class TipcReadOnlyException extends TipcException
{
    public TipcReadOnlyException ()
    {
        super();
    }

    public TipcReadOnlyException (String s)
    {
        super(s);
    }
}
