/*
 * TipcException subclass; tests expect it removing a callback twice or for rpc without a result
 * type.
 */
package com.evtera;

public class TipcNotFoundException extends TipcException
{
    public TipcNotFoundException ()
    {
        super();
    }

    public TipcNotFoundException (String s)
    {
        super(s);
    }
}
