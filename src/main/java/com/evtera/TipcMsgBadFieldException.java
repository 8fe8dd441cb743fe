/*
 * TipcException subclass; MessageTest expects it when a field is read as the wrong kind.
 */
package com.evtera;

public class TipcMsgBadFieldException extends TipcException
{
    public TipcMsgBadFieldException ()
    {
        super();
    }

    public TipcMsgBadFieldException (String s)
    {
        super(s);
    }
}
