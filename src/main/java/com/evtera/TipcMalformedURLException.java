/*
 * TipcException subclass with a no-message and a message-taking constructor.
 */
package com.evtera;

public class TipcMalformedURLException extends TipcException
{
    public TipcMalformedURLException ()
    {
        super();
    }

    public TipcMalformedURLException (String s)
    {
        super(s);
    }
}
