/*
 * TipcException subclass; tests expect it for undefined type numbers and out-of-range settings.
 */
package com.evtera;

public class TipcBadArgumentException extends TipcException
{
    public TipcBadArgumentException ()
    {
        super();
    }

    public TipcBadArgumentException (String s)
    {
        super(s);
    }
}
