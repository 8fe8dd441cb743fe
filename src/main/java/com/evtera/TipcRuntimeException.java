/*
 * Unchecked exception; EncodingTest expects it when TutCompressor gets an unknown class name.
 */
package com.evtera;

public class TipcRuntimeException extends RuntimeException
{
    public TipcRuntimeException ()
    {
        super();
    }

    public TipcRuntimeException (String s)
    {
        super(s);
    }
}
