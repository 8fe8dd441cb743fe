/*
 * Signals GMD failures as a TipcException subtype, with optional message.
 */
package com.evtera;

public class TipcGmdException extends TipcException
{
    public TipcGmdException ()
    {
        super();
    }

    public TipcGmdException (String s)
    {
        super(s);
    }


}
