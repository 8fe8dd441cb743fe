/*
 * TipcException subclass with a no-message and a message-taking constructor.
 */
package com.evtera;

public class TipcFileNotFoundException extends TipcException
{
    public TipcFileNotFoundException ()
    {
        super();
    }

    public TipcFileNotFoundException (String s)
    {
        super(s);
    }
}
