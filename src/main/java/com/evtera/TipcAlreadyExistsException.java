/*
 * TipcException subclass; MessageTest expects it when createMt repeats a name or number.
 */
package com.evtera;

public class TipcAlreadyExistsException extends TipcException
{
    public TipcAlreadyExistsException ()
    {
        super();
    }

    public TipcAlreadyExistsException (String s)
    {
        super(s);
    }
}
