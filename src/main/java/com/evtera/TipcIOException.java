/*
 * TipcException subclass; ConnectionTest expects it reading or sending on a closed connection.
 */
package com.evtera;

public class TipcIOException extends TipcException
{
    public TipcIOException ()
    {
        super();
    }

    public TipcIOException (String s)
    {
        super(s);
    }
}
