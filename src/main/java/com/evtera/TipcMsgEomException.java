/*
 * TipcException subclass expected for reads or cursor moves past a message's last field.
 */
package com.evtera;

public class TipcMsgEomException extends TipcException
{
    public TipcMsgEomException ()
    {
        super();
    }

    public TipcMsgEomException (String s)
    {
        super(s);
    }
}
